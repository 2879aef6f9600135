/*
 * Adds a per-class entity cache on top of the inherited entity model service. Reads by id go
 * through EntityCacheHelper, using either the master JDBC DAO or, when entityDao is a
 * ReadWriteEntityDao, its slave DAO. Writes go straight to entityDao, and the helper is then told
 * which entities or ids changed. init must run after cacheService is set: it creates the cache
 * once and decides, from the DAO's type, whether paged queries read from the slave. Paged listing
 * builds a FindAllAction through buildQueryAction, which is prepared with the same cache and DAO
 * choice.
 */
package org.pelsator.jorm.modelservice;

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

@Deprecated
public abstract class EntityCacheableModelService<KEY extends Serializable, MODEL extends Identifier<KEY>> extends EntityModelService<KEY, MODEL>
{
	/**
	 * init overwrites this from the DAO's type, so a value set before init is lost; a value set
	 * afterwards steers findByIds and buildQueryAction.
	 */
	protected boolean useReadWriteEntityDao = false;
	
	/**
	 * When false, reads pass useCache=false to the helper and updates skip the helper
	 * notification; deletes notify the helper either way.
	 */
	protected boolean useCache = true;

	protected CacheService cacheService;

	/**
	 * Size and lifetime shape the cache only when getEntityCache first creates it; the lifetime is
	 * also passed to each helper call, so changing it later affects those calls but not the cache.
	 */
	protected int entityCacheMaxSize = 1000;

	protected int entityCacheMaxLiveSeconds = 3600;

	protected Cache entityCache;

	public EntityCacheableModelService(Class<MODEL> entityClass)
	{super(entityClass);}

	@Override
	@PostConstruct
	public void init()
	{
		// The parent is initialised first, so entityDao is in place before its type is tested
		// below.
		super.init();
		// Spring's Assert throws IllegalArgumentException here when no cacheService was injected.
		Assert.notNull(cacheService, "cacheService must be set!");
		// Forces the cache to be created at startup rather than on first use.
		getEntityCache();
		useReadWriteEntityDao=(entityDao instanceof ReadWriteEntityDao);
	}

	protected Cache getEntityCache()
	{
		// Created once and then reused; the cache is registered under the concrete subclass's
		// fully qualified name, not this abstract class's.
		if (entityCache == null)
		{
			entityCache = cacheService.addCache(this.getClass().getName(), entityCacheMaxSize, entityCacheMaxLiveSeconds);
		}
		return entityCache;
	}

	@Override
	public MODEL getById(final KEY id)
	{
		// The one-argument form always reads through the master DAO, unlike findByIds, which
		// prefers the slave when one exists.
		return getById(id,true);
	}
	
	/**
	 * Passing false requires entityDao to be a ReadWriteEntityDao; otherwise the cast throws
	 * ClassCastException.
	 */
	public MODEL getById(final KEY id,boolean useMasterExplicit)
	{
		if (useMasterExplicit)
		{
			return EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityClass, entityDao.getJdbcDao(), getEntityCache(), id);
		}else{
			return EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityClass, ((ReadWriteEntityDao)entityDao).getSlaveJdbcDao(), getEntityCache(), id);
		}
	}

	@Override
	public MODEL getOrCreateById(final KEY id)
	{
		// Reads through the jdbcDao field, which setJdbcDao assigns, rather than
		// entityDao.getJdbcDao().
		MODEL model = EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityClass, jdbcDao, getEntityCache(), id);
		if (model == null)
		{
			try
			{
				// A missing entity is built with the entity class's no-arg constructor, given the
				// requested id and inserted; any failure, including one from insert, is rethrown
				// wrapped in RuntimeException.
				model = entityDao.getEntityClass().newInstance();
				model.setIdentifier(id);
				insert(model);
			} catch (Exception e)
			{throw new RuntimeException(e);}
		}
		return model;
	}

	@Override
	public List<MODEL> findByIds(List<KEY> ids)
	{
		// Defaults to the slave DAO when entityDao is a ReadWriteEntityDao, and otherwise to the
		// master jdbcDao.
		return findByIds(ids,!useReadWriteEntityDao);
	}
	public List<MODEL> findByIds(List<KEY> ids,boolean useMasterExplicit)
	{
		if (useMasterExplicit)
		{
			return EntityCacheHelper.findByIds(useCache, entityCacheMaxLiveSeconds, entityClass, jdbcDao, getEntityCache(), ids);
		}else{
			return EntityCacheHelper.findByIds(useCache, entityCacheMaxLiveSeconds, entityClass, ((ReadWriteEntityDao)entityDao).getSlaveJdbcDao(), getEntityCache(), ids);
		}
	}

	@Override
	public MODEL insert(final MODEL entity)
	{
		// Inserts do not notify the cache helper.
		return entityDao.insert(entity);
	}
	@Override
	public void insertAll(Collection<MODEL> entities)
	{
		entityDao.insertAll(entities);
	}
	@Override
	public int update(final MODEL entity)
	{
		// The database is written before the helper is told, so if the DAO throws, the cache is
		// not touched.
		int ret = entityDao.update(entity);
		if (useCache)
		{
			EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(), entity);
		}
		return ret;
	}
	
	
	
	@Override
	public int updateFields(final MODEL entity, final String... fieldNames) throws SmthDataAccessException
	{
		int ret =  entityDao.updateFields(entity, fieldNames);
		if (useCache)
		{
			EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(), entity);
		}
		return ret;
	}

	
	@Override
	public int updateAll(Collection<MODEL> entities)
	{
		int ret=entityDao.updateAll(entities);
		if (useCache)
		{
			// The helper receives an Identifier array with one element per entity in the
			// collection.
			EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(), entities.toArray(new Identifier[entities.size()]));
		}
		return ret;
	}

	
	
	@Override
	public int updateFeildsAll(Collection<MODEL> entities, String... fieldNames) throws SmthDataAccessException
	{
		int ret = entityDao.updateFeildsAll(entities, fieldNames);
		if (useCache)
		{
			EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(), entities.toArray(new Identifier[entities.size()]));
		}
		return ret;
	}
	@Override
	public MODEL save(final MODEL entity)
	{
		// An update touching 0 rows means no row had this id, so the entity is inserted: update
		// returns 0 and insert runs, or update returns 1 and nothing more happens. The same entity
		// object is returned in both cases.
		final int ret = update(entity);
		if (ret == 0)
		{
			insert(entity);
		}
		return entity;
	}

	@Override
	public boolean delete(final MODEL entity)
	{
		boolean ret = entityDao.delete(entity);
		// Unlike the update methods, the helper is notified here even when useCache is false.
		EntityCacheHelper.onEntityDelete(getEntityCache(), entity);
		return ret;
	}


	@Override
	public int deleteAll(Collection<MODEL> entities)
	{
		int ret=entityDao.deleteAll(entities);
		EntityCacheHelper.onEntityDelete(getEntityCache(), entities.toArray(new Identifier[entities.size()]));
		return ret;
	}

	@Override
	public boolean deleteById(KEY id) throws SmthDataAccessException
	{
		boolean ret = entityDao.deleteById(id);
		EntityCacheHelper.onEntityIdsDelete(getEntityCache(), id);
		return ret;
	}

	@Override
	public int deleteByIds(Collection<? extends KEY> ids) throws SmthDataAccessException
	{
		int ret = entityDao.deleteByIds(ids);
		EntityCacheHelper.onEntityIdsDelete(getEntityCache(), ids.toArray(new Serializable[ids.size()]));
		return ret;
	}

	/**
	 * id分页
	 */
	public Page<KEY> findAllIds(boolean asc, int pageNumber, int pageSize)
	{
		// The action's ids are copied into a new ArrayList and wrapped with the requested page
		// number and size.
		return new RollPage<KEY>(pageNumber, pageSize, new ArrayList<KEY>(getFindAllCacheAction(asc, pageNumber, pageSize).getIds()));
	}

	/**
	 * 滚动分页
	 */
	public Page<MODEL> findAll(boolean asc, int pageNumber, int pageSize)
	{
		return getFindAllCacheAction(asc, pageNumber, pageSize).getPage();
	}

	
	/**
	 * 尾部读取分页
	 */
	public TailPage<MODEL> findAllTail(boolean asc, int pageNumber, int pageSize)
	{
		return getFindAllCacheAction(asc, pageNumber, pageSize).getTailPage();
	}

	protected FindAllAction<KEY, MODEL> getFindAllCacheAction(boolean asc, int pageNumber, int pageSize)
	{
		// FindAllAction receives asc, pageNumber, pageSize as its params, in that order.
		return buildQueryAction(FindAllAction.class, asc, pageNumber, pageSize);
	}

	public boolean isUseCache()
	{
		return useCache;
	}

	public CacheService getCacheService()
	{
		return cacheService;
	}

	public int getEntityCacheMaxSize()
	{
		return entityCacheMaxSize;
	}

	public int getEntityCacheMaxLiveSeconds()
	{
		return entityCacheMaxLiveSeconds;
	}

	public void setUseCache(boolean useCache)
	{
		this.useCache = useCache;
	}

	public void setCacheService(CacheService cacheService)
	{
		this.cacheService = cacheService;
	}

	public void setEntityCacheMaxSize(int entityCacheMaxSize)
	{
		this.entityCacheMaxSize = entityCacheMaxSize;
	}

	public void setEntityCacheMaxLiveSeconds(int entityCacheMaxLiveSeconds)
	{
		this.entityCacheMaxLiveSeconds = entityCacheMaxLiveSeconds;
	}

	protected <ACTION extends QueryAction<KEY, MODEL>> ACTION buildQueryAction(Class<ACTION> clazz, Object... params)
	{
		ACTION action;
		try
		{
			// clazz must be public with a public no-arg constructor; reflection failures are
			// wrapped with a message saying so.
			action = clazz.newInstance();
		} catch (Exception e)
		{
			throw new RuntimeException("CacheAction class[" + clazz + "] must be public and contains a default Constructor", e);
		}
		// Paged queries read from the slave DAO whenever useReadWriteEntityDao is set, and
		// otherwise from the entity DAO's own JdbcDao.
		if (useReadWriteEntityDao)
		{
			action.prepare(getClass().getName(), isUseCache(), getEntityDao().getEntityClass(), ((ReadWriteEntityDao<KEY,MODEL>)getEntityDao()).getSlaveJdbcDao(), getEntityCache(), params);
		} else
		{
			action.prepare(getClass().getName(), isUseCache(), getEntityDao().getEntityClass(), getEntityDao().getJdbcDao(), getEntityCache(), params);
		}
		return action;
	}
	public boolean isUseReadWriteEntityDao()
	{
		return useReadWriteEntityDao;
	}

	public void setUseReadWriteEntityDao(boolean useReadWriteEntityDao)
	{this.useReadWriteEntityDao = useReadWriteEntityDao;}

	/**
	 * Stores the DAO in the inherited field that getOrCreateById and the master branch of
	 * findByIds read.
	 */
	@Override
	public void setJdbcDao(JdbcDao jdbcDao)
	{this.jdbcDao = jdbcDao;}
}
