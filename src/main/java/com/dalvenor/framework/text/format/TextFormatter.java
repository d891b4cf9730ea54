/*
 * Replaces each ASCII digit with the matching Persian digit starting at U+06F0 and leaves every
 * other character as it is. A null input returns null.
 */
package com.dalvenor.framework.text.format;

/**
 * 文本格式: writes Latin digits as Persian digits, one for one, so the length stays.
 */
public class TextFormatter {
    public static String format(String text) {
        if (text == null) {
            return null;
        }
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            if (chars[i] >= '0' && chars[i] <= '9') {
                // For example, '7' becomes U+06F0 + 7 = U+06F7.
                chars[i] = (char) ('\u06F0' + chars[i] - '0');
            }
        }
        return new String(chars);
    }
}
