package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.config.AppConfig;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.ResourceInfo;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.stub.EduServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The other version's screens (SplashCity, SplashCourse, HistoryContentActivity), opened by intent. */
@RunWith(RobolectricTestRunner.class)
public class OldScreensTest {

	/** Runs the main looper until the activity starts another one (at most 20 s). */
	static Intent nextStarted() throws InterruptedException {
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** J21: the stand-in's regions are listed and stored; the saved user logs in and MainActivity opens. */
	@Test
	public void splashCityListsRegionsAndLogsTheSavedUserIn() throws Exception {
		EduServer.start();
		ResourceInfo user = new ResourceInfo();
		user.setResourceFormat("1001");
		user.setResourceVersion("张三");
		user.setResourceHash("北京市");
		user.setResourceDate("201");
		user.setResourceOwner("1101");
		user.setResourceSize("1");
		user.setResourceId("zhangsan");
		user.setResourceName("110101198001011234");
		user.setResourceUrl("0");
		user.setResourceType("0");
		EducationDao.insertUserLogin(user);
		AppSettings.getInstance().setLastUserId("1001");
		AppConfig.getInstance().setAutoLogin(true);

		Activity city = Robolectric.buildActivity(SplashCity.class).setup().get();
		Intent next = nextStarted();

		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", ((ModelApplication) city.getApplication()).getUserID());
		ExpandableListView list = (ExpandableListView) city.findViewById(R.id.pullListView);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		assertEquals(3, DatabaseHelper.getInstance().rawQuery("select * from regionalArea", null).getCount());
	}

	/** J22: the user's stored courses are listed; a tap opens the course's chapters. */
	@Test
	public void splashCourseListsCoursesAndOpensOne() throws Exception {
		PageExtra.setCourseId("1001");
		PageExtra.setPageType("2015");
		DatabaseHelper.getInstance().execSQL("insert into course_course(courseid, CourseTitle, cwid, uid, batchID) values(?,?,?,?,?)",
				new Object[] { "501", "建筑施工安全管理", "7-88", "1001", "2015" });

		Activity screen = Robolectric.buildActivity(SplashCourse.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7-88", next.getStringExtra("cwid"));
		assertEquals("501", next.getStringExtra("courseid"));
	}

	/** J23: a course's visits, minutes and sessions are shown; back returns RESULT_OK. */
	@Test
	public void historyContentShowsStudyRecordsAndReturnsOk() throws Exception {
		((ModelApplication) RuntimeEnvironment.getApplication()).setUserID("1001");
		EducationDao.insertLoginNum("1001", "501", "8801", "F1", "北京");
		EducationDao.insertLoginNum("1001", "501", "8801", "F1", "北京");
		DatabaseHelper.getInstance().execSQL("insert into new_study_time(videoID, cwID, studyTime, uid, createTime, courseid, isUpdate) values(?,?,?,?,?,?,?)",
				new Object[] { "880101", "7-88", 600, "1001", 1700000000000L, "501", 1 });
		DatabaseHelper.getInstance().execSQL("insert into new_study_time(videoID, cwID, studyTime, uid, createTime, courseid, isUpdate) values(?,?,?,?,?,?,?)",
				new Object[] { "880102", "7-88", 180, "1001", 1700000600000L, "501", 0 });

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), HistoryContentActivity.class)
				.putExtra("courseName", "建筑施工安全管理").putExtra("courseID", "501");
		Activity screen = Robolectric.buildActivity(HistoryContentActivity.class, intent).setup().get();

		assertEquals("建筑施工安全管理", ((TextView) screen.findViewById(R.id.right_info_title)).getText().toString());
		assertEquals("2次", ((TextView) screen.findViewById(R.id.tv_study_times)).getText().toString());
		assertEquals("13分钟", ((TextView) screen.findViewById(R.id.tv_study_minutes)).getText().toString());
		assertEquals("3分钟", ((TextView) screen.findViewById(R.id.tv_jiacha_minutes)).getText().toString());
		assertEquals(2, ((ListView) screen.findViewById(R.id.history_list)).getAdapter().getCount());

		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
