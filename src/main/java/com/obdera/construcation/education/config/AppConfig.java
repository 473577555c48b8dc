/*
 * A lazily made singleton over the preferences of AppSettings. It adds string reads and writes by
 * key, plus aliases that forward to AppSettings' own methods.
 */
package com.obdera.construcation.education.config;

import android.content.SharedPreferences.Editor;

/**
 * The other version's settings: the current {@link AppSettings} (same preferences) with the names
 * that version calls.
 */
public class AppConfig extends AppSettings {

	private static AppConfig instance;

	public static AppConfig getInstance() {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	public static String getValue(String key) {
		return getInstance().getProperty(key);
	}

	/** 0 video, 1 lecture notes first. */
	public static int getPlayMode() {
		// Reads 0 when playMode was never stored.
		return getInstance().preferences.getInt("playMode", 0);
	}

	public String getProperty(String key) {
		// A missing key reads as an empty string, never null.
		return preferences.getString(key, "");
	}

	public void setProperty(String key, String value) {
		Editor editor = preferences.edit();
		editor.putString(key, value);
		// commit writes synchronously and returns only after the change is saved, so this blocks
		// the calling thread.
		editor.commit();
	}

	public void saveUserID(String userID) {
		setLastUserId(userID);
	}

	public void saveLoginType(String loginType) {
		setProperty("loginType", loginType);
	}

	public String getRefreshTime(int key) {
		return getLastUploadTimeAt(key);
	}
}
