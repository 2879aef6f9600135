/*
 * Enumerates the backends a Cache reports through getType; NullCache reports NULL_CACHE.
 */
package org.pelsator.cache;

/**
 * have multi implementation: memcached, Ehcache, ...
 */
public enum CacheType {
	MEMCACHED,

	EHCACHE,
	
	/**
	 * a simple datastore based on map
	 */
	LOCAL_MAP,

	/**
	 * just a map 
	 */
	LOCAL_FIFO,
	
	/**
	 * always return null
	 */
	NULL_CACHE;
}
