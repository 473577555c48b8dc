/*
 * Answers storage questions: whether external storage is mounted, whether a path has content, and
 * how big a file tree or a partition's free space is, in whole megabytes. Deleting and sizing both
 * walk the directory tree recursively.
 */
package com.obdera.lib.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 文件与存储卡工具.
 */
public class FileUtil {

	public static boolean isSdcardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean hasExternalStorage() {
		return isSdcardAvailable();
	}

	/** 文件存在且不为空. */
	public static boolean isAvailable(String path) {
		if (path == null) {
			return false;
		}
		File f = new File(path);
		// A directory counts even when it is empty, but a plain file needs at least one byte.
		return f.exists() && (f.isDirectory() || f.length() > 0);
	}

	public static boolean createDir(String path) {
		return DirUtil.mkdirs(path);
	}

	/** 删除文件或整个目录. */
	public static boolean deleteFile(String path) {
		return path != null && delete(new File(path));
	}

	private static boolean delete(File f) {
		// Children are deleted first because only an empty directory can be deleted. Only the
		// top-level result is returned.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		return f.delete();
	}

	/** 目录大小，单位 MB. */
	public static long getDirSize(String path) {
		// Integer division truncates, so 1.5 MB of files reports 1.
		return path == null ? 0 : sizeOf(new File(path)) / (1024 * 1024);
	}

	private static long sizeOf(File f) {
		File[] children = f.listFiles();
		if (children == null) {
			return f.isFile() ? f.length() : 0;
		}
		long size = 0;
		for (File c : children) {
			size += sizeOf(c);
		}
		return size;
	}

	/** 路径所在分区的可用空间，单位 MB. */
	public static long getFreeSpace(String path) {
		try {
			StatFs stat = new StatFs(path);
			return stat.getAvailableBytes() / (1024 * 1024);
		} catch (Exception e) {
			// If StatFs cannot be built for the path, the free space comes from
			// File.getUsableSpace instead.
			return new File(path).getUsableSpace() / (1024 * 1024);
		}
	}
}
