/*
 * Holds what a query needs, set once by prepare, and leaves the meaning of the extra params to
 * doPrepare.
 */
package org.pelsator.jorm.action;

import java.io.Serializable;

import org.pelsator.cache.Cache;
import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.JdbcDao;

/**
 * 服务通过 buildQueryAction 构造并 prepare 的查询Action, params 由各Action自行解释
 */
public abstract class QueryAction<KEY extends Serializable, MODEL extends Identifier> {
	protected String name;
	protected boolean useCache;
	protected Class<MODEL> entityClass;
	protected JdbcDao jdbcDao;
	protected Cache cache;

	public void prepare(String name, boolean useCache, Class<MODEL> entityClass, JdbcDao jdbcDao, Cache cache,
			Object... params) {
		this.name = name;
		this.useCache = useCache;
		this.entityClass = entityClass;
		this.jdbcDao = jdbcDao;
		this.cache = cache;
		// doPrepare runs last so that subclasses can already use entityClass and the other fields,
		// as FindAllAction does with entityClass.
		doPrepare(params);
	}

	protected abstract void doPrepare(Object... params);
}
