/*
 * Loads a logged-in user by session uid, or by name and password.
 */
package com.nornerex.phoenix.security.context.user;

/**
 * 加载登录用户
 */
public interface UserDetailsService {

    UserDetails loadUserByUid(String uid);

    UserDetails loadUserByUserAndPwd(String username, String pwd);
}
