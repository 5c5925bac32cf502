/*
 * The view of a logged-in user that the security context holds: token, user id, org id and name.
 */
package com.nornerex.phoenix.security.context.user;

import com.nornerex.phoenix.security.SSOToken;

/**
 * 登录用户信息
 */
public interface UserDetails {

    SSOToken getToken();

    String getUserId();

    String getOrgId();

    String getUsername();
}
