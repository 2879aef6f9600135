/*
 * Describes a table index by name, unique flag and column names, and has no setters.
 */
package org.pelsator.jorm.jdbc;

import java.util.Arrays;
import java.util.List;

/**
 * 表索引
 */
public class Index {
	private String name;
	private List<String> columnNames;
	private boolean unique;

	public Index(String name, boolean unique, String... columnNames) {
		this.name = name;
		this.unique = unique;
		// A fixed-size list backed by the given array.
		this.columnNames = Arrays.asList(columnNames);
	}

	public String getName() {
		return name;
	}

	public List<String> getColumnNames() {
		return columnNames;
	}

	public boolean isUnique() {
		return unique;
	}
}
