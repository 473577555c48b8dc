/*
 * Reports whether downloaded files can be read, decided solely by whether Android's external
 * storage state is currently MEDIA_MOUNTED.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Environment;

/**
 * 下载文件的检查
 */
public class DownloadUtil {

    /**
     * 存储卡可用时下载的文件才能读取
     */
    public static boolean isFileReady(Context context, String path) {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
