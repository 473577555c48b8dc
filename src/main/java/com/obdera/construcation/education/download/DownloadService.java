/*
 * Runs the queued downloads one at a time and reports their progress through broadcasts. onCreate
 * starts a worker thread that takes the head of DownloadQueue's pending list and moves it to the
 * downloading list. The thread then builds and starts a DownloadTask for it, removes it, and
 * repeats until the pending list is empty, when the service stops itself. Each DownloadTask
 * reports to DownloadHandler, which updates the DAO and the notification and rebroadcasts the
 * event on the "com.obdera.frame.downloadUpdate" action with a cmd code. Three receivers react to
 * a cmd 4 stop request, to connectivity changes and to a pause action, and downloadTasks is shared
 * by the worker thread, the handler and the receivers.
 */
package com.obdera.construcation.education.download;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.obdera.construcation.education.R;
import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.construcation.education.util.RequestHelper;
import com.obdera.frame.config.ConfigManager;
import com.obdera.frame.cwarepackage.download.DownloadChecker;
import com.obdera.frame.cwarepackage.download.DownloadQueue;
import com.obdera.frame.cwarepackage.download.DownloadTask;
import com.obdera.frame.cwarepackage.download.dao.DownloadDao;
import com.obdera.frame.cwarepackage.download.entity.DownloadIndex;
import com.obdera.frame.cwarepackage.download.entity.DownloadRecord;
import com.obdera.frame.cwarepackage.download.settings.DownloadSettings;
import com.obdera.frame.player.paper.PaperTask;
import com.obdera.lib.crypto.DigestUtil;
import com.obdera.lib.util.DateUtil;
import com.obdera.lib.util.DeviceUtil;
import com.obdera.lib.util.FileUtil;
import com.obdera.lib.util.StringUtil;
import com.obdera.lib.widget.DownloadNotification;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

public class DownloadService extends Service {
    
    private DownloadHandler handler;
    private CommandReceiver commandReceiver;
    private Context serviceContext;
    private String currentTitle;
    private DownloadNotification notification;
    private List<DownloadTask> downloadTasks;
    private DownloadDao downloadDao;
    private PauseReceiver pauseReceiver;
    private String deviceId;
    /**
     * Starts at 4 so the first progress message raises it to 5 and writes the percent at once;
     * after the reset to 0, messages 1 to 4 skip the write and the fifth writes again.
     */
    private int updateCounter = 4;
    private Properties config = ConfigManager.getInstance().getProperties();
    
    @Override
    public void onCreate() {
        super.onCreate();
        serviceContext = this;
        commandReceiver = new CommandReceiver();
        pauseReceiver = new PauseReceiver();
        handler = new DownloadHandler();
        // Copy-on-write because the worker thread, the main-thread handler and the receivers all
        // touch this list, and because matches are removed inside for-each loops, which snapshot
        // iterators allow without ConcurrentModificationException.
        downloadTasks = new CopyOnWriteArrayList<DownloadTask>();
        deviceId = DeviceUtil.getDeviceId(serviceContext);
        // This is whatever DAO the latest CwareDownloadListener installed on DownloadQueue, so it
        // must have been set before the service starts.
        downloadDao = DownloadQueue.getDownloadDao();
        notification = DownloadNotification.create(this, "", R.drawable.ic_launcher);
        // networkReceiver is a field initializer, so it already exists here even though it is
        // declared further down.
        registerReceivers();
        // 开启线程，依次下载列表中的任务，全部完成后停止服务
        Thread downloadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                
                // 当下载列表有值的时候，开始下载
                List<DownloadRecord> downloadList = DownloadQueue.getPendingList();
                // The pending list is fetched again at the end of each pass, so records queued
                // while a download runs are picked up; the loop ends only when a fetch comes back
                // empty.
                while (downloadList.size() > 0) {
                    // 开始新的下载任务，将其从下载列表中删除，然后加入到正在下载列表中
                    DownloadRecord courseTask = downloadList.get(0);
                    DownloadQueue.moveToDownloading(courseTask);
                    // 开始下载文件
                    startNextDownload();
                    // 下载完成后从下载中列表里删除
                    DownloadQueue.removeDownloading(courseTask);
                    // After startNextDownload returns, the task matching the record's cwareId and
                    // videoId is dropped from downloadTasks. The one-second sleep separates
                    // consecutive records, and any exception here is only printed, so the loop
                    // keeps going.
                    if (downloadTasks != null) {
                        try {
                            for (DownloadTask task : downloadTasks) {
                                if (task.getCwareId().equals(courseTask.getCwareId()) && task.videoId.equals(courseTask.getVideoId())) {
                                    downloadTasks.remove(task);
                                    break;
                                }
                            }
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    downloadList = DownloadQueue.getPendingList();
                }
                // Once the service has stopped, a later startService call from the listener
                // creates it again with a new worker thread.
                stopSelf();
            }
        });
        downloadThread.start();
    }
    
    @Override
    public void onDestroy() {
        // Pauses first, while downloadTasks and the receivers are still in place, and only then
        // unregisters all three receivers.
        pauseAllDownloads();
        unregisterReceiver(commandReceiver);
        unregisterReceiver(pauseReceiver);
        unregisterReceiver(networkReceiver);
        commandReceiver = null;
        networkReceiver = null;
        notification.cancel();
        super.onDestroy();
    }
    
    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obdera.frame.downloadUpdate");
        registerReceiver(commandReceiver, filter);
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, netFilter);
        IntentFilter pauseFilter = new IntentFilter();
        pauseFilter.addAction("pauseFileDownloader");
        registerReceiver(pauseReceiver, pauseFilter);
    }
    
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean isWIFI = DownloadChecker.isWifi(context);
            // Any connectivity change that leaves a non-Wi-Fi connection pauses everything, unless
            // the settings allow downloading on mobile networks.
            if (!isWIFI && !DownloadSettings.getInstance().isDownOn3g()) {
                pauseAllDownloads();
            }
        }
    };
    
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, never bound.
        return null;
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * 开始下载
     */
    private void startNextDownload() {
        // 开始下载
        DownloadRecord downloadCourse = DownloadQueue.getCurrent();
        // With no current record nothing is started, and the worker loop simply moves on.
        if (downloadCourse != null) {
            DownloadIndex index = downloadCourse.getIndex();
            String downloadUrl = downloadCourse.getUrl();
            currentTitle = downloadCourse.getTitle();
            String savePath = this.downloadDao.getSavePath(downloadCourse.getCwareId(),
                    downloadCourse.getVideoId());
            // A stored path containing videofile.dat is cut at its last slash, so
            // "/sd/c1/videofile.dat" becomes the directory "/sd/c1".
            if (savePath.contains("videofile.dat")) {
                // 纠正保存路径
                savePath = savePath.substring(0, savePath.lastIndexOf("/"));
            }
            // 创建下载目录
            FileUtil.createDir(savePath);
            
            if (StringUtil.isEmpty(savePath) || StringUtil.isEmpty(downloadUrl)) {
                // A missing save path or URL is reported as an error (cmd -1), and nothing is
                // started for this record.
                notifyDownloadError(downloadCourse.getCwareId(),
                        downloadCourse.getVideoId(), index);
                return;
            }
            // 检查磁盘容量是否足够
            if (!DownloadChecker.hasEnoughSpace(serviceContext, savePath)) {
                pauseAllDownloads();
                return;
            }
            //同步考点和习题
            new PointQuestionSync(serviceContext, downloadCourse.getVideoId(), downloadCourse.getCwid(), PageExtra.getEduSubjectId(), PageExtra.getVideoPointId(),
                    PageExtra.getPlatAccount());
            DownloadTask downloadTask = null;
            String fileName = "";
            if (downloadUrl.contains("")) { // 视频文件
                sendStudyRecord(downloadCourse, savePath);
                fileName = "videofile.mp4";
            } else if (downloadUrl.contains(".zip")) {
                // 拼接完整下载链接
                if (!downloadUrl.contains("http://")) {
                    downloadUrl =  "http://down.courseware.example" + downloadUrl;
                }
                fileName = "videofile.zip";
            }
            
            // The handler passed here is the DownloadHandler created on the main thread in
            // onCreate, so the task's status messages are handled on the main thread.
            downloadTask = new DownloadTask(index,
                    downloadCourse.getCwid(), downloadCourse.getCwareId(), downloadCourse.getVideoId(),
                    downloadUrl, savePath, fileName, 4,
                    handler, serviceContext, deviceId, downloadDao);
            // The task is added before start, so stop requests and error handling can already find
            // it by cwareId, videoId or index.
            downloadTasks.add(downloadTask);
            try {
                downloadTask.start();
            } catch (Exception e) {
                e.printStackTrace();
                // If start throws, the task is aborted and the error is broadcast like any other
                // failure.
                if (downloadTask != null) {
                    // 停止下载
                    downloadTask.abort();
                }
                notifyDownloadError(downloadCourse.getCwareId(),
                        downloadCourse.getVideoId(), index);
            }
        }
    }
    
    /**
     * Builds the study-record URL and hands it to a PaperTask for the record's save directory. The
     * key is a DigestUtil.keyDigest over cwid, the encoded video id and the current formatted
     * time, and the same time is also sent as keytime. The API URL is looked up with type "6" for
     * the current page.
     */
    private void sendStudyRecord(DownloadRecord downloadCourse, String savePath) {
        PaperTask task = new PaperTask(
                serviceContext, downloadCourse.getCwareId(), downloadCourse.getSource(),
                downloadCourse.getVideoId(), savePath, deviceId);
        String unix = StringUtil.encodeName(downloadCourse.getVideoId());
        String keyTime = DateUtil.format(new Date());
        String key = DigestUtil.keyDigest(downloadCourse.getCwid() + unix + keyTime
                + "");
        Map<String, String> params = new HashMap<String, String>();
        params.put("cwid", downloadCourse.getCwid());
        params.put("", unix);
        params.put("keytime", keyTime);
        params.put("key", key);
        String url = RequestHelper.buildUrl(EducationDao.getApiUrl(
                PageExtra.getEduSubjectId(), PageExtra.getVideoPointId(), "6",
                PageExtra.getPageName()), params);
        task.load(url, url, url);
    }
    
    /**
     * 暂停所有下载
     */
    private void pauseAllDownloads() {
        // Does nothing when the pending list is empty. Otherwise every task is flagged stopped
        // (only when a record is current), all queued records are marked paused, and a cmd 0
        // broadcast tells listeners.
        List<DownloadRecord> downloadList = DownloadQueue.getPendingList();
        if (downloadList != null && downloadList.size() > 0) {
            if (DownloadQueue.getCurrent() != null && downloadTasks != null) {
                // 取消任务链接
                for (DownloadTask task : downloadTasks) {
                    task.setStopped(true);
                }
            }
            // 修改下载中、等待中的cware为暂停状态
            DownloadQueue.markAllPaused();
            // 发送广播
            Intent intent = new Intent();
            intent.setAction("com.obdera.frame.downloadUpdate");
            intent.putExtra("cmd", 0);
            sendBroadcast(intent);
        }
    }
    
    /**
     * 处理错误消息通知
     */
    private void notifyDownloadError(String cwareID, String videoId,
            DownloadIndex index) {
        // Every task matching cwareID and videoId is stopped, not only the first one.
        if (downloadTasks != null) {
            for (DownloadTask task : downloadTasks) {
                if (task.getCwareId().equals(cwareID) && task.videoId.equals(videoId)) {
                    task.setStopped(true);
                }
            }
        }
        notification.cancel();
        Intent intent = new Intent();
        intent.setAction("com.obdera.frame.downloadUpdate");
        intent.putExtra("cmd", -1);
        intent.putExtra("cwareID", cwareID);
        intent.putExtra("index", index);
        sendBroadcast(intent);
    }
    
    private class DownloadHandler extends Handler {
        
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            // msg.obj must be a map holding cwareID, index and videoId. Progress messages (what 5)
            // also need Integer values under downloadSize, size and percent, because unboxing a
            // missing value throws.
            Map<String, Object> params = (Map<String, Object>) msg.obj;
            String cwareID = (String) params.get("cwareID");
            DownloadIndex index = (DownloadIndex) params.get("index");
            String videoId = (String) params.get("videoId");
            switch (msg.what) {
                case -1: // 下载出错
                    notifyDownloadError(cwareID, videoId, index);
                    break;
                case 5:
                    // 保存到数据库
                    int downloadSize = (Integer) params.get("downloadSize");
                    int totalSize = (Integer) params.get("size");
                    int percent = (Integer) params.get("percent");
                    // The notification shows the title of the record that was current when
                    // startNextDownload last ran.
                    notification.update(percent, currentTitle);

                    if (downloadSize >= totalSize && (DownloadQueue.getCurrent() == null
                            || DownloadQueue.getCurrent().getUrl().contains(""))) {
                        // 下载完成时标记完成
                        downloadDao.markFinished(cwareID, videoId);
                        intent.setAction("com.obdera.frame.downloadUpdate");
                        intent.putExtra("cmd", 8);
                        intent.putExtra("cwareID", cwareID);
                        intent.putExtra("index", index);
                        sendBroadcast(intent);
                    } else {
                        // 更新下载进度和百分比，每5次写一次数据库
                        if (DownloadQueue.getCurrent() != null) DownloadQueue.getCurrent().setDownloadSize(downloadSize);
                        // On progress, the current record's size is updated in memory on every
                        // message, but the database write happens only when updateCounter passes
                        // 4.
                        updateCounter++;
                        if (updateCounter > 4) {
                            downloadDao.updatePercent(cwareID, videoId, downloadSize);
                            updateCounter = 0;
                        }
                        intent.setAction("com.obdera.frame.downloadUpdate");
                        intent.putExtra("cmd", 5);
                        intent.putExtra("cwareID", cwareID);
                        intent.putExtra("index", index);
                        intent.putExtra("downloadSize", downloadSize);
                        intent.putExtra("size", totalSize);
                        intent.putExtra("percent", percent);
                        sendBroadcast(intent);
                    }
                    break;
                case 6:
                    // Status 6 is only passed on to listeners; the DAO is not touched.
                    intent.setAction("com.obdera.frame.downloadUpdate");
                    intent.putExtra("cmd", 6);
                    intent.putExtra("cwareID", cwareID);
                    intent.putExtra("index", index);
                    sendBroadcast(intent);
                    break;
                case 8:
                    // On completion, the finished flag is stored and the notification removed
                    // before cmd 8 is broadcast.
                    downloadDao.markFinished(cwareID, videoId);
                    notification.cancel();
                    intent.setAction("com.obdera.frame.downloadUpdate");
                    intent.putExtra("cmd", 8);
                    intent.putExtra("cwareID", cwareID);
                    intent.putExtra("index", index);
                    sendBroadcast(intent);
                    break;
                case 7:
                    // Removes the first matching task, so it no longer receives stop flags, then
                    // passes on cmd 7.
                    if (downloadTasks != null) {
                        for (DownloadTask task : downloadTasks) {
                            if (task.getCwareId().equals(cwareID) && task.videoId.equals(videoId)) {
                                downloadTasks.remove(task);
                                break;
                            }
                        }
                    }
                    intent.setAction("com.obdera.frame.downloadUpdate");
                    intent.putExtra("cmd", 7);
                    intent.putExtra("cwareID", cwareID);
                    intent.putExtra("index", index);
                    sendBroadcast(intent);
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * 暂停下载
     */
    class PauseReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any "pauseFileDownloader" broadcast pauses all downloads, with no filtering by item.
            pauseAllDownloads();
        }
    }
    
    final class CommandReceiver extends BroadcastReceiver {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            // This receiver also hears the service's own downloadUpdate broadcasts (cmd -1, 0, 5,
            // 6, 7, 8); those, and broadcasts without a cmd, fall into default and are ignored.
            int cmd = intent.getIntExtra("cmd", -1);
            switch (cmd) {
                case 4:// 暂停下载
                    String cancelCwareID = intent.getStringExtra("cwareID");
                    // Matches on cwareID and index as sent by CwareDownloadListener.onPaused; only
                    // the first matching task that is not already stopped is flagged.
                    DownloadIndex cancelIndex = (DownloadIndex) intent.getSerializableExtra("index");
                    if (downloadTasks != null) {
                        for (DownloadTask task : downloadTasks) {
                            // 获取要暂停且尚未停止的任务
                            if (task.getCwareId().equals(cancelCwareID)
                                    && task.getIndex().equals(cancelIndex)
                                    && !task.isStopped()) {
                                // 停止下载
                                task.setStopped(true);
                                break;
                            }
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
