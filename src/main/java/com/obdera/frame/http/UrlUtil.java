/*
 * Single static helper that hands a media path to StringUtil.transformUrl and returns its result
 * unchanged.
 */
package com.obdera.frame.http;

import com.obdera.lib.util.StringUtil;

/**
 * 媒体地址.
 */
public class UrlUtil {

	/** 地址中的空格转为 %20. */
	public static String buildUrl(String path) {
		return StringUtil.transformUrl(path);
	}
}
