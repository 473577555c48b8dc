/*
 * Picks the download address for a courseware item: the video link by default, or the audio URL
 * when media type 1 is asked for.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.CwareItem;
import com.obdera.lib.util.StringUtil;

/**
 * 按媒体类型取条目的下载地址
 */
public class UrlResolver {

    /**
     * @param mediaType 0 视频，1 音频（音频地址为空时用视频地址）
     */
    public static String resolve(CwareItem item, int mediaType, String saveDir) {
        String url = item.getVideoLink();
        // Any media type other than 1 keeps the video link; mediaType 1 with an empty audio URL
        // also returns the video link.
        if (mediaType == 1 && StringUtil.isNotEmpty(item.getAudioUrl())) {
            url = item.getAudioUrl();
        }
        return url;
    }
}
