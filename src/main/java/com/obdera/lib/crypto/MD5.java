package com.obdera.lib.crypto;

/**
 * MD5 under its other name; it is {@link DigestUtil#md5(String)}.
 */
public class MD5 {

	public static String getMD5(String text) {
		return DigestUtil.md5(text);
	}
}
