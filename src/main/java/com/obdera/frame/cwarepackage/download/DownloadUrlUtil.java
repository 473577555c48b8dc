/*
 * Builds a re-download address for a courseware. It takes the video link, switches to the audio
 * URL when the video link is empty, and appends the given suffix.
 */
package com.obdera.frame.cwarepackage.download;

import com.obdera.frame.cwarepackage.Courseware;
import com.obdera.lib.util.StringUtil;

/**
 * 课件重新下载的地址
 */
public class DownloadUrlUtil {

    /**
     * 课件的视频地址（没有时用音频地址），后接suffix
     */
    public static String getDownloadUrl(Courseware courseware, String id, String suffix) {
        String url = courseware.getVideoLink();
        if (StringUtil.isEmpty(url)) {
            url = courseware.getAudioUrl();
        }
        return url + suffix;
    }
}
