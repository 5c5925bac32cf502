package com.nornerex.phoenix.spring.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 控制器基类：日志、当前请求与响应、转发
 */
public abstract class ControllerSupport {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /** Spring hands in proxies that reach the current request and response. */
    @Autowired
    protected HttpServletRequest request;

    @Autowired
    protected HttpServletResponse response;

    /**
     * @return the view name that forwards the request to url
     */
    protected String forwardTo(String url) {
        return "forward:" + url;
    }
}
