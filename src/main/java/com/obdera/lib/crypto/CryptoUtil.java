package com.obdera.lib.crypto;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 文本加解密：AES（ECB/PKCS5Padding），密钥为 key 的 UTF-8 MD5（16 字节），密文为 Base64.
 */
public class CryptoUtil {

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] raw = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(raw, "AES"));
		return cipher;
	}

	public static String encrypt(String key, String data) throws Exception {
		byte[] out = cipher(Cipher.ENCRYPT_MODE, key).doFinal(data.getBytes("UTF-8"));
		return java.util.Base64.getEncoder().encodeToString(out);
	}

	public static String decrypt(String key, String data) throws Exception {
		byte[] in = java.util.Base64.getMimeDecoder().decode(data);
		return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(in), "UTF-8");
	}
}
