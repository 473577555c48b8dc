package com.obdera.frame.player.playback;

/**
 * 播放器控制界面回调
 */
public interface PlaybackController {
    /**
     * 横向滑动后手指抬起，执行跳转
     */
    public void startSeek();

    /**
     * 手指持续触屏控制
     */
    public void seekDelta(float deltaRatio);

    /**
     * 手指结束触屏控制
     */
    public void endSeek();
}
