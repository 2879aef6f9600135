/*
 * Pairs each supported Java type with a java.sql.Types code; forClass maps a field type to its
 * constant.
 */
package org.pelsator.jorm.jdbc;

import java.sql.Types;

/**
 * 列类型: 映射的java类型和对应的jdbc类型
 */
public enum ColumnType {
	Int(Integer.class, Types.INTEGER), Long(java.lang.Long.class, Types.BIGINT), Short(java.lang.Short.class, Types.SMALLINT),
	Byte(java.lang.Byte.class, Types.TINYINT), Float(java.lang.Float.class, Types.FLOAT), Double(java.lang.Double.class, Types.DOUBLE),
	Boolean(java.lang.Boolean.class, Types.BIT), BigDecimal(java.math.BigDecimal.class, Types.NUMERIC),
	/**
	 * String and Text share java.lang.String, so only the lob flag in forClass tells them apart.
	 */
	String(java.lang.String.class, Types.VARCHAR), Text(java.lang.String.class, Types.CLOB),
	Date(java.util.Date.class, Types.TIMESTAMP), Bytes(byte[].class, Types.BLOB);

	private final Class mappingClazz;
	private final int sqlType;

	ColumnType(Class mappingClazz, int sqlType) {
		this.mappingClazz = mappingClazz;
		this.sqlType = sqlType;
	}

	public Class getMappingClazz() {
		return mappingClazz;
	}

	public int getSqlType() {
		return sqlType;
	}

	/**
	 * 由字段的java类型得到列类型, lob 为 true 时字符串映射为 Text
	 */
	public static ColumnType forClass(Class clazz, boolean lob) {
		// Primitives and wrappers are matched exactly and are tested first.
		if (clazz == int.class || clazz == Integer.class)
			return Int;
		if (clazz == long.class || clazz == java.lang.Long.class)
			return Long;
		if (clazz == short.class || clazz == java.lang.Short.class)
			return Short;
		if (clazz == byte.class || clazz == java.lang.Byte.class)
			return Byte;
		if (clazz == float.class || clazz == java.lang.Float.class)
			return Float;
		if (clazz == double.class || clazz == java.lang.Double.class)
			return Double;
		if (clazz == boolean.class || clazz == java.lang.Boolean.class)
			return Boolean;
		if (clazz == java.lang.String.class)
			return lob ? Text : String;
		// The remaining types also match subclasses: a java.sql.Timestamp field gives Date.
		for (ColumnType type : new ColumnType[] { BigDecimal, Date, Bytes }) {
			if (type.mappingClazz.isAssignableFrom(clazz))
				return type;
		}
		// Any other type, such as char or Character, is rejected.
		throw new IllegalArgumentException("unsupported column type " + clazz);
	}
}
