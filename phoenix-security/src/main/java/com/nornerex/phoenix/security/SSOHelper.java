package com.nornerex.phoenix.security;

import com.nornerex.phoenix.common.util.CookieUtil;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 单点登录 Cookie 工具
 */
public class SSOHelper {

    /** the cookie that carries the token's uid */
    public static final String SSO_COOKIE = "PHX_SSO";

    private SSOHelper() { }

    /**
     * Writes the SSO cookie carrying the token. Unless replace is set, a login that the request
     * already carries is kept.
     */
    public static void setSSOCookie(HttpServletRequest request, HttpServletResponse response, SSOToken token, boolean replace) {
        if (!replace && new SSOToken(request).getUid() != null) {
            return;
        }
        Cookie cookie = new Cookie(SSO_COOKIE, token.getUid());
        cookie.setPath("/");
        CookieUtil.addHttpOnlyCookie(response, cookie);
    }
}
