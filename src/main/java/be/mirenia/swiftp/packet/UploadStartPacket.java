/*
 * Handles the upload-start message. decode keeps everything after the type character as the
 * payload, which UdpControlThread parses as JSON courseware info, and encode builds the reply with
 * the prefix "3".
 */
package be.mirenia.swiftp.packet;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtil;

/**
 * 上传课件信息
 * 
 */
public class UploadStartPacket implements Packet {

    private static final String TAG = UploadStartPacket.class.getSimpleName();
    private String payload;

    @Override
    public byte[] encode(String dirPath) {

        byte[] bytes;
        if (StringUtil.isEmpty(dirPath)) {
            bytes = "3OK".getBytes();
        } else {
            // A status word follows the prefix, so "NOSPACE" becomes "3NOSPACE"; an empty or null
            // argument gives "3OK".
            bytes = ("3" + dirPath).getBytes();
        }
        return bytes;
    }

    @Override
    public void decode(String cwareInfo) {
        if (StringUtil.isEmpty(cwareInfo)) {
            return;
        }
        int length = cwareInfo.length();
        if (length > 0) {
            // "3{...}" yields the payload "{...}", and a single-character input yields an empty
            // payload.
            payload = cwareInfo.substring(1, length);
            Logger.info(TAG, payload);
        }
    }

    @Override
    public String getResult() {
        return payload;
    }

}
