/*
 * An unchecked error for single sign-on failures; it carries only a message, with no cause.
 */
package com.nornerex.phoenix.security.exception;

/**
 * 单点登录异常
 */
public class SSOException extends RuntimeException {

    private static final long serialVersionUID = -3360328932493560153L;

    public SSOException(String message) {
        super(message);
    }
}
