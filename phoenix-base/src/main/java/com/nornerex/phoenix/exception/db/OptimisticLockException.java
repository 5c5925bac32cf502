/*
 * Unchecked exception for a failed optimistic-lock check; the no-argument form supplies a default
 * retry message.
 */
package com.nornerex.phoenix.exception.db;

public class OptimisticLockException extends RuntimeException {
    public OptimisticLockException(String msg) {
        super(msg);
    }

    public OptimisticLockException() {
        super("May be data is expired or be deleted ! please retry .");
    }
}
