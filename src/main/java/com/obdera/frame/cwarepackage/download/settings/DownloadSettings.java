/*
 * Keeps download settings in two places. The restriction flag and the URL-transform switch are
 * static and come from ConfigManager properties. The 3G switch and media type live per instance in
 * the app's default SharedPreferences. The singleton opens those preferences from
 * BaseApplication.appContext on first use, so that context must already be set. Until init runs,
 * restricted keeps its default of true.
 */
package com.obdera.frame.cwarepackage.download.settings;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ConfigManager;

import java.io.File;

/**
 * 下载设置：3G下载开关、下载媒体类型（0 视频，1 音频）、下载目录
 */
public class DownloadSettings {
    private static DownloadSettings instance;

    /**
     * 受限时只在Wi-Fi或打开3G下载开关时下载；关于页面的隐藏功能解除
     */
    private static boolean restricted = true;

    private SharedPreferences preferences;

    private DownloadSettings() {
        preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.appContext);
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized DownloadSettings getInstance() {
        if (instance == null) {
            instance = new DownloadSettings();
        }
        return instance;
    }

    /**
     * 从配置读取受限状态（键restricted，默认true）
     */
    public static void init() {
        // Only the exact string "false" lifts the restriction; a missing key (null) or any other
        // value, including "FALSE", keeps it.
        restricted = !"false".equals(ConfigManager.getInstance().getProperties().getProperty("restricted"));
    }

    public static void setRestricted(boolean restricted) {
        DownloadSettings.restricted = restricted;
    }

    public static boolean isRestricted() {
        return restricted;
    }

    /**
     * 下载地址是否先做转换（键transformurl，默认true）
     */
    public static boolean isTransformEnabled() {
        // Read from ConfigManager on every call, so it reflects whatever properties are currently
        // loaded; as with restricted, only "false" disables it.
        return !"false".equals(ConfigManager.getInstance().getProperties().getProperty("transformurl"));
    }

    public boolean isDownOn3g() {
        // Defaults to false, so downloads on mobile data are off until the user turns them on.
        return preferences.getBoolean("down3g", false);
    }

    public void setDownOn3g(boolean down) {
        // commit writes synchronously and returns only after the value is stored.
        preferences.edit().putBoolean("down3g", down).commit();
    }

    public int getMediaDownCheck() {
        return preferences.getInt("mediadowncheck", 0);
    }

    public void setMediaDownCheck(int mediaType) {
        preferences.edit().putInt("mediadowncheck", mediaType).commit();
    }

    /**
     * getMediaType, getMediaMode and getCode all return the value stored under mediadowncheck,
     * which defaults to 0 (video).
     */
    public int getMediaType() {
        return getMediaDownCheck();
    }

    public int getMediaMode() {
        return getMediaDownCheck();
    }

    /**
     * 新下载的媒体类型
     */
    public int getCode() {
        return getMediaDownCheck();
    }

    /**
     * 地址在本机时返回"1"，否则"0"
     */
    public String getLocalServer(String url) {
        if (url != null && (url.startsWith("/") || url.startsWith("file:")
                || url.startsWith("http://127.0.0.1") || url.startsWith("http://localhost"))) {
            return "1";
        }
        return "0";
    }

    /**
     * 根目录下的下载目录
     */
    public String buildPath(String rootPath) {
        // Root "/sdcard/app" becomes "/sdcard/app/download" on Android, where File.separator is
        // "/"; a root ending in "/" gives a doubled separator.
        return rootPath + File.separator + "download";
    }
}
