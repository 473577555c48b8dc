/*
 * Handles the heartbeat message. Decoding drops the leading type character and keeps the rest as
 * the result, and encoding builds the reply with the type prefix "1".
 */
package be.mirenia.swiftp.packet;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtil;

/**
 * 心跳包 ，判断是否连接上
 */
public class HeartbeatPacket implements Packet {
    private static final String TAG = HeartbeatPacket.class.getSimpleName();
    private String payload;

    @Override
    public byte[] encode(String serverName) {
        byte[] bytes;
        if (StringUtil.isEmpty(serverName)) {
            bytes = "1OK".getBytes();
        } else {
            // A non-empty server name follows the "1" prefix, so "srv" becomes "1srv"; an empty or
            // null name gives "1OK".
            bytes = ("1" + serverName).getBytes();
        }
        return bytes;
    }

    @Override
    public void decode(String datas) {
        if (StringUtil.isEmpty(datas)) {
            return;
        }
        int length = datas.length();
        if (length > 0) {
            // Drops the type character, so "1abc" yields the payload "abc" and a lone "1" yields
            // an empty string.
            payload = datas.substring(1, length);
            Logger.info(TAG, payload);
        }
    }

    @Override
    public String getResult() {
        return payload;
    }
}
