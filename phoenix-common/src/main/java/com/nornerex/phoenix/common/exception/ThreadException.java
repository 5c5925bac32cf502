package com.nornerex.phoenix.common.exception;

/**
 * Unchecked, so ThreadUtils can rethrow an InterruptedException through methods without a throws
 * clause, keeping it as the cause.
 */
public class ThreadException extends RuntimeException {

    /**
     * Parameterized Constructor
     *
     * @param message the detail message.
     */
    public ThreadException(String message) {
        super(message);
    }

    /**
     * Parameterized Constructor
     *
     * @param cause the nested exception
     */
    public ThreadException(Throwable cause) {
        super(cause);
    }

    /**
     * Parameterized Constructor
     *
     * @param message the detail message.
     * @param cause   the nested exception
     */
    public ThreadException(String message, Throwable cause) {
        super(message, cause);
    }
}
