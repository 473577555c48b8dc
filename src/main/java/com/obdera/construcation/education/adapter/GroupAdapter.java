/*
 * A CityListAdapter under another name; the constructor hands the context and raw group list
 * straight to the parent.
 */
package com.obdera.construcation.education.adapter;

import android.content.Context;
import android.widget.ExpandableListView;

import java.util.List;

/**
 * The other version's region list adapter (ui.SplashCity): the current {@link CityListAdapter} over
 * AreaGroups (which are Modules of RegionalAreas).
 */
public class GroupAdapter extends CityListAdapter {

	public GroupAdapter(Context context, List groups, ExpandableListView listView) {
		super(context, groups);
	}
}
