/*
 * Drives SettingActivity and the screens it opens. Before each test, singletons are reset,
 * EduServer is started, external storage is reported mounted and MainActivity's courses tab is
 * started by hand with main as its parent. Its settings button is then clicked, and the resulting
 * intent is built into settings. Tests click items and check the shared DownloadSettings and
 * AppSettings singletons, toasts, database rows and the components started or stopped; open()
 * follows an item to its screen.
 */
package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.CourseDownloadDao;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.download.DownloadService;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.ResourceInfo;
import com.obdera.construcation.education.util.ClickThrottle;
import com.obdera.frame.cwarepackage.download.DownloadStorage;
import com.obdera.frame.cwarepackage.download.settings.DownloadSettings;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.stub.EduServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

/** Settings (from the courses tab's settings button), download path, feedback, about, update check. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so the logout test can check that the courses tab finishes too.
	 */
	private Activity courses;
	private SettingActivity settings;

	/** The courses tab of MainActivity, its settings button, SettingActivity. */
	@Before
	public void openSettings() throws Exception {
		closeDatabase(); // a fresh database, whatever the tests before left open
		EduServer.start();
		// The download path lives on external storage, and the path test creates its folder there.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The page-id field holds the name that settings greets with "…,您好".
		PageExtra.setPageId("张三");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric's TabHost keeps the tab's intent without starting it: the host starts it here.
		Intent tab = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		courses = Robolectric.buildActivity(CoursesActivity.class, tab).setup().get();
		shadowOf(courses).setParent(main); // a tab's parent, as LocalActivityManager sets it
		courses.findViewById(R.id.actionButton).performClick();
		settings = Robolectric.buildActivity(SettingActivity.class, shadowOf(courses).getNextStartedActivity())
				.setup().get();
	}

	@After
	public void closeDatabase() {
		Start.resetSingletons();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Returns the resource id the drawable was created from, which tells the on and off images
	 * apart.
	 */
	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Opens the screen the settings item starts. */
	private Activity open(int item) throws Exception {
		// Builds whatever activity the item started, by loading the class named in the intent.
		settings.findViewById(item).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class),
				next).setup().get();
	}

	private static void waitFor(java.util.concurrent.Callable<Boolean> done) throws Exception {
		// Up to 200 rounds of running due looper tasks, without moving the clock, plus a 25 ms
		// sleep for background threads.
		for (int i = 0; i < 200 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertTrue(done.call());
	}

	private void offline() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	@Test
	public void settingsSwitchesModesCacheAndLogout() throws Exception {
		assertEquals("张三,您好", text(settings, R.id.username));
		// Reads the starting value, so the toggle check holds whichever value earlier state left.
		// The image is highlighted when the new value is false.
		boolean down3g = DownloadSettings.getInstance().isDownOn3g();
		settings.findViewById(R.id.down_wifi).performClick();
		assertEquals(!down3g, DownloadSettings.getInstance().isDownOn3g());
		assertEquals(down3g ? R.drawable.setting_btn_onoff_highlight : R.drawable.setting_btn_onoff_normal,
				icon(settings, R.id.down_wifi));
		settings.findViewById(R.id.play_wifi).performClick();
		// The highlighted image again marks the value false, here for playback over 3G.
		assertFalse(AppSettings.getInstance().isPlayOn3g());
		assertEquals(R.drawable.setting_btn_onoff_highlight, icon(settings, R.id.play_wifi));
		settings.findViewById(R.id.down_mode).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// List item 1 sets mode 1, shown as 音频.
		dialog.getListView().performItemClick(null, 1, 1);
		assertEquals(1, DownloadSettings.getInstance().getMediaDownCheck());
		assertEquals("音频", text(settings, R.id.download_mode_name));
		settings.findViewById(R.id.play_mode).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		assertEquals(1, AppSettings.getInstance().getMediaCheck());
		assertEquals("音频", text(settings, R.id.play_mode_name));
		// Nothing has been downloaded, so the size shows 0M.
		assertEquals("0M", text(settings, R.id.size));
		assertEquals(app.getString(R.string.setting_download_path, DownloadStorage.getDownloadPath()),
				text(settings, R.id.path));

		// Logout: a download in progress and the saved user.
		new CourseDownloadDao(app).addDownload("8-90", "900101", 0, "1003", "/tmp");
		ResourceInfo user = new ResourceInfo();
		user.setResourceFormat("1003");
		EducationDao.insertUserLogin(user);
		settings.findViewById(R.id.exit).performClick();
		Cursor c = DatabaseHelper.getInstance().rawQuery("select isdownload from course_download", null);
		assertTrue(c.moveToFirst());
		// Logout rewrites the row's isdownload to "4".
		assertEquals("4", c.getString(0));
		c.close();
		assertEquals(DownloadService.class.getName(),
				shadowOf(settings).getNextStoppedService().getComponent().getClassName());
		// Logout stops DownloadService, finishes both screens, deletes the saved user and returns
		// to SelectCityActivity.
		assertTrue(courses.isFinishing() && settings.isFinishing());
		assertNull(EducationDao.queryUserLogin("1003"));
		assertEquals(SelectCityActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pathIsBrowsedRefusedWhenFullThenSavedAndUsed() {
		// The folder must exist for PathActivity to list it.
		File dir = new File(Environment.getExternalStorageDirectory(), "mydownload");
		dir.mkdirs();
		settings.findViewById(R.id.rl_path).performClick();
		Intent pathIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
		PathActivity path = Robolectric.buildActivity(PathActivity.class, pathIntent).setup().get();
		ListView list = (ListView) path.findViewById(R.id.folderListView);
		// Confirming before any folder is chosen only toasts select_path.
		path.findViewById(R.id.actionButton).performClick();
		assertEquals(app.getString(R.string.select_path), ShadowToast.getTextOfLatestToast());
		// Path components without the leading slash; for /a/b/mydownload the loop runs 4 rounds:
		// a, b, mydownload, then item 0 (one level up) and mydownload again.
		String[] names = dir.getPath().substring(1).split("/");
		for (int step = 0; step <= names.length; step++) {
			// At the end, one step up and back in again.
			String name = step < names.length ? names[step] : names[names.length - 1];
			if (step == names.length) {
				list.performItemClick(null, 0, 0);
			}
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				// Each list item is a map whose "title" is the folder name.
				if (name.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("title"))) {
					list.performItemClick(null, i, i);
					break;
				}
			}
		}
		assertEquals(app.getString(R.string.setting_import_path, dir.getPath()), text(path, R.id.pathTextView));
		path.findViewById(R.id.actionButton).performClick();
		// With no free space reported for the folder, it is refused and the screen stays open.
		assertEquals(app.getString(R.string.path_no_space), ShadowToast.getTextOfLatestToast());
		assertFalse(path.isFinishing());

		// Registers 100000 blocks with 50000 free and 50000 available for the folder, so the same
		// confirm is accepted.
		ShadowStatFs.registerStats(dir, 100000, 50000, 50000);
		path.findViewById(R.id.actionButton).performClick();
		assertTrue(path.isFinishing());
		// The result code is 0, yet settings still applies the path carried in the result intent.
		assertEquals(0, shadowOf(path).getResultCode());
		shadowOf(settings).receiveResult(pathIntent, 0, shadowOf(path).getResultIntent());
		assertEquals(app.getString(R.string.setting_download_path, dir.getPath()), text(settings, R.id.path));
		assertEquals(dir.getPath(), DownloadStorage.getDownloadPath());
	}

	@Test
	public void feedbackRefusesTooShortThenIsPostedAndThanks() throws Exception {
		Activity feedback = open(R.id.rl_feedback);
		EditText content = (EditText) feedback.findViewById(R.id.content);
		// Fewer than 6 characters, with or without its spaces, so the post is refused.
		content.setText(" 太短了 ");
		feedback.findViewById(R.id.feedback_btn).performClick();
		assertEquals("内容字数不能小于6个", ShadowToast.getTextOfLatestToast());
		content.setText("视频播放时偶尔卡顿，希望改进。");
		feedback.findViewById(R.id.feedback_btn).performClick();
		// The post runs in the background; the screen finishing marks that it is done.
		waitFor(() -> feedback.isFinishing());
		assertEquals("谢谢你的反馈，我们会不断努力~", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sixQuickLogoTapsLiftTheRestriction() throws Exception {
		Activity about = open(R.id.rl_about);
		assertEquals("版本：V1.0", text(about, R.id.versionText));
		// Turns the restriction on first, so lifting it is visible.
		DownloadSettings.setRestricted(true);
		// Six clicks in a row, with no time passing between them.
		for (int i = 0; i < 6; i++) {
			about.findViewById(R.id.logo).performClick();
		}
		assertEquals("已开启隐藏功能", ShadowToast.getTextOfLatestToast());
		assertFalse(DownloadSettings.isRestricted());
	}

	@Test
	public void updateCheckReportsTheNewerVersionAndNeedsANetwork() throws Exception {
		// lastCallTime is static and outlives earlier clicks and tests, so it is cleared first or
		// the click could be dropped as too quick.
		ClickThrottle.lastCallTime = 0;
		settings.findViewById(R.id.rl_update).performClick();
		assertEquals("后台检测更新中", ShadowToast.getTextOfLatestToast());
		// The server offers V1.1, newer than the V1.0 shown on the about screen.
		waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("发现新版本V1.1"));
		offline();
		// Cleared again because the first update click just set it.
		ClickThrottle.lastCallTime = 0;
		settings.findViewById(R.id.rl_update).performClick();
		assertEquals("更新失败,请连接网络", ShadowToast.getTextOfLatestToast());
	}
}
