package com.obdera.lib.crypto;

import java.nio.charset.Charset;

/**
 * 讲义内容的传输编码：UTF-8字节第i个异或(0x5A + i) & 0xFF，再做Base64(无换行)。
 */
public class StringCodec {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    public static String encode(String text) {
        byte[] data = text.getBytes(UTF8);
        mask(data);
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /**
     * @return 解码后的文本；null或非Base64内容返回空串
     */
    public static String decode(String text) {
        if (text == null) {
            return "";
        }
        byte[] data;
        try {
            data = java.util.Base64.getMimeDecoder().decode(text.trim());
        } catch (IllegalArgumentException e) {
            return "";
        }
        mask(data);
        return new String(data, UTF8);
    }

    private static void mask(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= (byte) (0x5A + i);
        }
    }
}
