package com.turing.framework.utils;

/**
 * String checks.
 */
public class StringUtils {

    /** Whether s is null or "". */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
