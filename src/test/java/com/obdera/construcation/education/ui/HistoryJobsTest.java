/*
 * Drives the history tab under Robolectric against EduServer, starting each test from reset
 * singletons and a signed-in session. The session is built by running SelectCityActivity until the
 * region's API URL is stored, then filling PageExtra with the user, region and batch values.
 * study() writes one local study-time row and one answer. The history screen then either uploads
 * both and shows the server's total, or, with no network, keeps both and lists them. waitFor pumps
 * the main looper because uploads and list loads finish on other threads. text() lays out the
 * window before its visible text is read.
 */
package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.WareInfo;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.lib.util.DateUtil;
import com.obdera.stub.EduServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.concurrent.Callable;

/** The history tab, its study-time and answer upload (types 3, 4) and the course list refetch. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

	/** Region list fetched by SelectCityActivity, then user 1003 (王五) is signed in with batch 2016, as LoginActivity and SelectYearActivity leave it. */
	@Before
	public void signIn() throws Exception {
		closeDatabase(); // a fresh database, whatever the tests before left open
		EduServer.start();
		Robolectric.buildActivity(SelectCityActivity.class).setup();
		// SelectCityActivity loads regions in the background, so the test waits until region
		// 1101/201 has a URL before any later request needs it.
		waitFor(() -> !EducationDao.getApiUrl("1101", "201", "3", "北京市").isEmpty());
		// The course-id field carries the user id 1003, and the title, url and name fields carry
		// the same region values checked above, which every DAO call in these tests passes again.
		PageExtra.setCourseId("1003");
		PageExtra.setPageId("王五");
		PageExtra.setTitle("1101");
		PageExtra.setPageUrl("201");
		PageExtra.setPageName("北京市");
		PageExtra.setPageType("2016");
	}

	/**
	 * Polls up to 300 rounds, each moving the looper clock 50 ms and sleeping 20 ms for real
	 * threads, which is about 15 s of looper time. The final assert makes a timeout fail the test.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** The player's records: 10 minutes of course 503 and a right answer at knowledge point 301. */
	private static void study() throws Exception {
		// 600 is in seconds: it is shown as 10分钟, and getTotalStudyTime reports 600 while the row
		// stays local.
		EducationDao.recordStudyTime("900101", "8-90", 600, "1003", "503", "9001", "", "北京市",
				System.currentTimeMillis(), "1101", "201");
		WareInfo question = new WareInfo();
		question.setWareType("40101");
		question.setWareUrl("A");
		// The answer is stored un-uploaded, so unuploadedAnswers() counts 1 until the history
		// screen sends it.
		EducationDao.saveAnswer(question, "1003", "1", DateUtil.format(new Date()), "北京市", "503", "301",
				"1101", "201");
	}

	/**
	 * Closes each cursor it opens, since waitFor may call this hundreds of times.
	 */
	private static int unuploadedAnswers() {
		Cursor c = EducationDao.queryUnuploadedExams("1003", "1101", "201");
		int n = c.getCount();
		c.close();
		return n;
	}

	@After
	public void closeDatabase() {
		Start.resetSingletons();
	}

	private static String text(Activity a) {
		// A ListView creates its row views only during layout, so this 480 px wide pass is what
		// puts the course rows into the tree that visibleText walks.
		a.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		a.getWindow().getDecorView().layout(0, 0, 480, 4000);
		return Start.visibleText(a.getWindow().getDecorView());
	}

	/**
	 * Calls text() only for its layout pass; returns null when the id is not in the current view
	 * tree.
	 */
	private static String field(Activity a, int id) {
		text(a);
		View v = a.findViewById(id);
		return v == null ? null : ((TextView) v).getText().toString();
	}

	@Test
	public void historyTabUploadsStudyTimeAndAnswersThenShowsTheServersTotal() throws Exception {
		study();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_button2).performClick();
		// Robolectric's TabHost keeps the tab's intent without starting it: the host starts it here.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		Activity history = Robolectric.buildActivity(HistoryCoursesActivity.class, tab).setup().get();
		// A local total of 0 and no pending answers mean both uploads were accepted and no longer
		// count as local.
		waitFor(() -> EducationDao.getTotalStudyTime("1003", "503") == 0 && unuploadedAnswers() == 0);
		// The stand-in took both (Code 1) and now counts the 10 minutes in the course list it answers.
		waitFor(() -> "10分钟".equals(field(history, R.id.totalStudyTimeTextView)));
		// The 600 s now appear only in the server's total, so the local figure is 0分钟.
		assertEquals("0分钟", field(history, R.id.localStudyTimeTextView));
		String shown = text(history);
		// The success bar and the last sync time (not 未知).
		assertTrue(shown, shown.contains("绿色建筑技术") && shown.contains("同步成功") && !shown.contains("未知"));
	}

	/** A study row without a time still gives whole XML; a time that is no number gives no XML. */
	@Test
	public void studyXmlOfARowWithoutOrWithABadTime() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String[] columns = { "CourseID", "VideoID", "CreateTime", "VideoTime" };
		MatrixCursor rows = new MatrixCursor(columns);
		// A null VideoTime still yields a document closed with </ret>.
		rows.addRow(new Object[] { "503", "900101", "1000", null });
		assertTrue(RequestHelper.buildCourseXml(rows, app, "1003", "2016", "StudyRecord", "201").endsWith("</ret>"));
		rows = new MatrixCursor(columns);
		// A non-numeric VideoTime makes buildCourseXml return null, not partial XML.
		rows.addRow(new Object[] { "503", "900101", "1000", "10分" });
		assertNull(RequestHelper.buildCourseXml(rows, app, "1003", "2016", "StudyRecord", "201"));
	}

	@Test
	public void offlineTheLocalListShowsAndAPullAsksForANetwork() throws Exception {
		LearnDetail course = new LearnDetail();
		course.setCourseId("503");
		course.setCourseTitle("绿色建筑技术");
		// A server total of 5 min, so the list shows 5分钟 beside the 10分钟 that study() adds
		// locally.
		course.setTotalStudyTime("5");
		EducationDao.insertCourse("1003", course, "", "1101", "201", "2016");
		study();
		Context app = RuntimeEnvironment.getApplication();
		// No active network before the screen is built, so it starts offline and shows only local
		// data.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		Activity history = Robolectric.buildActivity(HistoryCoursesActivity.class).setup().get();
		String shown = text(history);
		assertTrue(shown, shown.contains("绿色建筑技术") && shown.contains("5分钟") && shown.contains("10分钟"));
		View list = history.findViewById(R.id.subjectListView);
		list.requestFocusFromTouch(); // the finger puts the screen in touch mode: no list selection
		list.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		// All four events share one down time; y goes 0 → 300 → 900, a 900 px downward drag sent
		// straight to the list as a pull gesture.
		long t = SystemClock.uptimeMillis();
		int[][] pull = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
		for (int[] step : pull) {
			list.onTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		// The header leaves "syncing" again.
		assertNotEquals("正在同步，请稍后", ((TextView) list.findViewById(R.id.head_tipsTextView)).getText().toString());
		// Offline, nothing was sent: the answer is still pending and the 600 s are still local.
		assertEquals(1, unuploadedAnswers());
		assertEquals(600, EducationDao.getTotalStudyTime("1003", "503"));
	}
}
