/*
 * Opens VideoActivity for the tapped row, passing its courseware id, title and course id as the
 * extras "cwid", "cwareName" and "courseid".
 */
package com.obdera.construcation.education.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.construcation.education.entity.LearnDetail;

/**
 * A tapped course of SplashCourse opens its chapters (VideoActivity), with the extras
 * CoursesActivity gives.
 */
class ItemClickListener implements AdapterView.OnItemClickListener {

	private final Activity activity;

	ItemClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter's items must be LearnDetail, as CourseAdapter's are; any other item type
		// throws ClassCastException here.
		LearnDetail course = (LearnDetail) parent.getItemAtPosition(position);
		Intent intent = new Intent(activity, VideoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("cwid", course.getCwId());
		bundle.putString("cwareName", course.getCourseTitle());
		bundle.putString("courseid", course.getCourseId());
		intent.putExtras(bundle);
		activity.startActivity(intent);
	}
}
