/*
 * Shows a list of courses for one fixed grade name through CourseAdapter and hands item taps to
 * ItemClickListener.
 */
package com.obdera.construcation.education.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.CourseAdapter;

public class SplashCourse extends Activity {
	
	private SplashCourse activity;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_course);
		activity = this;
		
		listView = (ListView) findViewById(R.id.listView);
		
		// The grade name is written into the code here, not read from the intent.
		String gradeName = "一级建造师机电工程专业继续教育";
		
		CourseAdapter adapter = new CourseAdapter(activity, gradeName);
		listView.setAdapter(adapter);
		
		listView.setOnItemClickListener(new ItemClickListener(this));
		
	}

}
