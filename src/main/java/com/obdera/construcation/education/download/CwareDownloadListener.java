/*
 * Feeds one courseware's items into the shared download queue for one user. The constructor
 * installs the DAO and this listener's callback on the static DownloadQueue, and DownloadService
 * later reads that DAO, so a listener must exist before the service starts. onProgress resolves
 * the video URL and stores a local path and database row on the first download. startDownload then
 * queues a DownloadRecord and starts DownloadService. onPaused asks the service to stop the
 * matching task with a cmd 4 broadcast, and onError restarts only items already in the paused
 * state (4).
 */
package com.obdera.construcation.education.download;

import android.content.Context;
import android.content.Intent;

import com.obdera.construcation.education.dao.EducationDao;
import com.obdera.construcation.education.entity.PageExtra;
import com.obdera.frame.cwarepackage.CwareItem;
import com.obdera.frame.cwarepackage.download.DownloadQueue;
import com.obdera.frame.cwarepackage.download.UrlResolver;
import com.obdera.frame.cwarepackage.download.dao.DownloadDao;
import com.obdera.frame.cwarepackage.download.entity.DownloadIndex;
import com.obdera.frame.cwarepackage.download.entity.DownloadRecord;
import com.obdera.frame.cwarepackage.download.settings.DownloadSettings;
import com.obdera.frame.listener.BaseDownloadListener;
import com.obdera.lib.util.StringUtil;

import java.io.File;

public class CwareDownloadListener extends BaseDownloadListener<DownloadIndex, CwareItem> {
    private String userId;
    private String cwareId;
    private String saveDir;
    private String courseName;
    private DownloadDao downloadDao;
    
    public CwareDownloadListener(Context context, String userId,
                                 String cwareId, String courseName, String savePath,
                                 DownloadDao downloadDao) {
        this.context = context;
        this.userId = userId;
        this.cwareId = cwareId;
        this.courseName = courseName;
        this.saveDir = savePath;
        this.downloadDao = downloadDao;
        // This is a static setting, so the most recently built listener decides which DAO
        // DownloadService.onCreate gets from DownloadQueue.getDownloadDao.
        DownloadQueue.setDao(downloadDao);
        DownloadQueue.registerCallback(getCallback(), cwareId);
    }
    
    @Override
    public void onFinished(CwareItem task) {
        if (task != null) {
            downloadDao.markFinished(cwareId, task.getVideoId());
            task.setState(1);// 已完成
        }
    }
    
    @Override
    protected void startDownload(DownloadIndex index, CwareItem task) {
        DownloadRecord record = new DownloadRecord();
        record.setCourseName(courseName);
        // cwid and cwareId both carry the same cwareId; the service uses getCwid for the task and
        // the study-record key, and getCwareId to look up the save path.
        record.setCwid(cwareId);
        record.setCwareId(cwareId);
        record.setVideoId(task.getVideoId());
        record.setIndex(index);
        record.setLength(task.getLength());
        record.setVideoUrl(task.getVideoUrl());
        record.setTitle(task.getTitle());
        record.setDownloadSize(task.getDownloadSize());
        DownloadQueue.add(record);
        addIndex(index);
        // If the service is already running, its worker thread picks this record up when it
        // re-reads the pending list after finishing its current one.
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
    }
    
    @Override
    public void onProgress(DownloadIndex index, CwareItem task,
                           int length) {
        // An empty resolved URL aborts quietly: no record is written and the state stays as it
        // was.
        String url = UrlResolver.resolve(task, length, saveDir);
        if (StringUtil.isEmpty(url)) {
            return;
        }
        if (DownloadSettings.isTransformEnabled()) {
            task.setVideoUrl(StringUtil.transformUrl(url));
        } else {
            task.setVideoUrl(url);
        }
        task.setLength(length);
        // This is read back after the optional transform, so the local file name comes from the
        // same URL that startDownload copies into the record.
        String tempUrl = task.getVideoUrl();
        // 第一次下载
        if (StringUtil.isEmpty(task.getLocalPath())) {
            // Built only while the item has no local path yet, as rootPath/cwareId/encoded URL
            // name; later progress calls reuse the stored path, so the row and course link are
            // written once per item.
            String localUrl = rootPath + File.separator + cwareId +
                    File.separator + StringUtil.encodeName(tempUrl);
            downloadDao.addRecord(cwareId, task.getVideoId(), length, userId, localUrl);
            EducationDao.updateDownloadCourseId(cwareId, task.getVideoId(),
                    PageExtra.getEduSubjectId(), PageExtra.getVideoPointId());
            task.setLocalPath(localUrl);
        }
        startDownload(index, task);
        task.setState(3);// 进行中
    }
    
    @Override
    public void onPaused(DownloadIndex index, CwareItem task) {
        DownloadRecord course = DownloadQueue.getCurrent();
        // 暂停的是当前正在下载的任务时，通知服务停止并保存进度
        if (course != null && course.getCwid().equals(cwareId) &&
                course.getIndex().equals(index)) {
            // Only the record that is currently downloading needs a stop signal; the service's
            // CommandReceiver handles cmd 4 by flagging the matching task, and the downloaded size
            // is saved to the database here.
            Intent intent = new Intent();
            intent.putExtra("cmd", 4);
            intent.putExtra("cwareID", cwareId);
            intent.putExtra("index", index);
            intent.setAction("com.obdera.frame.downloadUpdate");
            context.sendBroadcast(intent);
            downloadDao.updatePercent(cwareId, task.getVideoId(), task.getDownloadSize());
        }
        // This runs in every case, so a waiting record that has not started is simply dropped from
        // the queue.
        DownloadQueue.remove(cwareId, index);
        removeIndex(index);
        task.setState(4);// 已暂停
    }
    
    @Override
    public void onError(DownloadIndex index, CwareItem task, int mediaType) {
        // 处于暂停状态时重新获取链接并继续下载
        if (task.getState() == 4) {
            // Uses the task's stored length, and unlike onProgress it writes no database row or
            // local path.
            String url = UrlResolver.resolve(task, task.getLength(), saveDir);
            if (StringUtil.isEmpty(url)) {
                return;
            }
            if (DownloadSettings.isTransformEnabled()) {
                task.setVideoUrl(StringUtil.transformUrl(url));
            } else {
                task.setVideoUrl(url);
            }
            startDownload(index, task);
            task.setState(3);
        }
    }
    
    @Override
    public int fileState(CwareItem task, String url) {
        int code = DownloadSettings.getInstance().getCode();
        String localServer = DownloadSettings.getInstance().getLocalServer(url);
        // A local server value of "1" flags the item as local; the code comes from
        // DownloadSettings unchanged.
        if ("1".equals(localServer)) {// 本地文件
            task.setLocal(true);
        }
        return code;
    }
}
