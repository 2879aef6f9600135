/*
 * Exposes one entity's reads, inserts, updates, saves and deletes by forwarding each call
 * unchanged to the injected DAO and returning its result. Caching, null checks and any
 * SmthDataAccessException come from the DAO. The where-clause updates and deletes are protected,
 * so only subclasses can issue them. entityDao must be injected before use, and init verifies that
 * after construction.
 */
package org.pelsator.jorm.service;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import javax.annotation.PostConstruct;

import org.jsmth.exception.SmthDataAccessException;
import org.pelsator.jorm.jdbc.Identifier;
import org.springframework.util.Assert;

/**
 * 单实体服务, 把操作交给注入的实体Dao
 */
public abstract class EntityService<KEY extends Serializable, MODEL extends Identifier<KEY>, DAO extends EntityDao<KEY, MODEL>> {

	/**
	 * Typed as the DAO parameter, so subclasses reach DAO-specific methods without a cast.
	 */
	protected DAO entityDao;

	@PostConstruct
	public void init() {
		// Spring's Assert throws IllegalArgumentException here, which stops the bean from starting
		// without a DAO.
		Assert.notNull(entityDao, "entityDao must be set!");
	}

	public DAO getEntityDao() {
		return entityDao;
	}

	public void setEntityDao(DAO entityDao) {
		this.entityDao = entityDao;
	}

	public MODEL getById(KEY id) throws SmthDataAccessException {
		return entityDao.getById(id);
	}

	public MODEL getOrCreateById(KEY id) throws SmthDataAccessException {
		return entityDao.getOrCreateById(id);
	}

	public List<MODEL> findByIds(List<KEY> ids) throws SmthDataAccessException {
		return entityDao.findByIds(ids);
	}

	public MODEL insert(MODEL entity) throws SmthDataAccessException {
		return entityDao.insert(entity);
	}

	public void insertAll(Collection<MODEL> entities) throws SmthDataAccessException {
		entityDao.insertAll(entities);
	}

	public int update(MODEL entity) throws SmthDataAccessException {
		return entityDao.update(entity);
	}

	public int updateFields(MODEL entity, String... fieldNames) throws SmthDataAccessException {
		return entityDao.updateFields(entity, fieldNames);
	}

	public int updateAll(Collection<MODEL> entities) throws SmthDataAccessException {
		return entityDao.updateAll(entities);
	}

	/**
	 * The method names spell "Feild" and must be called exactly as written here and in EntityDao.
	 */
	public int updateFeildsAll(Collection<MODEL> entities, String... fieldNames) throws SmthDataAccessException {
		return entityDao.updateFeildsAll(entities, fieldNames);
	}

	public MODEL save(MODEL entity) throws SmthDataAccessException {
		return entityDao.save(entity);
	}

	public boolean delete(MODEL entity) throws SmthDataAccessException {
		return entityDao.delete(entity);
	}

	public int deleteAll(Collection<MODEL> entities) throws SmthDataAccessException {
		return entityDao.deleteAll(entities);
	}

	public boolean deleteById(KEY id) throws SmthDataAccessException {
		return entityDao.deleteById(id);
	}

	public int deleteByIds(Collection<? extends KEY> ids) throws SmthDataAccessException {
		return entityDao.deleteByIds(ids);
	}

	/**
	 * The exclude flag is passed through untouched; its meaning for fieldNames is decided by
	 * EntityDao.
	 */
	protected int updateFeilds(boolean exclude, String[] fieldNames, Object[] values, String where, Object... params)
			throws SmthDataAccessException {
		return entityDao.updateFeilds(exclude, fieldNames, values, where, params);
	}

	/**
	 * fieldNames and values are forwarded as two parallel arrays, together with the where clause
	 * and its parameters.
	 */
	protected int updateFeilds(String[] fieldNames, Object[] values, String where, Object... params)
			throws SmthDataAccessException {
		return entityDao.updateFeilds(fieldNames, values, where, params);
	}

	protected int updateFeild(String fieldName, Object value, String where, Object... params) throws SmthDataAccessException {
		return entityDao.updateFeild(fieldName, value, where, params);
	}

	protected int updateAllFeilds(boolean exclude, String[] fieldNames, Object[] values) throws SmthDataAccessException {
		return entityDao.updateAllFeilds(exclude, fieldNames, values);
	}

	protected int updateAllFeilds(String[] fieldNames, Object[] values) throws SmthDataAccessException {
		return entityDao.updateAllFeilds(fieldNames, values);
	}

	protected int updateAllFeild(String fieldName, Object value) throws SmthDataAccessException {
		return entityDao.updateAllFeild(fieldName, value);
	}

	/**
	 * Removes every row matching the where clause, not only loaded entities.
	 */
	protected int deleteModels(String where, Object... params) throws SmthDataAccessException {
		return entityDao.deleteModels(where, params);
	}
}
