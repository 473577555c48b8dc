package com.obdera.frame.player.paper;

/**
 * 讲义事件监听
 */
public interface PaperEventListener {
}
