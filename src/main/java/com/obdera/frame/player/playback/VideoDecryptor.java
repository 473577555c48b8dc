/*
 * Decrypts videofile.dat into the existing videofile.mp4 in the same folder with FileCrypto and
 * the given key; an empty key or path returns false without touching any file.
 */
package com.obdera.frame.player.playback;

import android.content.Context;

import com.obdera.lib.crypto.FileCrypto;
import com.obdera.lib.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.crypto.BadPaddingException;

/**
 * 用指定密钥，对视频文件解密
 */
public class VideoDecryptor {
    /**
     * 以指定密钥读取加密的dat文件，解密后写入同目录下的mp4文件
     *
     * @param context    上下文
     * @param videoPath  原视频存储到设备上的路径
     * @param videoKey   视频密钥
     * @return 视频存在并解密成功返回True
     * @throws BadPaddingException dat文件不存在时
     * @throws IOException mp4文件不存在时
     */
    public static boolean decrypt(Context context, String videoPath, String videoKey)
            throws BadPaddingException, IOException, Exception {
        boolean decrypted = false;
        if (StringUtil.isNotNull(videoKey) && StringUtil.isNotNull(videoPath)) {
            // 加密的视频dat文件
            File read = new File(videoPath, "videofile.dat");
            // 解密出视频mp4文件
            File write = new File(videoPath, "videofile.mp4");
            // Both files must already exist. The exception types serve as signals:
            // playDownloadedFile treats BadPaddingException as a cue to re-download. The mp4 is
            // opened in "rwd" mode, so its content is written synchronously to storage.
            if (!read.exists()) {
                throw new BadPaddingException();
            }
            if (!write.exists()) {
                throw new IOException();
            }
            decrypted = FileCrypto.decrypt(read, new RandomAccessFile(write, "rwd"), videoKey);
        }
        return decrypted;
    }
}
