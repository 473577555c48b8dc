package com.obdera.frame.player.paper;

/**
 * 讲义时间点回调
 */
public interface PaperDataListener {
    /**
     * @param obj 时间点列表 List&lt;PaperTimeline.Record&gt;
     */
    public void onData(Object obj);
}
