package com.obdera.frame.player.listener;

/**
 * 播放界面点击、自动隐藏时通知控制条显示与否
 */
public interface PlayStateListener {
    /**
     * @param visible true显示控制条
     */
    public void setControllerVisible(boolean visible);
}
