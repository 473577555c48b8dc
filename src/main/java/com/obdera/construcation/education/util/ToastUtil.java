/*
 * Its show method has an empty body, so calling it displays nothing.
 */
package com.obdera.construcation.education.util;

public class ToastUtil {
    public static void show(String msg) {
    }
}
