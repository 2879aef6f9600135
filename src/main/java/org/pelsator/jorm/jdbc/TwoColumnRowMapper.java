/*
 * Maps the first two result columns of a row into a key and value pair.
 */
package org.pelsator.jorm.jdbc;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.AbstractMap;
import java.util.Map;

import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 把结果的前两列映射为键值对, 用于分组查询
 */
public class TwoColumnRowMapper<K, V> implements RowMapper<Map.Entry<K, V>> {
	private final Class<K> keyClass;
	private final Class<V> valueClass;

	public TwoColumnRowMapper(Class<K> keyClass, Class<V> valueClass) {
		this.keyClass = keyClass;
		this.valueClass = valueClass;
	}

	@SuppressWarnings("unchecked")
	public Map.Entry<K, V> mapRow(ResultSet rs, int rowNum) throws SQLException {
		// Columns beyond the second are ignored. SQL NULL gives a null key or value. JdbcUtils
		// converts to the requested class but returns Object, hence the unchecked casts.
		return new AbstractMap.SimpleEntry<K, V>((K) JdbcUtils.getResultSetValue(rs, 1, keyClass),
				(V) JdbcUtils.getResultSetValue(rs, 2, valueClass));
	}
}
