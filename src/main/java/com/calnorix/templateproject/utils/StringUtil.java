/*
 * Treats null, empty and whitespace-only text alike as empty, by trimming before the length test.
 */
package com.calnorix.templateproject.utils;

public class StringUtil {

    public static boolean isEmpty(String value) {
        return value == null || value.trim().length() == 0;
    }
}
