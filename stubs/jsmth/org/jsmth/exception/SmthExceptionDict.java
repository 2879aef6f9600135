/*
 * Stand-in for org.jsmth.exception.SmthExceptionDict, of another library that no registry serves:
 * the dictionary entries this project names; the entry's name is its code.
 */
package org.jsmth.exception;

public enum SmthExceptionDict implements SmthExceptionDictHandler {
	CreateEntityInstanceException("entity instance can not be created"),
	DataAccessException("data access failed"),
	KeyNullException("key is null"),
	ModelNullException("model is null"),
	QueryResultNullException("query result is null");

	private final String message;

	SmthExceptionDict(String message) {
		this.message = message;
	}

	public String getCode() {
		return name();
	}

	public String getMessage() {
		return message;
	}
}
