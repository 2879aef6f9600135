/*
 * Pages through all rows ordered by the id column. doPrepare fills the where clause and the page
 * fields that PagingQueryAction reads.
 */
package org.pelsator.jorm.action;

import java.io.Serializable;

import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.Table;

/**
 * 按主键排序分页读取全部实体, prepare 的 params 为 asc, pageNumber, pageSize
 */
public class FindAllAction<KEY extends Serializable, MODEL extends Identifier> extends TailPagingQueryAction<KEY, MODEL> {

	@Override
	protected void doPrepare(Object... params) {
		boolean asc = (Boolean) params[0];
		this.pageNumber = (Integer) params[1];
		this.pageSize = (Integer) params[2];
		// 1=1 fills the where part. With id column id and asc false, the clause is 1=1 order by id
		// desc.
		this.sql = "1=1 order by " + Table.getTable(entityClass).getIdColumn().getColumnName() + (asc ? " asc" : " desc");
	}
}
