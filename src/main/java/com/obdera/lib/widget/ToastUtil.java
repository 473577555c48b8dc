/*
 * Shows toasts. Every method ends in a short Toast except showLong, and the resource-id forms
 * first resolve their text through Context.getString.
 */
package com.obdera.lib.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示信息（用户可见的 Toast）.
 */
public class ToastUtil {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void show(Context context, int resId) {
		show(context, context.getString(resId));
	}

	public static void showLong(Context context, String msg) {
		// This is the only long-duration variant, and it does not go through show.
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	public static void showResource(Context context, int resId) {
		show(context, resId);
	}

	public static void showMessage(Context context, String msg) {
		show(context, msg);
	}

	public static void showText(Context context, String msg) {
		show(context, msg);
	}

	public static void showToast(Context context, String msg) {
		show(context, msg);
	}

	public static void showToast(Context context, int resId) {
		show(context, resId);
	}
}
