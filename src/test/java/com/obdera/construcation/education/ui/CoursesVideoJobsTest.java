package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.stub.EduServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoursesVideoJobsTest {

	@After
	public void stopServer() {
		EduServer.stop();
	}

	@Test
	public void flow() throws Exception {
		Activity main = loginToMain();
		Activity courses = ((TabActivity) main).getLocalActivityManager().getActivity("TS_COURSE");
		ExpandableListView list = (ExpandableListView) courses.findViewById(R.id.courseListView);
		for (int i = 0; i < 100 && (list.getExpandableListAdapter() == null || list.getExpandableListAdapter().getGroupCount() == 0); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		System.out.println(Start.visibleText(main.getWindow().getDecorView()));
		System.out.println(EducationDao.queryCoursesByBatch("1001", "2015"));
		list.performItemClick(null, 0, 0);
		Intent video = next();
		System.out.println(video + " " + video.getExtras());
		Activity va = open(video, null);
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		System.out.println(Start.visibleText(va.getWindow().getDecorView()));
	}

	/** Region list, region tap, login as 张三 (user 1001), first batch: MainActivity. */
	static Activity loginToMain() throws Exception {
		EduServer.start();
		PrintStream out = new PrintStream(new ByteArrayOutputStream(), true, "UTF-8");
		List<Activity> screens = Start.launch(out, 2);
		ExpandableListView regions = (ExpandableListView) screens.get(1).findViewById(R.id.splash_ListView);
		regions.expandGroup(0);
		regions.performItemClick(null, regions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Activity login = open(next(), out);
		((EditText) login.findViewById(R.id.userName)).setText("zhangsan");
		((EditText) login.findViewById(R.id.idcardNumber)).setText("110101198001011234");
		login.findViewById(R.id.loginBtn).performClick();
		Activity select = open(waitNext(), out);
		ListView years = (ListView) select.findViewById(R.id.selectList);
		years.performItemClick(null, 0, 0);
		return open(next(), out);
	}

	/** Runs the main looper until an activity is started (requests finish on their own threads). */
	static Intent waitNext() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = next();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		return null;
	}

	static Intent next() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Activity open(Intent intent, PrintStream out) throws Exception {
		Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
		return a;
	}
}
