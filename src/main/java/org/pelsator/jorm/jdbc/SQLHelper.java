/*
 * Builds MySQL-style fragments for paging a query and for stripping its sort order.
 */
package org.pelsator.jorm.jdbc;

import java.util.regex.Pattern;

/**
 * SQL片段工具(MySQL语法)
 */
public class SQLHelper {
	private static final Pattern ORDER_BY = Pattern.compile("\\border\\s+by\\b.*$", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

	/**
	 * 分页子句, 页码从1开始
	 */
	public static String pagingClause(int pageNumber, int pageSize) {
		// Page 3 with size 20 gives " limit 40,20"; page 1 gives offset 0.
		return " limit " + (pageNumber - 1) * pageSize + "," + pageSize;
	}

	/**
	 * 去掉 order by 及其后的部分
	 */
	public static String removeOrders(String sql) {
		// DOTALL lets ".*$" run to the end, so everything from the first "order by" on is cut,
		// including any limit.
		return ORDER_BY.matcher(sql).replaceAll("");
	}
}
