/*
 * Gives two child-view lookups that cast the result to whatever View type the caller expects. The
 * cast is unchecked, so a wrong type fails only where the caller uses the result.
 */
package com.tormero.flash.alerts.on.call.sms.util;

import android.util.SparseArray;
import android.view.View;

public class ViewFindUtils {

    /** Finds a child view, caching lookups in a SparseArray stored as the view's tag.
     */
    @SuppressWarnings("unchecked")
    public static <T extends View> T hold(View view, int id) {
        // Requires the view's tag to be unset or this cache; any other tag object makes this cast
        // throw.
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }

    @SuppressWarnings("unchecked")
    public static <T extends View> T find(View view, int id) {
        return (T) view.findViewById(id);
    }
}
