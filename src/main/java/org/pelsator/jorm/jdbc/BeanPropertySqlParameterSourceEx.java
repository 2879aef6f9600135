/*
 * Supplies named-parameter values to Spring's NamedParameterJdbcTemplate by reading one entity's
 * bean properties through its Table mapping. Each parameter name is treated as a mapped field
 * name. Enum fields become their ordinal or their toString(), and other values pass through
 * unchanged. hasValue answers true for every name, so an unmapped name surfaces only when getValue
 * fails.
 */
package org.pelsator.jorm.jdbc;

import org.apache.commons.lang.Validate;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.NotReadablePropertyException;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.jdbc.core.StatementCreatorUtils;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;

public class BeanPropertySqlParameterSourceEx implements SqlParameterSource {
	private Table table;
	private BeanWrapper beanWrapper;

	public BeanPropertySqlParameterSourceEx(Object object) {
		table = Table.getTable(object.getClass());
		beanWrapper = PropertyAccessorFactory.forBeanPropertyAccess(object);
	}

	public boolean hasValue(String paramName) {
		return true;
	}

	@SuppressWarnings("unchecked")
	public Object getValue(String paramName) throws IllegalArgumentException {
		try {
			Column column = table.getColumnByFieldName(paramName);
			Validate.notNull(column, "no mapped field for " + paramName);
			// An ordinal has no meaning for null, so ordinal enums must be non-null; string enums
			// map null to SQL null.
			if (column.isEnumerate()) {
				if (column.isUseOrdinal()) {
					Enum value = (Enum) beanWrapper.getPropertyValue(column.getFieldName());
					if (value != null) {
						return value.ordinal();
					} else
						throw new IllegalArgumentException("Enum Field ["
								+ column.getField() + "] can not be null while using Ordinal.");
				} else {
					Object value = beanWrapper.getPropertyValue(column.getFieldName());
					if(value!=null) {
						return value.toString();
					} else
						return null;
				}
			} else {
				return beanWrapper.getPropertyValue(column.getFieldName());
			}
		} catch (NotReadablePropertyException ex) {
			throw new IllegalArgumentException(ex.getMessage());
		}
	}

	/**
	 * The SQL type comes from the property's declared Java type, so an enum property is typed by
	 * its enum class, not by the int or String getValue returns.
	 */
	public int getSqlType(String paramName) {
		Column column = table.getColumnByFieldName(paramName);
		Class propType = beanWrapper.getPropertyType(column.getFieldName());
		return StatementCreatorUtils.javaTypeToSqlParameterType(propType);
	}

	public String getTypeName(String paramName) {
		return null;
	}
}
