/*
 * Keeps the current user for each thread, so a request thread sees only the user set on it. The
 * static accessors and the shared instance all read the same ThreadLocal.
 */
package com.nornerex.phoenix.security.context;

import com.nornerex.phoenix.security.context.user.UserDetails;

/**
 * 当前请求的用户
 */
public class UserContextHolder {

    private static final UserContextHolder CONTEXT = new UserContextHolder();

    private static final ThreadLocal<UserDetails> CURRENT_USER = new ThreadLocal<>();

    private UserContextHolder() { }

    public static UserContextHolder getContext() {
        return CONTEXT;
    }

    public static UserDetails getCurrentUser() {
        return CURRENT_USER.get();
    }

    /**
     * Sets the current request's user; null clears it.
     */
    public static void setCurrentUser(UserDetails userDetails) {
        if (userDetails == null) {
            // remove drops the thread's entry entirely, so a pooled thread carries nothing over
            // into its next request.
            CURRENT_USER.remove();
        } else {
            CURRENT_USER.set(userDetails);
        }
    }

    public UserDetails currentUserDetails() {
        return CURRENT_USER.get();
    }
}
