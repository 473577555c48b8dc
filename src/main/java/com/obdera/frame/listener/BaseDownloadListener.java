/*
 * Connects one courseware's download screen to the download queue. The queue reports through the
 * callback that getCallback returns. Queued positions join downloadingList, finished ones leave it
 * and trigger onFinished, and pauses go to onPaused when the task is known. startDownload and
 * restartDownload record the task for its position before handing off to the onProgress or onError
 * hooks, which subclasses override. Both collections are concurrent because queue callbacks and UI
 * calls may reach them from different threads.
 */
package com.obdera.frame.listener;

import android.content.Context;

import com.obdera.frame.cwarepackage.CwareItem;
import com.obdera.frame.cwarepackage.download.DownloadChecker;
import com.obdera.frame.cwarepackage.download.DownloadQueue;
import com.obdera.frame.cwarepackage.download.DownloadStorage;
import com.obdera.frame.cwarepackage.download.entity.DownloadIndex;
import com.obdera.frame.cwarepackage.download.settings.DownloadSettings;
import com.obdera.lib.util.FileUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 一个课件的下载界面与下载队列之间的监听：记录正在下载的条目，
 * 把界面的开始、继续、暂停、删除交给子类的回调处理
 *
 * @param <I> 条目位置
 * @param <T> 下载条目
 */
public abstract class BaseDownloadListener<I, T extends CwareItem> {
    protected Context context;
    /**
     * 下载根目录
     */
    protected String rootPath = DownloadStorage.getDownloadPath();

    /**
     * Copy-on-write, so iterators taken by the UI see a stable snapshot while callbacks add and
     * remove; addIndex keeps entries unique.
     */
    private final List<I> downloadingList = new CopyOnWriteArrayList<I>();
    /**
     * Entries are added by startDownload and restartDownload, and nothing here removes them.
     * ConcurrentHashMap rejects null, so a null index or task throws NullPointerException.
     */
    private final Map<I, T> tasks = new ConcurrentHashMap<I, T>();

    private final DownloadQueue.Callback callback = new DownloadQueue.Callback() {
        @SuppressWarnings("unchecked")
        @Override
        public void onQueued(DownloadIndex index) {
            // The unchecked cast means the list holds the very DownloadIndex objects the queue
            // reports, so subclasses are expected to use DownloadIndex for I.
            addIndex((I) index);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onPaused(DownloadIndex index) {
            // The lookup relies on DownloadIndex equality, so any instance for the same position
            // finds the stored task.
            T task = tasks.get(index);
            // A known task goes to the subclass hook, which decides whether the index stays
            // listed; an unknown one is simply dropped from the downloading list.
            if (task != null) {
                BaseDownloadListener.this.onPaused((I) index, task);
            } else {
                removeIndex((I) index);
            }
        }

        @SuppressWarnings("unchecked")
        @Override
        public void onFinished(DownloadIndex index) {
            // Removed before the hook runs, so onFinished already sees the item gone from the
            // downloading list.
            removeIndex((I) index);
            T task = tasks.get(index);
            if (task != null) {
                BaseDownloadListener.this.onFinished(task);
            }
        }
    };

    protected DownloadQueue.Callback getCallback() {
        return callback;
    }

    protected void addIndex(I index) {
        // contains uses equals, so a DownloadIndex for a position already listed is not added
        // again.
        if (!downloadingList.contains(index)) {
            downloadingList.add(index);
        }
    }

    protected void removeIndex(I index) {
        downloadingList.remove(index);
    }

    /**
     * 正在下载（含等待中）的条目
     */
    public List<I> getDownloadingList() {
        // Returns the live list, not a copy, so callers see later changes and anything they change
        // alters this listener's state.
        return downloadingList;
    }

    /**
     * 有网络，且是Wi-Fi、允许3G下载或已解除限制
     */
    public boolean canDownload() {
        // No network always gives false. On mobile data with 3G off and restricted true the result
        // is false; enabling 3G or lifting the restriction turns it true.
        if (!DownloadChecker.isNetworkAvailable(context)) {
            return false;
        }
        return DownloadChecker.isWifi(context) || DownloadSettings.getInstance().isDownOn3g()
                || !DownloadSettings.isRestricted();
    }

    /**
     * 条目要下载的媒体类型
     */
    public int getCurrentPosition(T task, String url) {
        // Delegates to fileState, which returns 0 unless a subclass overrides it.
        return fileState(task, url);
    }

    public void startDownload(I index, T task, int mediaType) {
        // The task is stored before the hook, so later queue callbacks for this position can find
        // it.
        tasks.put(index, task);
        onProgress(index, task, mediaType);
    }

    public void restartDownload(I index, T task, int mediaType) {
        tasks.put(index, task);
        onError(index, task, mediaType);
    }

    public void pauseDownload(I index, T task) {
        // Only calls the hook; the task map and the downloading list are left as they are.
        onPaused(index, task);
    }

    /**
     * 删除条目的下载文件和下载记录
     */
    public void deleteDownload(T task) {
        // The file goes first, then the record, which is keyed by the courseware id that
        // DownloadQueue returns for this listener's callback together with the item's video id.
        FileUtil.deleteFile(task.getLocalPath());
        DownloadQueue.getDownloadDao().deleteRecord(DownloadQueue.getCwareId(callback), task.getVideoId());
    }

    /**
     * 下载完成
     */
    public void onFinished(T task) {
    }

    /**
     * 把条目加入下载队列
     */
    protected void startDownload(I index, T task) {
    }

    /**
     * 开始下载：取得地址，第一次下载时建立记录
     */
    public void onProgress(I index, T task, int mediaType) {
    }

    public void onPaused(I index, T task) {
    }

    /**
     * 暂停或出错的条目重新下载
     */
    public void onError(I index, T task, int mediaType) {
    }

    /**
     * 文件的下载类型
     */
    public int fileState(T task, String url) {
        // Defaults to 0, which DownloadSettings treats as video.
        return 0;
    }
}
