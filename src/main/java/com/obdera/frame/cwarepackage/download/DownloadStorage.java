/*
 * Builds the default download directory from external storage plus the configured downloadpath,
 * and lets AppSettings choose between it and a saved directory.
 */
package com.obdera.frame.cwarepackage.download;

import android.os.Environment;

import com.obdera.construcation.education.config.AppSettings;
import com.obdera.frame.config.ConfigManager;

import java.io.File;

/**
 * 下载目录：设置中保存的目录，没有时用配置中的downloadpath
 */
public class DownloadStorage {

    public static String getDownloadPath() {
        // If downloadpath is missing, getProperty returns null and the concatenation ends in the
        // text "null".
        String path = Environment.getExternalStorageDirectory().getPath() + File.separator
                + ConfigManager.getInstance().getProperties().getProperty("downloadpath");
        return AppSettings.getInstance().getDownloadPath(path);
    }
}
