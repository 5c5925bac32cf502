/*
 * Delegates URL permission lookups to LoginService: loadUrls returns the button URLs for a user
 * within a system, and getSystemDefindFilterUrl returns the system-defined filter URLs as
 * LoginService gives them.
 */
package com.nornerex.phoenix.ui.security.service.impl;

import com.nornerex.core.service.LoginService;
import com.nornerex.phoenix.security.service.URLService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 获取当前用户的URL权限
 * 
 */
@Service
public class URLServiceImpl implements URLService {

    @Autowired(required=false)
    private LoginService loginService;

    @Override
    public List<String> loadUrls(String uid,String systemCode) {
        // The arguments go to loadButtonURL in the opposite order, systemCode before uid.
        return loginService.loadButtonURL(systemCode,uid);
    }

    @Override
    public List<String> getSystemDefindFilterUrl() {
        return loginService.loadSystemDefindFilterUrl();
    }
}
