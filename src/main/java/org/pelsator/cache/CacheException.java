/*
 * Exception for cache failures that carries an integer type; the three constants, each described
 * by an ExceptionDesc annotation, are the types this class defines.
 */
package org.pelsator.cache;

import org.jsmth.exception.ClassifiableException;
import org.jsmth.exception.ExceptionDesc;

public class CacheException extends ClassifiableException {
	@ExceptionDesc("缓存服务错误")
	public static final int Default = 0;
	
	@ExceptionDesc("缓存配置错误")
	public static final int ConfigurationError = 1;
	
	@ExceptionDesc("缓存服务器错误")
	public static final int ServerError = 2;
	
	
	public CacheException() {
		super();
	}
	
	
	public CacheException(int type) {
		super(type);
	}

	public CacheException(int type, Throwable cause) {
		super(type, cause);
	}

	public CacheException(int type, String message) {
		super(type, message);
	}

	public CacheException(int type, String message, Throwable cause) {
		super(type, message, cause);
	}

	/**
	 * Reports Default, 0, as the type this class falls back on.
	 */
	@Override
	protected int getDefaultType() {
		return Default;
	}
}
