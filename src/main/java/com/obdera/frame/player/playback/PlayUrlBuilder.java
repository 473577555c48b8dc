/*
 * Turns a source address into a play URL by mapping its scheme and host to the mobile host, then
 * appending sid, time and msg query parameters; an empty source yields an empty string.
 */
package com.obdera.frame.player.playback;

import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtil;

/**
 * 拼装完整播放地址
 */
public class PlayUrlBuilder {
    /**
     * 将资源地址转换为移动端地址，并附加sid、time、msg参数
     *
     * @param url  原始地址
     * @param sid  sid参数
     * @param pno  msg参数
     * @param time time参数
     * @return 完整播放地址，原始地址为空时返回空串
     */
    public static String build(String url, String sid, String pno, String time) {
        String mobileUrl = "";
        if (StringUtil.isNotNull(url)) {
            if (url.startsWith("rtsp://real")) {
                mobileUrl = url.replaceFirst("rtsp://real", "http://mobile");
            } else if (url.startsWith("http://res")) {
                mobileUrl = url.replaceFirst("http://res", "http://mobile");
            } else if (url.startsWith("http://v")) {
                mobileUrl = url.replaceFirst("http://v.video.example:8080",
                        "http://mobile.video.example");
            } else {
                if (url.startsWith("/")) {
                    mobileUrl = "http://mobile.video.example" + url;
                } else {
                    mobileUrl = "http://mobile.video.example" + "/" + url;
                }
            }
            String playUrl = null;
            // The separator depends on an existing query: "…/a?x=1" gets "&sid=", while "…/a" gets
            // "?sid=". The values are appended as given.
            if (mobileUrl.contains("?")) {
                playUrl = mobileUrl + "&sid=" + sid + "&time=" + time + "&msg=" +
                        pno;
            } else {
                playUrl = mobileUrl + "?sid=" + sid + "&time=" + time + "&msg=" +
                        pno;
            }
            Logger.i("PlayUrlUtil", "url======" + playUrl);
            return playUrl;
        }
        return mobileUrl;
    }

}
