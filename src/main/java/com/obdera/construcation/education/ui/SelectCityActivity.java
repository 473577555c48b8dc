/*
 * Shows the region list a user picks from before logging in, loading it from the server and
 * falling back to the local database. initData puts the screen in the loading state and calls
 * requestCityData, whose answer arrives in loadCallback; that callback saves a fresh list through
 * saveCityData or reads the stored one, then either shows it or switches to the error view. A
 * child click stores the chosen region in PageExtra and opens LoginActivity with it. Every
 * instance is kept in the static activities list, and a second back press within two seconds exits
 * through exitApp.
 */
package com.obdera.construcation.education.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.adapter.CityListAdapter;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.download.DownloadService;
import com.obdera.construcation.education.entity.ContactInfo;
import com.obdera.construcation.education.entity.Chapter;
import com.obdera.construcation.education.entity.Module;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.RequestConfig;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.construcation.education.util.LogUtil;
import com.obdera.construcation.education.util.TimeUtil;
import com.obdera.construcation.education.widget.LoadErrLayout;
import com.obdera.construcation.education.widget.LoadingLayout;
import com.obdera.construcation.education.widget.MyRTPullListView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 选择地区
 */
public class SelectCityActivity extends BaseActivity implements MyRTPullListView.RefreshListener {

	/**
	 * Every SelectCityActivity adds itself here in initVariables and removes itself when destroyed.
	 * SelectYearActivity and the exit here finish each entry when the user confirms exit.
	 */
	public static ArrayList<Activity> activities = new ArrayList<Activity>();

	/** 地区列表 */
	private List<Module> cityList;

	/** 选择城市列表view */
	private MyRTPullListView listView;

	/** 选择城市适配器 */
	private CityListAdapter adapter;

	/** 标题栏 */
	private TextView titleView;

	private RelativeLayout backButton;

	private LoadingLayout loadingLayout;

	private LoadErrLayout loadErrLayout;

	private long lastBackTime;

	private Lesson selectedArea;

	/**
	 * 加载接口api回调函数
	 */
	private RequestHelper.ResultCallback<Map<String, Object>> loadCallback = new RequestHelper.ResultCallback<Map<String, Object>>() {

		// Both onStart and onFinish are left empty; visible state changes happen only in onResult.
		@Override
		public void onStart() {
		}

		@Override
		public void onResult(Map<String, Object> result, boolean state) {
			// A non-null map counts as a server reply: the refresh finishes, the list is shown,
			// and the refresh time is stored under key 9527 even if "areaList" is missing. The
			// same key is read back in updateRefreshTime.
			if (null != result) {
				listView.finishRefresh(true);
				setViewState(0);
				AppSettings.getInstance().setLastUploadTimeAt(
						DateUtil.formatDate(new Date()), 9527);
				cityList = (List<Module>) result.get("areaList");
				// Fresh server data replaces the stored copy before display, so the database
				// always holds the latest list that was actually shown.
				if (cityList != null) {
					saveCityData(cityList);
					showCityList();
				} else {
					// With no list in the reply, the regions stored by an earlier saveCityData are
					// shown instead. The error view appears only when the database also returns
					// null.
					cityList = EducationDao.queryAreaGroups();
					if (cityList != null) {
						showCityList();
					} else {
						listView.finishRefresh(false);
						setViewState(2);
						LogUtil.log("获取地区列表出错.....");
					}
				}
			} else {
				// A null result takes the same database fallback, but here the list view and
				// refresh state are switched only after stored data is found.
				cityList = EducationDao.queryAreaGroups();
				if (cityList != null) {
					listView.finishRefresh(true);
					setViewState(0);
					showCityList();
				}else {
					listView.finishRefresh(false);
					setViewState(2);
					LogUtil.log("获取地区列表出错.....");
				}
			}
		}

		@Override
		public void onFinish() {
		}
	};

	/**
	 * 当点击某一个选择列表触发，进入登录界面
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {

			// groupPosition indexes modules and childPosition indexes the lessons of that module,
			// the same nesting CityListAdapter is built from in showCityList.
			selectedArea = cityList.get(groupPosition).getLessons()
					.get(childPosition);// 记录选择的地区
			// The chosen region's page URL and title, and its module name, are kept in PageExtra's
			// static fields so later screens can read them without extras.
			PageExtra.setPageUrl(selectedArea.getPageUrl());
			PageExtra.setTitle(selectedArea.getTitle());
			PageExtra.setPageName(cityList.get(groupPosition).getName());
			// 跳转到登陆页面
			openLogin(selectedArea);
			// Returning false tells ExpandableListView the click was not fully handled.
			return false;
		}
	};

	@Override
	protected void setLayout() {
		setContentView(R.layout.splash_city);
	}

	@Override
	protected void initVariables() {
		// Registration here pairs with the removal in onReleaseData.
		activities.add(this);
	}

	@Override
	protected void findViews() {
		backButton = (RelativeLayout) findViewById(R.id.backButton);
		backButton.setVisibility(View.GONE);//隐藏这个按钮
		titleView = (TextView) findViewById(R.id.titlebarTextView);
		titleView.setText("请选择");
		listView = (MyRTPullListView) findViewById(R.id.splash_ListView);
		loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.loadErrLayout);
	}

	@Override
	protected void bindListeners() {
		listView.setOnChildClickListener(childClickListener);
		listView.setonRefreshListener(this);
		// This tag is the same value as the key used for the stored refresh time.
		listView.setMyTag("9527");
		loadErrLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry shows the loading view first, so the error view is hidden while the new
				// request runs.
				setViewState(1);
				requestCityData();
			}
		});
	}

	@Override
	protected void initData() {
		setViewState(1);
		requestCityData();
	}

	/**
	 * 0：显示列表，1：加载中，2：加载出错
	 */
	private void setViewState(int state) {

		// Any value other than 0, 1 or 2 changes nothing. State 2 also clears cityList, so onPause
		// and onResume will not bring back an empty list view after an error.
		switch (state) {
		case 0:
			listView.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadErrLayout.setVisibility(View.GONE);
			break;
		case 1:
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadErrLayout.setVisibility(View.GONE);
			break;
		case 2:
			listView.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			loadErrLayout.setVisibility(View.VISIBLE);
			cityList = null;
			break;
		}
	}

	/**
	 * 向服务器请求获取地区列表
	 */
	public void requestCityData() {
		// The request runs through RequestHelper; its only output is the call to
		// loadCallback.onResult, which handles both success and failure.
		RequestConfig config;
		config = new RequestConfig();
		config.url = "http://edu-platform.example/edu_flat/login/view.do?op=CreatXML";
		config.context = context;
		RequestHelper.executeRequest(config, loadCallback, "0");

	}

	/**
	 * 保存地区列表数据到数据库
	 */
	static void saveCityData(List<Module> cityList) {

		// All stored areas are cleared first, then rebuilt from the given list. The has-checks
		// still skip repeats that occur within the same list. Every module, lesson and nested list
		// is expected to be non-null, since size() is called on each without a check.
		EducationDao.clearAreas();
		int moduleSize = cityList.size();
		for (int i = 0; i < moduleSize; i++) {
			List<Lesson> lessons = cityList.get(i).getLessons();
			String moduleName = cityList.get(i).getName();
			int lessonSize = lessons.size();
			for (int j = 0; j < lessonSize; j++) {
				Lesson lesson = lessons.get(j);
				if (!EducationDao.hasArea(lesson, moduleName)) {
					EducationDao.insertArea(lesson, moduleName);
				}
				// Each chapter of a lesson is stored as a login type keyed by lesson, chapter id
				// and module name.
				List<Chapter> chapters = lesson.getChapters();
				int loginTypeSize = chapters.size();
				for (int k = 0; k < loginTypeSize; k++) {
					Chapter chapter = chapters.get(k);
					if (!EducationDao.hasLoginType(lesson, chapter.getId(),
							moduleName)) {
						EducationDao.insertLoginType(chapter, lesson,
								moduleName);
					}
				}

				// Each contact info of a lesson is stored as an API URL row under the same lesson
				// and module.
				List<ContactInfo> apiUrls = lesson.getContactInfos();
				int apiUrlsSize = apiUrls.size();
				for (int k = 0; k < apiUrlsSize; k++) {
					ContactInfo api = apiUrls.get(k);
					if (!EducationDao.hasApiUrl(lesson, api, moduleName)) {
						EducationDao.insertApiUrl(api, lesson, moduleName);
					}
				}
			}
		}
	}

	/**
	 * 获取地区列表成功，显示地区列表到界面
	 */
	private void showCityList() {
		adapter = new CityListAdapter(context, cityList);
		listView.setAdapter(adapter);
		// A single module is expanded at once. For example, a count of 1 calls expandGroup(0),
		// while a count of 3 leaves every group collapsed. An empty list shows a "no data" toast
		// over an empty adapter.
		int count = cityList.size();
		if (count > 0) {
			if (count == 1) {
				listView.expandGroup(0);
			}
		} else if (count == 0)
			ToastUtil.show(context, "no data");
	}

	/**
	 * 跳转到登陆页面
	 */
	private void openLogin(Lesson reginalArea) {
		// The whole Lesson travels to LoginActivity as a Serializable extra under "RegionalArea".
		LogUtil.log("" + reginalArea.getChapters().size());
		Intent intent = new Intent(this, LoginActivity.class);
		Bundle arg = new Bundle();
		arg.putSerializable("RegionalArea", reginalArea);
		intent.putExtras(arg);
		startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Both lifecycle hooks switch to the list view only when a list is loaded, so a loading or
		// error screen stays as it is.
		if (cityList != null)
			setViewState(0);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cityList != null)
			setViewState(0);
	}

	@Override
	protected void onReleaseData() {
		activities.remove(this);

	}

	@Override
	public void onRefresh() {
		// The label is updated before the new request, so it shows the time stored by the previous
		// server reply.
		updateRefreshTime();
		requestCityData();
	}

	public void updateRefreshTime() {
		String time = AppSettings.getInstance().getLastUploadTimeAt(9527);
		LogUtil.log("TIME----" + time);
		// A null or empty stored time shows "未知" instead of calling DateUtil.parseDate.
		if (time != null && !"".equals(time)) {
			listView.lastUpdatedTextView.setText("上次刷新："
					+ TimeUtil.formatRelativeTimeShort(DateUtil.parseDate(time)));
		} else {
			listView.lastUpdatedTextView.setText("上次刷新：未知");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// lastBackTime starts at 0, so the first press always shows the toast. For example,
			// presses at t and t+1500 ms exit, while presses at t and t+2500 ms only show the
			// toast again.
			if (System.currentTimeMillis() - lastBackTime > 2000) {
				ToastUtil.show(context, "再次点击，退出程序");
				lastBackTime = System.currentTimeMillis();
			} else {
				exitApp(context);
				finish();
			}
			// Back is always consumed; the second press finishes every region page in exitApp.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出应用
	 */
	private static void exitApp(Context context) {
		// Stops queued downloads, clears the app callback, stops DownloadService and finishes every
		// recorded SelectCityActivity.
		BaseApplication app = (BaseApplication) context
				.getApplicationContext();
		// The download queue is stopped before the activities finish and DownloadService is
		// stopped.
		app.getDownloadQueue().stopAll();
		app.setAppCallback(null);
		for (Activity item : activities) {
			item.finish();
		}

		// 停止服务
		context.stopService(new Intent(context,
				DownloadService.class));

	}
}
