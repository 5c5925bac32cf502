package com.nornerex.phoenix.common.util;

/**
 * Null and blank checks.
 */
public class EmptyUtils {

    private EmptyUtils() { }

    /**
     * @return true for null or a string of only white space
     */
    public static boolean isTrimEmpty(String str) {
        return str == null || str.trim().isEmpty();
    }

    /**
     * @return true for an array with at least one element
     */
    public static boolean isNotEmpty(Object[] array) {
        return array != null && array.length > 0;
    }
}
