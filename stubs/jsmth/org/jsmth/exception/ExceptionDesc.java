/*
 * Stand-in for org.jsmth.exception.ExceptionDesc, of another library that no registry serves:
 * describes an exception type constant.
 */
package org.jsmth.exception;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface ExceptionDesc {
	String value();
}
