/*
 * Stand-in for org.jsmth.exception.SmthDataAccessException, of another library that no registry
 * serves: an unchecked data access failure with the code and message of a dictionary entry.
 */
package org.jsmth.exception;

public class SmthDataAccessException extends RuntimeException {
	private final String code;

	public SmthDataAccessException(String message, String code) {
		super(message);
		this.code = code;
	}

	public SmthDataAccessException(SmthExceptionDictHandler dict) {
		this(dict.getMessage(), dict.getCode());
	}

	public SmthDataAccessException(SmthExceptionDictHandler dict, Throwable cause) {
		super(dict.getMessage(), cause);
		this.code = dict.getCode();
	}

	public String getCode() {
		return code;
	}
}
