/*
 * Puts a cache in front of a JdbcDao for single and batch id lookups, and offers hooks that
 * refresh or evict entries after writes. Batch lookups read all keys at once, query the database
 * only for ids missing from the cache, then rebuild the result in the caller's id order. useCache
 * switches reads and writes off without changing callers.
 */
package org.pelsator.jorm.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pelsator.cache.Cache;
import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.JdbcDao;

/**
 * 通过实体缓存读实体, 未命中时从给定的 jdbcDao 读出并放入缓存; 缓存键为 String.valueOf(id), 无主键的实体不放入缓存
 */
public class EntityCacheHelper {

	public static <KEY extends Serializable, MODEL extends Identifier> MODEL getById(boolean useCache, int maxLiveSeconds,
			Class<MODEL> entityClass, JdbcDao jdbcDao, Cache cache, KEY id) {
		if (useCache) {
			// A cached null counts as a miss, so an id with no row is read from the database on
			// every call.
			MODEL model = (MODEL) cache.get(String.valueOf(id));
			if (model != null) {
				return model;
			}
		}
		MODEL model = jdbcDao.getById(entityClass, id);
		if (useCache && model != null) {
			cache.put(String.valueOf(id), model, maxLiveSeconds);
		}
		return model;
	}

	/**
	 * 按 ids 的顺序返回, 没有记录的 id 不在结果中
	 */
	public static <KEY extends Serializable, MODEL extends Identifier> List<MODEL> findByIds(boolean useCache,
			int maxLiveSeconds, Class<MODEL> entityClass, JdbcDao jdbcDao, Cache cache, List<KEY> ids) {
		List<String> keys = new ArrayList<String>(ids.size());
		for (KEY id : ids) {
			keys.add(String.valueOf(id));
		}
		Map<String, Object> found = new HashMap<String, Object>();
		if (useCache) {
			// The entries from getMulti are merged into a mutable map; keys whose value is null
			// count as missed below.
			found.putAll(cache.getMulti(keys));
		}
		List<KEY> missed = new ArrayList<KEY>();
		for (KEY id : ids) {
			if (found.get(String.valueOf(id)) == null) {
				missed.add(id);
			}
		}
		// Called even when nothing was missed. Entries whose value is null are dropped, so ids
		// with no row stay absent from the result.
		for (Map.Entry<KEY, MODEL> entry : jdbcDao.findObjectsByIds(entityClass, missed, true)) {
			if (entry.getValue() != null) {
				found.put(String.valueOf(entry.getKey()), entry.getValue());
				if (useCache) {
					cache.put(String.valueOf(entry.getKey()), entry.getValue(), maxLiveSeconds);
				}
			}
		}
		List<MODEL> models = new ArrayList<MODEL>(ids.size());
		// Walks the caller's keys, so order and duplicates are kept. Ids [3, 1, 3] with rows for
		// both give [m3, m1, m3].
		for (String key : keys) {
			MODEL model = (MODEL) found.get(key);
			if (model != null) {
				models.add(model);
			}
		}
		return models;
	}

	/**
	 * Overwrites the cached copy with the given entity, so later reads see the new state.
	 */
	public static void onEntityUpdate(int maxLiveSeconds, Cache cache, Identifier... entities) {
		for (Identifier entity : entities) {
			if (entity.getIdentifier() != null)
				cache.put(String.valueOf(entity.getIdentifier()), entity, maxLiveSeconds);
		}
	}

	public static void onEntityDelete(Cache cache, Identifier... entities) {
		for (Identifier entity : entities) {
			// A null identifier removes the key "null".
			cache.remove(String.valueOf(entity.getIdentifier()));
		}
	}

	public static void onEntityIdsDelete(Cache cache, Serializable... ids) {
		for (Serializable id : ids) {
			cache.remove(String.valueOf(id));
		}
	}
}
