/*
 * Stand-in for org.jsmth.exception.ClassifiableException, of another library that no registry
 * serves: an unchecked exception that carries an int type, getDefaultType() where none is given.
 */
package org.jsmth.exception;

public class ClassifiableException extends RuntimeException {
	private final int type;

	public ClassifiableException() {
		this.type = getDefaultType();
	}

	public ClassifiableException(int type) {
		this.type = type;
	}

	public ClassifiableException(int type, Throwable cause) {
		super(cause);
		this.type = type;
	}

	public ClassifiableException(int type, String message) {
		super(message);
		this.type = type;
	}

	public ClassifiableException(int type, String message, Throwable cause) {
		super(message, cause);
		this.type = type;
	}

	public int getType() {
		return type;
	}

	protected int getDefaultType() {
		return 0;
	}
}
