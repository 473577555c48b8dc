/*
 * Handles the upload-done message. encode puts "4" in front of the reply, giving "4OK" for an
 * empty argument. getResult returns the absolute path of FtpSettings.getChrootDir whatever decode
 * received.
 */
package be.mirenia.swiftp.packet;

import be.mirenia.swiftp.FtpSettings;

import com.obdera.lib.util.StringUtil;

/**
 * 上传完成信息
 * 
 */
public class UploadDonePacket implements Packet {

    private static final String TAG = UploadDonePacket.class.getSimpleName();

    @Override
    public byte[] encode(String destDir) {

        byte[] bytes;
        if (StringUtil.isEmpty(destDir)) {
            bytes = "4OK".getBytes();
        } else {
            bytes = ("4" + destDir).getBytes();
        }
        return bytes;
    }

    @Override
    public void decode(String cwareInfo) {
        if (StringUtil.isEmpty(cwareInfo)) return;
        int length = cwareInfo.length();
        if (length > 0) {
            return;
        }
    }

    @Override
    public String getResult() {
        // Reads the chroot directory at call time, so the path follows the current download
        // storage.
        return FtpSettings.getChrootDir().getAbsolutePath();
    }

}
