/*
 * Shows a flat list of LearnDetail records inside an ExpandableListView. Each group row carries
 * the record's progress text and a left icon chosen from its session id and playingId. No group
 * has children: getChildrenCount returns 0, and getChild and getChildView return null.
 */
package com.obdera.construcation.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.entity.LearnDetail;

import java.util.List;

/**
 * 历史学习记录的课程Adapter
 * 
 */
public class CourseGroupAdapter extends BaseExpandableListAdapter {
	/**
	 * Used to inflate each new group row.
	 */
	private Context context;
	/**
	 * Kept as passed in by the caller; group positions index it.
	 */
	private List<LearnDetail> courseGroups;
	/**
	 * Compared with each row's session id to pick the playing icon.
	 */
	private String playingId;

	public CourseGroupAdapter(Context context, List<LearnDetail> courseGroups,
			String playingId) {
		this.context = context;
		this.courseGroups = courseGroups;
		this.playingId = playingId;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null for every position.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Reports no children for any group.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return courseGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return courseGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		LearnDetail courseSource = courseGroups.get(groupPosition);
		// The group layout is inflated only when no recycled view is passed in.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.course_group_item, null);
		}

		// The holder stored as the tag caches the three view lookups, so a recycled row skips
		// findViewById.
		CourseGroupViewHolder viewHolder = (CourseGroupViewHolder) convertView
				.getTag();
		if (viewHolder == null) {
			viewHolder = new CourseGroupViewHolder();
			viewHolder.titleText = (TextView) convertView
					.findViewById(R.id.titleTextView);
			viewHolder.groupImage = (ImageView) convertView
					.findViewById(R.id.imageView);
			viewHolder.leftImage = (ImageView) convertView
					.findViewById(R.id.imageViewLeft);
			convertView.setTag(viewHolder);
		}
		// The title shows the record's progress value.
		viewHolder.titleText.setText(courseSource.getProgress());

		// Rows with a non-empty session id get their play icon chosen: play_btn_bg for the
		// one equal to playingId, and history_play_btn_bg for the rest. A null playingId matches
		// none. Other rows get the layout's plain icon back.
		if (courseSource.getSessionId() != null
				&& !"".equals(courseSource.getSessionId())) {
			viewHolder.leftImage
					.setImageResource(courseSource.getSessionId().equals(
							playingId) ? R.drawable.play_btn_bg
							: R.drawable.history_play_btn_bg);
		} else {
			viewHolder.leftImage.setImageResource(R.drawable.class_btn_play_normal);
		}

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	/**
	 * Holds the group row's title, image and left icon.
	 */
	class CourseGroupViewHolder {
		public TextView titleText;
		public ImageView groupImage;
		public ImageView leftImage;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
