/*
 * Cache that stores nothing: every put reports false or 0, every read returns null or an empty
 * collection, removals return null or an empty list, and clear, size and containsKey report false,
 * 0 and false. Only the name is kept. CacheService.addCache returns a fresh one in nullMode, so
 * callers keep working with caching turned off.
 */
package org.pelsator.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NullCache implements Cache {
	String cacheName;

	@Override
	public boolean put(Serializable key, Object object) {
		return false;
	}

	@Override
	public boolean put(Serializable key, Object object, int TTL) {
		return false;
	}

	@Override
	public int putMulti(List<String> keys, List objs) {
		return 0;
	}

	@Override
	public Object get(Serializable key) {
		return null;
	}

	@Override
	public Object remove(Serializable key) {
		return null;
	}

	@Override
	public int getDefaultMaxLiveSeconds() {
		// Reports 0 as the default lifetime, since nothing is ever stored.
		return 0;
	}

	public NullCache(String cacheName) {
		super();
		this.cacheName = cacheName;
	}

	/**
	 * The name is the only state this class holds.
	 */
	public void setName(String cacheName) {
		this.cacheName = cacheName;
	}

	@Override
	public CacheType getType() {
		return CacheType.NULL_CACHE;
	}

	@Override
	public String getName() {
		return cacheName;
	}

	@Override
	public boolean put(String key, Object value) {
		return false;
	}

	@Override
	public boolean put(String key, Object value, int TTL) {
		return false;
	}

	@Override
	public Object get(String key) {
		return null;
	}

	@Override
	public Object remove(String key) {
		return null;
	}

	@Override
	public void removeKeyStartWith(String keyPrefix) {
	}

	@Override
	public boolean clear() {
		// Returning false means CacheService.clear would not count this cache as cleared.
		return false;
	}

	@Override
	public int size() {
		return 0;
	}

	@Override
	public Set<String> keySet() {
		// The raw immutable empty set, returned unchecked as a Set of String.
		return Collections.EMPTY_SET;
	}

	@Override
	public Collection<Object> values() {
		return Collections.emptySet();
	}

	@Override
	public boolean containsKey(String key) {
		// Always false, so EntityCacheDao.remove reports every id as absent.
		return false;
	}

	@Override
	public void destroy() {
	}

	/**
	 * Raw Map return type; the empty map is immutable.
	 */
	@Override
	public Map getMulti(List<String> key) {
		return Collections.emptyMap();
	}

	@Override
	public <T> List<T> getMultiList(List<String> keys) {
		return Collections.emptyList();
	}

	@Override
	public Object get(Serializable key, boolean update) {
		return null;
	}

	@Override
	public Object get(String key, boolean update) {
		return null;
	}

	@Override
	public Map<String, Object> getMulti(List<String> keys, boolean update) {
		return Collections.emptyMap();
	}

	@Override
	public <T> List<T> getMultiList(List<String> keys, boolean update) {
		return Collections.emptyList();
	}

	@Override
	public Map<String, Object> findAll() {
		return Collections.emptyMap();
	}

	@Override
	public <T> List<T> findAllList() {
		// Collections.emptyList is immutable, so callers must not add to the result.
		return Collections.emptyList();
	}

	@Override
	public Map<String, Object> findAll(boolean update) {
		return Collections.emptyMap();
	}

	@Override
	public <T> List<T> findAllList(boolean update) {
		return Collections.emptyList();
	}

	@Override
	public List<Object> removeMulti(Collection<String> key) {
		// An empty list, so EntityCacheDao.removes and removesByIds report 0.
		return Collections.emptyList();
	}

	@Override
	public int putMulti(List<String> keys, List objs, int maxLiveSeconds) {
		return 0;
	}

	@Override
	public int putMulti(List<String> keys, List objs, List<Integer> maxLiveSeconds) {
		return 0;
	}

}
