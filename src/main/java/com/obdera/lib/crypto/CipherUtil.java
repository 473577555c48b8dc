package com.obdera.lib.crypto;

/**
 * The text cipher under its other name; it is {@link CryptoUtil}.
 */
public class CipherUtil {

	public static String decrypt(String key, String data) throws Exception {
		return CryptoUtil.decrypt(key, data);
	}
}
