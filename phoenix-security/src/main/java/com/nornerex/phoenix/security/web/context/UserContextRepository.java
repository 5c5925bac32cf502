/*
 * A Spring MVC interceptor. Before each handler it reads the PHX_SSO uid from the request and
 * loads the user through UserDetailsService. It attaches the request's token when the result is a
 * User and puts that user into UserContextHolder. afterCompletion clears the holder so the thread
 * carries nothing into its next request.
 */
package com.nornerex.phoenix.security.web.context;

import com.nornerex.phoenix.security.SSOToken;
import com.nornerex.phoenix.security.context.UserContextHolder;
import com.nornerex.phoenix.security.context.user.User;
import com.nornerex.phoenix.security.context.user.UserDetails;
import com.nornerex.phoenix.security.context.user.UserDetailsService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.servlet.HandlerInterceptor;

/**
 * 每个请求前按其 SSO Cookie 加载当前用户，请求结束后清除
 */
public class UserContextRepository implements HandlerInterceptor {

    @Autowired
    private UserDetailsService userDetailsService;

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) {
        SSOToken token = new SSOToken(request);
        // With no cookie, or with a uid the service resolves to null, null is passed on and the
        // current user is cleared.
        UserDetails user = null;
        if (token.getUid() != null) {
            user = userDetailsService.loadUserByUid(token.getUid());
            // Only User has setToken; any other UserDetails is stored without a token attached.
            if (user instanceof User) {
                ((User) user).setToken(token);
            }
        }
        UserContextHolder.setCurrentUser(user);
        // Always true: this interceptor never blocks a request, it only sets up the context.
        return true;
    }

    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
        // Spring calls this after the request, even when the handler threw, so the user never
        // stays on the thread.
        UserContextHolder.setCurrentUser(null);
    }
}
