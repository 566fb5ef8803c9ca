/*
 * Stand-in for the FlycoTabLayout library, written for this app from its callers: a strip of
 * tabs, one per title, over a ViewPager, with an indicator line under the current tab.
 */
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flyco.tablayout.listener.OnTabSelectListener;

import java.util.ArrayList;

public class SlidingTabLayout extends LinearLayout {
    private static final int UNSELECTED_TEXT_COLOR = Color.parseColor("#AAFFFFFF");

    private Context mContext;
    private ViewPager mViewPager;
    private OnTabSelectListener mListener;
    private Paint mIndicatorPaint = new Paint();
    private float mIndicatorHeight;
    private float mIndicatorMarginLeft;
    private float mIndicatorMarginTop;
    private float mIndicatorMarginRight;
    private float mIndicatorMarginBottom;
    private boolean mTabSpaceEqual;
    private float mTextsize = 14;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        mIndicatorPaint.setColor(Color.WHITE);
        mIndicatorHeight = dp(2);
    }

    public void setIndicatorColor(int color) {
        mIndicatorPaint.setColor(color);
        invalidate();
    }

    /**
     * Height of the indicator line, in dp.
     */
    public void setIndicatorHeight(float height) {
        mIndicatorHeight = dp(height);
        invalidate();
    }

    /**
     * Margins of the indicator line inside its tab, in dp.
     */
    public void setIndicatorMargin(float left, float top, float right, float bottom) {
        mIndicatorMarginLeft = dp(left);
        mIndicatorMarginTop = dp(top);
        mIndicatorMarginRight = dp(right);
        mIndicatorMarginBottom = dp(bottom);
        invalidate();
    }

    /**
     * With true every tab gets the same width; otherwise each tab is as wide as its title.
     */
    public void setTabSpaceEqual(boolean tabSpaceEqual) {
        mTabSpaceEqual = tabSpaceEqual;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setLayoutParams(tabLayoutParams());
        }
    }

    /**
     * Text size of the titles, in sp.
     */
    public void setTextsize(float textsize) {
        mTextsize = textsize;
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_SP, textsize);
        }
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        mListener = listener;
    }

    /**
     * Makes one tab per title for the pager's pages and follows the pager's page changes. The
     * caller gives the pager its adapter over the same fragments first.
     */
    public void setViewPager(ViewPager vp, String[] titles, FragmentActivity activity,
            ArrayList<Fragment> fragments) {
        mViewPager = vp;
        removeAllViews();
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(mContext);
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextsize);
            tab.setPadding(dp(20), 0, dp(20), 0);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mViewPager.getCurrentItem() != position) {
                        mViewPager.setCurrentItem(position);
                        if (mListener != null) {
                            mListener.onTabSelect(position);
                        }
                    } else if (mListener != null) {
                        mListener.onTabReselect(position);
                    }
                }
            });
            addView(tab, tabLayoutParams());
        }
        vp.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs();
            }
        });
        updateTabs();
    }

    /**
     * The current tab's title is white, the others are dimmed.
     */
    private void updateTabs() {
        int current = mViewPager.getCurrentItem();
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            tab.setSelected(i == current);
            tab.setTextColor(i == current ? Color.WHITE : UNSELECTED_TEXT_COLOR);
        }
        invalidate();
    }

    private LayoutParams tabLayoutParams() {
        return mTabSpaceEqual ? new LayoutParams(0, LayoutParams.MATCH_PARENT, 1)
                : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Draws the indicator line at the bottom of the current tab, inside its margins.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getCurrentItem() >= getChildCount()) {
            return;
        }
        View tab = getChildAt(mViewPager.getCurrentItem());
        float bottom = getHeight() - mIndicatorMarginBottom;
        float top = Math.max(mIndicatorMarginTop, bottom - mIndicatorHeight);
        canvas.drawRect(tab.getLeft() + mIndicatorMarginLeft, top,
                tab.getRight() - mIndicatorMarginRight, bottom, mIndicatorPaint);
    }

    private int dp(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
