/*
 * Opens the splash region picker, the splash course list and the per-course history screen by
 * intent, against EduServer and the real database. When a screen starts another, nextStarted pumps
 * the main looper until the application records the started intent. CoursesVideoJobsTest.open then
 * builds that intent into the next activity. The waiting and tab helpers come from
 * CoursesVideoJobsTest, and singletons are reset after each test so the next one starts with an
 * empty database and settings.
 */
package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.ResourceInfo;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.stub.EduServer;

import org.junit.After;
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
		// Gives up after 200 rounds of 100 ms looper time plus a 50 ms sleep and returns null.
		Application app = RuntimeEnvironment.getApplication();
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// getNextStartedActivity removes the intent it returns, so successive calls follow the
			// chain of screens in order.
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	@After
	public void resetSingletons() {
		Start.resetSingletons();
	}

	/** A region tapped in SplashCity logs in through LoginActivity to the user's batches; SplashCity logs the saved user in again. */
	@Test
	public void splashCityRegionLogsInAndTheSavedUserAgain() throws Exception {
		EduServer.start();
		Activity city = Robolectric.buildActivity(SplashCity.class).setup().get();
		ExpandableListView regions = (ExpandableListView) city.findViewById(R.id.pullListView);
		CoursesVideoJobsTest.waitFor(() -> CoursesVideoJobsTest.groups(regions) == 2);
		regions.expandGroup(0);
		// The group is expanded first, because performItemClick takes a flat list position, and
		// child (0,0) has one only while its group is open.
		regions.performItemClick(null, regions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Activity login = CoursesVideoJobsTest.open(nextStarted());
		((EditText) login.findViewById(R.id.userName)).setText("zhangsan");
		((EditText) login.findViewById(R.id.idcardNumber)).setText("110101198001011234");
		login.findViewById(R.id.loginBtn).performClick();
		// A login with a name and an id-card number leads to SelectYearActivity, which lists the
		// user's 2 batches.
		Intent year = nextStarted();
		assertEquals(SelectYearActivity.class.getName(), year.getComponent().getClassName());
		assertEquals(2, ((ListView) CoursesVideoJobsTest.open(year).findViewById(R.id.selectList)).getAdapter().getCount());

		// A second SplashCity, now with the user saved by that login, skips the region list and
		// starts MainActivity.
		Robolectric.buildActivity(SplashCity.class).setup();
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		// The stored region table holds 3 rows after the region list was fetched.
		assertEquals(3, DatabaseHelper.getInstance().rawQuery("select * from regionalArea", null).getCount());
	}

	/** After SplashCity logs a saved user in, the courses tab lists the courses of the user's batch. */
	@Test
	public void coursesTabListsTheBatchAfterSplashCityLogin() throws Exception {
		EduServer.start();
		ResourceInfo user = new ResourceInfo();
		// resourceFormat holds the same user id that setUserInfo marks as the saved user just
		// below.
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
		AppSettings.getInstance().setUserInfo("1001");

		Robolectric.buildActivity(SplashCity.class).setup();
		MainActivity main = (MainActivity) CoursesVideoJobsTest.open(nextStarted());
		// Logging the saved user in set the batch field to 2015, and the courses tab lists that
		// batch's 2 courses.
		assertEquals("2015", PageExtra.getPageType());
		ExpandableListView courses = (ExpandableListView) CoursesVideoJobsTest.tab(main).findViewById(R.id.courseListView);
		CoursesVideoJobsTest.waitFor(() -> CoursesVideoJobsTest.groups(courses) == 2);
		assertEquals("建筑施工安全管理", ((LearnDetail) courses.getExpandableListAdapter().getGroup(0)).getCourseTitle());
	}

	/** The user's stored courses are listed; a tap opens the course's chapters. */
	@Test
	public void splashCourseListsCoursesAndOpensOne() throws Exception {
		// The course-id field holds the user id and the page type holds the batch, matching the
		// uid and batchID of the row inserted below, so the list has exactly one entry.
		PageExtra.setCourseId("1001");
		PageExtra.setPageType("2015");
		DatabaseHelper.getInstance().execSQL("insert into course_course(courseid, CourseTitle, cwid, uid, batchID) values(?,?,?,?,?)",
				new Object[] { "501", "建筑施工安全管理", "7-88", "1001", "2015" });

		Activity screen = Robolectric.buildActivity(SplashCourse.class).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.listView);
		assertEquals(1, list.getAdapter().getCount());
		// The tap starts VideoActivity with the row's cwid and courseid as extras.
		shadowOf(list).performItemClick(0);

		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("7-88", next.getStringExtra("cwid"));
		assertEquals("501", next.getStringExtra("courseid"));
	}

	/** After the current sign-in, a course's visits, minutes and sessions are shown; back returns RESULT_OK. */
	@Test
	public void historyContentShowsStudyRecordsAndReturnsOk() throws Exception {
		EduServer.start();
		CoursesVideoJobsTest.loginToMain();
		// Two login records for the same user and course are shown as 2次.
		EducationDao.insertLoginNum("1001", "501", "8801", "F1", "北京");
		EducationDao.insertLoginNum("1001", "501", "8801", "F1", "北京");
		// Rows of 600 s and 180 s: (600 + 180) / 60 = 13分钟 in total. The 3分钟 figure equals the 180
		// s of the row whose isUpdate is 0.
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
		// One list row per study record.
		assertEquals(2, ((ListView) screen.findViewById(R.id.history_list)).getAdapter().getCount());

		// The back key leaves the screen with RESULT_OK set.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
	}
}
