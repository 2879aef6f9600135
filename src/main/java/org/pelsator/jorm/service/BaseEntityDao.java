/*
 * Pairs an entity class with a BaseJdbcDao and runs plain and paged where-clause finds for that
 * class through the dao.
 */
package org.pelsator.jorm.service;

import java.util.List;

import org.jsmth.exception.SmthDataAccessException;
import org.jsmth.page.TailPage;
import org.pelsator.jorm.jdbc.BaseJdbcDao;

/**
 * 实体Dao基类: 实体类型和所用的 jdbc dao
 */
public abstract class BaseEntityDao<MODEL> {

	private final Class<MODEL> entityClass;

	/**
	 * Null after the one-argument constructor; it must be set before any find, or the call throws
	 * NullPointerException.
	 */
	protected BaseJdbcDao baseJdbcDao;

	public BaseEntityDao(Class<MODEL> entityClass) {
		this.entityClass = entityClass;
	}

	public BaseEntityDao(Class<MODEL> entityClass, BaseJdbcDao baseJdbcDao) {
		this(entityClass);
		setBaseJdbcDao(baseJdbcDao);
	}

	public void setBaseJdbcDao(BaseJdbcDao baseJdbcDao) {
		this.baseJdbcDao = baseJdbcDao;
	}

	public Class<MODEL> getEntityClass() {
		return entityClass;
	}

	/**
	 * 匹配 where 子句的实体
	 */
	public List<MODEL> findModels(String where, Object... params) throws SmthDataAccessException {
		// Forwards the where clause and parameters unchanged, adding only this Dao's entity class.
		return baseJdbcDao.find(getEntityClass(), where, params);
	}

	/**
	 * 匹配 where 子句的实体, 分页返回
	 */
	public TailPage<MODEL> pageFindModels(String where, int pageNumber, int pageSize, Object... params)
			throws SmthDataAccessException {
		return baseJdbcDao.pageFind(getEntityClass(), where, pageNumber, pageSize, params);
	}
}
