/*
 * Handles the login message. decode splits the text after its one-character type into a
 * four-character captcha and a uid made of the remaining characters, and encode puts "0" in front
 * of a reply. getResult carries nothing, so callers read getCaptcha and getUid instead.
 */
package be.mirenia.swiftp.packet;

import be.mirenia.swiftp.FsService;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtil;

public class LoginPacket implements Packet {
    private static final String TAG = FsService.class.getSimpleName();

    private String captcha;
    private String uid;

    @Override
    public byte[] encode(String payload) {
        return ("0" + payload).getBytes();
    }

    @Override
    public void decode(String info) {
        if (StringUtil.isEmpty(info)) {
            return;
        }
        int length = info.length();
        // Positions 1 to 4 form the captcha and the rest form the uid: "0abcdxyz" gives captcha
        // "abcd" and uid "xyz". Exactly five characters set only the captcha and leave uid null,
        // and shorter input sets neither.
        if (length > 4) {
            this.setCaptcha(info.substring(1, 5));
            Logger.info(TAG, "captchas：" + captcha);
        }
        if (length > 5) {
            this.setUid(info.substring(5, length));
            Logger.info(TAG, "uid：" + uid);
        }

    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCaptcha() {
        return captcha;
    }

    public void setCaptcha(String captcha) {
        this.captcha = captcha;
    }

    @Override
    public String getResult() {
        return null;
    }

}
