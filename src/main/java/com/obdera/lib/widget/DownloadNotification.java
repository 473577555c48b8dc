/*
 * Shows one ongoing progress notification for downloads. create sets up the channel and a builder,
 * update reposts the notification with a new title and percentage, and cancel removes it. Every
 * instance posts under the same fixed ID, so posts replace one another.
 */
package com.obdera.lib.widget;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * 下载进度通知
 */
public class DownloadNotification {
    private static final int ID = 0x444c;
    private static final String CHANNEL = "download";

    private NotificationManager manager;
    private Notification.Builder builder;

    private DownloadNotification(Context context, String title, int icon) {
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Android 8.0 and later require a channel, so one is created at low importance before the
        // builder that names it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载",
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(icon).setContentTitle(title).setOngoing(true).setOnlyAlertOnce(true);
    }

    public static DownloadNotification create(Context context, String title, int icon) {
        return new DownloadNotification(context, title, icon);
    }

    public void update(int percent, String title) {
        // The bar's maximum is 100, so percent is read on a 0 to 100 scale; setOnlyAlertOnce keeps
        // repeated posts silent.
        builder.setContentTitle(title).setContentText(percent + "%").setProgress(100, percent, false);
        manager.notify(ID, builder.build());
    }

    public void cancel() {
        manager.cancel(ID);
    }
}
