/*
 * Guards a possibly-null value, throwing SmthDataAccessException built from either a message and
 * code or a dictionary entry.
 */
package org.pelsator.jorm.service;

import org.jsmth.exception.SmthDataAccessException;
import org.jsmth.exception.SmthExceptionDict;
import org.jsmth.exception.SmthExceptionDictHandler;

/**
 * checkNull 为 true 且值为 null 时抛出 SmthDataAccessException, 否则返回该值
 */
public class SmthCheckExceptionUtil {

	public static <T> T checkIsNull(T value, boolean checkNull) throws SmthDataAccessException {
		// Uses the dictionary's ModelNullException entry as the error.
		return checkIsNull(value, checkNull, SmthExceptionDict.ModelNullException);
	}

	/**
	 * The message comes before the code; swapping the two strings still compiles.
	 */
	public static <T> T checkIsNull(T value, boolean checkNull, String errorMessage, String errorCode)
			throws SmthDataAccessException {
		if (checkNull && value == null) {
			throw new SmthDataAccessException(errorMessage, errorCode);
		}
		return value;
	}

	public static <T> T checkIsNull(T value, boolean checkNull, SmthExceptionDictHandler exceptionEnum)
			throws SmthDataAccessException {
		if (checkNull && value == null) {
			throw new SmthDataAccessException(exceptionEnum);
		}
		return value;
	}
}
