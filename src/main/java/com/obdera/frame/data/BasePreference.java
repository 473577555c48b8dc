/*
 * Base for settings classes. It opens the app's default SharedPreferences from
 * BaseApplication.appContext at construction, and subclasses store and read the user id through
 * it.
 */
package com.obdera.frame.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obdera.frame.activity.BaseApplication;

/**
 * 应用设置的基类（应用的默认SharedPreferences）
 */
public abstract class BasePreference {

	protected SharedPreferences preferences;

	public BasePreference() {
		preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);
	}

	public abstract void setUid(String userId);

	public abstract String getUid();
}
