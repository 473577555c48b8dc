/*
 * Fetches one URL into path/videofile.mp4 over HttpURLConnection, then has FileCrypto write an
 * encrypted copy keyed by the device id to path/videofile.dat. download returns the encryption
 * result, or false on a non-200 response.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.lib.crypto.FileCrypto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 播放器的重新下载：把地址下载为path/videofile.mp4，再用设备号加密出path/videofile.dat
 */
public class CwareDownloader {
    private String url;
    private String path;
    private String deviceId;

    public CwareDownloader(String url, String path, String deviceId) {
        this.url = url;
        this.path = path;
        this.deviceId = deviceId;
    }

    public boolean download() throws IOException {
        // The mkdirs result is ignored, and an existing directory is fine.
        new File(path).mkdirs();
        File mp4 = new File(path, "videofile.mp4");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            // Checked before any file is opened, so a failed request leaves no mp4 behind.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(mp4);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            // Runs even when the copy throws, so the connection is always released.
            conn.disconnect();
        }
        return FileCrypto.encrypt(mp4, new RandomAccessFile(new File(path, "videofile.dat"), "rw"), deviceId);
    }
}
