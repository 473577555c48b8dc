/*
 * Lazily created singleton for player options. It holds a restriction flag in memory, which starts
 * true and changes only through setRestricted, and reads an encode switch from ConfigManager on
 * each call.
 */
package com.obdera.frame.player;

import com.obdera.frame.config.ConfigManager;

/**
 * 播放器配置
 */
public class PlayerConfig {

    private static PlayerConfig instance;

    /**
     * 受限状态，关于页面的隐藏功能解除
     */
    private boolean restricted = true;

    public static synchronized PlayerConfig getInstance() {
        if (instance == null) {
            instance = new PlayerConfig();
        }
        return instance;
    }

    public void setRestricted(boolean restricted) {
        this.restricted = restricted;
    }

    /**
     * 媒体是否按设备加密播放（键encode，默认true）
     */
    public boolean isEncodeEnabled() {
        // Only the exact string "false" turns encoding off; a missing key or any other value keeps
        // it on.
        return !"false".equals(ConfigManager.getInstance().getProperties().getProperty("encode"));
    }
}
