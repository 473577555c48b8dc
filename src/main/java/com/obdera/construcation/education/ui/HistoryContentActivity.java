/*
 * Shows one course's study history for the current user. onCreate reads the course name and id
 * from the intent extras. It then loads the study records and history details from the local
 * database. onResume writes them to the title, the list and the summary fields. The back key and a
 * tap on the action bar both finish through finishWithResult with RESULT_OK.
 */
package com.obdera.construcation.education.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.HistoryContentAdapter;
import com.obdera.construcation.education.db.CourseDao;
import com.obdera.construcation.education.db.DatabaseHelper;
import com.obdera.construcation.education.entity.StudyRecord;

import java.util.List;

public class HistoryContentActivity extends BaseActivity {

	private ModelApplication app;
	private HistoryContentActivity activity;
	private SQLiteDatabase db;
	private ListView listView;

	private TextView titleView;

	private String courseName;
	private String courseId;
	private HistoryContentAdapter adapter;
	private RelativeLayout container;
	/**
	 * One shared listener for the action bar, so a tap ends the screen the same way as the back
	 * key.
	 */
	private View.OnClickListener clickListener = new BackClickListener(this);

	private TextView countView;
	private TextView minutesView;
	private TextView extraMinutesView;
	private Button actionButton;

	private List detailList;
	private List<StudyRecord> studyRecords;

	
	/**
	 * The result is set before finish so the caller receives RESULT_OK. The transition override
	 * follows finish so it applies to this exit.
	 */
	final void finishWithResult() {
		this.setResult(RESULT_OK);
		this.finish();
		overridePendingTransition(0, R.anim.anim_right_in);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history_content);
		activity = this;
		app = (ModelApplication) getApplicationContext();
		db = DatabaseHelper.getDatabase();
		// The activity adds itself to MainActivity's shared activity list.
		MainActivity.activityList.add(activity);

		listView = (ListView) findViewById(R.id.history_list);
		container = (RelativeLayout) findViewById(R.id.actionbar);
		titleView = (TextView) findViewById(R.id.right_info_title);
		countView = (TextView) findViewById(R.id.tv_study_times);
		minutesView = (TextView) findViewById(R.id.tv_study_minutes);
		extraMinutesView = (TextView) findViewById(R.id.tv_jiacha_minutes);

		container.setOnClickListener(clickListener);

		// Callers must pass the courseName and courseID extras. With no extras at all, getExtras
		// returns null and the next line fails.
		Bundle bundle = getIntent().getExtras();
		this.courseName = bundle.getString("courseName");
		this.courseId = bundle.getString("courseID");
		
		// Both queries run once per creation and are only rendered in onResume, so coming back to
		// the screen shows the same data without a new query.
		studyRecords = CourseDao.getStudyRecords(db, courseId, app.getUserID());
		detailList = CourseDao.getHistoryDetails(db, courseId, app.getUserID());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns RESULT_OK just like the action bar; every other key keeps the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishWithResult();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		titleView.setText(this.courseName);
		if (actionButton != null) {
			actionButton.setVisibility(View.GONE);
		}

		// With a null detail list the list view gets no adapter; otherwise a new adapter is built
		// on each resume.
		if (detailList != null) {
			adapter = new HistoryContentAdapter(this, detailList);
			listView.setAdapter(adapter);
		}

		container.setVisibility(View.VISIBLE);


		// Records are matched by type. Type 1 fills the count and minutes, type 4 fills the extra
		// minutes, and other types are ignored. When types repeat, the last record wins. For
		// example, a type 1 record with times 3 and minutes 45 shows 3次 and 45分钟.
		if (studyRecords != null) {

			for (int i = 0; i < studyRecords.size(); i++) {
				String type = studyRecords.get(i).getType();

				if ("1".equals(type)) {
					countView.setText(studyRecords.get(i).getTimes()
							+ "次");
					minutesView.setText(studyRecords.get(i).getMinutes()
							+ "分钟");
				} else if ("4".equals(type)) {
					extraMinutesView.setText(studyRecords.get(i)
							.getMinutes() + "分钟");
				}
			}
		}
	}


	

	/** The title bar returns to the caller as the back key does. */
	static class BackClickListener implements View.OnClickListener {
		private final HistoryContentActivity activity;

		BackClickListener(HistoryContentActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finishWithResult();
		}
	}
}
