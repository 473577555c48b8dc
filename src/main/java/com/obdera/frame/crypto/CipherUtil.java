/*
 * Thin static wrappers that route text decryption to CryptoUtil and media file decryption to
 * FileCrypto.
 */
package com.obdera.frame.crypto;

import com.obdera.lib.crypto.CryptoUtil;
import com.obdera.lib.crypto.FileCrypto;

import java.io.File;
import java.io.RandomAccessFile;

/**
 * The old player's ciphers: text is {@link CryptoUtil}, media files are {@link FileCrypto}.
 */
public class CipherUtil {

	public static String decryptText(String key, String content) throws Exception {
		return CryptoUtil.decrypt(key, content);
	}

	/** deviceCode and key are both the device id (frame.device.DeviceUtil). */
	public static boolean decryptFile(File data, RandomAccessFile out, String deviceCode,
			String key) throws Exception {
		// Only key reaches FileCrypto; deviceCode is not passed on.
		return FileCrypto.decrypt(data, out, key);
	}
}
