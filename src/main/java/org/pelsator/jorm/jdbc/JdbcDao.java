/*
 * Creates or extends tables and indexes from an entity's Table mapping. updateSchema reads the
 * existing column names through JDBC metadata. It builds the whole table when none are found, or
 * issues one "alter table ... add" for each missing column, and then adds missing indexes. The
 * inherited dialect supplies SQL type names, identity syntax, the create and drop statements and
 * the table-type suffix. Each statement runs through executeDDL. Metadata names are compared in
 * lower case, so mapped names need only match the database ignoring case.
 */
package org.pelsator.jorm.jdbc;

import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.lang.StringUtils;
import org.springframework.jdbc.core.ConnectionCallback;
import org.springframework.jdbc.support.JdbcUtils;

/**
 * 在 BaseTableJdbcDao 之上按实体映射维护表结构, 列类型取自 dialect
 */
public class JdbcDao extends BaseTableJdbcDao {

	public JdbcDao(DataSource dataSource) {
		super(dataSource);
	}

	/**
	 * 表不存在则建表, 否则补上缺少的列; 再补上缺少的索引
	 */
	public void updateSchema(Class entityClass) {
		Table<?> table = Table.getTable(entityClass);
		Set<String> columns = metaNames(table.getTableName(), "COLUMN_NAME", new MetaQuery() {
			public ResultSet query(DatabaseMetaData meta, String catalog, String tableName) throws SQLException {
				return meta.getColumns(catalog, null, tableName, null);
			}
		});
		// An empty set is read as "table absent", because metaNames keeps only rows whose
		// TABLE_NAME equals this table ignoring case.
		if (columns.isEmpty()) {
			doCreateTable(entityClass, false);
		} else {
			for (Column column : table.getColumns()) {
				if (!columns.contains(column.getColumnName().toLowerCase())) {
					// Existing columns are never altered or dropped; a missing column gets the
					// same definition that doCreateTable would give it.
					executeDDL("alter table " + table.getTableName() + " add " + columnDefinition(column));
				}
			}
		}
		// Runs in both branches, so a freshly created table also gets its indexes.
		doCreateIndex(entityClass, false);
	}

	/**
	 * 建表; rebuild 为 true 时先删除已有的表
	 */
	public void doCreateTable(Class entityClass, boolean rebuild) {
		Table<?> table = Table.getTable(entityClass);
		if (rebuild) {
			executeDDL(dialect.getDropTableString(table.getTableName()));
		}
		// Every column definition is followed by ", ", and the primary key clause closes the list.
		// For columns id and name the text is "<create> t (<id def>, <name def>, primary key
		// (id))" plus the table-type suffix.
		StringBuilder sql = new StringBuilder(dialect.getCreateTableString()).append(' ').append(table.getTableName()).append(" (");
		for (Column column : table.getColumns()) {
			sql.append(columnDefinition(column)).append(", ");
		}
		sql.append("primary key (").append(table.getIdColumn().getColumnName()).append("))").append(dialect.getTableTypeString());
		executeDDL(sql.toString());
	}

	/**
	 * 建立缺少的索引; rebuild 为 true 时先删除已有的同名索引
	 */
	public void doCreateIndex(Class entityClass, boolean rebuild) {
		Table<?> table = Table.getTable(entityClass);
		Set<String> existing = metaNames(table.getTableName(), "INDEX_NAME", new MetaQuery() {
			public ResultSet query(DatabaseMetaData meta, String catalog, String tableName) throws SQLException {
				return meta.getIndexInfo(catalog, null, tableName, false, false);
			}
		});
		for (Index index : table.getIndexes().values()) {
			// Names match ignoring case. Without rebuild, an existing index is kept even if its
			// columns differ from the mapping.
			if (existing.contains(index.getName().toLowerCase())) {
				if (!rebuild) {
					continue;
				}
				executeDDL("drop index " + index.getName() + " on " + table.getTableName());
			}
			// Columns are joined with "," in the order getColumnNames returns them, which sets the
			// key order of a composite index.
			executeDDL("create " + (index.isUnique() ? "unique " : "") + "index " + index.getName() + " on "
					+ table.getTableName() + " (" + StringUtils.join(index.getColumnNames(), ",") + ")");
		}
	}

	protected String columnDefinition(Column column) {
		int sqlType = column.getType().getSqlType();
		// A precision of 0 means unset. Hibernate's default precision and scale then replace both
		// values, so a scale given alongside precision 0 is ignored.
		boolean defaultPrecision = column.getPrecision() == 0;
		String typeName = dialect.getTypeName(sqlType, column.getLength(),
				defaultPrecision ? org.hibernate.mapping.Column.DEFAULT_PRECISION : column.getPrecision(),
				defaultPrecision ? org.hibernate.mapping.Column.DEFAULT_SCALE : column.getScale());
		StringBuilder sb = new StringBuilder(column.getColumnName()).append(' ');
		// The identity branch returns early, so "not null" and "unique" are never appended. The
		// type name is written only when the dialect says identity columns carry a data type.
		if (column.isIdAutoIncrease() && dialect.supportsIdentityColumns()) {
			if (dialect.hasDataTypeInIdentityColumn()) {
				sb.append(typeName).append(' ');
			}
			return sb.append(dialect.getIdentityColumnString(sqlType)).toString();
		}
		sb.append(typeName);
		// The identifier column is always "not null", even when it is mapped as nullable.
		if (column.isIdentifier() || !column.isNullable()) {
			sb.append(" not null");
		}
		if (column.isUnique()) {
			sb.append(" unique");
		}
		return sb.toString();
	}

	/**
	 * Lets metaNames share one result-set walk between the getColumns and getIndexInfo queries.
	 */
	private interface MetaQuery {
		ResultSet query(DatabaseMetaData meta, String catalog, String tableName) throws SQLException;
	}

	/**
	 * 元数据中属于该表的某列的值(小写)
	 */
	private Set<String> metaNames(final String tableName, final String label, final MetaQuery query) {
		return execute(new ConnectionCallback<Set<String>>() {
			public Set<String> doInConnection(java.sql.Connection con) throws SQLException {
				Set<String> names = new HashSet<String>();
				// The table name is passed as a metadata pattern with a null schema in the
				// connection's current catalog. In such patterns "_" and "%" are wildcards, which
				// is why the TABLE_NAME check below is needed.
				ResultSet rs = query.query(con.getMetaData(), con.getCatalog(), tableName);
				try {
					while (rs.next()) {
						String name = rs.getString(label);
						// Null names are skipped; getIndexInfo can return statistic rows that have
						// no INDEX_NAME.
						if (name != null && tableName.equalsIgnoreCase(rs.getString("TABLE_NAME"))) {
							names.add(name.toLowerCase());
						}
					}
				} finally {
					// Closed in finally, so the result set is released even when a read throws.
					JdbcUtils.closeResultSet(rs);
				}
				return names;
			}
		});
	}
}
