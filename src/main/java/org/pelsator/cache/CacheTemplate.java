/*
 * Deprecated holder for a cache, target, method, arguments and key; getValue returns null without
 * calling doGetValue.
 */
package org.pelsator.cache;

import java.lang.reflect.Method;

@Deprecated
public abstract class CacheTemplate {
	Cache cache;

	Object invoker;

	Method method;

	Object[] params;

	String key;

	public CacheTemplate() {
	}

	public abstract Object doGetValue();

	public Object getValue() {
		return null;
	}
}
