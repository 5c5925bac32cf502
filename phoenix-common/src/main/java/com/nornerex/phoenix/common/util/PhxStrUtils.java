package com.nornerex.phoenix.common.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public class PhxStrUtils {

    private PhxStrUtils() { }

    /**
     * Splits a list such as "host1:port1,host2:port2" or "host1:port1 host2:port2" at commas and
     * white space, leaving out empty parts.
     */
    public static List<String> split(String str) {
        List<String> result = new ArrayList<>();
        if (str != null) {
            for (String part : str.split("[,\\s]+")) {
                if (!part.isEmpty()) {
                    result.add(part);
                }
            }
        }
        return result;
    }
}
