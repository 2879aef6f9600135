/*
 * Stand-in for org.jsmth.exception.SmthExceptionDictHandler, of another library that no registry
 * serves: an entry of an exception dictionary, with its code and message.
 */
package org.jsmth.exception;

public interface SmthExceptionDictHandler {
	String getCode();

	String getMessage();
}
