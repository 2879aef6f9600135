/*
 * Typed view over one Cache for entities that carry their own identifier: ids become String keys,
 * entities are stored as values, and results come back cast to the model type. Reads honour the
 * getAndUpdate flag, passing it as the update argument of the cache's get, getMultiList and
 * findAllList. Batch operations turn ids or entities into key lists and hand them to the cache's
 * multi methods.
 */
package org.pelsator.cache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.jsmth.exception.SmthDataAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.logic.IdHelper;

public class EntityCacheDao<KEY extends Serializable, MODEL extends Identifier<KEY>> {
	protected static Logger log = LoggerFactory.getLogger(EntityCacheDao.class);

	/**
	 * getOrCreate instantiates this class reflectively, so it needs an accessible no-argument
	 * constructor.
	 */
	protected Class<MODEL> entityClass;

	protected Cache entityCache;

	/**
	 * if true every invoke of the metode "get" would be cause an resetting of the lastupdate time of cache obj ,
	 * else just retrive the cached obj which don't change any default prop's value;
	 * 
	 * default is false;
	 */
	protected boolean getAndUpdate = false;

	public EntityCacheDao(Class<MODEL> entityClass, Cache entityCache) {
		super();
		this.entityClass = entityClass;
		this.entityCache = entityCache;
	}

	/**
	 * The key is String.valueOf(id), so id 42 maps to "42" and a null id to "null".
	 */
	public MODEL get(KEY id) {
		String strid = String.valueOf(id);
		Object o = entityCache.get(strid, getAndUpdate);
		if (o == null) {
			return null;
		}
		return (MODEL) o;
	}
	
	/**
	 * On a miss a new model is created, given the id and cached; it is returned even if the put
	 * failed, and any exception is rethrown wrapped in a RuntimeException.
	 */
	public MODEL getOrCreate(KEY id, int maxLiveSeconds) {
		MODEL model = get(id);
		if (model == null) {
			try {
				model = entityClass.newInstance();
				model.setIdentifier(id);
				put(model, maxLiveSeconds);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return model;
	}

	public List<MODEL> getMultiList(List<KEY> ids) {
		List<String> keys = convertKeys(ids);
		return entityCache.getMultiList(keys, getAndUpdate);
	}

	public List<MODEL> findAllList() {
		return entityCache.findAllList(getAndUpdate);
	}

	/**
	 * put one to entity cache
	 * 
	 * @param entity
	 *            : not null
	 * @return ret put , or null when fail
	 */
	public MODEL put(MODEL entity, int maxLiveSeconds) {
		String key = getKey(entity);
		boolean put = entityCache.put(key, entity, maxLiveSeconds);
		if (put) {
			return entity;
		} else {
			return null;
		}
	}

	/**
	 * put list to entity cache
	 */
	public int putMulti(Collection<MODEL> entities, int maxLiveSeconds) {
		List<MODEL> addCacheModels = new ArrayList<MODEL>(entities);
		List<String> addCacheModelIds = IdHelper.getStringIdentifiers(addCacheModels);
		return entityCache.putMulti(addCacheModelIds, addCacheModels, maxLiveSeconds);
	}

	/**
	 * put list to entity cache
	 * @param entities
	 * @param maxLiveSeconds
	 * @return
	 */
	public int putMulti(List<MODEL> entities, int maxLiveSeconds) {
		List<String> keys = getKeys(entities);
		return entityCache.putMulti(keys, entities, maxLiveSeconds);
	}

	/**
	 * return this cache buffer contains the key (ID)
	 * 
	 */
	public boolean containsKey(KEY id) {
		String key = String.valueOf(id);
		return entityCache.containsKey(key);
	}

	public boolean containsKey(MODEL entity) {
		return containsKey(entity.getIdentifier());
	}

	public boolean remove(MODEL entity) {
		return remove(entity.getIdentifier());
	}

	/**
	 * remove from cache
	 * 
	 * @param id
	 * @return false if the cache doesn't contain the id
	 */
	public boolean remove(KEY id) {
		String key = getKey(id);
		if (!containsKey(id)) {
			return false;
		} else {
			entityCache.remove(key);
			return true;
		}
	}

	/**
	 * The count is the size of the list removeMulti returns, so it depends on the backend;
	 * NullCache gives 0.
	 */
	public int removes(Collection<MODEL> entities) {
		List<String> keys = getKeys(entities);
		List<Object> removeMulti = entityCache.removeMulti(keys);
		return removeMulti.size();
	}

	/**
	 * @param ids
	 * @return
	 * @throws SmthDataAccessException
	 */
	public int removesByIds(Collection<? extends KEY> ids) throws SmthDataAccessException {
		List<String> keys = convertKeys(ids);
		List<Object> removeMulti = entityCache.removeMulti(keys);
		return removeMulti.size();
	}

	/**
	 * get and containsKey build keys with String.valueOf directly and the Collection putMulti uses
	 * IdHelper, so overriding this moves only the keys of put, remove, removes, removesByIds,
	 * getMultiList and the List putMulti.
	 */
	protected String getKey(KEY id) {
		return String.valueOf(id);
	}

	protected String getKey(MODEL entity) {
		return getKey(entity.getIdentifier());
	}

	protected List<String> getKeys(Collection<? extends MODEL> entities) {
		List<String> keys = new LinkedList<String>();
		for (MODEL entity : entities) {
			keys.add(getKey(entity));
		}
		return keys;
	}

	protected List<String> getKeys(List<? extends MODEL> entities) {
		List<String> keys = new LinkedList<String>();
		for (MODEL entity : entities) {
			keys.add(getKey(entity));
		}
		return keys;
	}

	protected List<String> convertKeys(Collection<? extends KEY> ids) {
		List<String> keys = new LinkedList<String>();
		for (KEY id : ids) {
			keys.add(getKey(id));
		}
		return keys;
	}

	protected List<KEY> getEntityKeys(Collection<MODEL> entities) {
		List<KEY> keys = new LinkedList<KEY>();
		for (MODEL entity : entities) {
			keys.add(entity.getIdentifier());
		}
		return keys;
	}

	protected List<KEY> getEntityKeys(List<MODEL> entities) {
		List<KEY> keys = new LinkedList<KEY>();
		for (MODEL entity : entities) {
			keys.add(entity.getIdentifier());
		}
		return keys;
	}

	public boolean isGetAndUpdate() {
		return getAndUpdate;
	}

	public void setGetAndUpdate(boolean getAndUpdate) {
		this.getAndUpdate = getAndUpdate;
	}

}
