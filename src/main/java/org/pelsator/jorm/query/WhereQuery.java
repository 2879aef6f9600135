/*
 * Holds a where clause, its positional parameters and page settings that default to page 1 and
 * size 20.
 */
package org.pelsator.jorm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.pelsator.jorm.domain.IPageConditon;

/**
 * where 条件, 其参数值和分页
 */
public class WhereQuery implements IPageConditon {
	private String where;
	private List<Object> params;
	private int pageNumber = 1;
	private int pageSize = 20;

	public WhereQuery(String where, Object... params) {
		this.where = where;
		// The varargs are copied into a growable list, so more parameters can be added through
		// sqlParams, which returns that live list.
		this.params = new ArrayList<Object>(Arrays.asList(params));
	}

	/**
	 * @param withWhere 为 true 时以 "where " 开头, 否则只是条件本身
	 */
	public String getSql(boolean withWhere) {
		// The prefix ends in a space but has none before it, so the caller must supply the
		// separating space.
		return withWhere ? "where " + where : where;
	}

	public List<Object> sqlParams() {
		return params;
	}

	public void setPageNumber(int pageNumber) {
		this.pageNumber = pageNumber;
	}

	public int getPageNumber() {
		return pageNumber;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageSize() {
		return pageSize;
	}
}
