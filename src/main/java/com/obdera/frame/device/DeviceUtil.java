/*
 * Two static calls both delegate to com.obdera.lib.util.DeviceUtil.getDeviceId with the given
 * context. Callers asking for either the key or the code get the same string.
 */
package com.obdera.frame.device;

import android.content.Context;

/**
 * Keys of the old player: both are the device id ({@link com.obdera.lib.util.DeviceUtil}).
 */
public class DeviceUtil {

	public static String getDeviceKey(Context context) {
		return com.obdera.lib.util.DeviceUtil.getDeviceId(context);
	}

	public static String getDeviceCode(Context context) {
		return com.obdera.lib.util.DeviceUtil.getDeviceId(context);
	}
}
