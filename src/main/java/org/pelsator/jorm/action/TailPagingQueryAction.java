/*
 * Runs a paged query whose total count always comes straight from the database, then packages page
 * number, page size, that count and the loaded rows as a TailPage.
 */
package org.pelsator.jorm.action;

import java.io.Serializable;

import org.apache.commons.collections.CollectionUtils;
import org.jsmth.page.CommonPage;
import org.jsmth.page.TailPage;
import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.SQLHelper;

/**
 * 使用选择尾页方式分页的分页查询Action
 * 
 * @see TailPage
 */
public abstract class TailPagingQueryAction<KEY extends Serializable, MODEL extends Identifier> extends
		PagingQueryAction<KEY, MODEL> {

	public int getCount() {
		return getCountInDB();
	}

	protected int getCountInDB() {
		// Counts over the SQL after SQLHelper.removeOrders, and passes the bind parameters only
		// when sqlParams is non-null and non-empty.
		if (CollectionUtils.isEmpty(sqlParams))
			return jdbcDao.count(entityClass, SQLHelper.removeOrders(sql.toString()));
		else
			return jdbcDao.count(entityClass, SQLHelper.removeOrders(sql.toString()), sqlParams.toArray());
	}

	public TailPage<MODEL> getTailPage() {
		return new CommonPage<MODEL>(pageNumber, pageSize, getCount(), getModels());
	}
}
