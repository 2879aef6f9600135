/*
 * Adds an entity cache on top of a read/write-split DAO service. Lookups pass through
 * EntityCacheHelper together with the cache, the live-seconds limit and either the master or the
 * slave JdbcDao. Mutations hit entityDao before the cache is refreshed or evicted. init must
 * follow injection of cacheService, since it builds the cache and derives useReadWriteEntityDao
 * from entityDao's runtime type. FindAll paging is delegated to actions created by
 * buildQueryAction, which share the cache and the JdbcDao choice.
 */
package org.pelsator.jorm.daoservice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;

import org.jsmth.exception.SmthDataAccessException;
import org.jsmth.page.Page;
import org.jsmth.page.RollPage;
import org.jsmth.page.TailPage;
import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheService;
import org.pelsator.jorm.action.FindAllAction;
import org.pelsator.jorm.action.QueryAction;
import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.service.EntityCacheHelper;
import org.pelsator.jorm.service.ReadWriteEntityDao;
import org.springframework.util.Assert;

public abstract class ReadWriteCacheableEntityDaoService<KEY extends Serializable, MODEL extends Identifier<KEY>> extends
		ReadWriteEntityDaoService<KEY, MODEL> {

	/**
	 * Recomputed in init from whether entityDao is a ReadWriteEntityDao, so only a setter call
	 * after init sticks; when true, findByIds and query actions default to the slave.
	 */
	protected boolean useReadWriteEntityDao = false;
	/**
	 * Turning this off stops cache refresh on updates, but deletes still evict.
	 */
	protected boolean useCache = true;
	protected CacheService cacheService;
	/**
	 * Used only when the cache is first created.
	 */
	protected int entityCacheMaxSize = 1000;
	/**
	 * Defaults to 60*60 = 3600 seconds; it sizes the cache at creation and is passed along on each
	 * helper read and update.
	 */
	protected int entityCacheMaxLiveSeconds = 60 * 60;
	protected Cache entityCache;

	public ReadWriteCacheableEntityDaoService(Class<MODEL> entityClass) {
		super(entityClass);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// Rejects a missing cacheService before getEntityCache would dereference it.
		Assert.notNull(cacheService, "cacheService must be set!");
		getEntityCache();
		useReadWriteEntityDao = entityDao instanceof ReadWriteEntityDao ? true : false;
	}

	/**
	 * Builds the cache once, under the concrete subclass's class name, and returns the same
	 * instance afterwards.
	 */
	protected Cache getEntityCache() {
		if (entityCache == null) {
			entityCache = cacheService.addCache(getClass().getName(), entityCacheMaxSize, entityCacheMaxLiveSeconds);
		}
		return entityCache;
	}

	@Override
	public MODEL getById(KEY id) {
		// Defaults to the master for single-id reads.
		return getById(id, true);
	}

	/**
	 * false casts entityDao to ReadWriteEntityDao, which throws ClassCastException for any other
	 * DAO type.
	 */
	public MODEL getById(KEY id, boolean useMasterExplicit) {
		if (useMasterExplicit)
			return EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityClass, entityDao.getJdbcDao(),
					getEntityCache(), id);
		else
			return EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityClass, ((ReadWriteEntityDao) entityDao)
					.getSlaveJdbcDao(), getEntityCache(), id);
	}

	@Override
	public MODEL getOrCreateById(KEY id) {
		// Uses the jdbcDao field rather than entityDao.getJdbcDao().
		MODEL model = EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityClass, jdbcDao, getEntityCache(), id);
		if (model == null) {
			try {
				// The entity class must have a public no-arg constructor. A failure here or in
				// insert becomes a RuntimeException, and the created entity is not cached.
				model = entityDao.getEntityClass().newInstance();
				model.setIdentifier(id);
				insert(model);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return model;
	}

	@Override
	public List<MODEL> findByIds(List<KEY> ids) {
		// 如果使用读写分离，则默认使用从库（可能存在滞后），否则使用主库
		return findByIds(ids, !useReadWriteEntityDao);
	}

	public List<MODEL> findByIds(List<KEY> ids, boolean useMasterExplicit) {
		if (useMasterExplicit)
			return EntityCacheHelper.findByIds(useCache, entityCacheMaxLiveSeconds, entityClass, jdbcDao, getEntityCache(), ids);
		else
			return EntityCacheHelper.findByIds(useCache, entityCacheMaxLiveSeconds, entityClass, ((ReadWriteEntityDao) entityDao)
					.getSlaveJdbcDao(), getEntityCache(), ids);
	}

	@Override
	public MODEL insert(MODEL entity) {
		// The cache is left untouched on insert.
		return entityDao.insert(entity);
	}

	@Override
	public void insertAll(Collection<MODEL> entities) {
		entityDao.insertAll(entities);
	}

	@Override
	public int update(MODEL entity) {
		// A thrown write skips the cache step; a write matching no rows still refreshes the entry
		// when useCache is on.
		int ret = entityDao.update(entity);
		if (useCache)
			EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(), entity);
		return ret;
	}

	@Override
	public int updateFields(MODEL entity, String... fieldNames) throws SmthDataAccessException {
		int ret = entityDao.updateFields(entity, fieldNames);
		if (useCache)
			EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(), entity);
		return ret;
	}

	@Override
	public int updateAll(Collection<MODEL> entities) {
		// Every entity in the collection is refreshed, independent of the count returned by the
		// DAO.
		int ret = entityDao.updateAll(entities);
		if (useCache)
			EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(), entities
					.toArray(new Identifier<?>[entities.size()]));
		return ret;
	}

	@Override
	public int updateFeildsAll(Collection<MODEL> entities, String... fieldNames) throws SmthDataAccessException {
		int ret = entityDao.updateFeildsAll(entities, fieldNames);
		if (useCache)
			EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(), entities
					.toArray(new Identifier<?>[entities.size()]));
		return ret;
	}

	@Override
	public MODEL save(MODEL entity) {
		// Example: for an id with no row, update returns 0 and insert runs; the entity was already
		// passed to onEntityUpdate if caching is on.
		int ret = update(entity);
		if (ret == 0) {
			insert(entity);
		}
		return entity;
	}

	@Override
	public boolean delete(MODEL entity) {
		// Evicts even when useCache is false or the delete returned false.
		boolean ret = entityDao.delete(entity);
		EntityCacheHelper.onEntityDelete(getEntityCache(), entity);
		return ret;
	}

	@Override
	public int deleteAll(Collection<MODEL> entities) {
		// All passed entities are evicted whatever count deleteAll returns.
		int ret = entityDao.deleteAll(entities);
		EntityCacheHelper.onEntityDelete(getEntityCache(), entities.toArray(new Identifier<?>[entities.size()]));
		return ret;
	}

	@Override
	public boolean deleteById(KEY id) throws SmthDataAccessException {
		boolean ret = entityDao.deleteById(id);
		EntityCacheHelper.onEntityIdsDelete(getEntityCache(), id);
		return ret;
	}

	@Override
	public int deleteByIds(Collection<? extends KEY> ids) throws SmthDataAccessException {
		int ret = entityDao.deleteByIds(ids);
		EntityCacheHelper.onEntityIdsDelete(getEntityCache(), ids.toArray(new Serializable[ids.size()]));
		return ret;
	}

	public Page<KEY> findAllIds(boolean asc, int pageNumber, int pageSize) {
		// Wraps a fresh ArrayList copy of the action's ids in a RollPage.
		return new RollPage<KEY>(pageNumber, pageSize, new ArrayList<KEY>(getFindAllCacheAction(asc, pageNumber, pageSize).getIds()));
	}

	public Page<MODEL> findAll(boolean asc, int pageNumber, int pageSize) {
		return getFindAllCacheAction(asc, pageNumber, pageSize).getPage();
	}

	public TailPage<MODEL> findAllTail(boolean asc, int pageNumber, int pageSize) {
		return getFindAllCacheAction(asc, pageNumber, pageSize).getTailPage();
	}

	protected FindAllAction<KEY, MODEL> getFindAllCacheAction(boolean asc, int pageNumber, int pageSize) {
		// asc, pageNumber and pageSize go to the action's prepare as positional params.
		return buildQueryAction(FindAllAction.class, asc, pageNumber, pageSize);
	}

	public boolean isUseCache() {
		return useCache;
	}

	public CacheService getCacheService() {
		return cacheService;
	}

	public int getEntityCacheMaxSize() {
		return entityCacheMaxSize;
	}

	public int getEntityCacheMaxLiveSeconds() {
		return entityCacheMaxLiveSeconds;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public void setCacheService(CacheService cacheService) {
		this.cacheService = cacheService;
	}

	public void setEntityCacheMaxSize(int entityCacheMaxSize) {
		this.entityCacheMaxSize = entityCacheMaxSize;
	}

	public void setEntityCacheMaxLiveSeconds(int entityCacheMaxLiveSeconds) {
		this.entityCacheMaxLiveSeconds = entityCacheMaxLiveSeconds;
	}

	protected <ACTION extends QueryAction<KEY, MODEL>> ACTION buildQueryAction(Class<ACTION> clazz, Object... params) {
		ACTION action;
		try {
			// Needs a public default constructor on the action class.
			action = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("CacheAction class[" + clazz + "] must be public and contains a default Constructor", e);
		}
		// Chooses the slave JdbcDao when the read-write flag is on, and otherwise entityDao's own
		// JdbcDao.
		if (useReadWriteEntityDao)
			action.prepare(getClass().getName(), isUseCache(), getEntityDao().getEntityClass(), ((ReadWriteEntityDao) getEntityDao())
					.getSlaveJdbcDao(), getEntityCache(), params);
		else
			action.prepare(getClass().getName(), isUseCache(), getEntityDao().getEntityClass(), getEntityDao().getJdbcDao(),
					getEntityCache(), params);
		return action;
	}

	public boolean isUseReadWriteEntityDao() {
		return useReadWriteEntityDao;
	}

	public void setUseReadWriteEntityDao(boolean useReadWriteEntityDao) {
		this.useReadWriteEntityDao = useReadWriteEntityDao;
	}

}
