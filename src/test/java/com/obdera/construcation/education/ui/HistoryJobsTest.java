package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.WareInfo;
import com.obdera.lib.util.DateUtil;
import com.obdera.stub.EduServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** J15: the history tab, its study-time and answer upload (types 3, 4) and the course list refetch. */
@RunWith(RobolectricTestRunner.class)
public class HistoryJobsTest {

	/** Region list fetched by SelectCityActivity, then the session user 1001 signs in and picks batch 2015. */
	@Before
	public void signIn() throws Exception {
		EduServer.start();
		Robolectric.buildActivity(SelectCityActivity.class).setup();
		waitFor(() -> !EducationDao.getApiUrl("1101", "201", "3", "北京市").isEmpty());
		PageExtra.setCourseId("1001");
		PageExtra.setPageId("张三");
		PageExtra.setTitle("1101");
		PageExtra.setPageUrl("201");
		PageExtra.setPageName("北京市");
		PageExtra.setPageType("2015");
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.call());
	}

	/** The player's records: 10 minutes of course 501 and a right answer at knowledge point 301. */
	private static void study() throws Exception {
		EducationDao.recordStudyTime("880101", "7-88", 600, "1001", "501", "8801", "", "北京市",
				System.currentTimeMillis(), "1101", "201");
		WareInfo question = new WareInfo();
		question.setWareType("40101");
		question.setWareUrl("A");
		EducationDao.saveAnswer(question, "1001", "1", DateUtil.format(new Date()), "北京市", "501", "301",
				"1101", "201");
	}

	private static int unuploadedAnswers() {
		Cursor c = EducationDao.queryUnuploadedExams("1001", "1101", "201");
		int n = c.getCount();
		c.close();
		return n;
	}

	/** What the stand-in holds (its upload lists). */
	private static List<?> held(String name) throws Exception {
		Field f = EduServer.class.getDeclaredField(name);
		f.setAccessible(true);
		return (List<?>) f.get(EduServer.start());
	}

	private static String text(Activity a) {
		a.getWindow().getDecorView().measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
		a.getWindow().getDecorView().layout(0, 0, 480, 4000);
		return Start.visibleText(a.getWindow().getDecorView());
	}

	@Test
	public void historyTabUploadsStudyTimeAndAnswersThenShowsTheServersTotal() throws Exception {
		study();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.radio_button2).performClick();
		for (int i = 0; i < 40; i++) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); Thread.sleep(50); }
		System.out.println("DBG " + text(main) + "\nTOASTS " + ShadowToast.shownToastCount() + " " + ShadowToast.getTextOfLatestToast() + " cur=" + main.getLocalActivityManager().getCurrentActivity() + " t=" + EducationDao.getTotalStudyTime("1001", "501") + " a=" + unuploadedAnswers()+ " held=" + held("studyRecords"));
		waitFor(() -> EducationDao.getTotalStudyTime("1001", "501") == 0 && unuploadedAnswers() == 0);
		waitFor(() -> text(main).contains("40分钟"));

		boolean studyHeld = false, answerHeld = false;
		for (Object row : held("studyRecords")) {
			studyHeld |= "501".equals(((Map<?, ?>) row).get("CourseID")) && "600".equals(((Map<?, ?>) row).get("StudyTime"));
		}
		for (Object row : held("answers")) {
			answerHeld |= "301".equals(((Map<?, ?>) row).get("PointID")) && "1".equals(((Map<?, ?>) row).get("IsTrue"));
		}
		assertTrue(studyHeld && answerHeld);
		String shown = text(main);
		assertTrue(shown, shown.contains("建筑施工安全管理") && shown.contains("同步成功") && !shown.contains("未知"));
	}

	@Test
	public void offlineTheLocalListShowsAndAPullAsksForANetwork() throws Exception {
		LearnDetail course = new LearnDetail();
		course.setCourseId("501");
		course.setCourseTitle("建筑施工安全管理");
		course.setTotalStudyTime("30");
		EducationDao.insertCourse("1001", course, "", "1101", "201", "2015");
		study();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		Activity history = Robolectric.buildActivity(HistoryCoursesActivity.class).setup().get();
		String shown = text(history);
		assertTrue(shown, shown.contains("建筑施工安全管理") && shown.contains("30分钟") && shown.contains("10分钟"));
		View list = history.findViewById(R.id.subjectListView);
		long t = SystemClock.uptimeMillis();
		int[][] pull = { { MotionEvent.ACTION_DOWN, 0 }, { MotionEvent.ACTION_MOVE, 300 },
				{ MotionEvent.ACTION_MOVE, 900 }, { MotionEvent.ACTION_UP, 900 } };
		for (int[] step : pull) {
			list.onTouchEvent(MotionEvent.obtain(t, t, step[0], 10, step[1], 0));
		}
		assertEquals("请连接网络", ShadowToast.getTextOfLatestToast());
		assertEquals(1, unuploadedAnswers());
		assertEquals(600, EducationDao.getTotalStudyTime("1001", "501"));
	}
}
