/*
 * Forwards both network checks unchanged to NetworkUtil, so the two classes always give the same
 * answers.
 */
package com.obdera.lib.util;

import android.content.Context;

/**
 * The network check under its other name; it is {@link NetworkUtil}.
 */
public class NetUtil {

	public static boolean isNetworkAvailable(Context context) {
		return NetworkUtil.isNetworkAvailable(context);
	}

	public static boolean isWifi(Context context) {
		return NetworkUtil.isWifi(context);
	}
}
