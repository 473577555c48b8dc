/*
 * Ensures a directory exists; mkdirs runs only when the path is not already a directory.
 */
package com.obdera.lib.util;

import java.io.File;

/**
 * 目录工具.
 */
public class DirUtil {

	/** 目录已存在或创建成功返回 true. */
	public static boolean mkdirs(String path) {
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}
}
