/*
 * Defines what a cache backend offers: objects stored under keys with a lifetime in seconds,
 * single and batch reads, writes and removals, and listing, clearing and teardown of the whole
 * cache. Single-key operations come in a Serializable and a String form, while batch calls, keySet
 * and containsKey take String keys only. Reads also come with a boolean update flag that
 * EntityCacheDao passes through from its getAndUpdate setting.
 */
package org.pelsator.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface Cache {
	public CacheType getType();
	
	public String getName();
	
	/**
	 * Lifetime applied when a put omits maxLiveSeconds; NullCache reports 0.
	 */
	public int getDefaultMaxLiveSeconds();
	
	public boolean put(Serializable key, Object obj);

	public boolean put(Serializable key, Object obj, int maxLiveSeconds);

	public boolean put(String key, Object obj);

	public boolean put(String key, Object obj, int maxLiveSeconds);

	/**
	 * 相当于无返回的批量添加
	 * @param keys
	 * @param objs
	 * @return
	 */
	public int putMulti(List<String> keys, List objs);
	
	/**
	 * 相当于无返回的批量添加
	 * @param keys
	 * @param objs
	 * @return
	 */
	public int putMulti(List<String> keys, List objs, int maxLiveSeconds);
	
	/**
	 * 相当于无返回的批量添加
	 * @param keys
	 * @param objs
	 * @param maxLiveSeconds
	 * @return
	 */
	public int putMulti(List<String> keys, List objs, List<Integer> maxLiveSeconds);

	public Object get(Serializable key);

	public Object get(String key);

	public Map<String, Object> getMulti(List<String> keys);

	public <T> List<T> getMultiList(List<String> keys);
	
	public Object get(Serializable key, boolean update);

	public Object get(String key, boolean update);

	public Map<String, Object> getMulti(List<String> keys, boolean update);

	public <T> List<T> getMultiList(List<String> keys, boolean update);

	public Map<String, Object> findAll();
	
	public <T> List<T> findAllList();

	public Map<String, Object> findAll(boolean update);
	
	public <T> List<T> findAllList(boolean update);

	public Object remove(Serializable key);

	public Object remove(String key);

	/**
	 * EntityCacheDao takes the size of the returned list as the number of entries removed.
	 */
	public List<Object> removeMulti(Collection<String> key);

	/**
	 * 删除所有key以prefix起始的记录
	 * @param keyPrefix
	 */
	public void removeKeyStartWith(String keyPrefix);

	public boolean clear();

	public int size();

	public Set<String> keySet();

	public Collection<Object> values();

	public boolean containsKey(String key);

	public void destroy();
	
}
