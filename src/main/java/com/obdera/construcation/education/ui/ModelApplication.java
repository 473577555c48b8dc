/*
 * At start-up, stores the device id in AppConstants.rootDir, loads construcation.properties
 * through ConfigManager and updates the screen metrics. The user accessors keep the user id, full
 * name, region, batch id and batch name in PageExtra's static fields, and read the sid from there
 * too. Only loginType, loginStatus and downloadRight live in this object. resetUser clears the
 * values held in PageExtra and resets the two numeric fields.
 */
package com.obdera.construcation.education.ui;

import com.obdera.construcation.education.config.AppConstants;
import com.obdera.construcation.education.entity.PageExtra;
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
		initDeviceId();
		initFrame();
		ScreenUtil.updateMetrics(this);
	}
	
	/**
	 * 初始化设备ID
	 * 
	 * */
	private void initDeviceId(){
		// LoginActivity sends this value as DeviceID and includes it in its Pkey digest.
		AppConstants.rootDir = DeviceUtil.getDeviceId(context);
	}

	// The logged-in user, as the older screens (SplashCity, Player, HistoryContentActivity) keep it:
	// user, batch and region are the ones the current screens keep in PageExtra.
	private String loginType;
	private int loginStatus;
	/**
	 * Stays -1 until it is set; resetUser restores -1.
	 */
	private int downloadRight = -1;

	/**
	 * Sets the PageExtra-held values to null and loginStatus to 0; loginType is left unchanged.
	 */
	public void resetUser() {
		setUserID(null);
		setFullName(null);
		setRegionalArea(null);
		setBatchID(null);
		setBatchName(null);
		loginStatus = 0;
		downloadRight = -1;
	}

	public void setLoginStatus(int loginStatus) { this.loginStatus = loginStatus; }
	/**
	 * These are the PageExtra fields LoginActivity writes after a successful login, so these
	 * getters see that session.
	 */
	public void setUserID(String userID) { PageExtra.setCourseId(userID); }
	public String getUserID() { return PageExtra.getCourseId(); }
	public void setUid(String uid) { setUserID(uid); }
	public String getUid() { return getUserID(); }
	public void setFullName(String fullName) { PageExtra.setPageId(fullName); }
	public void setRegionalArea(String regionalArea) { PageExtra.setSubtitle(regionalArea); }
	public void setBatchID(String batchID) { PageExtra.setPageType(batchID); }
	public void setBatchName(String batchName) { PageExtra.setPageStatus(batchName); }
	public String getLoginType() { return loginType; }
	public void setLoginType(String loginType) { this.loginType = loginType; }
	/** The region the study records are kept under, as PlayerControler sends it. */
	public String getProvince() { return PageExtra.getSid(); }
	/**
	 * Returns the same value as getProvince.
	 */
	public String getSid() { return PageExtra.getSid(); }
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
