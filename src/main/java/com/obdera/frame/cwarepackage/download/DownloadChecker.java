/*
 * Static checks run before a download: whether the active network is connected, whether it is
 * Wi-Fi, and whether the target path has more than 10 MiB usable.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

/**
 * 下载前的网络和空间检查
 */
public class DownloadChecker {
    /**
     * 至少保留的空间（10M）
     */
    private static final long MIN_SPACE = 10L * 1024 * 1024;

    public static boolean isWifi(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // null when there is no active network, which counts as not connected.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasEnoughSpace(Context context, String path) {
        // Needs strictly more than MIN_SPACE. getUsableSpace returns 0 for a path that doesn't
        // name a partition, so a missing path fails the check.
        return new File(path).getUsableSpace() > MIN_SPACE;
    }
}
