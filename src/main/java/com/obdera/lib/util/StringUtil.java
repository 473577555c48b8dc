/*
 * Small String helpers. They check for emptiness, trim server text, turn addresses into file names
 * or local play paths, and swap a URL's host.
 */
package com.obdera.lib.util;

/**
 * 字符串工具.
 */
public class StringUtil {

	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	public static boolean isNotEmpty(String s) {
		return !isEmpty(s);
	}

	public static boolean isNull(String s) {
		// Unlike isEmpty, whitespace-only text counts as empty here: "  " is not empty by isEmpty
		// but is null by isNull.
		return s == null || s.trim().length() == 0;
	}

	public static boolean isNotNull(String s) {
		return !isNull(s);
	}

	/** 服务器返回的文本去掉首尾空白，null 为 "". */
	public static String convert(String s) {
		return s == null ? "" : s.trim();
	}

	/** 标题中用于显示的一行：去掉首尾空白与换行. */
	public static String subhead(String title) {
		// Each run of line breaks, together with the spaces around it, becomes one space: " A", a
		// CRLF, then "  B " gives "A B".
		return title == null ? "" : title.trim().replaceAll("\\s*[\\r\\n]+\\s*", " ");
	}

	/** 讲义请求的 id 参数. */
	public static String formatId(String id) {
		return id == null ? "" : id.trim();
	}

	/** 由地址或名称得到可作文件名的名称：取最后一个 "/" 之后、"?" 之前的部分，其余字符替换为 "_". */
	public static String encodeName(String name) {
		if (name == null) {
			return "";
		}
		int q = name.indexOf('?');
		if (q >= 0) {
			name = name.substring(0, q);
		}
		// With no slash, lastIndexOf gives -1 and the whole name is kept; for example dir/b
		// c.mp4?x=1 becomes b c.mp4, and then b_c.mp4.
		name = name.substring(name.lastIndexOf('/') + 1);
		return name.replaceAll("[^A-Za-z0-9._-]", "_");
	}

	/** 地址中的空格转为 %20. */
	public static String transformUrl(String url) {
		return url == null ? null : url.trim().replace(" ", "%20");
	}

	/** 把 url 的主机（含端口）换成 host. */
	public static String replaceHost(String url, String host) {
		int start = url.indexOf("://");
		start = start < 0 ? 0 : start + 3;
		int end = url.indexOf('/', start);
		if (end < 0) {
			end = url.length();
		}
		return url.substring(0, start) + host + url.substring(end);
	}

	/** 加密文件旁的 key 文件. */
	public static String toKeyFilePath(String path) {
		return path + ".key";
	}

	/** 本地文件经本地解码服务播放的地址. */
	public static String toPlayPath(String path) {
		return "http://127.0.0.1:11211" + (path.startsWith("/") ? "" : "/") + path;
	}
}
