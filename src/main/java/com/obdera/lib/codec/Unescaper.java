package com.obdera.lib.codec;

/**
 * 与JavaScript的unescape相同：%XX按Latin-1字符，%uXXXX按UTF-16单元还原，其余原样保留。
 */
public class Unescaper {

    public static String unescape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        int i = 0;
        while (i < text.length()) {
            char c = text.charAt(i);
            if (c == '%') {
                if (i + 6 <= text.length() && text.charAt(i + 1) == 'u' && isHex(text, i + 2, 4)) {
                    sb.append((char) Integer.parseInt(text.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                }
                if (i + 3 <= text.length() && isHex(text, i + 1, 2)) {
                    sb.append((char) Integer.parseInt(text.substring(i + 1, i + 3), 16));
                    i += 3;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isHex(String text, int from, int count) {
        for (int i = from; i < from + count; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
