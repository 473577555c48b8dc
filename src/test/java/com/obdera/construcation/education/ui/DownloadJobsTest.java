/*
 * Exercises downloading through the real screens. mainScreen walks the region list, login and
 * batch choice to MainActivity, and downloadPage opens a course's video list and then its download
 * page. Tests then tap lecture rows and buttons and check labels, notifications, files and
 * course_download rows. Downloads run in DownloadService, which the tests build and start by hand
 * from the intent the screen queued, so startService must follow each action that requests one.
 * Saved files are compared byte for byte with what EduServer serves for the same lecture.
 */
package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.net.NetworkInfo.State;
import android.os.Environment;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.download.DownloadService;
import com.obdera.construcation.education.entity.Lecture;
import com.obdera.construcation.education.player.PlayerControler;
import com.obdera.construcation.education.player.PlayerControlerTest;
import com.obdera.frame.cwarepackage.download.DownloadStorage;
import com.obdera.frame.cwarepackage.download.settings.DownloadSettings;
import com.obdera.frame.data.SqlHelper;
import com.obdera.stub.EduServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Downloading videos and the downloads tab, from the region list through the screens. */
@RunWith(RobolectricTestRunner.class)
public class DownloadJobsTest {
	private static final String CWID = "7-88";
	private Application app;
	/**
	 * Set by downloadPage to the VideoActivity that opened the download page, so a test can check
	 * that it finishes along with the page.
	 */
	private VideoActivity videos;

	@Before
	public void setUp() throws Exception {
		EduServer.start();
		app = RuntimeEnvironment.getApplication();
		// The app's database helper outlives a test: no downloads left from another one.
		SqlHelper.getInstance().execSQL("delete from course_download", new Object[0]);
		// Settings outlive a test too: downloads fetch the video.
		DownloadSettings.getInstance().setMediaDownCheck(0);
		// The device is on Wi-Fi (downloads on a mobile network are refused by default).
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, State.CONNECTED));
	}

	@After
	public void tearDown() {
		// Only the server is stopped here; the database helper, settings and network state carry
		// over to the next test, which is why setUp resets them.
		EduServer.stop();
	}

	/** A tap downloads a lecture to the end (progress in the list and a notification), a second tap plays it. */
	@Test
	public void tapDownloadsALectureFromTheStandInAndPlaysIt() throws Exception {
		MainActivity main = mainScreen();
		DownloadVideoActivity page = downloadPage(main, 0);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.videoListView);
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
		// Before any tap, the lecture's state button shows no text.
		assertEquals("", button(list, 0, 0).getText().toString());

		// The tap only queues a request for the service; nothing transfers until startService runs
		// it.
		tap(list, 0, 0);
		startService();
		final TextView count = (TextView) page.findViewById(R.id.downloadNumView);
		waitFor(() -> count.getText().toString().equals("已下载：1/3"));
		// The first notification is this download's; once finished it reads 100% and carries the
		// lecture's title.
		Notification progress = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().get(0);
		assertEquals("100%", shadowOf(progress).getContentText());
		assertEquals("1.1 安全生产法概述", shadowOf(progress).getContentTitle());
		Lecture lecture = (Lecture) list.getExpandableListAdapter().getChild(0, 0);
		// Status 1 is the finished value; the other tests wait on the same value.
		assertEquals(1, lecture.getDownloadStatus());
		assertTrue(lecture.getVideoUrl().endsWith("/880101.mp4"));
		// The download folder sits under the download path, in a directory named after the course
		// id.
		assertTrue(lecture.getLocalPath().startsWith(DownloadStorage.getDownloadPath() + "/" + CWID + "/"));
		assertArrayEquals(served(CWID, "880101"), Files.readAllBytes(new File(lecture.getLocalPath(), "videofile.mp4").toPath()));

		// The same tap on a finished lecture now starts the player instead of a download.
		tap(list, 0, 0);
		Intent play = shadowOf(app).getNextStartedActivity();
		assertEquals(PlayerControler.class.getName(), play.getComponent().getClassName());
		assertEquals(CWID, play.getStringExtra("cwID"));
		assertEquals("建筑施工安全管理", play.getStringExtra("cwareName"));
		assertEquals(0, play.getIntExtra("index", -1));
		// zhuyeButton must finish both the download page and the VideoActivity kept in the field.
		page.findViewById(R.id.zhuyeButton).performClick();
		assertTrue(page.isFinishing() && videos.isFinishing());
	}

	/** Taps and the manage mode's buttons pause and resume a lecture; the pause outlives the page; it ends downloaded. */
	@Test
	public void pausedLectureResumesToTheEnd() throws Exception {
		DownloadVideoActivity page = downloadPage(mainScreen(), 0);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.videoListView);
		// Three plain taps walk through the states started at 0%, paused, and resumed at 0%, and
		// the button text follows each one.
		tap(list, 0, 1);
		assertEquals("0%", button(list, 0, 1).getText().toString());
		tap(list, 0, 1);
		assertEquals("暂停", button(list, 0, 1).getText().toString());
		tap(list, 0, 1);
		assertEquals("0%", button(list, 0, 1).getText().toString());
		// In manage mode the tap marks the row, and pauseButton then pauses it.
		page.findViewById(R.id.manageButton).performClick();
		tap(list, 0, 1);
		page.findViewById(R.id.pauseButton).performClick();
		assertEquals("暂停", button(list, 0, 1).getText().toString());

		// A fresh page built from the same intent still shows the pause, so the paused state does
		// not live only in the first activity's adapter.
		page = Robolectric.buildActivity(DownloadVideoActivity.class, page.getIntent()).setup().get();
		final ExpandableListView reopened = (ExpandableListView) page.findViewById(R.id.videoListView);
		assertEquals("暂停", button(reopened, 0, 1).getText().toString());
		page.findViewById(R.id.manageButton).performClick();
		tap(reopened, 0, 1);
		// startDownButton resumes the marked row and queues the service request that startService
		// runs.
		page.findViewById(R.id.startDownButton).performClick();
		startService();
		// The wait below relies on this adapter-held Lecture having its status updated in place.
		final Lecture lecture = (Lecture) reopened.getExpandableListAdapter().getChild(0, 1);
		waitFor(() -> lecture.getDownloadStatus() == 1);
		assertArrayEquals(served(CWID, "880102"), Files.readAllBytes(new File(lecture.getLocalPath(), "videofile.mp4").toPath()));
	}

	/**
	 * Manage mode and download-all: download-all queues every lecture; the downloads tab lists the
	 * course with 3/3 and opens its download page; there select all and delete removes files and rows.
	 */
	@Test
	public void downloadAllThenDownloadsTabThenDeleteAll() throws Exception {
		MainActivity main = mainScreen();
		DownloadVideoActivity page = downloadPage(main, 0);
		page.findViewById(R.id.downloadAllButton).performClick();
		final DownloadVideoActivity first = page;
		// Download-all queues its service request asynchronously, so the intent is awaited before
		// the service is started.
		waitFor(() -> shadowOf(app).peekNextStartedService() != null);
		startService();
		// A single service start carries all three lectures, across both chapters, to 3/3.
		waitFor(() -> ((TextView) first.findViewById(R.id.downloadNumView)).getText().toString().equals("已下载：3/3"));

		// radio_button1 switches the current tab; tab() then builds whichever screen is now
		// current, here the downloads list.
		main.findViewById(R.id.radio_button1).performClick();
		final ExpandableListView courses = (ExpandableListView) tab(main).findViewById(R.id.courseListView);
		// Only the course that has downloads is listed, so one group is expected.
		waitFor(() -> courses.getExpandableListAdapter() != null && courses.getExpandableListAdapter().getGroupCount() == 1);
		View row = courses.getExpandableListAdapter().getGroupView(0, false, null, courses);
		assertEquals("3/3", ((TextView) row.findViewById(R.id.downloaded_number_textview)).getText().toString());
		courses.performItemClick(row, 0, 0);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(DownloadVideoActivity.class.getName(), open.getComponent().getClassName());

		page = Robolectric.buildActivity(DownloadVideoActivity.class, open).setup().get();
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.videoListView);
		// Chapter 1's only child is the last of the three lectures.
		Lecture last = (Lecture) list.getExpandableListAdapter().getChild(1, 0);
		File file = new File(last.getLocalPath(), "videofile.mp4");
		assertTrue(last.getDownloadStatus() == 1 && file.exists());
		page.findViewById(R.id.manageButton).performClick();
		page.findViewById(R.id.selectAllBtn).performClick();
		// Select all puts all three lectures in the delete button's count.
		assertEquals("删除(3)", ((TextView) page.findViewById(R.id.deleteButton)).getText().toString());
		page.findViewById(R.id.deleteButton).performClick();
		assertEquals("已下载：0/3", ((TextView) page.findViewById(R.id.downloadNumView)).getText().toString());
		// Deleting removes the file on disk, not just the count.
		assertFalse(file.exists());
		// The course_download rows for this course, user, region and project are gone as well.
		assertEquals(0, EducationDao.countDownloadsByCware(CWID, "1001", "1101", "201"));
	}

	/** A protected course's lecture downloads, encoded for this device, and plays offline through the local decoder. */
	@Test
	public void protectedLectureDownloadsAndPlaysOffline() throws Exception {
		// Row 1 is course 502, the protected course.
		DownloadVideoActivity page = downloadPage(mainScreen(), 1);
		ExpandableListView list = (ExpandableListView) page.findViewById(R.id.videoListView);
		tap(list, 0, 0);
		startService();
		final Lecture lecture = (Lecture) list.getExpandableListAdapter().getChild(0, 0);
		waitFor(() -> lecture.getDownloadStatus() == 1);

		// The network is cleared only after the download has finished, so the next tap must play
		// from the local copy.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(list, 0, 0);
		final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		// Every data source reports a 300000 ms duration with a 100 ms preparation delay, so
		// playback can proceed under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(300000, 100));
		// Records each MediaPlayer as it is created so its data source can be read afterwards.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		ActivityController<PlayerControler> player = Robolectric.buildActivity(PlayerControler.class,
				shadowOf(app).getNextStartedActivity()).setup();
		SurfaceView surface = (SurfaceView) player.get().findViewById(R.id.surfaceView);
		// The fake surface holder never fires its callbacks itself, so surfaceCreated is called by
		// hand for each registered one.
		for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			callback.surfaceCreated(surface.getHolder());
		}
		waitFor(() -> !players.isEmpty() && shadowOf(players.get(0)).getDataSource() != null);
		String source = PlayerControlerTest.source(shadowOf(players.get(0)).getDataSource());
		try {
			// The player is pointed at a loopback HTTP address that embeds the downloaded file's
			// path, not at the file directly.
			assertEquals("http://127.0.0.1:11211" + lecture.getLocalPath() + "/videofile.mp4", source);
			// Reading that address must give the plain bytes the server serves for lecture 890101
			// of course 7-89.
			assertArrayEquals(served("7-89", "890101"), PlayerControlerTest.read(new URL(source).openStream()));
		} finally {
			player.pause().stop().destroy(); // the local decoder stops with the player
		}
	}

	// ---------------------------------------------------------------- the screens before

	/** Region list → login (zhangsan) → batch 2015 → the main tabs. */
	private MainActivity mainScreen() throws Exception {
		// External storage is marked mounted before the first screen is built.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity city = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		final ExpandableListView regions = (ExpandableListView) city.findViewById(R.id.splash_ListView);
		// The region list arrives asynchronously; two groups means the reply is in.
		waitFor(() -> regions.getExpandableListAdapter() != null && regions.getExpandableListAdapter().getGroupCount() == 2);
		regions.expandGroup(0);
		regions.performItemClick(null, regions.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0)), 0);
		// Each next screen is built with setup() from the intent the previous one queued.
		Activity login = Robolectric.buildActivity(LoginActivity.class, nextActivity()).setup().get();
		((EditText) login.findViewById(R.id.userName)).setText("zhangsan");
		((EditText) login.findViewById(R.id.idcardNumber)).setText("110101198001011234");
		login.findViewById(R.id.loginBtn).performClick();
		// nextActivity waits here because login answers asynchronously.
		Activity year = Robolectric.buildActivity(SelectYearActivity.class, nextActivity()).setup().get();
		((ListView) year.findViewById(R.id.selectList)).performItemClick(null, 0, 0);
		return Robolectric.buildActivity(MainActivity.class, nextActivity()).setup().get();
	}

	/** A course (row 0: 501, row 1: 502) from the course list → its video list (chapters saved) → the download button. */
	private DownloadVideoActivity downloadPage(MainActivity main, int course) throws Exception {
		ExpandableListView courses = (ExpandableListView) tab(main).findViewById(R.id.courseListView);
		// Both courses must be listed before a row index can be tapped.
		waitFor(() -> courses.getExpandableListAdapter() != null && courses.getExpandableListAdapter().getGroupCount() == 2);
		courses.performItemClick(null, course, 0);
		videos = Robolectric.buildActivity(VideoActivity.class, nextActivity()).setup().get();
		// The count reads 0/1 or 0/3 depending on the course, hence the [13]; once it shows, the
		// chapter list has loaded.
		waitFor(() -> ((TextView) videos.findViewById(R.id.downloadNumView)).getText().toString().matches("已下载：0/[13]"));
		videos.findViewById(R.id.downloadButton).performClick();
		return Robolectric.buildActivity(DownloadVideoActivity.class, nextActivity()).setup().get();
	}

	// ---------------------------------------------------------------- helpers

	/** The current tab's screen, started as the host's TabHost does, inside the main screen. */
	private static Activity tab(MainActivity main) throws Exception {
		// The class comes from the tab's own intent, so whichever tab is current, including the
		// downloads list, is built.
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<? extends Activity> screen = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		// The parent is set before setup so the screen's lifecycle already sees MainActivity.
		shadowOf(screen.get()).setParent(main);
		return screen.setup().get();
	}

	private void tap(ExpandableListView list, int group, int child) {
		// Converts (group, child) to the flat row index performItemClick expects.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
	}

	/** The state button of a lecture's row as the adapter draws it now. */
	private static TextView button(ExpandableListView list, int group, int child) {
		// Each call inflates a fresh child view, so the text shows the lecture's state now, not a
		// cached row.
		return (TextView) list.getExpandableListAdapter().getChildView(group, child, false, null, list)
				.findViewById(R.id.image_download);
	}

	/** The host starts the service the screen asked for. */
	private void startService() {
		// Removes the queued service intent; the assert fails when nothing requested the service.
		Intent intent = shadowOf(app).getNextStartedService();
		assertNotNull(intent);
		// Only onCreate and one onStartCommand run, with flags 0 and start id 1; the service is
		// never destroyed here.
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
	}

	private Intent nextActivity() throws Exception {
		// A one-element array lets the anonymous Callable hand back the intent it pops.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Unlike a silent loop, this fails with "timed out" once 20 s of real time have passed.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round advances the main looper by 100 ms and sleeps 50 ms so the background
			// download threads can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}

	private static byte[] served(String cwid, String lecture) throws Exception {
		// Fetches the lecture's mp4 from the server for comparison; try-with-resources closes the
		// stream.
		try (InputStream in = new URL(EduServer.mediaUrl(cwid, lecture, "mp4")).openStream()) {
			return in.readAllBytes();
		}
	}
}
