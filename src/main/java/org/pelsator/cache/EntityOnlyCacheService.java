/*
 * Service facade that owns one entity cache and forwards every read, put and removal to an
 * EntityCacheDao built over it. Its init, run after construction, requires cacheService, registers
 * or fetches a cache named after the entity class with entityCacheMaxSize and
 * entityCacheMaxLiveSeconds, then builds the dao and copies getAndUpdate into it. Calls must come
 * in order: setCacheService, then any size or lifetime setters, then init.
 */
package org.pelsator.cache;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;

import org.jsmth.exception.SmthDataAccessException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.pelsator.jorm.jdbc.Identifier;
import org.springframework.util.Assert;

public class EntityOnlyCacheService<KEY extends Serializable, MODEL extends Identifier<KEY>> {
	protected static Logger log = LoggerFactory.getLogger(EntityOnlyCacheService.class);

	protected CacheService cacheService;

	protected int entityCacheMaxSize = 1000;

	/**
	 * Lifetime used by put, putMulti and getAndUpdate when no maxLiveSeconds is given.
	 */
	protected int entityCacheMaxLiveSeconds = 3600;

	protected Class<MODEL> entityClass;

	protected EntityCacheDao<KEY, MODEL> entityCacheDao;

	/**
	 * if true every invoke of the metode "get" would be cause an resetting of the lastupdate time of cache obj ,
	 * else just retrive the cached obj which don't change any default prop's value;
	 * 
	 * default is false;
	 */
	protected boolean getAndUpdate = false;

	protected Cache entityCache;

	public EntityOnlyCacheService(Class<MODEL> entityClass) {
		super();
		this.entityClass = entityClass;
	}

	@PostConstruct
	public void init() {
		// getEntityCache dereferences cacheService, so this check fails with an
		// IllegalArgumentException before that could throw a NullPointerException.
		Assert.notNull(cacheService, "cacheService must be set!");
		getEntityCache();
		entityCacheDao = new EntityCacheDao<KEY, MODEL>(this.entityClass, this.entityCache);
		// The dao keeps the flag and cache captured here; later calls to setGetAndUpdate or either
		// size setter do not reach it.
		entityCacheDao.setGetAndUpdate(getAndUpdate);
	}

	protected Cache getEntityCache() {
		if (entityCache == null) {
			createNewEntityCache();
		}
		return entityCache;
	}

	protected Cache createNewEntityCache() {
		// CacheService.addCache returns any cache already registered under this name, so a second
		// call yields the same cache and the new size and lifetime are not applied; in nullMode it
		// yields a fresh NullCache instead.
		entityCache = cacheService.addCache(entityClass.getName(), entityCacheMaxSize, entityCacheMaxLiveSeconds);
		return entityCache;
	}

	public MODEL get(KEY id) {
		return entityCacheDao.get(id);
	}

	public MODEL getAndUpdate(KEY id) {
		return getAndUpdate(id, entityCacheMaxLiveSeconds);
	}

	/**
	 * A hit is stored again with the given lifetime; a miss returns null and caches nothing.
	 */
	public MODEL getAndUpdate(KEY id, int maxLiveSeconds){
		MODEL model = entityCacheDao.get(id);
		if(model != null){
			entityCacheDao.put(model, maxLiveSeconds);
		}
		return model;
	}
	
	/**
	 * Delegates to EntityCacheDao.getOrCreate, which needs entityClass to have a no-argument
	 * constructor.
	 */
	public MODEL getOrCreate(KEY id, int maxLiveSeconds) {
		return entityCacheDao.getOrCreate(id, maxLiveSeconds);
	}

	public List<MODEL> getMultiList(List<KEY> ids) {
		return entityCacheDao.getMultiList(ids);
	}

	public List<MODEL> findAllList() {
		return entityCacheDao.findAllList();
	}

	/**
	 * put one to entity cache use the default max live second to cache
	 * @param entity
	 * @return
	 */
	public MODEL put(MODEL entity) {
		return put(entity, entityCacheMaxLiveSeconds);
	}
	
	/**
	 * see entityCacheDao not null
	 * 
	 * @param entity
	 * @return entity
	 */
	public MODEL put(MODEL entity, int maxLiveSeconds) {
		return entityCacheDao.put(entity, maxLiveSeconds);
	}

	/**
	 * 
	 * @param entities
	 * @return
	 */
	public int putMulti(List<MODEL> entities) {
		return putMulti(entities, entityCacheMaxLiveSeconds);
	}
	
	/**
	 * 
	 * @param entities
	 * @return
	 */
	public int putMulti(Collection<MODEL> entities, int maxLiveSeconds) {
		return entityCacheDao.putMulti(entities, maxLiveSeconds);
	}

	/**
	 * put list to entity cache
	 * 
	 * @param entities
	 *            : not null
	 * @return sucess put nums;
	 */
	public int putMulti(List<MODEL> entities, int maxLiveSeconds) {
		return entityCacheDao.putMulti(entities, maxLiveSeconds);
	}

	/**
	 * return this cache buffer contains the key (ID)
	 * 
	 */
	public boolean containsKey(KEY id) {
		return entityCacheDao.containsKey(id);
	}

	public boolean containsKey(MODEL entity) {
		return entityCacheDao.containsKey(entity);
	}

	public boolean remove(MODEL entity) {
		return entityCacheDao.remove(entity);
	}

	/**
	 * remove from cache
	 * 
	 * @param id
	 * @return false if the cache doesn't contain the id
	 */
	public boolean remove(KEY id) {
		return entityCacheDao.remove(id);
	}

	public int removes(Collection<MODEL> entities) {
		return entityCacheDao.removes(entities);
	}

	/**
	 * @param ids
	 * @return
	 * @throws SmthDataAccessException
	 */
	public int removesByIds(Collection<? extends KEY> ids) throws SmthDataAccessException {
		return entityCacheDao.removesByIds(ids);
	}

	public CacheService getCacheService() {
		return cacheService;
	}

	public void setCacheService(CacheService cacheService) {
		this.cacheService = cacheService;
	}

	public int getEntityCacheMaxSize() {
		return entityCacheMaxSize;
	}

	public void setEntityCacheMaxSize(int entityCacheMaxSize) {
		// Calls addCache right away, so cacheService must already be set or this throws a
		// NullPointerException.
		this.entityCacheMaxSize = entityCacheMaxSize;
		createNewEntityCache();
	}

	public int getEntityCacheMaxLiveSeconds() {
		return entityCacheMaxLiveSeconds;
	}

	public void setEntityCacheMaxLiveSeconds(int entityCacheMaxLiveSeconds) {
		this.entityCacheMaxLiveSeconds = entityCacheMaxLiveSeconds;
		createNewEntityCache();
	}

	public boolean isGetAndUpdate() {
		return getAndUpdate;
	}

	/**
	 * if true every invoke of the metode "get" would be cause an resetting of the lastupdate time of cache obj , else
	 * just retrive the cached obj which don't change any default prop's value;
	 * 
	 * <pre>
	 * default is false
	 * </pre>
	 */
	public void setGetAndUpdate(boolean getAndUpdate) {
		this.getAndUpdate = getAndUpdate;
	}
}
