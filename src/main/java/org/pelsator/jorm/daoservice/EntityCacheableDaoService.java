/*
 * Wraps an entity DAO with an entity cache. Reads go through EntityCacheHelper, which is given the
 * cache, the live-seconds limit and either the master or the slave JdbcDao. Writes go to entityDao
 * first and then refresh or evict the cached entries. init must run after cacheService is set,
 * because it creates the cache and sets useReadWriteEntityDao from the runtime type of entityDao.
 * Paged listing is handed to FindAllAction objects built by buildQueryAction, which share the same
 * cache and JdbcDao choice.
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
import org.pelsator.jorm.jdbc.JdbcDao;
import org.pelsator.jorm.service.EntityCacheHelper;
import org.pelsator.jorm.service.ReadWriteEntityDao;
import org.springframework.util.Assert;

public abstract class EntityCacheableDaoService<KEY extends Serializable, MODEL extends Identifier<KEY>> extends
		EntityDaoService<KEY, MODEL> {

	/**
	 * Overwritten by init from the type of entityDao, so a value set through the setter before
	 * init is lost; when true, findByIds and query actions default to the slave JdbcDao.
	 */
	protected boolean useReadWriteEntityDao = false;
	/**
	 * When false, only the update methods skip the cache; delete and deleteAll still evict.
	 */
	protected boolean useCache = true;
	protected CacheService cacheService;
	/**
	 * Read only when getEntityCache first creates the cache; changing it afterwards does not
	 * affect the existing cache.
	 */
	protected int entityCacheMaxSize = 1000;
	/**
	 * Defaults to 3600 seconds; it is used at cache creation and is also passed on every
	 * EntityCacheHelper read and update call.
	 */
	protected int entityCacheMaxLiveSeconds = 60 * 60;
	protected Cache entityCache;

	public EntityCacheableDaoService(Class<MODEL> entityClass) {
		super(entityClass);
	}

	@Override
	@PostConstruct
	public void init() {
		super.init();
		// Fails fast when cacheService was not injected, since getEntityCache would otherwise
		// dereference null.
		Assert.notNull(cacheService, "cacheService must be set!");
		getEntityCache();
		useReadWriteEntityDao = entityDao instanceof ReadWriteEntityDao ? true : false;
	}

	/**
	 * Creates the cache on first call under the concrete subclass's class name, so every instance
	 * of the same subclass requests the same cache name from cacheService.
	 */
	protected Cache getEntityCache() {
		if (entityCache == null) {
			entityCache = cacheService.addCache(getClass().getName(), entityCacheMaxSize, entityCacheMaxLiveSeconds);
		}
		return entityCache;
	}

	@Override
	public MODEL getById(KEY id) {
		// Single-id reads default to the master, unlike findByIds(ids).
		return getById(id, true);
	}

	/**
	 * Passing false requires entityDao to be a ReadWriteEntityDao, otherwise the cast throws
	 * ClassCastException.
	 */
	public MODEL getById(KEY id, boolean useMasterExplicit) {
		if (useMasterExplicit)
			return EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityClass, entityDao.getJdbcDao(),
					getEntityCache(), id);
		else
			return EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityClass,
					((ReadWriteEntityDao) entityDao).getSlaveJdbcDao(), getEntityCache(), id);
	}

	@Override
	public MODEL getOrCreateById(KEY id) {
		// Reads through the jdbcDao field set by setJdbcDao, not through entityDao.getJdbcDao() as
		// getById does.
		MODEL model = EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityClass, jdbcDao, getEntityCache(), id);
		if (model == null) {
			try {
				// Needs a public no-arg constructor. Any failure here or in insert is rethrown
				// wrapped in a RuntimeException, and the new entity is not put into the cache.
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
			return EntityCacheHelper.findByIds(useCache, entityCacheMaxLiveSeconds, entityClass, jdbcDao,
					getEntityCache(), ids);
		else
			return EntityCacheHelper.findByIds(useCache, entityCacheMaxLiveSeconds, entityClass,
					((ReadWriteEntityDao) entityDao).getSlaveJdbcDao(), getEntityCache(), ids);
	}

	@Override
	public MODEL insert(MODEL entity) {
		// Inserts do not touch the cache.
		return entityDao.insert(entity);
	}

	@Override
	public void insertAll(Collection<MODEL> entities) {
		entityDao.insertAll(entities);
	}

	@Override
	public int update(MODEL entity) {
		// The database write comes first, so an exception leaves the cache untouched; with
		// useCache on, the refresh runs even when ret is 0.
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
		// The collection is turned into an Identifier array for the varargs helper, and every
		// passed entity is refreshed whatever count the DAO returns.
		int ret = entityDao.updateAll(entities);
		if (useCache)
			EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(),
					entities.toArray(new Identifier<?>[entities.size()]));
		return ret;
	}

	@Override
	public int updateFeildsAll(Collection<MODEL> entities, String... fieldNames) throws SmthDataAccessException {
		int ret = entityDao.updateFeildsAll(entities, fieldNames);
		if (useCache)
			EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(),
					entities.toArray(new Identifier<?>[entities.size()]));
		return ret;
	}

	@Override
	public MODEL save(MODEL entity) {
		// Upsert by affected-row count. For a new id, update returns 0 and insert follows; with
		// useCache on, the entity has already been sent to onEntityUpdate by then.
		int ret = update(entity);
		if (ret == 0) {
			insert(entity);
		}
		return entity;
	}

	@Override
	public boolean delete(MODEL entity) {
		// Eviction runs regardless of useCache and of the returned delete result.
		boolean ret = entityDao.delete(entity);
		EntityCacheHelper.onEntityDelete(getEntityCache(), entity);
		return ret;
	}

	@Override
	public int deleteAll(Collection<MODEL> entities) {
		// Every passed entity is evicted, whatever count deleteAll returns.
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
		// Copies the action's ids into a new ArrayList and wraps them in a RollPage with the
		// requested page number and size.
		return new RollPage<KEY>(pageNumber, pageSize, new ArrayList<KEY>(getFindAllCacheAction(asc, pageNumber,
				pageSize).getIds()));
	}

	public Page<MODEL> findAll(boolean asc, int pageNumber, int pageSize) {
		return getFindAllCacheAction(asc, pageNumber, pageSize).getPage();
	}

	public TailPage<MODEL> findAllTail(boolean asc, int pageNumber, int pageSize) {
		return getFindAllCacheAction(asc, pageNumber, pageSize).getTailPage();
	}

	protected FindAllAction<KEY, MODEL> getFindAllCacheAction(boolean asc, int pageNumber, int pageSize) {
		// The params reach FindAllAction.prepare positionally as asc, pageNumber, pageSize.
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
			// Reflective creation requires a public no-arg constructor on the action class.
			action = clazz.newInstance();
		} catch (Exception e) {
			throw new RuntimeException("CacheAction class[" + clazz + "] must be public and contains a default Constructor", e);
		}
		// When the read-write flag is on, actions read from the slave JdbcDao. Either way they get
		// this class's name, the useCache flag, the entity class and the shared cache.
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

	@Override
	public void setJdbcDao(JdbcDao jdbcDao) {
		// Replaces the field used by getOrCreateById and by findByIds with a master read; getById
		// still goes through entityDao.getJdbcDao().
		this.jdbcDao = jdbcDao;
	}
}
