/*
 * Top-level screen that makes the home toolbar the activity's action bar, with a hamburger icon in
 * the up-button position, and switches between a Flash page and a Preference page through a
 * segmented tab control. The tab layout shows the selected fragment in home_frame_layout and
 * starts on Flash.
 */
package com.tormero.flash.alerts.on.call.sms.free.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SegmentTabLayout;
import com.tormero.flash.alerts.on.call.sms.R;

import java.util.ArrayList;

public class HomeFragment extends Fragment {
    private SegmentTabLayout mSegmentTabLayout;
    private Context mContext;
    private String[] mTitles = {"Flash","Preference"};
    private ArrayList<Fragment> mFragments = new ArrayList<>();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView(){
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.home_toolbar);
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        // The host must be an AppCompatActivity, and the toolbar has to be set as the action bar
        // before getSupportActionBar returns it.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ham_icon);
        mSegmentTabLayout = (SegmentTabLayout)getActivity().findViewById(R.id.home_tab_layout);
        mFragments.add(new FlashFragment());
        mFragments.add(new PreferenceFragment());
        // Titles and fragments pair by index, so "Flash" shows FlashFragment and "Preference"
        // shows PreferenceFragment.
        mSegmentTabLayout.setTabData(mTitles,getActivity(),R.id.home_frame_layout,mFragments);
        mSegmentTabLayout.setCurrentTab(0);
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // A tap on the home icon is handled as a back press on the activity.
                getActivity().onBackPressed();
                break;

            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }
}
