package com.nornerex.phoenix.common.util;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Cookie helpers.
 */
public class CookieUtil {

    private CookieUtil() { }

    /**
     * Adds the cookie to the response, hidden from scripts.
     */
    public static void addHttpOnlyCookie(HttpServletResponse response, Cookie cookie) {
        cookie.setHttpOnly(true);
        response.addCookie(cookie);
    }
}
