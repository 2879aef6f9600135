/*
 * Turns each result row into a new instance of the entity class. Each column label is lower-cased
 * and looked up in the entity's Table mapping, converted to the mapped field's type, and written
 * through a BeanWrapper; columns with no mapping are ignored.
 */
package org.pelsator.jorm.jdbc;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 按实体的表映射把一行结果映射为实体, 是 BeanPropertySqlParameterSourceEx 的逆过程
 */
public class JPARowMapper<T> implements RowMapper<T> {
	private final Table<T> table;

	public JPARowMapper(Class<T> entityClass) {
		this.table = Table.getTable(entityClass);
	}

	public static <T> JPARowMapper<T> forClass(Class<T> entityClass) {
		return new JPARowMapper<T>(entityClass);
	}

	@SuppressWarnings("unchecked")
	public T mapRow(ResultSet rs, int rowNum) throws SQLException {
		T entity = BeanUtils.instantiateClass(table.getClazz());
		BeanWrapper beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(entity);
		// Lets a nested property path create null intermediate objects instead of failing.
		beanWrapper.setAutoGrowNestedPaths(true);
		ResultSetMetaData meta = rs.getMetaData();
		for (int i = 1; i <= meta.getColumnCount(); i++) {
			// JdbcUtils returns the column label when one is set and the column name otherwise, so
			// an SQL alias decides which field a column fills.
			Column column = table.getColumnByColumnName(JdbcUtils.lookupColumnName(meta, i).toLowerCase());
			if (column == null) {
				continue;
			}
			Class fieldType = column.getField().getType();
			Object value;
			if (column.isEnumerate()) {
				Object raw = rs.getObject(i);
				if (raw == null) {
					value = null;
				} else if (column.isUseOrdinal()) {
					// For ordinal storage the raw value must be a Number, and it indexes the
					// declared constants: a stored 2 picks the third constant.
					value = fieldType.getEnumConstants()[((Number) raw).intValue()];
				} else {
					value = Enum.valueOf(fieldType, raw.toString());
				}
			} else {
				value = JdbcUtils.getResultSetValue(rs, i, fieldType);
			}
			// When the column is SQL NULL, a primitive field keeps its Java default, such as 0 or
			// false.
			if (value == null && fieldType.isPrimitive()) {
				continue;
			}
			beanWrapper.setPropertyValue(column.getFieldName(), value);
		}
		return entity;
	}
}
