/*
 * A list adapter over the courses stored for the current user and batch, loaded once when it is
 * built. Every row shows a course title above the same grade name, in the platform's two-line
 * item.
 */
package com.obdera.construcation.education.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.PageExtra;

import java.util.ArrayList;
import java.util.List;

/**
 * The other version's course list (ui.SplashCourse): the stored courses of the logged-in user's
 * batch, each shown with the grade name.
 */
public class CourseAdapter extends BaseAdapter {

	private final Context context;
	private final String gradeName;
	private List<LearnDetail> courses;

	public CourseAdapter(Context context, String gradeName) {
		this.context = context;
		this.gradeName = gradeName;
		// User and batch are read from PageExtra here, on the calling thread. A later change there
		// does not reach this list until a new adapter is made.
		courses = EducationDao.queryCoursesByBatch(PageExtra.getUserId(), PageExtra.getBatchId());
		// A null result becomes an empty list, so the other methods need no null check.
		if (courses == null) {
			courses = new ArrayList<LearnDetail>();
		}
	}

	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; both texts are set on every call so no old course
		// shows through.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
		}
		((TextView) convertView.findViewById(android.R.id.text1)).setText(courses.get(position).getCourseTitle());
		((TextView) convertView.findViewById(android.R.id.text2)).setText(gradeName);
		return convertView;
	}
}
