/*
 * Runs sql plus a paging clause to get the page's ids, then loads the entities by id through
 * EntityCacheHelper. Each getter repeats the whole chain, so every getPage call issues a fresh id
 * query.
 */
package org.pelsator.jorm.action;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jsmth.page.Page;
import org.jsmth.page.RollPage;
import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.SQLHelper;
import org.pelsator.jorm.service.EntityCacheHelper;

/**
 * 分页查询Action: 从数据库取出当页的主键, 再通过实体缓存取实体
 */
public abstract class PagingQueryAction<KEY extends Serializable, MODEL extends Identifier> extends QueryAction<KEY, MODEL> {
	/**
	 * where 子句(不含 where)
	 */
	protected String sql;
	protected List<Object> sqlParams = new ArrayList<Object>();
	protected int pageNumber;
	protected int pageSize;

	public List<KEY> getIds() {
		// sqlParams go along with sql, in list order.
		return jdbcDao.findIds(entityClass, sql + SQLHelper.pagingClause(pageNumber, pageSize), sqlParams.toArray());
	}

	public List<MODEL> getModels() {
		// cache is dereferenced for its default lifetime even when useCache is false, so prepare
		// must receive a cache.
		return EntityCacheHelper.findByIds(useCache, cache.getDefaultMaxLiveSeconds(), entityClass, jdbcDao, cache, getIds());
	}

	public Page<MODEL> getPage() {
		return new RollPage<MODEL>(pageNumber, pageSize, getModels());
	}
}
