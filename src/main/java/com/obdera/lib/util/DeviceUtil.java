package com.obdera.lib.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * 设备信息.
 */
public class DeviceUtil {

	private static String deviceId;

	/** 设备ID：IMEI，取不到时用 ANDROID_ID，再取不到时用本机生成并保存的ID. */
	public static String getDeviceId(Context context) {
		if (deviceId == null) {
			String id = null;
			try {
				TelephonyManager tm = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				id = tm.getDeviceId();
			} catch (Exception e) {
				// no permission or no phone
			}
			if (StringUtil.isNull(id)) {
				id = Settings.Secure.getString(context.getContentResolver(),
						Settings.Secure.ANDROID_ID);
			}
			if (StringUtil.isNull(id)) {
				id = getAlternateDeviceId(context);
			}
			deviceId = id;
		}
		return deviceId;
	}

	/** 首次调用时生成并保存的ID. */
	public static String getAlternateDeviceId(Context context) {
		SharedPreferences sp = context.getSharedPreferences("device", Context.MODE_PRIVATE);
		String id = sp.getString("id", null);
		if (id == null) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("id", id).commit();
		}
		return id;
	}

	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}
}
