/*
 * Stand-in for the FlycoTabLayout library, written for this app from its callers: the listener a
 * SlidingTabLayout calls when one of its tabs is tapped.
 */
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /**
     * A tab other than the current one was tapped and is now current.
     */
    void onTabSelect(int position);

    /**
     * The tab that was already current was tapped again.
     */
    void onTabReselect(int position);
}
