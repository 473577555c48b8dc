package com.obdera.construcation.education.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.Start;
import com.obdera.construcation.education.config.AppConstants;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.download.DownloadService;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.widget.MyRTPullListView;
import com.obdera.frame.db.DatabaseHelper;
import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.stub.EduServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Start, returning user, region, login, batch and main tabs, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartLoginJobsTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private NetworkInfo network;

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		EduServer.start();
		network = ((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	@After
	public void tearDown() {
		Start.resetSingletons();
	}

	@AfterClass
	public static void stopStandIn() {
		EduServer.stop();
	}

	private static void waitUntil(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
	}

	/** Runs the main looper until the activity opens another one; returns its intent. */
	private static Intent nextScreen(Activity a) throws InterruptedException {
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
		return next[0];
	}

	private static int count(String sql) {
		Cursor c = DatabaseHelper.getInstance().rawQuery(sql, null);
		c.moveToFirst();
		int n = c.getInt(0);
		c.close();
		return n;
	}

	private void setOnline(boolean online) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(online ? network : null);
	}

	private SelectCityActivity regions() throws InterruptedException {
		SelectCityActivity a = Robolectric.buildActivity(SelectCityActivity.class).setup().get();
		ExpandableListView list = a.findViewById(R.id.splash_ListView);
		View error = a.findViewById(R.id.loadErrLayout);
		waitUntil(() -> list.getExpandableListAdapter() != null || error.isShown());
		return a;
	}

	/** Taps region child of group in the list; returns the started LoginActivity's intent. */
	private static Intent tapRegion(SelectCityActivity a, int group, int child) {
		ExpandableListView list = a.findViewById(R.id.splash_ListView);
		list.expandGroup(group);
		list.performItemClick(null, list.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return shadowOf(a).getNextStartedActivity();
	}

	private static LoginActivity loginScreen(Intent intent) {
		return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
	}

	/** Types the two fields and taps the login button; returns the next screen's intent, or null. */
	private static Intent login(LoginActivity a, String field1, String field2) throws InterruptedException {
		((EditText) a.findViewById(R.id.userName)).setText(field1);
		((EditText) a.findViewById(R.id.idcardNumber)).setText(field2);
		int toasts = ShadowToast.shownToastCount();
		a.findViewById(R.id.loginBtn).performClick();
		Intent[] next = new Intent[1];
		waitUntil(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null
				|| ShadowToast.shownToastCount() > toasts);
		return next[0];
	}

	/** Region list, Beijing's commission, user 张三 (login type 1): the SelectYearActivity intent. */
	private Intent loggedIn() throws InterruptedException {
		return login(loginScreen(tapRegion(regions(), 0, 0)), "zhangsan", "110101198001011234");
	}

	/** The version is shown, the SD folders are made and an older database gets batchID; with no SD card only the exit dialog. */
	@Test
	public void splashMakesFoldersAndUpgradesTable_withoutSdcardItsDialogExits() throws Exception {
		SQLiteDatabase old = app.openOrCreateDatabase("construcation.db", 0, null);
		old.execSQL("create table course_course(_id integer primary key autoincrement, courseid TEXT)");
		old.close();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("版本：V1.0", ((TextView) splash.findViewById(R.id.versionText)).getText().toString());
		File sd = Environment.getExternalStorageDirectory();
		for (String dir : new String[] { "construcation/image/.nomedia", "construcation/db",
				"construcation/log", "construcation/zip", "construcation/download/.nomedia" }) {
			assertTrue(dir, new File(sd, dir).isDirectory());
		}
		assertEquals(0, count("select count(batchID) from course_course"));
		assertEquals(SelectCityActivity.class.getName(), nextScreen(splash).getComponent().getClassName());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity noCard = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.sdcard_warning), shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		assertNull(shadowOf(noCard).getNextStartedActivity());
	}

	/** A saved user logs in again with its decrypted fields; offline or with no login URL, from the saved user and batches. */
	@Test
	public void returningUserLogsInOnline_orFromSavedBatchesOffline() throws Exception {
		loggedIn();
		PageExtra.setSubtitle(null);
		Intent online = nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(SelectYearActivity.class.getName(), online.getComponent().getClassName());
		assertEquals(2, ((List<?>) online.getSerializableExtra("batchList")).size());
		assertEquals("1101", PageExtra.subtitle); // only the server's answer carries RegionalArea

		setOnline(false);
		PageExtra.setSubtitle(null);
		PageExtra.setCourseId(null);
		Intent offline = nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(SelectYearActivity.class.getName(), offline.getComponent().getClassName());
		assertEquals(2, ((List<?>) offline.getSerializableExtra("batchList")).size());
		assertNull(PageExtra.subtitle);
		assertEquals("1001", PageExtra.getCourseId());
		assertEquals("张三", PageExtra.getPageId());

		setOnline(true);
		DatabaseHelper.getInstance().execSQL("delete from AREA_API_URL where dataType = '1'");
		Intent noUrl = nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
		assertEquals(SelectYearActivity.class.getName(), noUrl.getComponent().getClassName());
	}

	/** Regions stored; pull-to-refresh shows the last refresh time; tap opens login; back twice exits every region page. */
	@Test
	public void regionsStoredRefreshedTappedAndBackTwiceExits() throws Exception {
		SelectCityActivity earlier = regions();
		SelectCityActivity a = regions();
		assertEquals(3, count("select count(*) from AREA"));
		assertEquals(4, count("select count(*) from AREA_LOGIN_TYPE"));
		assertEquals(24, count("select count(*) from AREA_API_URL"));

		MyRTPullListView list = a.findViewById(R.id.splash_ListView);
		a.onRefresh();
		String shown = list.lastUpdatedTextView.getText().toString();
		assertTrue(shown, shown.startsWith("上次刷新：") && !shown.contains("未知"));
		waitUntil(() -> list.lastUpdatedTextView.getText().toString().startsWith("上次刷新:"));
		assertFalse(list.lastUpdatedTextView.getText().toString().contains("未知"));

		Intent login = tapRegion(a, 0, 1);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1102", ((Lesson) login.getSerializableExtra("RegionalArea")).getLessonTitle());
		assertEquals("北京市", PageExtra.getPageName());

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再次点击，退出程序", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStoppedService());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertTrue(earlier.isFinishing());
	}

	/** Offline the regions come from the database; with none the error view's retry reloads. */
	@Test
	public void regionsFromDatabaseOffline_errorViewRetryReloads() throws Exception {
		regions();
		setOnline(false);
		SelectCityActivity offline = regions();
		assertEquals(2, ((ExpandableListView) offline.findViewById(R.id.splash_ListView))
				.getExpandableListAdapter().getGroupCount());

		DatabaseHelper.getInstance().execSQL("delete from AREA");
		SelectCityActivity failed = regions();
		View error = failed.findViewById(R.id.loadErrLayout);
		assertTrue(error.isShown());
		setOnline(true);
		error.findViewById(89).performClick();
		ExpandableListView list = failed.findViewById(R.id.splash_ListView);
		waitUntil(() -> list.getExpandableListAdapter() != null);
		assertTrue(list.isShown());
		assertEquals(2, list.getExpandableListAdapter().getGroupCount());
	}

	/** A tab per login type with its labels and masked field; a good login saves user and batches. */
	@Test
	public void loginTabsThenGoodLoginSavesEncryptedUserAndBatches() throws Exception {
		LoginActivity a = loginScreen(tapRegion(regions(), 0, 0));
		LinearLayout tabs = a.findViewById(R.id.logionView);
		assertEquals("姓名+身份证号", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("证书编号+密码", ((TextView) tabs.getChildAt(2)).getText().toString());
		tabs.getChildAt(2).performClick();
		assertEquals("证书编号", ((TextView) a.findViewById(R.id.userNameTextView)).getText().toString());
		assertEquals("密码", ((TextView) a.findViewById(R.id.typenumber)).getText().toString());
		EditText password = a.findViewById(R.id.idcardNumber);
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);

		Intent next = login(a, "JZ2014-0007", "secret7");
		assertEquals(SelectYearActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(1, ((List<?>) next.getSerializableExtra("batchList")).size());
		assertEquals("1003", AppSettings.getInstance().getLastUserId());
		Cursor user = DatabaseHelper.getInstance().rawQuery(
				"select userField1, userField2, loginType from USER_LOGIN where uid = '1003'", null);
		assertTrue(user.moveToFirst());
		assertEquals("JZ2014-0007", user.getString(0));
		assertFalse("secret7".equals(user.getString(1)));
		assertEquals("secret7", CryptoUtil.decrypt(AppConstants.rootDir, user.getString(1)));
		assertEquals("2", user.getString(2));
		user.close();
		assertEquals(1, count("select count(*) from BATCH where uid = '1003' and batchID = '2016'"));
	}

	/** Each refusal the server gives shows its message and keeps the form. */
	@Test
	public void refusedLoginsShowTheirMessages() throws Exception {
		LoginActivity a = loginScreen(tapRegion(regions(), 0, 0));
		assertNull(login(a, "nobody", "1"));
		assertEquals("您的信息有误，请与管理机构或示例单位联系！", ShadowToast.getTextOfLatestToast());
		assertNull(login(a, "zhangsan", "wrong"));
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(login(a, "zhangsan", "1101&01#密码"));
		assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
		assertNull(login(a, "lisi", "110101198502022345"));
		assertEquals("您还未被开通。如未交费，请交费。如已缴费，请等待管理机构开通。", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.login_layout).isShown());
		assertEquals(0, count("select count(*) from USER_LOGIN"));
	}

	/** An empty field is refused before any request. */
	@Test
	public void emptyLoginInputIsRefused() throws Exception {
		LoginActivity a = loginScreen(tapRegion(regions(), 0, 0));
		((EditText) a.findViewById(R.id.userName)).setText("zhangsan");
		a.findViewById(R.id.loginBtn).performClick();
		assertEquals("请输入您的登录信息", ShadowToast.getTextOfLatestToast());
		assertTrue(a.findViewById(R.id.login_layout).isShown());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	/** Tapping a batch opens MainActivity for it. */
	@Test
	public void tappingBatchOpensMain() throws Exception {
		SelectYearActivity a = Robolectric.buildActivity(SelectYearActivity.class, loggedIn()).setup().get();
		ListView list = a.findViewById(R.id.selectList);
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(null, 1, 1);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertEquals("2016", PageExtra.getPageType());
		assertEquals("2016年度继续教育", PageExtra.pageStatus);
	}

	/** The screen the current tab shows (the host's TabHost keeps the intent; it is started here). */
	private static Activity tabScreen(TabHost tabs, String tag) throws Exception {
		assertEquals(tag, tabs.getCurrentTabTag());
		Intent intent = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** The three tabs open their screens and switch. */
	@Test
	public void mainTabsOpenTheirScreens() throws Exception {
		SelectYearActivity year = Robolectric.buildActivity(SelectYearActivity.class, loggedIn()).setup().get();
		((ListView) year.findViewById(R.id.selectList)).performItemClick(null, 0, 0);
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				shadowOf(year).getNextStartedActivity()).setup().get();
		TabHost tabs = main.getTabHost();
		assertTrue(tabScreen(tabs, "TS_COURSE") instanceof CoursesActivity);
		main.findViewById(R.id.radio_button1).performClick();
		Activity downloads = tabScreen(tabs, "TS_DOWNLOAD");
		assertTrue(downloads instanceof DownloadCoursesActivity);
		assertEquals(0, downloads.getIntent().getIntExtra("cmd", -1));
		main.findViewById(R.id.radio_button2).performClick();
		assertTrue(tabScreen(tabs, "TS_HISTORY") instanceof HistoryCoursesActivity);
		main.findViewById(R.id.radio_button0).performClick();
		assertEquals("TS_COURSE", tabs.getCurrentTabTag());
	}
}
