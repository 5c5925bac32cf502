/*
 * Unchecked exception for the cache module, so callers such as the serializer and Jedis callbacks
 * can report failures without declaring them; each constructor passes straight to
 * RuntimeException.
 */
package com.nornerex.phoenix.exception;

/**
 * <p>
 * title: PhxCacheException.java
 * </p>
 * 
 * <p>
 * description:cache模块的统一异常
 * </p>
 * 
 */

public class PhxCacheException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public PhxCacheException() {
		super();
	}

	public PhxCacheException(String message) {
		super(message);
	}

	public PhxCacheException(String message, Throwable cause) {
		super(message, cause);
	}

	public PhxCacheException(Throwable cause) {
		super(cause);
	}

}
