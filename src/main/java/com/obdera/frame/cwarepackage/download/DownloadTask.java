/*
 * Runs one resumable HTTP download on the calling thread. start registers the task with
 * DownloadQueue. download resumes from the current file length, interprets the status code and
 * records the total size through downloadDao. It then appends the body while posting percent
 * changes to handler. taskEnded always follows, with finished true only when every byte arrived or
 * the server reports the range is already complete. Another thread stops the loop through
 * setStopped or abort.
 */
package com.obdera.frame.cwarepackage.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.frame.cwarepackage.download.dao.DownloadDao;
import com.obdera.frame.cwarepackage.download.entity.DownloadIndex;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * 把一个地址下载到saveDir/fileName（请求头DeviceID带上设备号）。从已保存的字节处续传（Range），
 * 每个百分点向handler发一次进度（what 5），100%即下载完成。
 * start()在文件下载完或被停止后才返回，出错时抛出异常。
 */
public class DownloadTask {
    public String videoId;
    private DownloadIndex index;
    private String cwid;
    private String cwareId;
    private String url;
    private String saveDir;
    private String fileName;
    private String deviceId;
    private Handler handler;
    private DownloadDao downloadDao;
    /**
     * Volatile because stopAll or abort set it from another thread while the read loop polls it.
     */
    private volatile boolean stopped;
    /**
     * Volatile so that abort, called from another thread, can reach the live connection.
     */
    private volatile HttpURLConnection connection;

    public DownloadTask(DownloadIndex index, String cwid, String cwareId, String videoId,
                        String url, String saveDir, String fileName, int threadNum,
                        Handler handler, Context context, String deviceId, DownloadDao downloadDao) {
        this.index = index;
        this.cwid = cwid;
        this.cwareId = cwareId;
        this.videoId = videoId;
        this.url = url;
        this.saveDir = saveDir;
        this.fileName = fileName;
        this.deviceId = deviceId;
        this.handler = handler;
        this.downloadDao = downloadDao;
    }

    public void start() throws IOException {
        boolean finished = false;
        DownloadQueue.taskStarted(this);
        try {
            finished = download();
        } finally {
            // Runs on success, stop and exception alike, so the task never stays in
            // DownloadQueue's running list.
            DownloadQueue.taskEnded(this, finished);
        }
    }

    private boolean download() throws IOException {
        File file = new File(saveDir, fileName);
        // Existing bytes count as already downloaded; a missing file starts at 0.
        long saved = file.exists() ? file.length() : 0;
        connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(30000);
        // 受保护的地址(/sec/)按设备号加密返回，与DecodeServer相同
        connection.setRequestProperty("DeviceID", deviceId);
        if (saved > 0) {
            // An open-ended range asks for everything after the saved bytes, for example
            // bytes=1048576- after 1 MiB.
            connection.setRequestProperty("Range", "bytes=" + saved + "-");
        }
        int code = connection.getResponseCode();
        long total;
        // A 416 in reply to a range request means nothing lies past saved, so the file is taken as
        // complete and reported as 100%.
        if (code == 416 && saved > 0) {
            // 已全部下载
            connection.disconnect();
            sendProgress(saved, saved);
            return true;
        } else if (code == HttpURLConnection.HTTP_PARTIAL) {
            // The Content-Length of a 206 covers only the remaining bytes, so the saved prefix is
            // added: 1,048,576 saved plus 3,000,000 gives 4,048,576.
            total = saved + connection.getContentLength();
        } else if (code == HttpURLConnection.HTTP_OK) {
            // A 200 means the server ignored Range and is resending the whole file, so writing
            // restarts at 0.
            saved = 0;
            total = connection.getContentLength();
        } else {
            connection.disconnect();
            throw new IOException("HTTP " + code + " " + url);
        }
        downloadDao.updateSize(cwareId, videoId, (int) total);
        InputStream in = connection.getInputStream();
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        try {
            // Truncates to saved before seeking, which discards the old bytes after a 200.
            out.setLength(saved);
            out.seek(saved);
            byte[] buffer = new byte[8192];
            int lastPercent = -1;
            int n;
            // stopped is checked before each read, so a stop takes effect after at most one more
            // buffer.
            while (!stopped && (n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                saved += n;
                // Integer percent: 25,000 of 2,000,000 bytes gives 1. An unknown length (total 0
                // or less) reports 0.
                int percent = total > 0 ? (int) (saved * 100 / total) : 0;
                // Sends only when the whole percent changes, at most 101 messages per download
                // instead of one per buffer.
                if (percent != lastPercent) {
                    lastPercent = percent;
                    sendProgress(saved, total);
                }
            }
        } finally {
            out.close();
            in.close();
            connection.disconnect();
        }
        if (stopped) {
            // A stopped download is not finished, and the partial file stays on disk for the next
            // resume.
            return false;
        }
        if (saved < total) {
            // An early end of stream keeps the partial file on disk so the next start resumes from
            // it.
            throw new IOException("connection closed at " + saved + "/" + total);
        }
        return true;
    }

    private void sendProgress(long downloadSize, long size) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("cwareID", cwareId);
        params.put("index", index);
        params.put("videoId", videoId);
        params.put("downloadSize", (int) downloadSize);
        params.put("size", (int) size);
        // Same integer percent as the loop, with 0 when size is unknown.
        params.put("percent", size > 0 ? (int) (downloadSize * 100 / size) : 0);
        // what 5 is the progress message, and the params map is its obj.
        Message msg = handler.obtainMessage(5, params);
        handler.sendMessage(msg);
    }

    /**
     * 停止下载并断开连接
     */
    public void abort() {
        stopped = true;
        // Local copy so the null check and disconnect act on the same connection.
        HttpURLConnection conn = connection;
        if (conn != null) {
            // Unlike setStopped, this also closes the connection, so a read blocked on the network
            // doesn't wait out the 30 s read timeout.
            conn.disconnect();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    public void setStopped(boolean stopped) {
        // Only sets the flag, so a blocked read still waits for data or the read timeout.
        this.stopped = stopped;
    }

    public String getCwid() {
        return cwid;
    }

    public String getCwareId() {
        return cwareId;
    }

    public DownloadIndex getIndex() {
        return index;
    }
}
