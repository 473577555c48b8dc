/*
 * Singleton that reads the proxyPlay switch from ConfigManager properties on every call, so it
 * always reflects the currently loaded configuration.
 */
package com.obdera.frame.player;

import com.obdera.frame.config.ConfigManager;

/**
 * 播放设置，取自配置文件construcation.properties
 */
public class PlayerSettings {

    private static PlayerSettings instance;

    public static synchronized PlayerSettings getInstance() {
        if (instance == null) {
            instance = new PlayerSettings();
        }
        return instance;
    }

    /**
     * 本地加密视频是否经解密代理播放（键proxyPlay，默认true）；否则按旧格式解密videofile.dat
     */
    public boolean isProxyPlayEnabled() {
        // A missing key or any value other than exactly "false" means proxy play is enabled.
        return !"false".equals(ConfigManager.getInstance().getProperties().getProperty("proxyPlay"));
    }
}
