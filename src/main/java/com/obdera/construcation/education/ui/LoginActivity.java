/*
 * Lets the user sign in with one of several login methods, shown as tabs built from the chapters
 * of the Lesson passed in the intent. Each chapter supplies two attachments that label the two
 * inputs and decide whether each input is masked. Tapping the login button checks both inputs,
 * looks up the login URL through EducationDao and sends a request whose parameters carry a digest
 * of the key fields. loginCallback swaps the form for the loading view. A "0" code stores the
 * returned session in PageExtra, the database and AppSettings, then opens SelectYearActivity and
 * finishes; other codes restore the form and show a message.
 */
package com.obdera.construcation.education.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.config.AppConstants;
import com.obdera.construcation.education.config.AppSettings;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.Attachment;
import com.obdera.construcation.education.entity.Chapter;
import com.obdera.construcation.education.entity.Lesson;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.entity.RequestConfig;
import com.obdera.construcation.education.entity.ResourceInfo;
import com.obdera.construcation.education.entity.StringPair;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.construcation.education.util.ToastUtil;
import com.obdera.construcation.education.widget.LoadErrLayout;
import com.obdera.construcation.education.widget.LoadingLayout;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登陆的界面
 */
public class LoginActivity extends BaseActivity {
	/**
	 * 选择登陆的Tab列表
	 */
	private LinearLayout loginTypeContainer;
	/** 用户名 */
	private EditText userNameInput;
	/**
	 * Row around the first input; tapping anywhere on it focuses userNameInput.
	 */
	private LinearLayout userNameLayout;
	/** 身份证号 */
	private EditText idCardInput;
	/**
	 * Row around the second input; tapping it focuses idCardInput.
	 */
	private LinearLayout idCardLayout;
	private Button loginButton;
	private RelativeLayout backButtonLayout;
	/**
	 * The login form; switchLoadState keeps exactly one of this, loadingLayout and loadErrLayout
	 * visible.
	 */
	private LinearLayout loginContentLayout;
	private LoadingLayout loadingLayout;
	private LoadErrLayout loadErrLayout;
	/**
	 * Text of the second input, read when the login button is tapped and sent as UserField2.
	 */
	private String idCardNumber;
	/** 登陆信息的组 */
	private String loginType;
	/**
	 * Text of the first input, read when the login button is tapped and sent as UserField1.
	 */
	private String userName;
	/**
	 * Sent as RegionalAreaID, used in the URL lookup and stored as the user record's owner.
	 */
	private String regionalAreaId;
	/**
	 * Used in the URL lookup, set as PageExtra's page URL and stored in the user record.
	 */
	private String projectId;
	/**
	 * Lesson from the intent; each of its chapters becomes one login tab.
	 */
	private Lesson regionalArea;
	/** 用户名是否按密码方式显示 */
	private String userNameMasked = "0";
	/**
	 * Filled by storeLoginSession and then read by saveBatchData and saveUserProfile, so it must
	 * be filled first.
	 */
	private ResourceInfo userInfo;// 存放用户基本信息
	/**
	 * Taken from the response's batchList entry; each batch is saved, and the list is passed on to
	 * SelectYearActivity.
	 */
	private ArrayList<StringPair> batchList; // 用户的批次信息

	/** 身份证号是否按密码方式显示 */
	private String idCardMasked = "0";
	/** 当前选中的登录方式选项卡（子控件序号） */
	private int selectedTab;
	/** 查询登录api地址用的页面标识 */
	private String areaName;
	/** 用户名的字段显示 */
	private TextView userNameLabel;
	/** 身份证号/证件号的字段显示 */
	private TextView typeNumberLabel;



	@Override
	protected void initLayout() {
		setContentView(R.layout.login);
	}

	@Override
	protected void initVariables() {
		userInfo = new ResourceInfo();
		// loadContent reads the chapters of the regionalArea set here, so the intent must be read
		// before content loads.
		loadIntentData();
	}
	@Override
	protected void findViews() {
		userNameInput = (EditText) findViewById(R.id.userName);
		userNameLayout = (LinearLayout) findViewById(R.id.userName_layout);
		idCardInput = (EditText) findViewById(R.id.idcardNumber);
		idCardLayout = (LinearLayout) findViewById(R.id.idcardNumber_layout);
		typeNumberLabel = (TextView) findViewById(R.id.typenumber);
		userNameLabel = (TextView) findViewById(R.id.userNameTextView);
		backButtonLayout = (RelativeLayout) findViewById(R.id.backButton);
		loginButton = (Button) findViewById(R.id.loginBtn);
		loginTypeContainer = (LinearLayout) findViewById(R.id.logionView);
		loginContentLayout = (LinearLayout) findViewById(R.id.login_layout);
		loadingLayout = (LoadingLayout) findViewById(R.id.loadingLayout);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.loadErrLayout);
	}

	@Override
	protected void release() {

	}

	@Override
	protected void setListeners() {
		backButtonLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				LoginActivity.this.finish();

			}
		});
		loginButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both inputs are captured only at tap time, so the request and the stored session
				// use the values as they were when the button was pressed.
				userName = userNameInput.getText().toString();
				idCardNumber = idCardInput.getText().toString();
				attemptLogin();
				// The window token comes from the tapped button, and the keyboard is hidden after
				// the request has been started.
				hideSoftKeyboard(v.getWindowToken());
			}
		});
		userNameLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				userNameInput.requestFocus();
			}
		});
		idCardLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				idCardInput.requestFocus();
			}
		});

	}

	@Override
	protected void loadContent() {
		List<Chapter> list = regionalArea.getChapters(); // Tab列表
		updateLoginTypes(list);
	}
	/**
	 * 从Intent中加载数据.
	 */
	private void loadIntentData() {
		// The caller must pass a Lesson under "RegionalArea". regionalAreaId takes the lesson's
		// title and projectId its id.
		regionalArea = (Lesson) getIntent().getSerializableExtra("RegionalArea");// 地区
		regionalAreaId = regionalArea.getLessonTitle();
		projectId = regionalArea.getLessonId();
		areaName = PageExtra.getPageName();
	}
	private void updateLoginTypes(List<Chapter> list) {
		// With no chapters there are no tabs, so the tab bar is hidden and the input labels keep
		// what the layout gives them.
		if (list == null || list.isEmpty()) {
			showToast("没有可用的登录方式");
			loginTypeContainer.setVisibility(View.GONE);
		} else {
			ToastUtil.show("updateView~~~~~~~~~");
			if (list.size() > 0) {
				// Tab列表和各自需要填写的数据
				for (int i = 0; i < list.size(); i++) {
					// Tab i gets index and id i*2, and each addTabView call appends a divider
					// after it. With an empty container and three chapters, the tabs sit at 0, 2
					// and 4 and the dividers at 1, 3 and 5.
					addLoginTypeTab(i * 2, loginTypeListener);
					List<Attachment> attachments = list.get(i).getAttachments();
					String tabLabel = null;
					// The tab text joins the URL values of the first two attachments, for example
					// "A+B"; with fewer than two attachments the label is set to null.
					if (attachments.size() > 1) {
						tabLabel = attachments.get(0).getAttachmentUrl() + "+"
								+ attachments.get(1).getAttachmentUrl();
					}
					setTabLabel(i * 2, tabLabel);
				}
				// The first method starts selected, which matches selectedTab's initial value of
				// 0.
				highlightLoginType(0);
				showLoginFields(list.get(0).getAttachments());
				loginType = list.get(0).getChapterTitle();
				// The divider after the last tab is at size*2-1 (5 for three chapters), and it is
				// hidden.
				loginTypeContainer.getChildAt(list.size() * 2 - 1).setVisibility(
						View.GONE); // 加载的最后一个控件不需要截断样式
			}
		}
	}
	/**
	 * Display the choose on tab bar, like "username" and "identity".
	 * 
	 * @param position
	 */
	private void highlightLoginType(int position) {
		// Tabs are the even children, and count/2 reaches each of them because every tab is
		// followed by one divider.
		int count = loginTypeContainer.getChildCount();
		for (int i = 0; i < (count / 2); i++) {
			((TextView) loginTypeContainer.getChildAt(i * 2)).setTextColor(context
					.getResources().getColor(R.color.text));
		}
		// 没有可用的登录方式时没有选项卡
		View selected = loginTypeContainer.getChildAt(position);
		if (selected != null) {
			((TextView) selected).setTextColor(context
					.getResources().getColor(R.color.orange));
		}
	}

	/**
	 * 添加新选择项卡，从左到右添加.
	 */
	public void addLoginTypeTab(int key, View.OnClickListener listener) {
		// The view id doubles as the child index; loginTypeListener halves it to find the chapter.
		TextView tab = new TextView(context);
		tab.setId(key);
		tab.setGravity(Gravity.CENTER);
		tab.setTextSize(18);
		tab.setOnClickListener(listener);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1f);
		tab.setLayoutParams(layoutParams);
		addTabView(tab, key);
	}

	public void addTabView(View tab, int key) {
		// The tab is inserted at key and the divider is appended at the end. This keeps the tab,
		// divider, tab, divider order only when keys are added in increasing order, as
		// updateLoginTypes does.
		loginTypeContainer.addView(tab, key);
		View view = new View(LoginActivity.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(2,
				LinearLayout.LayoutParams.MATCH_PARENT, 0f);

		view.setLayoutParams(params);
		view.setBackgroundResource(R.drawable.login_bg_breakline);
		loginTypeContainer.addView(view);
	}

	/**
	 * 设置选择项卡所示文字.
	 */
	public void setTabLabel(int key, String label) {
		((TextView) loginTypeContainer.getChildAt(key).findViewById(key))
				.setText(label);
	}

	/**
	 * 当切换选择项卡.
	 */
	OnClickListener loginTypeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// The id is the child index, so loginTypeId/2 is the chapter index; for example, the
			// third tab has id 4, which gives chapter 2.
			int loginTypeId = v.getId();
			// selectedTab keeps the child index, not the chapter index; onPause uses it to redraw
			// the highlight.
			selectedTab = loginTypeId;
			highlightLoginType(loginTypeId);
			List<Attachment> list = regionalArea.getChapters().get(loginTypeId / 2)
					.getAttachments();
			loginType = regionalArea.getChapters().get(loginTypeId / 2)
					.getChapterTitle();
			// Switching tabs clears both inputs and reapplies the masking for the new method.
			showLoginFields(list);
		}
	};

	/**
	 * 显示需要用户填写数据的字段，因为字段用户自定义选择.
	 */
	private void showLoginFields(List<Attachment> list) {
		// The form changes only for lists of two or more attachments: attachment 0 sets up the
		// first input and attachment 1 the second. With fewer, the labels, the text and the masks
		// stay as they were.
		if (list.size() > 1) {
			userNameLabel.setText(list.get(0).getAttachmentUrl());
			typeNumberLabel.setText(list.get(1).getAttachmentUrl());
			userNameInput.setText("");
			idCardInput.setText("");
			// Type "1" masks the input as a password and any other value shows plain text; the
			// choice is kept as "1" or "0" for the stored user record.
			if ("1".equals(list.get(0).getAttachmentType())) {
				userNameInput.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				userNameMasked = "1";
			} else {
				userNameInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				userNameMasked = "0";
			}
			if ("1".equals(list.get(1).getAttachmentType())) {
				idCardInput.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				idCardMasked = "1";
			} else {
				idCardInput
						.setTransformationMethod(HideReturnsTransformationMethod
								.getInstance());
				idCardMasked = "0";
			}
		}
	}

	/**
	 * 尝试登陆，检测数据合法性.
	 */
	private void attemptLogin() {

		// Both fields are required. TextUtils.isEmpty tests only for null and zero length, so
		// input made of spaces gets through.
		if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(idCardNumber)) {
			showToast("请输入您的登录信息");
			return;
		}
		// The URL is looked up from the region id, the project id, the fixed value "1" and
		// areaName; a request is sent only when the URL is non-null and non-empty.
		String api = EducationDao.getApiUrl(regionalAreaId, projectId, "1",
				areaName);
		ToastUtil.show("查询到登录的URL==" + api);
		if (api != null && !"".equals(api)) {

			RequestConfig request = new RequestConfig();
			request.params = buildLoginParams();
			request.url = api;
			request.context = context;
			// The outcome arrives in loginCallback.
			RequestHelper.executeRequest(request, loginCallback, "1");
		}
	}

	private Map<String, String> buildLoginParams() {
		String checkKey;
		String loginTime;
		String deviceID;
		String regionalArea;
		String rsaKey;
		String padOrPhone;
		Map<String, String> params;
		rsaKey = "PKEY_SALT_PLACEHOLDER"; // 校验串前缀
		regionalArea = regionalAreaId;
		// The time is taken once, so the digest and the LoginTime parameter carry the same value.
		loginTime = DateUtil.formatDate(new Date());
		// This is the device id that ModelApplication stores at start-up.
		deviceID = AppConstants.rootDir;
		padOrPhone = "1";
		params = new HashMap<String, String>();
		// Pkey digests the prefix followed by the login type, region id, both inputs, login time,
		// device id and device type, in that order. Changing the order or any one part changes
		// Pkey.
		checkKey = DigestUtil.digest(rsaKey + loginType + regionalArea + userName
				+ idCardNumber + loginTime + deviceID + padOrPhone);
		params.put("Pkey", checkKey);
		// Concatenating with "" turns a null loginType into the text "null".
		params.put("LoginType", "" + loginType);
		params.put("RegionalAreaID", regionalArea);
		params.put("LoginTime", loginTime);
		params.put("UserField1", userName);
		params.put("UserField2", idCardNumber);
		params.put("DeviceID", deviceID);
		params.put("DeviceType", padOrPhone);
		return params;
	}
	private RequestHelper.ResultCallback<Map<String, Object>> loginCallback = new RequestHelper.ResultCallback<Map<String, Object>>() {

		@Override
		public void onStart() {
			// The loading view covers the form for the whole request. Only the failure branches
			// switch back; on success it stays until the activity finishes.
			switchLoadState(1);
		}

		@Override
		public void onResult(Map<String, Object> result, boolean isAbsolute) {
			handleLoginResult(result);
		}

		@Override
		public void onFinish() {

		}

	};

	private void handleLoginResult(Map<String, Object> map) {
		if (map != null) {
			// The code must be the String "0"; a numeric value would not be equal to it and goes
			// to the failure branch.
			if ("0".equals(map.get("code"))) {
				// This order is needed: storeLoginSession fills userInfo and batchList, which
				// saveBatchData and saveUserProfile then read, and openSelectYear finishes this
				// screen last.
				storeLoginSession(map);
				saveBatchData();
				saveUserProfile();
				openSelectYear();
			} else {
				// Codes other than the five listed restore the form without any message.
				switchLoadState(0);
				if ("-1".equals(map.get("code"))) {
					showToast("您的信息有误，请与管理机构或示例单位联系！");
				} else if ("-2".equals(map.get("code"))) {
					showToast("密码不正确");
				} else if ("-3".equals(map.get("code"))) {
					showToast("您的学习还未被开通。您可以立刻申请开通。");
				} else if ("-4".equals(map.get("code"))) {
					showToast("您还未被开通。如未交费，请交费。如已缴费，请等待管理机构开通。");
				} else if ("-5".equals(map.get("code"))) {
					showToast("学习类型不存在。");
				}
			}
		} else {
			// 获取的服务器数据为空
			switchLoadState(0);
			// A null result is reported as a connection timeout.
			showToast("连接超时....");
		}

	}
	@Override
	protected void onPause() {
		super.onPause();
		// The highlight is redrawn on the tab of the current loginType and shown fields.
		highlightLoginType(selectedTab);
	}
	private void showToast(String msg) {
		com.obdera.lib.widget.ToastUtil.show(context, msg);
	}
	/**
	 * 保存用户信息.
	 */
	private void saveUserProfile() {
		// Only the user id goes to AppSettings; the full record is written to the database by
		// saveBatchData.
		AppSettings.getInstance().setUserInfo(userInfo.getResourceFormat());
	}

	/**
	 * 存储登陆后的用户信息.
	 */
	private void storeLoginSession(Map<String, Object> map) {
		// This is an unchecked cast, so the entry must be a list of StringPair. saveBatchData also
		// needs it to be non-null.
		batchList = (ArrayList<StringPair>) map.get("batchList"); // 批次列表
		// PageExtra holds the session: the course id is the user id, the page id is the full name,
		// the page URL is the project id, the title is the region id and the subtitle is the
		// returned region. ModelApplication's getters read these same fields.
		PageExtra.setCourseId((String) map.get("UserID"));
		PageExtra.setPageId((String) map.get("FullName"));
		PageExtra.setPageUrl(projectId);
		PageExtra.setTitle(regionalAreaId);
		PageExtra.setSubtitle((String) map.get("RegionalArea"));
		// 登陆的用户信息
		userInfo.setResourceFormat((String) map.get("UserID")); // 用户ID
		// ResourceInfo fields hold login data here. Version is FullName, hash is the area name,
		// date is the project id and owner is the region id. Size is the login type, id and name
		// are the two inputs, and url and type are the two mask flags.
		userInfo.setResourceVersion((String) map.get("FullName"));
		userInfo.setResourceHash(areaName);
		userInfo.setResourceDate(projectId);
		userInfo.setResourceOwner(regionalAreaId);
		userInfo.setResourceSize(loginType);
		userInfo.setResourceId(userName);
		userInfo.setResourceName(idCardNumber);
		userInfo.setResourceUrl(userNameMasked);
		userInfo.setResourceType(idCardMasked);
	}
	/**
	 * 保存批次与用户.
	 */
	private void saveBatchData() {
		// The user record is inserted when hasUserLogin finds none and updated otherwise.
		if (!EducationDao.hasUserLogin(userInfo)) {
			EducationDao.insertUserLogin(userInfo);
		} else {
			EducationDao.updateUserLogin(userInfo);
		}
		// Each batch is inserted for this user when hasBatch finds none; otherwise only its name
		// is updated.
		for (int i = 0; i < batchList.size(); i++) {
			StringPair batch = batchList.get(i);
			if (!EducationDao.hasBatch(batch, userInfo)) {
				EducationDao.insertBatch(batch, userInfo);
			} else {
				EducationDao.updateBatchName(batch, userInfo);
			}
		}
	}

	private void openSelectYear() {
		// 跳转到选择批次界面
		Intent intent = new Intent(this, SelectYearActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("batchList", batchList); // 携带批次列表
		intent.putExtras(bundle);
		startActivity(intent);
		// Because this screen finishes, going back from SelectYearActivity does not return to the
		// login form.
		this.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first finishes every activity in PageExtra.activityStack, then passes the key
			// on to the base class.
			if (PageExtra.activityStack != null) {
				for (Activity activity : PageExtra.activityStack) {
					activity.finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * 隐藏输入框.
	 * 
	 * @param token
	 *            which view getWindowToken.
	 */
	private void hideSoftKeyboard(IBinder token) {
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// HIDE_NOT_ALWAYS leaves the keyboard up if the user opened it explicitly.
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	/**
	 * 界面loading.
	 * 
	 * @param state
	 *            0 显示登录内容; 1 加载中; 2 加载失败
	 */
	private void switchLoadState(int state) {
		// Any value other than 0, 1 or 2 leaves visibility unchanged.
		switch (state) {
		case 0:
			loginContentLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
			loadErrLayout.setVisibility(View.GONE);
			break;
		case 1:
			loginContentLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
			loadErrLayout.setVisibility(View.GONE);
			break;
		case 2:
			loginContentLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.GONE);
			loadErrLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

}
