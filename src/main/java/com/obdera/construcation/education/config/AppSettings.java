/*
 * Reads and writes app settings in the inherited preferences store, one key per value, through a
 * single lazily created instance. Each setter opens an editor, writes one key and commits before
 * returning. Some methods share keys: setUid, setLastUserId and setUserInfo all write "uid",
 * getLastUserId reads it through getUid, and isOnlyWifi just negates the "play3g" flag.
 */
package com.obdera.construcation.education.config;

import android.content.SharedPreferences.Editor;

import com.obdera.frame.data.BasePreference;

/**
 * app相关设置
 * 
 */
public class AppSettings extends BasePreference {

	private static AppSettings instance;

	public static AppSettings getInstance() {
		// The first call creates the instance; later calls return that same one.
		if (instance == null)
			instance = new AppSettings();
		return instance;
	}

	/**
	 * 设置是否已检测是否为多媒体课件
	 * 
	 * @param cwId
	 */
	public void setMediaCheck(int cwId) {
		Editor editor = preferences.edit();
		editor.putInt("mediacheck", cwId);
		editor.commit();
	}

	/**
	 * 获取是否已检测是否为多媒体课件
	 */
	public int getMediaCheck() {
		// 0 when the key was never written.
		return preferences.getInt("mediacheck", 0);
	}

	/**
	 * 设置默认下载路径
	 */
	public void setDownloadPath(String mspldownload) {
		Editor editor = preferences.edit();
		editor.putString("downloadpath", mspldownload);
		editor.commit();
	}

	/**
	 * 获取默认下载路径
	 */
	public String getDownloadPath(String defaultValue) {
		return preferences.getString("downloadpath", defaultValue);
	}

	/**
	 * 设置默认导入路径
	 */
	public void setImportPath(String mspldownload) {
		Editor editor = preferences.edit();
		editor.putString("importpath", mspldownload);
		editor.commit();
	}

	/**
	 * 设置是否允许3G网络下播放视频
	 */
	public void setPlayOn3g(boolean play) {
		Editor editor = preferences.edit();
		editor.putBoolean("play3g", play);
		editor.commit();
	}

	/**
	 * 是否允许3G网络下播放视频
	 */
	public boolean isPlayOn3g() {
		// Defaults to true, so until setPlayOn3g(false) is called isOnlyWifi returns false.
		return preferences.getBoolean("play3g", true);
	}

	/**
	 * 设置上次上传时间
	 */
	public void setLastUploadTime(String time) {
		Editor editor = preferences.edit();
		editor.putString("last_upload_time", time);
		editor.commit();
	}

	/**
	 * 获取上次上传时间
	 */
	public String getLastUploadTime() {
		return preferences.getString("last_upload_time", "");
	}

	@Override
	public void setUid(String userId) {
		Editor editor = preferences.edit();
		editor.putString("uid", userId);
		editor.commit();
	}

	/**
	 * 获取用户编号
	 * 
	 */
	@Override
	public String getUid() {
		return preferences.getString("uid", "");
	}

	/**
	 * 上次登录的用户编号（与 uid 同一个键）；登录保存的用户下次自动登录
	 */
	public void setUserInfo(String userId) {
		// Writes the user id, then turns auto login on, as two separate commits.
		setUid(userId);
		setAutoLogin(true);
	}

	public void setAutoLogin(boolean autoLogin) {
		Editor editor = preferences.edit();
		editor.putBoolean("autoLogin", autoLogin);
		editor.commit();
	}

	public boolean isAutoLogin() {
		// false until setAutoLogin or setUserInfo has run.
		return preferences.getBoolean("autoLogin", false);
	}

	public void setLastUserId(String userId) {
		setUid(userId);
	}

	public String getLastUserId() {
		return getUid();
	}

	/**
	 * 是否只在wifi下播放（不允许3G播放）
	 */
	public boolean isOnlyWifi() {
		return !isPlayOn3g();
	}

	/**
	 * 设置上次上传时间
	 */
	public void setLastUploadTimeAt(String time, int cwID) {
		Editor editor = preferences.edit();
		// The key is the base key followed by the id, so id 12 gives last_upload_time12; the
		// String variants build the same key, so a value set with setLastUploadTimeAt(t, 12) is
		// read by getLastUploadTimeFor("12").
		editor.putString("last_upload_time" + cwID, time);
		editor.commit();
	}

	/**
	 * 获取上次上传时间
	 */
	public String getLastUploadTimeAt(int cwID) {
		return preferences.getString("last_upload_time" + cwID, "");
	}

	/**
	 * 设置上次上传时间
	 */
	public void setLastUploadTimeFor(String time, String cwID) {
		Editor editor = preferences.edit();
		editor.putString("last_upload_time" + cwID, time);
		editor.commit();
	}

	/**
	 * 获取上次上传时间
	 */
	public String getLastUploadTimeFor(String cwID) {
		return preferences.getString("last_upload_time" + cwID, "");
	}

}
