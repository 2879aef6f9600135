/*
 * Registry of named caches that subclasses build through doAddCache and that are kept by name in a
 * ConcurrentHashMap. After construction, init creates the default cache from defaultCacheName,
 * maxSize and maxLiveSecond, so those setters affect it only when called before init. In nullMode
 * every addCache returns a fresh NullCache that is never registered. clear empties each registered
 * cache and counts those that report success.
 */
package org.pelsator.cache;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

public abstract class CacheService {
	public static final String DEFAULT_CACHE_NAME = "DEFAULT_CACHE_NAME";

	public static final String DEFAULT_EXTENSION = "DEFAULT_EXTENSION";

	/**
	 * 60 * 5 seconds (five minutes), used as the lifetime of the default cache and of caches added by
	 * name alone.
	 */
	protected int maxLiveSecond = 60 * 5;

	protected int maxSize = 1000000;

	protected boolean nullMode = false;

	protected Cache defaultCache;

	protected String defaultCacheName = getClass().getName();

	protected ConcurrentHashMap<String, Cache> caches = new ConcurrentHashMap<String, Cache>();

	public CacheService() {
	}

	@PostConstruct
	public void init() {
		defaultCache = addCache(defaultCacheName, this.maxSize, this.maxLiveSecond);
	}

	public Cache getDefaultCache() {
		return defaultCache;
	}

	public Cache getCache(String name) {
		return caches.get(name);
	}

	public synchronized void addCache(Cache cache) {
		// A cache whose name is already registered is ignored, and the first one stays.
		if (caches.containsKey(cache.getName())) {

		} else {
			caches.put(cache.getName(), cache);
		}
	}

	public Cache addCache(String name) {
		return addCache(name, this.maxSize, this.maxLiveSecond);
	}

	public synchronized Cache addCache(String name, int maxSize, int maxLiveSecond) {
		// The NullCache is not put into caches, so getCache(name) still returns null for it.
		if (this.nullMode) {
			return new NullCache(name);
		}
		Cache ret = caches.get(name);
		if (ret == null) {
			ret = doAddCache(name, maxSize, maxLiveSecond);
			caches.put(name, ret);
		}
		return ret;
	}

	/**
	 * 不需做存在性检查,由调用方做检查
	 * @param name
	 */
	protected abstract Cache doAddCache(String name, int maxSize, int maxLiveSecond);

	/**
	 * 不关闭任何资源,有BUG,不用这个
	 * @param name
	 */
	public void removeCache(String name) {
		caches.remove(name);
	}

	/**
	 * A live view of the map's keys rather than a copy, unlike getAllCaches.
	 */
	public Set<String> getCacheNameSet() {
		return caches.keySet();
	}

	public Set<Cache> getAllCaches() {
		return new HashSet<Cache>(caches.values());
	}

	public int getMaxLiveSecond() {
		return maxLiveSecond;
	}

	public void setMaxLiveSecond(int maxLiveSecond) {
		this.maxLiveSecond = maxLiveSecond;
	}

	public int getMaxSize() {
		return maxSize;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	public boolean isNullMode() {
		return nullMode;
	}

	public void setNullMode(boolean nullMode) {
		this.nullMode = nullMode;
	}

	public String getDefaultCacheName() {
		return defaultCacheName;
	}

	public void setDefaultCacheName(String defaultCacheName) {
		this.defaultCacheName = defaultCacheName;
	}

	/**
	 * 恢复成空缓存
	 * @return
	 */
	public int clear() {
		int ret = 0;
		Set<Cache> allCaches = getAllCaches();
		for (Cache cache : allCaches) {
			if(cache.clear()){
				ret++;
			}
		}
		return ret;
	}
}
