package com.obdera.lib.crypto;

import java.security.MessageDigest;

/**
 * 请求签名：UTF-8 文本的 MD5，32 位小写十六进制.
 */
public class DigestUtil {

	public static String md5(String text) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] bytes = md.digest(text.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String digest(String text) {
		return md5(text);
	}

	public static String encode(String text) {
		return md5(text);
	}

	public static String keyDigest(String text) {
		return md5(text);
	}

	public static String pointKeyDigest(String text) {
		return md5(text);
	}
}
