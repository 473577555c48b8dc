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

	@Override
	protected void initModules() {
		
	}
	@Override
	protected void loadConfig() {
		ConfigManager.getInstance().load(context, "construcation.properties");
	}

	
}
