/*
 * Builds a field's column mapping once, in the constructor, from the field's reflected type and
 * JPA annotations. Afterwards only the field name, the column name and the embedded flag can
 * change.
 */
package org.pelsator.jorm.jdbc;

import java.lang.reflect.Field;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;

/**
 * 实体属性到表字段的映射
 */
public class Column {
	private Field field;
	private String fieldName;
	private String columnName;
	private ColumnType type;
	private boolean identifier;
	private boolean idAutoIncrease;
	private boolean enumerate;
	private boolean useOrdinal;
	private boolean embedded;
	private int length = org.hibernate.mapping.Column.DEFAULT_LENGTH;
	private boolean nullable = true;
	private boolean unique;
	private int precision;
	private int scale;

	public Column(Field field) {
		this.field = field;
		this.fieldName = field.getName();
		this.columnName = field.getName();
		javax.persistence.Column ann = field.getAnnotation(javax.persistence.Column.class);
		if (ann != null) {
			// An empty name keeps the field name as the column name.
			if (ann.name().length() > 0) {
				this.columnName = ann.name();
			}
			// Once @Column is present, all of its attributes are taken, defaults included.
			this.length = ann.length();
			this.nullable = ann.nullable();
			this.unique = ann.unique();
			this.precision = ann.precision();
			this.scale = ann.scale();
		}
		this.identifier = field.isAnnotationPresent(Id.class);
		GeneratedValue generated = field.getAnnotation(GeneratedValue.class);
		// Only an @Id field with IDENTITY or AUTO generation counts as auto-increasing. SEQUENCE,
		// TABLE or a missing @GeneratedValue do not.
		this.idAutoIncrease = identifier && generated != null
				&& (generated.strategy() == GenerationType.IDENTITY || generated.strategy() == GenerationType.AUTO);
		this.enumerate = field.getType().isEnum();
		if (enumerate) {
			Enumerated enumerated = field.getAnnotation(Enumerated.class);
			// Without @Enumerated, an enum is stored by ordinal as Int;
			// @Enumerated(EnumType.STRING) gives a String column.
			this.useOrdinal = enumerated == null || enumerated.value() == EnumType.ORDINAL;
			this.type = useOrdinal ? ColumnType.Int : ColumnType.String;
		} else {
			// An unsupported type makes forClass throw, so the constructor fails for that field.
			this.type = ColumnType.forClass(field.getType(), field.isAnnotationPresent(Lob.class));
		}
	}

	public Field getField() {
		return field;
	}

	public String getFieldName() {
		return fieldName;
	}

	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}

	public String getColumnName() {
		return columnName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public ColumnType getType() {
		return type;
	}

	public boolean isIdentifier() {
		return identifier;
	}

	public boolean isIdAutoIncrease() {
		return idAutoIncrease;
	}

	public boolean isEnumerate() {
		return enumerate;
	}

	public boolean isUseOrdinal() {
		return useOrdinal;
	}

	public boolean isEmbedded() {
		return embedded;
	}

	public void setEmbedded(boolean embedded) {
		// The constructor never sets this flag; it stays false until setEmbedded is called.
		this.embedded = embedded;
	}

	public int getLength() {
		return length;
	}

	public boolean isNullable() {
		return nullable;
	}

	public boolean isUnique() {
		return unique;
	}

	public int getPrecision() {
		return precision;
	}

	public int getScale() {
		return scale;
	}
}
