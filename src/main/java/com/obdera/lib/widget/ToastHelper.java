/*
 * Both methods show the same short toast through ToastUtil.show and behave identically.
 */
package com.obdera.lib.widget;

import android.content.Context;

/**
 * The toast under its other name; it is {@link ToastUtil}.
 */
public class ToastHelper {

	public static void showToast(Context context, String msg) {
		ToastUtil.show(context, msg);
	}

	public static void showMessage(Context context, String msg) {
		ToastUtil.show(context, msg);
	}
}
