/*
 * Stand-in for the FlycoTabLayout library, written for this app from its callers: a row of
 * segments, one per title, that shows the matching fragment in a container and hides the others.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class SegmentTabLayout extends LinearLayout {
    private static final int SELECTED_TEXT_COLOR = Color.parseColor("#1E3A5F");

    private Context mContext;
    private FragmentManager mFragmentManager;
    private ArrayList<Fragment> mFragments;
    private int mCurrentTab;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(HORIZONTAL);
        // A white outline round the whole bar.
        GradientDrawable outline = new GradientDrawable();
        outline.setStroke(dp(1), Color.WHITE);
        outline.setCornerRadius(dp(4));
        setBackground(outline);
    }

    /**
     * Makes one segment per title and adds every fragment once to containerViewId, all hidden but
     * the current one. Titles and fragments are paired by index.
     */
    public void setTabData(String[] titles, FragmentActivity activity, int containerViewId,
            ArrayList<Fragment> fragments) {
        mFragments = fragments;
        mFragmentManager = activity.getSupportFragmentManager();
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(mContext);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            tab.setPadding(dp(16), 0, dp(16), 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                }
            });
            addView(tab, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            transaction.add(containerViewId, fragment);
            if (i != mCurrentTab) {
                transaction.hide(fragment);
            }
        }
        transaction.commit();
        updateTabs();
    }

    /**
     * Marks segment position and shows its fragment, hiding the others.
     */
    public void setCurrentTab(int position) {
        mCurrentTab = position;
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        for (int i = 0; i < mFragments.size(); i++) {
            if (i == position) {
                transaction.show(mFragments.get(i));
            } else {
                transaction.hide(mFragments.get(i));
            }
        }
        transaction.commit();
        updateTabs();
    }

    /**
     * The current segment is filled white with dark text, the others are clear with white text.
     */
    private void updateTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == mCurrentTab;
            tab.setSelected(selected);
            tab.setTextColor(selected ? SELECTED_TEXT_COLOR : Color.WHITE);
            if (selected) {
                GradientDrawable fill = new GradientDrawable();
                fill.setColor(Color.WHITE);
                fill.setCornerRadius(dp(4));
                tab.setBackground(fill);
            } else {
                tab.setBackground(null);
            }
        }
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
