/*
 * Holds a login's uid and an integer type. The request constructor fills uid from the PHX_SSO
 * cookie, the one SSOHelper writes; type stays 0 until set.
 */
package com.nornerex.phoenix.security;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * 单点登录令牌：会话 uid 及登录类型
 */
public class SSOToken {

    private String uid;

    private int type;

    /**
     * Takes the uid from the SSO cookie that the request carries, if any.
     */
    public SSOToken(HttpServletRequest request) {
        // getCookies returns null when the request has no cookies, and uid then stays null.
        Cookie[] cookies = request.getCookies();
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                if (SSOHelper.SSO_COOKIE.equals(cookie.getName())) {
                    // The loop does not stop at the first match, so when several PHX_SSO cookies
                    // arrive the last one wins.
                    uid = cookie.getValue();
                }
            }
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
