package com.obdera.lib.util;

import android.content.Context;

import com.obdera.frame.config.ConfigManager;

/**
 * 应用信息.
 */
public class AppUtil {

	/** 检查更新的地址：配置项 updateurl，没有时为 "". */
	public static String getUpdateUrl(Context context) {
		return ConfigManager.getInstance().getProperties().getProperty("updateurl", "");
	}

	/** 当前版本号（versionCode），读不到时为 0. */
	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (Exception e) {
			return 0;
		}
	}
}
