/*
 * Feeds a two-level expandable list: each CourseDetail is a group row showing its course title,
 * and each Lecture from its getLectures list is a child row showing the video name and a download
 * icon. Rows are inflated once and then reused, with their looked-up views kept in holder objects
 * stored as view tags. For each child it binds, the adapter asks EducationDao.getDownloadMediaType
 * about that lecture, using the course id, media type, user id and save directory given to the
 * constructor, and the answer picks the icon.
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
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.CourseDetail;
import com.obdera.construcation.education.entity.Lecture;

import java.util.ArrayList;
import java.util.List;

public class VideoExpandableAdapter extends BaseExpandableListAdapter {

	/**
	 * Replaced by the constructor's cw argument; every count and lookup reads that list, so a null
	 * argument fails at first use.
	 */
	private List<CourseDetail> groups = new ArrayList<CourseDetail>();
	private LayoutInflater inflater;
	private String courseId;
	private String saveDir;
	private Context context;
	private String mediaType;
	private String uid;

	public VideoExpandableAdapter(Context context, List<CourseDetail> cw,
			List<Lecture> courseList, String courseId, String saveDir,
			String mediaType, String uid) {
		inflater = LayoutInflater.from(context);
		this.courseId = courseId;
		this.saveDir = saveDir;
		this.context = context;
		// Keeps the caller's list by reference, so the adapter sees later changes to it; the
		// courseList parameter is not read anywhere.
		this.groups = cw;
		this.mediaType = mediaType;
		this.uid = uid;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.groups.get(groupPosition).getLectures()
				.get(childPosition);

	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Child ids are positions inside a group, so the first child of every group has id 0.
		return childPosition;

	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A group position past the end gives 0 children rather than an exception.
		if (groupPosition < groups.size()) {
			return groups.get(groupPosition).getLectures().size();

		} else {
			return 0;
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {

		ChildViewHolder holder;

		Lecture lecture = groups.get(groupPosition).getLectures().get(childPosition);

		// Only a new row is inflated and searched for its four views; a recycled row takes its
		// ChildViewHolder from the tag, so every id looked up here must exist in mycware_item.
		if (convertView == null) {
			holder = new ChildViewHolder();
			convertView = inflater.inflate(R.layout.mycware_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.tv_video_name);
			holder.downloadIcon = (ImageView) convertView
					.findViewById(R.id.isDownload);
			holder.percentTime = (TextView) convertView
					.findViewById(R.id.tv_percent_time);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}

		holder.title.setText(lecture.getVideoName());

		try {
			// Hidden on every bind, recycled rows included.
			holder.time.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// A result of -1 shows the begin-download icon, and any other value, for example 0, shows
		// the finished icon; both branches make the icon visible and set its image, so a recycled
		// row never keeps the previous lecture's state.
		if (EducationDao.getDownloadMediaType(courseId, lecture.getLectureId(),
				mediaType, uid, saveDir) != -1) {
			holder.downloadIcon.setVisibility(View.VISIBLE);
			holder.downloadIcon.setImageResource(R.drawable.download_btn_finished_bg);
			
		} else {
			holder.downloadIcon.setVisibility(View.VISIBLE);
			holder.downloadIcon.setImageResource(R.drawable.download_btn_downbegin_highlight);
		}

		return convertView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		CourseDetail cw = groups.get(groupPosition);
		GroupViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.video_group_item, null);
			holder = new GroupViewHolder();
			holder.courseName = (TextView) convertView
					.findViewById(R.id.video_course_name);

			convertView.setTag(holder);
		} else {
			holder = (GroupViewHolder) convertView.getTag();
		}

		holder.courseName.setText(cw.getCourseTitle());

		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	final class ChildViewHolder {
		public TextView title;
		public ImageView downloadIcon;
		public TextView percentTime;
		public TextView time;
	}

	class GroupViewHolder {

		TextView courseName;
	}

}
