package com.obdera.frame.player.paper;

import android.content.Context;

import com.obdera.frame.log.Logger;

import java.io.File;

/**
 * 课程视频的讲义视图，讲义存到应用目录paper/课件ID下，并记录讲义段的学习
 */
public class PaperUIForClass extends PaperUI {

    /**
     * 讲义段未变化的同步次数，记录一次学习后清零
     */
    public int unchangedCount;

    private final String courseId;

    public PaperUIForClass(Context context, String courseId, String cwareUrl, String id,
                           PaperLoadListener listener) {
        super(context, new PaperTask(context, courseId, cwareUrl, id,
                new File(context.getFilesDir(), "paper" + File.separator + courseId).getPath(), null));
        this.courseId = courseId;
        loader.setLoadListener(listener);
    }

    /**
     * 记录离开当前讲义段：学员uid在课件courseId的该段学到第sec秒，其间同步了unchangedCount次
     */
    public void recordStudyAction(int sec, String uid) {
        Logger.i("PaperUIForClass", "study uid=" + uid + " cwid=" + courseId + " div=" + getDivID()
                + " sec=" + sec + " ticks=" + unchangedCount);
        unchangedCount = 0;
    }
}
