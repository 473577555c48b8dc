package com.obdera.construcation.education.ui;

import com.obdera.construcation.education.config.AppConstants;
import com.obdera.construcation.education.util.ScreenUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;
import com.obdera.lib.util.DeviceUtil;

/**
 * 应用程序类，启动时初始化设备ID与配置.
 */
public class ModelApplication extends BaseApplication{
	@Override
	public void onCreate() {
		super.onCreate();
		// The device id stored here is sent as DeviceID in the login request and enters its Pkey
		// digest.
		initDeviceId();
		initFrame();
		ScreenUtil.updateMetrics(this);
	}
	
	/**
	 * 初始化设备ID
	 * 
	 * */
	private void initDeviceId(){
		AppConstants.rootDir = DeviceUtil.getDeviceId(context);
	}

	// The logged-in user, as the older screens (SplashCity, Player, HistoryContentActivity) keep it.
	private String userID;
	private String fullName;
	private String regionalArea;
	private String batchID;
	private String batchName;
	private String loginType;
	private String province;
	private String sid;
	private int loginStatus;
	private int downloadRight = -1;

	public void resetUser() {
		userID = fullName = regionalArea = batchID = batchName = province = sid = null;
		loginStatus = 0;
		downloadRight = -1;
	}

	public void setLoginStatus(int loginStatus) { this.loginStatus = loginStatus; }
	public void setUserID(String userID) { this.userID = userID; }
	public String getUserID() { return userID; }
	public void setUid(String uid) { this.userID = uid; }
	public String getUid() { return userID; }
	public void setFullName(String fullName) { this.fullName = fullName; }
	public void setRegionalArea(String regionalArea) { this.regionalArea = regionalArea; }
	public void setBatchID(String batchID) { this.batchID = batchID; }
	public void setBatchName(String batchName) { this.batchName = batchName; }
	public String getLoginType() { return loginType; }
	public void setLoginType(String loginType) { this.loginType = loginType; }
	public String getProvince() { return province; }
	public String getSid() { return sid; }
	public void setDownloadRight(int downloadRight) { this.downloadRight = downloadRight; }
	public int getDownloadRight() { return downloadRight; }

	@Override
	protected void initModules() {
		
	}
	@Override
	protected void loadConfig() {
		ConfigManager.getInstance().load(context, "construcation.properties");
	}

	
}
