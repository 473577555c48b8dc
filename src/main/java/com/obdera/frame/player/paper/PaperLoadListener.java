package com.obdera.frame.player.paper;

/**
 * 讲义加载回调
 */
public interface PaperLoadListener {
    /**
     * @param cwid 课件ID
     */
    public void onLoadStart(String cwid);

    /**
     * @param content 讲义内容（StringCodec编码）
     */
    public void onLoadFinish(String content);
}
