/*
 * Static helpers for expandable lists, visibility and dp-to-pixel conversion.
 */
package com.obdera.construcation.education.util;

import android.view.View;
import android.widget.ExpandableListView;

public class ViewUtil {
	public static void expandAllGroups(ExpandableListView listView) {
        // The adapter must already be set, since its group count decides which groups are
        // expanded.
        int groups = listView.getExpandableListAdapter().getGroupCount();
        for (int i = 0; i < groups; i++) {
            listView.expandGroup(i);
        }

        listView.setGroupIndicator(null);
        // Returning true consumes every group click, so expanded groups cannot be collapsed by
        // tapping.
        listView
                .setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                    @Override
                    public boolean onGroupClick(ExpandableListView parent,
                            View v, int groupPosition, long id) {
                        return true;
                    }
                });
    }

    public static void setVisible(View v, boolean visible) {
        // GONE rather than INVISIBLE, so a hidden view takes no space.
        v.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public static int toPixels(float dp, float density) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 7 dp at
        // density 1.5 is 10.5 and becomes 11.
        return (int) (dp * density + 0.5F);
    }
}
