/*
 * Drives the courses tab and each course's video screen under Robolectric against the local
 * EduServer. It checks both what the screens list and what EducationDao stores. Every test gets in
 * through loginToMain, which launches the app with Start.launch and walks the region list, login
 * and batch choice. At each step it pops the next started-activity intent with next() and builds
 * that activity with open(). Fetches and stores finish off the main thread, so any check that
 * depends on a reply goes through waitFor, which idles the main looper between sleeps.
 */
package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.LearnDetail;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.parser.CourseListParser;
import com.obdera.construcation.education.player.PlayerControler;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.stub.EduServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The course list, chapters and videos, from the courses tab, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CoursesVideoJobsTest {
	/**
	 * The logged-in user and the region, project and first course cwid the server returns for this
	 * login; the DAO queries below filter by these values, so they must match.
	 */
	static final String UID = "1001", REGION = "1101", PROJECT = "201", CWID = "7-88";

	@Before
	public void startServer() throws Exception {
		EduServer.start();
	}

	@After
	public void resetSingletons() {
		// Runs after every test so singleton state left by one login does not carry into the next
		// test's launch.
		Start.resetSingletons();
	}

	@AfterClass
	public static void stopServer() {
		EduServer.stop();
	}

	/** The batch's courses are fetched, stored and listed, the last played one marked; a tap opens it, the settings button the settings. */
	@Test
	public void courseTabListsStoresAndOpensCourses() throws Exception {
		MainActivity main = loginToMain();
		// the player's record of the last played video (course 502)
		EducationDao.insertVideoPosition("890101", "7-89", "0", UID, "502", "2016-03-01 10:00:00", REGION, PROJECT);
		// The position row is written before the tab is built, so the tab can read it when it
		// first lists courses.
		Activity courses = tab(main);
		ExpandableListView list = (ExpandableListView) courses.findViewById(R.id.courseListView);
		// The course fetch is asynchronous; two groups means the reply has been parsed and the
		// adapter installed.
		waitFor(() -> groups(list) == 2);

		// Batch 2015 is the one picked in loginToMain; two stored rows show the fetched list was
		// also written to the database.
		assertEquals(2, EducationDao.queryCoursesByBatch(UID, "2015").size());
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals("建设工程质量控制", ((LearnDetail) adapter.getGroup(1)).getCourseTitle());
		// playIcon inflates the group row and reads the resource id its left icon was loaded from,
		// so these compare resource ids, not images.
		assertEquals(R.drawable.history_play_btn_bg, playIcon(list, 0));
		assertEquals(R.drawable.play_btn_bg, playIcon(list, 1));
		// Flat position 0 is the first group row; the screen answers by starting VideoActivity,
		// which next() removes from the application's started-activity queue.
		list.performItemClick(null, 0, 0);
		Intent video = next();
		assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
		// The three extras are joined into one string so a single assert reports all of them at
		// once.
		assertEquals(CWID + " 501 建筑施工安全管理", video.getStringExtra("cwid") + " " + video.getStringExtra("courseid")
				+ " " + video.getStringExtra("cwareName"));
		courses.findViewById(R.id.actionButton).performClick();
		assertEquals(SettingActivity.class.getName(), next().getComponent().getClassName());
	}

	/** Chapters, lectures and knowledge points are fetched, stored and listed once each; pull-to-refresh reloads; a tap plays (3G play allowed), the download button opens the downloads. */
	@Test
	public void videoScreenListsStoresAndPlays() throws Exception {
		VideoActivity video = openCourse(loginToMain());
		ExpandableListView list = (ExpandableListView) video.findViewById(R.id.videoListView);
		// Chapter 0 holds two lectures and chapter 1 one, which gives the 3 in the
		// downloaded-count label.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(1, list.getExpandableListAdapter().getChildrenCount(1));
		assertEquals("已下载：0/3", ((TextView) video.findViewById(R.id.downloadNumView)).getText().toString());
		assertEquals("[302]", EducationDao.queryKnowledgePointIds("880102", CWID, REGION, PROJECT, UID).toString());

		// Keeps the current object so the wait below can tell when the refresh has put new Lecture
		// objects into the adapter.
		Lecture before = lecture(list, 1, 0);
		video.onRefresh();
		// Both checks are needed: a new Lecture whose link is not yet filled in would pass the
		// identity test alone.
		waitFor(() -> lecture(list, 1, 0) != before && String.valueOf(lecture(list, 1, 0).getVideoLink()).startsWith("http"));
		// After the reload the course still has three stored videos, so refreshing did not add
		// duplicate rows.
		assertEquals(3, EducationDao.countCourseVideos(CWID, REGION, PROJECT, UID));

		// getPackedPositionForChild and getFlatListPosition turn (chapter 0, lecture 1) into the
		// flat row index performItemClick expects.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1)), 0);
		Intent play = next();
		assertEquals(PlayerControler.class.getName(), play.getComponent().getClassName());
		// The index is the tapped lecture's place in the flattened videos list: chapter 0 gives
		// positions 0 and 1, chapter 1 gives position 2.
		assertEquals(CWID + " 建筑施工安全管理 1", play.getStringExtra("cwID") + " " + play.getStringExtra("cwareName")
				+ " " + play.getIntExtra("index", -1));
		List<Lecture> videos = (ArrayList<Lecture>) play.getSerializableExtra("videos");
		assertEquals(3, videos.size());
		// videos.get(1) is lecture 880102, the one at index 1.
		assertEquals(EduServer.mediaUrl(CWID, "880102", "mp4"), videos.get(1).getVideoLink());
		video.findViewById(R.id.downloadButton).performClick();
		assertEquals(DownloadVideoActivity.class.getName(), next().getComponent().getClassName());
	}

	/** Offline: courses, chapters and lectures come from the database (addresses decrypted once). */
	@Test
	public void offlineListsFromDatabase() throws Exception {
		MainActivity main = loginToMain();
		// Opening the course once while online stores its chapters and lectures; only after that
		// is the active network cleared.
		openCourse(main).finish();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		Activity courses = tab(main);
		ExpandableListView list = (ExpandableListView) courses.findViewById(R.id.courseListView);
		// Kept so the assert after the retry can prove a new adapter was installed.
		ExpandableListAdapter shown = list.getExpandableListAdapter();
		// The first course is still listed with no network, so it was read from the database.
		assertEquals("建筑施工安全管理", ((LearnDetail) shown.getGroup(0)).getCourseTitle());
		courses.findViewById(R.id.loadErrLayout).findViewById(89).performClick(); // the error view's retry
		assertNotSame(shown, list.getExpandableListAdapter());
		assertEquals(2, groups(list));
		list.performItemClick(null, 0, 0);
		Activity video = open(next());
		ExpandableListView lectures = (ExpandableListView) video.findViewById(R.id.videoListView);
		assertEquals(2, lectures.getExpandableListAdapter().getChildrenCount(0));
		// Chapter 1's lecture is 880201; its stored links must read back as the server's mp4 and
		// mp3 addresses.
		assertEquals(EduServer.mediaUrl(CWID, "880201", "mp4"), lecture(lectures, 1, 0).getVideoLink());
		assertEquals(EduServer.mediaUrl(CWID, "880201", "mp3"), lecture(lectures, 1, 0).getAudioUrl());
	}

	/** A success reply without a course list ends the loading view with the stored courses. */
	@Test
	public void successWithoutCoursesShowsTheStoredList() throws Exception {
		Activity courses = tab(loginToMain());
		ExpandableListView list = (ExpandableListView) courses.findViewById(R.id.courseListView);
		waitFor(() -> groups(list) == 2);
		courses.findViewById(R.id.loadErrLayout).findViewById(89).performClick(); // the loading view shows
		// loadCallback is read from the activity by reflection so a reply can be fed to it
		// directly, bypassing the network.
		RequestHelper.ResultCallback<Object> callback = ReflectionHelpers.getField(courses, "loadCallback");
		// The XML carries a success code and a user id but no course elements.
		callback.onResult(new CourseListParser().parseCourses(new ByteArrayInputStream(
				"<ret><Code>0</Code><UserID>1001</UserID></ret>".getBytes("UTF-8"))), true);
		// The loading view must end hidden, and the two stored courses must stay rather than be
		// replaced by an empty list.
		assertEquals(View.GONE, courses.findViewById(R.id.loadingLayout).getVisibility());
		assertEquals(2, groups(list));
	}

	/** Region list, the first region, login as 张三 (user 1001), the first batch (2015): MainActivity. */
	public static MainActivity loginToMain() throws Exception {
		// Start.launch gets a UTF-8 PrintStream whose output is discarded; the second screen it
		// returns holds the region list.
		List<Activity> screens = Start.launch(new PrintStream(new ByteArrayOutputStream(), true, "UTF-8"), 2);
		ExpandableListView regions = (ExpandableListView) screens.get(1).findViewById(R.id.splash_ListView);
		// Group 0 is expanded first so its first child becomes a row with a flat position to
		// click.
		regions.expandGroup(0);
		regions.performItemClick(null, regions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		Activity login = open(next());
		((EditText) login.findViewById(R.id.userName)).setText("zhangsan");
		((EditText) login.findViewById(R.id.idcardNumber)).setText("110101198001011234");
		login.findViewById(R.id.loginBtn).performClick();
		// A one-element array lets the lambda keep the intent it pops; next() removes it from the
		// queue, so it could not be fetched again.
		Intent[] year = new Intent[1];
		// The login reply comes back asynchronously, so the batch screen's intent has to be
		// awaited.
		waitFor(() -> (year[0] = next()) != null);
		((ListView) open(year[0]).findViewById(R.id.selectList)).performItemClick(null, 0, 0);
		return (MainActivity) open(next());
	}

	/** The courses tab, a tap on the first course, its video screen once chapters and knowledge points are stored. */
	static VideoActivity openCourse(MainActivity main) throws Exception {
		ExpandableListView list = (ExpandableListView) tab(main).findViewById(R.id.courseListView);
		waitFor(() -> groups(list) == 2);
		list.performItemClick(null, 0, 0);
		VideoActivity video = (VideoActivity) open(next());
		ExpandableListView lectures = (ExpandableListView) video.findViewById(R.id.videoListView);
		// Returns only after two chapters are shown, the first lecture has an http link and
		// download ids are stored, so callers see the screen after both fetches and the database
		// writes.
		waitFor(() -> groups(lectures) == 2 && String.valueOf(lecture(lectures, 0, 0).getVideoLink()).startsWith("http")
				&& EducationDao.queryDownloadIds(CWID, REGION, PROJECT, UID).size() > 0);
		return video;
	}

	/** The current tab's screen, as MainActivity's TabHost embeds it (its parent is MainActivity). */
	public static Activity tab(MainActivity main) {
		// The current tab spec's content intent is what the TabHost would start, but
		// CoursesActivity is always built here, whichever tab is current.
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<CoursesActivity> c = Robolectric.buildActivity(CoursesActivity.class, intent).create();
		// The parent is set before start so any getParent() call in the tab's lifecycle finds
		// MainActivity.
		shadowOf(c.get()).setParent(main);
		// These are the same lifecycle steps setup() runs, split up so the parent could be set in
		// between.
		return c.start().postCreate(null).resume().visible().get();
	}

	public static int groups(ExpandableListView list) {
		// Returns 0 while no adapter is set, so waitFor conditions can call it before the first
		// reply.
		return list.getExpandableListAdapter() == null ? 0 : list.getExpandableListAdapter().getGroupCount();
	}

	static Lecture lecture(ExpandableListView list, int group, int child) {
		return (Lecture) list.getExpandableListAdapter().getChild(group, child);
	}

	static int playIcon(ExpandableListView list, int group) {
		// A null convertView makes the adapter inflate a fresh row that reflects its current data.
		ImageView icon = (ImageView) list.getExpandableListAdapter().getGroupView(group, false, null, list)
				.findViewById(R.id.imageViewLeft);
		return shadowOf(icon.getDrawable()).getCreatedFromResId();
	}

	/** Runs the main looper (requests and stores run on their own threads) until done. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Runs at most 300 rounds of 50 ms looper time plus a 20 ms sleep, about 6 s of real time.
		// On timeout it returns silently, so the asserts that follow report the failure.
		for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	public static Intent next() {
		// Removes and returns the oldest started-activity intent, or null when none is queued.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	public static Activity open(Intent intent) throws Exception {
		// The class is loaded by the name in the intent and built with setup(), so any activity
		// the app starts can be opened this way.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}
}
