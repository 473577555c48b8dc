/*
 * Lets the user pick a regional area from a list loaded from the server. When automatic login is
 * on, it also logs the saved student in to that student's area. LoadListener receives the parsed
 * groups, stores new rows in the local database, shows the expandable list and may start
 * autoLogin. The autoLogin request answers through RefreshListener into onLoginResult, which
 * either opens MainActivity or shows a message or the login screen. setViewState switches between
 * the list, loading and error views, and a retry from the error view reloads through the handler.
 */
package com.obdera.construcation.education.ui;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.GroupAdapter;
import com.obdera.construcation.education.config.AppConfig;
import com.obdera.construcation.education.db.DatabaseHelper;
import com.obdera.construcation.education.entity.AreaGroup;
import com.obdera.construcation.education.entity.DataApi;
import com.obdera.construcation.education.entity.LoginType;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.RegionalArea;
import com.obdera.construcation.education.entity.StudentInfo;
import com.obdera.construcation.education.entity.XmlRequest;
import com.obdera.construcation.education.util.DateUtil;
import com.obdera.construcation.education.util.RefreshCallback;
import com.obdera.construcation.education.util.XmlLoader;
import com.obdera.construcation.education.widget.LoadErrLayout;
import com.obdera.construcation.education.widget.LoadingLayout;
import com.obdera.construcation.education.widget.MyRTPullListView;
import com.obdera.construcation.education.widget.Refreshable;
import com.obdera.lib.time.TimeUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SplashCity extends BaseActivity implements Refreshable {
	
	/**
	 * Set to the most recently created instance in onCreate.
	 */
	public static SplashCity instance = null;
	/**
	 * Every SplashCity instance is added in onCreate, removed in onReleaseData and finished and
	 * cleared by PositiveDialogListener.
	 */
	public static ArrayList activities = new ArrayList();
	SplashCity context;
	ModelApplication app;
	MyRTPullListView listView;
	Handler handler;
	/**
	 * AreaGroup items from the last successful load; null before then and again when the error
	 * view shows. The lifecycle and load callbacks use it to test whether data is present.
	 */
	List groups;
	ArrayList batchList;
	GroupAdapter adapter;
	private LoadingLayout loadingLayout;
	private LoadErrLayout errorLayout;
	public SQLiteDatabase database;
	private TextView titleView;
	private RelativeLayout footerLayout;

	/**
	 * Area chosen by a tap or matched by autoLogin; a failed automatic login opens the login
	 * screen for it.
	 */
	RegionalArea regionalArea;
	StudentInfo student;
	int selectedYear;
	static AlertDialog dialog;

	private static DialogInterface.OnClickListener confirmListener = new PositiveDialogListener();
	private static DialogInterface.OnClickListener cancelListener = new NegativeDialogListener();
	private ExpandableListView.OnChildClickListener childClickListener = new ChildClickListener(this);

	private RefreshCallback refreshListener = new RefreshListener(this);
	private RefreshCallback loadListener = new LoadListener(this);
	private Runnable retryRunnable = new RetryRunnable(this);

	/**
	 * State 0 shows the list, 1 the loading view, and 2 the error view while dropping groups; any
	 * other value changes nothing.
	 */
	private void setViewState(int state) {
		switch (state) {
		case 0:
			listView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.GONE);
			break;
		case 1:
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			errorLayout.setVisibility(View.GONE);
			break;
		case 2:
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			errorLayout.setVisibility(View.VISIBLE);
			groups = null;
			break;

		default:
			break;
		}
	}

	private void startLoginActivity(RegionalArea ra) {
		Intent intent = new Intent(this, LoginActivity.class);
		Bundle bundle = new Bundle();
		// LoginActivity receives the area both as its two ids and as the whole Serializable
		// object.
		bundle.putString("regionAreaID", ra.getRegionalAreaID());
		bundle.putString("projectID", ra.getProjectID());
		bundle.putSerializable("RegionalArea", ra);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// Handles the login response; a null map means the automatic login failed.
	private void onLoginResult(Map map) {
		if (map != null) {
			// The list view is shown first, whatever the login code.
			setViewState(0);
			// Code "0" is success. The user is stored in the application object and a StudentInfo,
			// and AppConfig keeps auto login, user id and login type. MainActivity then opens with
			// the area ids that selectArea stored.
			if ("0".equals(map.get("code"))) {
				app.resetUser();
				app.setLoginStatus(1);
				app.setUserID((String) map.get("UserID"));
				app.setFullName((String) map.get("FullName"));
				app.setRegionalArea((String) map.get("RegionalArea"));
				app.setBatchID((String) map.get("BatchID"));
				app.setBatchName((String) map.get("BatchName"));
				student = new StudentInfo();
				student.setUserID((String) map.get("UserID"));
				student.setFullName((String) map.get("FullName"));
				student.setRegionalArea((String) map.get("RegionalArea"));
				student.setBatchID((String) map.get("BatchID"));
				student.setBatchName((String) map.get("BatchName"));
				student.setYear(String.valueOf(selectedYear));
				student.setType("3");
				student.setStatus("1");
				AppConfig.getInstance().setAutoLogin(true);
				AppConfig.getInstance().saveUserID(student.getUserID());
				AppConfig.getInstance().saveLoginType(app.getLoginType());
				batchList = (ArrayList) map.get("batchList");
				AppConfig.getInstance().setAutoLogin(true);
				AppConfig.getInstance().setProperty("FromSelectYear", "0");
				Intent intent = new Intent(this, MainActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("regionAreaID", AppConfig.getInstance().getProperty("regionAreaID"));
				bundle.putString("projectID", AppConfig.getInstance().getProperty("projectID"));
				intent.putExtras(bundle);
				startActivity(intent);
				overridePendingTransition(R.anim.anim_up, 0);
			} else {
				// Failure codes depend on the login type. Type 2 has an extra plain login failure
				// at -2, so its later messages each sit one code lower than for type 1. An unknown
				// code or login type ends in the generic failure toast.
				if ("1".equals(app.getLoginType())) {
					if ("-1".equals(map.get("code"))) {
						ToastUtil.show(this, "登录信息有误");
						return;
					}
					if ("-2".equals(map.get("code"))) {
						ToastUtil.show(this, "学员没有分配批次");
						return;
					}
					if ("-3".equals(map.get("code"))) {
						ToastUtil.show(this, "学员未开通课程");
						return;
					}
					if ("-4".equals(map.get("code"))) {
						ToastUtil.show(this, "学员未选课");
						return;
					}
				} else if ("2".equals(app.getLoginType())) {
					if ("-1".equals(map.get("code"))) {
						ToastUtil.show(this, "登录信息有误");
						return;
					}
					if ("-2".equals(map.get("code"))) {
						ToastUtil.show(this, "登录失败");
						return;
					}
					if ("-3".equals(map.get("code"))) {
						ToastUtil.show(this, "学员没有分配批次");
						return;
					}
					if ("-4".equals(map.get("code"))) {
						ToastUtil.show(this, "学员未开通课程");
						return;
					}
					if ("-5".equals(map.get("code"))) {
						ToastUtil.show(this, "学员未选课");
						return;
					}
				}
				ToastUtil.show(this, "登录失败，请稍后再试");
			}
		} else {
			// A null answer turns automatic login off before opening the login screen for
			// regionalArea, so later list loads do not try it again.
			AppConfig.getInstance().setAutoLogin(false);
			ToastUtil.show(this, "自动登录失败....");
			startLoginActivity(regionalArea);
		}
	}

	// Stores regional areas, their login types and data APIs that are not yet in the local database.
	private void saveRegionalAreas() {
		// Runs only from LoadListener, after groups has been set to the new result.
		int groupCount = groups.size();
		for (int i = 0; i < groupCount; i++) {
			List areas = ((AreaGroup) groups.get(i)).getRegionalAreas();
			int areaCount = areas.size();
			for (int j = 0; j < areaCount; j++) {
				RegionalArea area = (RegionalArea) areas.get(j);
				String projectID = area.getProjectID();
				String regionalAreaID = area.getRegionalAreaID();
				boolean areaExists;
				// Each row is looked up by projectID and regionalAreaID (plus login type or data
				// type) before insert, so reloading adds only new rows. A missing database or an
				// empty or null id counts as existing and skips the insert.
				if (database != null && projectID != null && !"".equals(projectID) && regionalAreaID != null
						&& !"".equals(regionalAreaID)) {
					Cursor cursor = database.query("regionalArea", new String[]{"_id"},
							"projectID=? and regionalAreaID=?", new String[]{projectID, regionalAreaID}, null, null,
							null);
					areaExists = cursor != null && cursor.getCount() > 0;
					cursor.close();
				} else {
					areaExists = true;
				}
				if (!areaExists) {
					if (area != null) {
						ContentValues values = new ContentValues();
						values.put("areaName", area.getAreaName());
						values.put("projectID", area.getProjectID());
						values.put("regionalAreaID", area.getRegionalAreaID());
						values.put("regionalAreaName", area.getRegionalAreaName());
						database.insert("regionalArea", null, values);
					}
				}
				// Login types and data APIs are checked even when the area row already existed, so
				// new entries for a known area are still added.
				List loginTypes = area.getLoginTypes();
				int loginTypeCount = loginTypes.size();
				for (int k = 0; k < loginTypeCount; k++) {
					LoginType loginType = (LoginType) loginTypes.get(k);
					String type = loginType.getLoginType();
					boolean typeExists;
					if (projectID != null && !"".equals(projectID) && regionalAreaID != null
							&& !"".equals(regionalAreaID)) {
						Cursor cursor = database.query("login_type", new String[]{"_id"},
								"projectID=? and regionalAreaID=? and logintype=?",
								new String[]{projectID, regionalAreaID, type}, null, null, null);
						typeExists = cursor != null && cursor.getCount() > 0;
						cursor.close();
					} else {
						typeExists = true;
					}
					if (!typeExists) {
						if (loginType != null) {
							ContentValues values = new ContentValues();
							values.put("logintype", loginType.getLoginType());
							values.put("projectID", projectID);
							values.put("regionalAreaID", regionalAreaID);
							database.insert("login_type", null, values);
						}
					}
				}
				List dataApis = area.getDataApis();
				int dataApiCount = dataApis.size();
				for (int k = 0; k < dataApiCount; k++) {
					DataApi dataApi = (DataApi) dataApis.get(k);
					boolean apiExists;
					if (projectID != null && !"".equals(projectID) && regionalAreaID != null
							&& !"".equals(regionalAreaID)) {
						// A null data API entry counts as existing and is skipped.
						if (dataApi == null) {
							apiExists = true;
						} else {
							Cursor cursor = database.query("dataAPI", new String[]{"_id"},
									"projectID=? and regionalAreaID=? and datatype=?",
									new String[]{projectID, regionalAreaID, dataApi.getDataType()}, null, null, null);
							apiExists = cursor != null && cursor.getCount() > 0;
							cursor.close();
						}
					} else {
						apiExists = true;
					}
					if (!apiExists) {
						if (dataApi != null) {
							ContentValues values = new ContentValues();
							values.put("dataurl", dataApi.getDataUrl());
							values.put("datatype", dataApi.getDataType());
							values.put("Intro", dataApi.getIntro());
							values.put("projectID", projectID);
							values.put("regionalAreaID", regionalAreaID);
							database.insert("dataAPI", null, values);
						}
					}
				}
			}
		}
	}

	private void showRegionalAreas() {
		// The adapter is rebuilt from groups on every successful load.
		adapter = new GroupAdapter(context, groups, listView);
		listView.setAdapter(adapter);
		int size = groups.size();
		// A single group is expanded at once so its areas show without a tap; an empty list only
		// gets a toast.
		if (size > 0) {
			if (size == 1) {
				listView.expandGroup(0);
			}
		} else if (size == 0) {
			ToastUtil.show(context, "no data");
		}
	}
	
	public final void loadData() {
		XmlRequest xrq = new XmlRequest();
		xrq.url = "http://edu-api.example/MobileApi/CreatXML/";
		xrq.context = context;
		// The answer arrives in loadListener, where a null result means the load failed.
		XmlLoader.load(xrq, loadListener);
	}
	
	@Override
	public final void updateRefreshTime() {
		// Reads the refresh time kept for key 9527, the key also given to the list view and to
		// setLastUploadTimeAt in LoadListener. An empty or missing value shows as unknown (未知).
		String lastRefresh = AppConfig.getInstance().getRefreshTime(9527);
		if (lastRefresh == null || "".equals(lastRefresh)) {
			listView.refreshTimeView.setText("上次刷新：" + "未知");
		} else {
			listView.refreshTimeView.setText("上次刷新："+DateUtil.formatTime(TimeUtil.parseTime(lastRefresh)));
		}
		// A pull to refresh shows the previous time and then reloads the list.
		this.loadData();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ModelApplication) getApplicationContext();
		database = DatabaseHelper.getDatabase();
		context = this;
		instance = this;
		activities.add(this);
		setContentView(R.layout.splash_area);
		
		
		footerLayout = (RelativeLayout) findViewById(R.id.actionbar);
		footerLayout.setVisibility(View.GONE);

		titleView = (TextView) findViewById(R.id.right_info_title);
		titleView.setText("请选择");
		
		listView = (MyRTPullListView) findViewById(R.id.pullListView);
		loadingLayout = (LoadingLayout) findViewById(R.id.loadingView);
		errorLayout = (LoadErrLayout) findViewById(R.id.errorView);
		listView.setOnChildClickListener(childClickListener);
		listView.setOnRefreshListener(this);
		// Same key 9527 that the stored refresh time uses.
		listView.setRefreshKey(9527);
		errorLayout.setOnRetryClickListener(new LoadErrorClickListener(this));
		handler = new RefreshHandler(this);
		// Starts in the loading view; LoadListener then switches to the list or to the error view.
		setViewState(1);
		loadData();
	}


	@Override
	protected void onPause() {
		super.onPause();
		// With data loaded, the list view is shown again, replacing any loading or error view.
		if (this.groups != null) {
			this.setViewState(0);
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (this.groups != null) {
			this.setViewState(0);
		}
	}

	@Override
	protected void onReleaseData() {
		// Counterpart of activities.add in onCreate.
		activities.remove(this);
	}

	/** Exit confirmed: every SplashCity instance closes. */
	static class PositiveDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface d, int which) {
			d.dismiss();
			for (int i = 0; i < activities.size(); i++) {
				((SplashCity) activities.get(i)).finish();
			}
			// Cleared after the loop as well as per instance in onReleaseData.
			activities.clear();
		}
	}

	static class NegativeDialogListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface d, int which) {
			d.dismiss();
		}
	}

	/** A tapped region is remembered and the login screen opens for it. */
	static class ChildClickListener implements ExpandableListView.OnChildClickListener {
		private final SplashCity activity;

		ChildClickListener(SplashCity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Group and child positions index straight into groups, so the adapter must show areas
			// in list order.
			RegionalArea area = (RegionalArea) ((AreaGroup) activity.groups.get(groupPosition)).getRegionalAreas()
					.get(childPosition);
			activity.selectArea(area);
			// The area is stored through selectArea before LoginActivity opens; returning true
			// marks the click as handled.
			activity.startLoginActivity(area);
			return true;
		}
	}

	/** The automatic login's answer. */
	static class RefreshListener implements RefreshCallback {
		private final SplashCity activity;

		RefreshListener(SplashCity activity) {
			this.activity = activity;
		}

		@Override
		public void onResult(Object result) {
			// A null result passes through as the failed case in onLoginResult.
			activity.onLoginResult((Map) result);
		}
	}

	/**
	 * The region list: stored, shown and its refresh time kept; then, with automatic login on, the
	 * saved user logs in to its region. Without a list the error view shows unless one is up.
	 */
	static class LoadListener implements RefreshCallback {
		private final SplashCity activity;

		LoadListener(SplashCity activity) {
			this.activity = activity;
		}

		@Override
		public void onResult(Object result) {
			// The pull header closes on every answer, success or not.
			activity.listView.finishRefresh(true);
			if (result == null) {
				if (activity.groups == null) {
					activity.setViewState(2);
				}
				return;
			}
			activity.groups = (List) result;
			// Stores the current time as the last refresh under key 9527 for updateRefreshTime to
			// show.
			AppConfig.getInstance().setLastUploadTimeAt(com.obdera.lib.util.DateUtil.format(new java.util.Date()), 9527);
			// The order matters: areas are saved to the database and to SelectCityActivity before
			// the list is shown, and autoLogin runs last because it searches groups.
			activity.saveRegionalAreas();
			SelectCityActivity.saveCityData(activity.groups);
			activity.showRegionalAreas();
			activity.setViewState(0);
			if (AppConfig.getInstance().isAutoLogin()) {
				activity.autoLogin();
			}
		}
	}

	/** Logs the saved user (USER_LOGIN) in to its region with the login API of the list. */
	private void autoLogin() {
		// With no saved student nothing more happens and the list stays up for a manual choice.
		StudentInfo saved = com.obdera.construcation.education.db.CourseDao.getStudentInfo(database);
		if (saved == null) {
			return;
		}
		// An area matches when its regional area id equals the saved resource owner and its
		// project id equals the saved resource date. The last match wins.
		for (int i = 0; i < groups.size(); i++) {
			List areas = ((AreaGroup) groups.get(i)).getRegionalAreas();
			for (int j = 0; j < areas.size(); j++) {
				RegionalArea area = (RegionalArea) areas.get(j);
				if (area.getRegionalAreaID().equals(saved.getResourceOwner())
						&& area.getProjectID().equals(saved.getResourceDate())) {
					regionalArea = area;
				}
			}
		}
		if (regionalArea == null) {
			return;
		}
		String url = null;
		// The login URL is the data URL of the API whose data type is "1"; if several have that
		// type, the last one wins.
		for (int k = 0; k < regionalArea.getDataApis().size(); k++) {
			DataApi api = (DataApi) regionalArea.getDataApis().get(k);
			if ("1".equals(api.getDataType())) {
				url = api.getDataUrl();
			}
		}
		// The saved resource size field carries the login type, which onLoginResult reads to
		// choose its failure messages.
		app.setLoginType(saved.getResourceSize());
		// Runs before the request, so the area ids that MainActivity receives on success are
		// already stored.
		selectArea(regionalArea);
		Map<String, String> params = SplashActivity.buildLoginParams(saved);
		XmlRequest xrq = new XmlRequest();
		xrq.url = url;
		xrq.context = context;
		xrq.type = "1";
		xrq.params = params;
		XmlLoader.load(xrq, refreshListener);
	}

	/** The region the user logs in to, kept where the current screens look it up (as SelectCityActivity). */
	private void selectArea(RegionalArea area) {
		regionalArea = area;
		// onLoginResult reads these two ids back from AppConfig for MainActivity; PageExtra
		// receives the page URL, title and name.
		AppConfig.getInstance().setProperty("regionAreaID", area.getRegionalAreaID());
		AppConfig.getInstance().setProperty("projectID", area.getProjectID());
		PageExtra.setPageUrl(area.getPageUrl());
		PageExtra.setTitle(area.getTitle());
		PageExtra.setPageName(area.getAreaName());
	}

	static class RetryRunnable implements Runnable {
		private final SplashCity activity;

		RetryRunnable(SplashCity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Shows the loading view before reloading, so the error view goes away as soon as
			// retry is tapped.
			activity.setViewState(1);
			activity.loadData();
		}
	}

	static class LoadErrorClickListener implements View.OnClickListener {
		private final SplashCity activity;

		LoadErrorClickListener(SplashCity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The retry runs as posted work on the handler instead of inside the click.
			activity.handler.post(activity.retryRunnable);
		}
	}

	/** Runs the screen's posted work (the retry) on the main thread. */
	static class RefreshHandler extends Handler {
		RefreshHandler(SplashCity activity) {
			// Bound to the main looper, so posted work runs on the main thread whatever thread
			// builds the handler.
			super(android.os.Looper.getMainLooper());
		}
	}
}
