/*
 * Hosts the Call, Sms and Notification settings pages in a ViewPager under a sliding tab strip.
 * onActivityCreated runs initView, which finds the tab layout and pager and fills mFragments with
 * one instance of each page, then initTab, which styles the tabs and connects the pager, adapter
 * and tab strip. mFragments and mTitles share positions, so index 0 is Call, 1 is Sms and 2 is
 * Notification in both.
 */
package com.tormero.flash.alerts.on.call.sms.free.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.tormero.flash.alerts.on.call.sms.R;

import common.Moreapp.manager.Logging;

import java.util.ArrayList;

public class FlashFragment extends Fragment implements OnTabSelectListener {

    private Context mContext;
    private CallFragment mCallFragment;
    private SmsFragment mSmsFragment;
    private NotificationFragment mNotificationFragment;
    /**
     * Page list that both the adapter and the tab strip read; its order must match mTitles.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private SlidingTabLayout mSlidingTabLayout;
    private ViewPager mViewPager;
    private MyPagerAdapter mAdapter;

    /**
     * Tab labels by page position; getPageTitle indexes this array directly, so it needs an entry
     * for every page in mFragments.
     */
    private String[] mTitles = {"Call","Sms","Notification"};


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flash, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first, since initTab uses the views it finds and the pages it adds.
        initView();
        initTab();
    }

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
    }

    private void initView(){
        mSlidingTabLayout = (SlidingTabLayout)getActivity().findViewById(R.id.flash_sliding_tab_layout);
        mViewPager = (ViewPager)getActivity().findViewById(R.id.sliding_viewpager);
        mCallFragment = new CallFragment();
        mSmsFragment = new SmsFragment();
        mNotificationFragment = new NotificationFragment();
        // The order of these adds sets the page order in the pager and tabs.
        mFragments.add(mCallFragment);
        mFragments.add(mSmsFragment);
        mFragments.add(mNotificationFragment);
    }

    private void initTab(){
        mSlidingTabLayout.setIndicatorColor(getResources().getColor(R.color.white));
        mSlidingTabLayout.setIndicatorHeight(1.0f);
        mSlidingTabLayout.setIndicatorMargin(30.0f,0.0f,30.0f,0.0f);
        // Tabs share the strip's width equally, and the indicator is a thin white line inset 30 on
        // each side.
        mSlidingTabLayout.setTabSpaceEqual(true);
        mSlidingTabLayout.setTextsize(12.0f);
        mSlidingTabLayout.setOnTabSelectListener(this);
        // The adapter takes this fragment's child fragment manager, so the pages are kept and
        // restored with the pager that shows them; its pages come from mFragments.
        mAdapter = new MyPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mAdapter);
        // The tab strip is given the pager, titles and page list so its tabs follow the pager's
        // pages.
        mSlidingTabLayout.setViewPager(mViewPager,mTitles,getActivity(),mFragments);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }


    private final int REFRESH_RATE = 100;
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                removeMessages(1);
                Logging.d("handleMessage111");
            }else if (msg.what==2){
                removeMessages(2);
                Logging.d("handleMessage2222");
            }
        }
    };


    @Override
    public void onTabSelect(int position) {

    }

    @Override
    public void onTabReselect(int position) {

    }

    private class MyPagerAdapter extends FragmentPagerAdapter{
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count comes from mFragments, so adding a page means adding a fragment here
            // and a matching title to mTitles.
            return mFragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance at this position instead of creating a new one, so
            // each page keeps the object built in initView.
            return mFragments.get(position);
        }

    }
}
