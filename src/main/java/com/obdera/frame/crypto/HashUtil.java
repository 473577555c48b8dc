/*
 * hash(text) delegates straight to DigestUtil.md5 and returns its result unchanged.
 */
package com.obdera.frame.crypto;

import com.obdera.lib.crypto.DigestUtil;

/**
 * The request digest under its other name; it is {@link DigestUtil#md5(String)}.
 */
public class HashUtil {

	public static String hash(String text) {
		return DigestUtil.md5(text);
	}
}
