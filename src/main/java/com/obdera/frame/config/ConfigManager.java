/*
 * Holds one process-wide Properties object loaded from files in the app's assets.
 */
package com.obdera.frame.config;

import android.content.Context;

import java.io.InputStream;
import java.util.Properties;

/**
 * 读取 assets 中的配置文件.
 */
public class ConfigManager {

	private static ConfigManager instance;

	private final Properties properties = new Properties();

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized ConfigManager getInstance() {
		if (instance == null) {
			instance = new ConfigManager();
		}
		return instance;
	}

	/** 读入 assets 下的 fileName；读不到时保持已有内容. */
	public void load(Context context, String fileName) {
		try {
			InputStream in = context.getAssets().open(fileName);
			try {
				// Properties.load adds keys and overwrites matching ones, so several files can be
				// layered.
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Failures are only printed, and callers keep seeing the values loaded before.
			e.printStackTrace();
		}
	}

	public Properties getProperties() {
		return properties;
	}
}
