/*
 * Process-wide download bookkeeping held in static fields. A pending list keeps each record until
 * removeDownloading, a downloading list has the current record at its head, and there is a list of
 * running tasks and one callback per courseware id. DownloadTask reports itself through
 * taskStarted and taskEnded, which drive onFinished. markAllPaused and stopAll drive onPaused, and
 * registerCallback replays onQueued for records already waiting.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.download.dao.DownloadDao;
import com.obdera.frame.cwarepackage.download.entity.DownloadIndex;
import com.obdera.frame.cwarepackage.download.entity.DownloadRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下载队列：等待中的记录（正在下载的记录下载完成前仍在其中）、正在下载的记录、
 * 各课件的回调和下载DAO
 */
public class DownloadQueue {

    /**
     * 课件的下载界面收到的通知
     */
    public interface Callback {
        void onQueued(DownloadIndex index);

        void onPaused(DownloadIndex index);

        void onFinished(DownloadIndex index);
    }

    private static final DownloadQueue instance = new DownloadQueue();
    /**
     * Copy-on-write lists let callers iterate while other code adds or removes, and let remove
     * delete inside its own loop.
     */
    private static final List<DownloadRecord> pendingList = new CopyOnWriteArrayList<DownloadRecord>();
    private static final List<DownloadRecord> downloadingList = new CopyOnWriteArrayList<DownloadRecord>();
    private static final List<DownloadTask> runningTasks = new CopyOnWriteArrayList<DownloadTask>();
    /**
     * A plain HashMap, so every access goes through the synchronized methods below.
     */
    private static final Map<String, Callback> callbacks = new HashMap<String, Callback>();
    private static DownloadDao downloadDao;

    public static DownloadQueue getInstance() {
        return instance;
    }

    public static void setDao(DownloadDao dao) {
        downloadDao = dao;
    }

    public static DownloadDao getDownloadDao() {
        return downloadDao;
    }

    /**
     * 注册课件的回调，并告知它该课件已在队列中的条目
     */
    public static synchronized void registerCallback(Callback callback, String cwareId) {
        // Replaces any earlier callback for this id, so the last registration receives later
        // notifications.
        callbacks.put(cwareId, callback);
        for (DownloadRecord record : pendingList) {
            if (cwareId.equals(record.getCwid())) {
                // Replays the queued state so a screen opened after records were added still shows
                // them.
                callback.onQueued(record.getIndex());
            }
        }
    }

    public static void add(DownloadRecord record) {
        pendingList.add(record);
    }

    public static DownloadRecord getCurrent() {
        // Head of the downloading list, or null when nothing is downloading.
        return downloadingList.isEmpty() ? null : downloadingList.get(0);
    }

    /**
     * 从等待列表中移除课件的一个条目
     */
    public static void remove(String cwareId, DownloadIndex index) {
        for (DownloadRecord record : pendingList) {
            if (cwareId.equals(record.getCwid()) && index.equals(record.getIndex())) {
                // Removing inside the loop works because the iterator walks a snapshot. Every
                // matching record is removed, not only the first.
                pendingList.remove(record);
            }
        }
    }

    public static List<DownloadRecord> getPendingList() {
        return pendingList;
    }

    public static void moveToDownloading(DownloadRecord record) {
        downloadingList.add(record);
    }

    public static void removeDownloading(DownloadRecord record) {
        // Drops the record from both lists, since a downloading record also stays in the pending
        // list.
        downloadingList.remove(record);
        pendingList.remove(record);
    }

    /**
     * 把所有等待和下载中的条目置为暂停，并通知各课件
     */
    public static void markAllPaused() {
        // Takes a snapshot before clearing, so the notifications go to exactly the records that
        // were removed.
        List<DownloadRecord> records = new ArrayList<DownloadRecord>(pendingList);
        pendingList.clear();
        for (DownloadRecord record : records) {
            Callback callback = getCallback(record.getCwid());
            if (callback != null) {
                callback.onPaused(record.getIndex());
            }
        }
    }

    /**
     * 停止正在运行的下载并暂停所有条目
     */
    public void stopAll() {
        for (DownloadTask task : runningTasks) {
            // Only sets the flag. A task's loop sees it before its next read, and no connection is
            // closed here.
            task.setStopped(true);
        }
        markAllPaused();
    }

    static void taskStarted(DownloadTask task) {
        runningTasks.add(task);
    }

    static void taskEnded(DownloadTask task, boolean finished) {
        runningTasks.remove(task);
        // Stopped or failed tasks get no callback here; only completed ones trigger onFinished.
        if (finished) {
            Callback callback = getCallback(task.getCwid());
            if (callback != null) {
                callback.onFinished(task.getIndex());
            }
        }
    }

    /**
     * 回调注册时的课件编号
     */
    public static synchronized String getCwareId(Callback callback) {
        for (Map.Entry<String, Callback> entry : callbacks.entrySet()) {
            // Compares by identity, so an equal but distinct callback object doesn't match.
            if (entry.getValue() == callback) {
                return entry.getKey();
            }
        }
        return null;
    }

    private static synchronized Callback getCallback(String cwareId) {
        return callbacks.get(cwareId);
    }
}
