/*
 * Static URL helpers built on java.net.URL. A malformed input gives an empty host instead of an
 * exception.
 */
package com.obdera.construcation.education.player.utils;

import com.obdera.lib.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * url转换
 *
 */
public class UrlUtils {
	
	public static String getHost(String url) {
		String host = "";
		try {
			host = new URL(url).getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return host;
	}
	
	/**
	 * @功能：获取加密形式的URL，将地址中的 host + "/sec" 替换为 playurlbase + "/ssec"
	 */
	public static String toSecureUrl(String playurlbase, String playUrl) {
		String secUrl = playurlbase + "/ssec";
		String host = "";
		try {
			host = new URL(playUrl).getHost();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		if (!StringUtil.isEmpty(host) && !StringUtil.isEmpty(secUrl)) {
			return playUrl.replaceFirst(host + "/sec", secUrl);
		}
		return "";
	}
}
