/*
 * An unchecked exception that does nothing but wrap the cause of a failed framework start.
 */
package com.nornerex.phoenix.boot.core;

/**
 * 框架启动异常，包装其原因
 */
public class CoreException extends RuntimeException {

    private static final long serialVersionUID = 6113874350152417932L;

    public CoreException(Throwable cause) {
        super(cause);
    }
}
