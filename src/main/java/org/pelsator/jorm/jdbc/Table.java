/*
 * Maps an entity class marked as a JPA entity to table metadata and builds SQL statement strings
 * for that table. The constructor reads the class once through JPAHelper: the table name, one
 * Column per persistent field (with the fields of embedded types flattened), column-name
 * overrides, callback methods per Event, and indexes. getTable keeps one instance per class in a
 * shared map. The SQL builders read the column collections the constructor fills and return text
 * with positional "?" or named ":field" placeholders; none of them runs SQL. invokeEvent and
 * batchInvokeEvent call the registered callback reflectively on entity objects.
 */
package org.pelsator.jorm.jdbc;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.Validate;

public class Table<T> {
    /**
     * Process-wide cache of one Table per entity class, filled lazily by getTable and shared by
     * all threads.
     */
    private static final Map<Class, Table> tableCache = new ConcurrentHashMap<Class, Table>();

    /**
     * 获取实体类的表映射
     *
     * @param clazz 实体类
     * @return 映射
     */
    public static <T> Table<T> getTable(Class<T> clazz) {
        // Reads without locking first; on a miss it locks and checks again, so concurrent first
        // calls for the same class build only one Table.
        Table<T> ret = tableCache.get(clazz);
        if (ret == null) {
            synchronized (tableCache) {
                ret = tableCache.get(clazz);
                if (ret == null) {
                    ret = new Table<T>(clazz);
                }
                tableCache.put(clazz, ret);
            }
        }
        return ret;
    }

    /**
     * Entity class this metadata was read from; appears in the error text of maxClause and
     * minClause.
     */
    Class<T> clazz;
    String tableName;
    /**
     * The single identifier column; the constructor rejects entities with none or with more than
     * one.
     */
    Column idColumn;
    /**
     * All mapped columns in field order; embedded fields come right after the position of their
     * owning field.
     */
    Set<Column> columns = new LinkedHashSet<Column>();
    /**
     * Keys are column names in lower case, so lookups must pass lower-case names.
     */
    Map<String, Column> columnsByColumnName = new LinkedHashMap<String, Column>();
    /**
     * Keys are Java field names, or "owner.field" for fields of an embedded type; its order
     * matches columns, which insert relies on.
     */
    Map<String, Column> columnsByFieldName = new LinkedHashMap<String, Column>();
    /**
     * At most one callback method per Event.
     */
    Map<Event, Method> events = new HashMap<Event, Method>(3);
    /**
     * Indexes keyed by name; a later index with the same name replaces an earlier one.
     */
    Map<String, Index> indexes = new LinkedHashMap<String, Index>();

    /**
     * Fails with IllegalArgumentException if the class is not an entity, has two identifier
     * fields, has an identifier inside an embedded type, or has no identifier at all.
     */
    public Table(Class<T> clazz) {
        Validate.isTrue(JPAHelper.isEntity(clazz), "entity must annotated by @Entity");
        this.clazz = clazz;
        this.tableName = JPAHelper.getTableName(clazz);
        List<Field> fields = JPAHelper.getJPAFields(clazz);
        for (Field field : fields) {
            // A plain field becomes one column; an embedded field is expanded into its own
            // persistent fields one level deep.
            if (!JPAHelper.isEmbedded(field)) {
                Column col = new Column(field);
                if (col.isIdentifier()) {
                    if (idColumn != null) {
                        throw new IllegalArgumentException("Two or more ID field.");
                    } else {
                        idColumn = col;
                    }
                }
                columns.add(col);
            } else {
                List<Field> emfields = JPAHelper.getJPAFields(field.getType());
                for (Field emfield : emfields) {
                    // Fields of the embedded type that are themselves embedded are skipped, not
                    // expanded further.
                    if (!JPAHelper.isEmbedded(emfield)) {
                        Column col = new Column(emfield);
                        col.setEmbedded(true);
                        // Example: embedded field "address" with inner field "city" gets field
                        // name "address.city", which is also the placeholder name used in named
                        // SQL.
                        col.setFieldName(field.getName() + "." + emfield.getName());
                        if (col.isIdentifier()) {
                            throw new IllegalArgumentException("embedded ID field.");
                        }
                        columns.add(col);
                    }
                }
            }
        }
        // Overrides are applied only after every column exists, and before the lookup maps are
        // filled, so both maps see the final column names.
        Map<String, javax.persistence.Column> override = JPAHelper.getColumnOverride(clazz);
        for (Column column : columns) {
            String fieldName = column.getFieldName();
            javax.persistence.Column ann = override.get(fieldName);
            if (ann != null) {
                column.setColumnName(ann.name());
            }
            columnsByColumnName.put(column.getColumnName().toLowerCase(), column);
            columnsByFieldName.put(column.getFieldName(), column);
        }

        events.putAll(JPAHelper.getEventMap(clazz));

        // Class-level indexes go in first, then field-level ones, so a field index with the same
        // name wins.
        Set<Index> indexes = JPAHelper.getIndexFromClass(clazz);

        for (Index index : indexes) {
            this.indexes.put(index.getName(), index);
        }

        // Only top-level fields are checked for index definitions; fields inside embedded types
        // are not.
        for (Field field : fields) {
            Index index = JPAHelper.getIndexFromField(field);
            if (index != null) {
                this.indexes.put(index.getName(), index);
            }
        }

        // Checked last, so an entity without an identifier fails only after all other metadata has
        // been read.
        Validate.notNull(idColumn, "id column must not be null");
    }

    /**
     * 触发事件
     */
    public void invokeEvent(Object target, Event event) {
        // A null target is ignored instead of failing.
        if (target == null) {
            return;
        }
        Method method = events.get(event);
        if (method != null) {
            // Both reflection failures, including an exception thrown by the callback itself, are
            // rethrown unchecked.
            try {
                method.invoke(target);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Looks up the callback once and applies it to each non-null target in iteration order; the
     * first failure stops the loop and the remaining targets are not called.
     */
    public void batchInvokeEvent(Collection targets, Event event) {
        if (targets.isEmpty()) {
            return;
        }
        if (!this.events.containsKey(event)) {
            return;
        }
        Method method = this.events.get(event);
        for (Object target : targets) {
            if (target == null) {
                continue;
            }
            try {
                method.invoke(target);
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            } catch (InvocationTargetException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * With exclude true, every column except the named fields is listed, and no names selects "*";
     * with exclude false, only the named fields that map to columns are listed. Example: columns
     * id, name, age with exclude false and ("name","age") gives "select name,age from t".
     */
    public String selectClause(boolean exclude, String... fieldNames) {
        StringBuilder sql = new StringBuilder();
        if (exclude) {
            Set<String> ommits = null;
            if (!ArrayUtils.isEmpty(fieldNames)) {
                ommits = new HashSet<String>(Arrays.asList(fieldNames));
            }
            sql.append("select ");
            // The builder only holds "select " here, so the output is "select  *  from t" with
            // doubled spaces.
            if (ommits == null) {
                sql.append(" * ");
            } else {
                for (Column col : columns) {
                    if (ommits.contains(col.getFieldName())) {
                        continue;
                    }
                    sql.append(col.getColumnName()).append(",");
                }
                // Drops the trailing comma left by the loop.
                sql.deleteCharAt(sql.length() - 1);
            }
        } else {
            Validate.notEmpty(fieldNames, "select clause should have one field");
            sql.append("select ");
            boolean found = false;
            // Field names that map to no column are skipped silently; only an input with no known
            // field at all is rejected.
            for (String fieldName : fieldNames) {
                if (columnsByFieldName.containsKey(fieldName)) {
                    sql.append(columnsByFieldName.get(fieldName).getColumnName()).append(",");
                    found = true;
                }
            }
            Validate.isTrue(found, "select clause should have one field");
            sql.deleteCharAt(sql.length() - 1);
        }
        sql.append(" from ").append(this.tableName);
        return sql.toString();
    }

    /**
     * Returns "select distinct COL from TABLE"; fails if the field is unmapped.
     */
    public String distinctSelectClause(String fieldName) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        Validate.isTrue(columnsByFieldName.containsKey(fieldName), "select clause should have one field");
        sql.append("distinct ").append(columnsByFieldName.get(fieldName).getColumnName());
        sql.append(" from ").append(this.tableName);
        return sql.toString();
    }

    /**
     * Builds "select distinct COL,count(...) from TABLE"; the text ends at the table name, so any
     * further clause is appended after it.
     */
    public String selectGroupCountClause(String fieldName, String countFieldName) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        Validate.isTrue(columnsByFieldName.containsKey(fieldName), "select clause should have one field");
        sql.append("distinct ").append(columnsByFieldName.get(fieldName).getColumnName());
        // A null or empty count field counts rows with count(*) instead of one column.
        if (countFieldName == null || countFieldName.length() == 0) {
            sql.append(",count(*)");
        } else {
            Validate.isTrue(columnsByFieldName.containsKey(countFieldName), "select clause should have one field");
            sql.append(",count(").append(columnsByFieldName.get(countFieldName).getColumnName()).append(")");
        }
        sql.append(" from ").append(this.tableName);
        return sql.toString();
    }

    /**
     * Delegates with an empty sum field, so the grouped column is summed with itself.
     */
    public String selectGroupSumClause(String fieldName) {
        return selectGroupSumClause(fieldName, "");
    }

    public String selectGroupSumClause(String fieldName, String sumFieldName) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        Validate.isTrue(columnsByFieldName.containsKey(fieldName), "select clause should have one field");
        sql.append("distinct ").append(columnsByFieldName.get(fieldName).getColumnName());
        // Example: field "price" mapped to column PRICE with no sum field gives "select distinct
        // PRICE,sum(PRICE) from t".
        if (sumFieldName == null || sumFieldName.length() == 0) {
            sql.append(",sum(").append(columnsByFieldName.get(fieldName).getColumnName()).append(")");
        } else {
            Validate.isTrue(columnsByFieldName.containsKey(sumFieldName), "select clause should have one field");
            sql.append(",sum(").append(columnsByFieldName.get(sumFieldName).getColumnName()).append(")");
        }
        sql.append(" from ").append(this.tableName);
        return sql.toString();
    }

    /**
     * Both fields must be mapped; the min column may differ from the grouped one.
     */
    public String selectGroupMinClause(String fieldName, String minFieldName) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        Validate.isTrue(columnsByFieldName.containsKey(fieldName), "select clause should have one field");
        Validate.isTrue(columnsByFieldName.containsKey(minFieldName), "select clause should have one field");
        sql.append("distinct ").append(columnsByFieldName.get(fieldName).getColumnName());
        sql.append(",min(").append(columnsByFieldName.get(minFieldName).getColumnName()).append(")");
        sql.append(" from ").append(this.tableName);
        return sql.toString();
    }

    /**
     * Same shape as selectGroupMinClause, with max in place of min.
     */
    public String selectGroupMaxClause(String fieldName, String maxFieldName) {
        StringBuilder sql = new StringBuilder();
        sql.append("select ");
        Validate.isTrue(columnsByFieldName.containsKey(fieldName), "select clause should have one field");
        Validate.isTrue(columnsByFieldName.containsKey(maxFieldName), "select clause should have one field");
        sql.append("distinct ").append(columnsByFieldName.get(fieldName).getColumnName());
        sql.append(",max(").append(columnsByFieldName.get(maxFieldName).getColumnName()).append(")");
        sql.append(" from ").append(this.tableName);
        return sql.toString();
    }

    /**
     * Returns "select max(COL) from TABLE"; an unmapped field fails with the field name and entity
     * class in the message.
     */
    public String maxClause(String fieldName) {
        StringBuilder sql = new StringBuilder();
        Column col = columnsByFieldName.get(fieldName);
        Validate.notNull(col, String.format("no mapped column for fieldName [%s] of entity [%s] ", fieldName, clazz));
        sql.append("select max(").append(col.getColumnName()).append(")").append(" from ").append(this.tableName);
        return sql.toString();
    }

    public String minClause(String fieldName) {
        StringBuilder sql = new StringBuilder();
        Column col = columnsByFieldName.get(fieldName);
        Validate.notNull(col, String.format("no mapped column for fieldName [%s] of entity [%s] ", fieldName, clazz));
        sql.append("select min(").append(col.getColumnName()).append(")").append(" from ").append(this.tableName);
        return sql.toString();
    }

    /**
     * Counts every row; callers add any condition after the table name.
     */
    public String countClause() {
        StringBuilder sql = new StringBuilder();
        sql.append("select count(*) from ").append(this.tableName);
        return sql.toString();
    }

    /**
     * Uses a positional "?" for the id value, not a named parameter.
     */
    public String selectById(boolean exclude, String... fieldNames) {
        StringBuilder sql = new StringBuilder();
        sql.append(selectClause(exclude, fieldNames)).append(" where ").append(this.byIdClause(false));
        return sql.toString();
    }

    /**
     * The number of "?" placeholders in the IN list equals idCount, so it must match the number of
     * ids bound.
     */
    public String selectByMultiId(int idCount, boolean exclude, String... fieldNames) {
        StringBuilder sql = new StringBuilder();
        sql.append(selectClause(exclude, fieldNames)).append(" where ").append(this.inIdsClause(idCount));
        return sql.toString();
    }

    /**
     * 增加一条记录
     */
    public String insert() {
        return insert(false);
    }

    /**
     * Leaves out the id column only when setPK is false and the id is auto-increment, so the
     * database assigns it. Example: columns id, name with an auto-increment id gives "insert into
     * t(name) values(:name)".
     */
    public String insert(boolean setPK) {
        StringBuilder sql = new StringBuilder();
        sql.append("insert into ").append(this.tableName).append("(");
        for (Column col : columns) {
            // The column list walks columns and the value list walks columnsByFieldName; both
            // share one order, so names and placeholders line up.
            if (!setPK && idColumn.isIdAutoIncrease() && col.getColumnName().equals(idColumn.getColumnName())) {
                continue;
            }
            sql.append(col.getColumnName()).append(",");
        }
        sql.deleteCharAt(sql.length() - 1);
        sql.append(") values(");
        for (String s : columnsByFieldName.keySet()) {
            if (!setPK && idColumn.isIdAutoIncrease() && s.equals(idColumn.getFieldName())) {
                continue;
            }
            sql.append(":").append(s).append(",");
        }
        sql.deleteCharAt(sql.length() - 1);
        sql.append(")");
        return sql.toString();
    }

    /**
     * Builds a SET list with named placeholders, ":field" per column. Example: fields a and b
     * mapped to columns A and B give "update t set A=:a ,B=:b " before any where text.
     */
    public String updateSetColumnClause(boolean exclude, String... fieldNames) {
        Set<String> ommits = null;
        if (!ArrayUtils.isEmpty(fieldNames)) {
            ommits = new HashSet<String>(Arrays.asList(fieldNames));
        }
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append(this.tableName).append(" set ");
        if (exclude) {
            // With exclude true the id column is included too, unless it is named in fieldNames.
            for (Map.Entry<String, Column> entry : columnsByFieldName.entrySet()) {
                if (ommits != null && ommits.contains(entry.getKey())) {
                    continue;
                }
                sql.append(entry.getValue().getColumnName()).append("=:").append(entry.getKey()).append(" ,");
            }
            // Deletes only the final comma, so the text ends in a space.
            sql.deleteCharAt(sql.length() - 1);
        } else {
            Validate.notEmpty(fieldNames, "update clause should have one field");
            boolean found = false;
            // Unknown field names are skipped; the check after the loop rejects an input where
            // none matched.
            for (String fieldName : fieldNames) {
                Column col = columnsByFieldName.get(fieldName);
                if (col != null) {
                    sql.append(col.getColumnName()).append("=:").append(fieldName).append(" ,");
                    found = true;
                }
            }
            sql.deleteCharAt(sql.length() - 1);
            Validate.isTrue(found, "update clause should have one field");
        }
        return sql.toString();
    }

    /**
     * Same selection rules as updateSetColumnClause but with positional "?" placeholders, so
     * values must be bound in columnsByFieldName order, or in the given field order when exclude
     * is false.
     */
    public String updateClause(boolean exclude, String... fieldNames) {
        Set<String> ommits = null;
        if (!ArrayUtils.isEmpty(fieldNames)) {
            ommits = new HashSet<String>(Arrays.asList(fieldNames));
        }
        StringBuilder sql = new StringBuilder();
        sql.append("update ").append(this.tableName).append(" set ");
        if (exclude) {
            for (Map.Entry<String, Column> entry : columnsByFieldName.entrySet()) {
                if (ommits != null && ommits.contains(entry.getKey())) {
                    continue;
                }
                sql.append(entry.getValue().getColumnName()).append("=?").append(" ,");
            }
            sql.deleteCharAt(sql.length() - 1);
        } else {
            Validate.notEmpty(fieldNames, "update clause should have one field");
            boolean found = false;
            for (String fieldName : fieldNames) {
                Column col = columnsByFieldName.get(fieldName);
                if (col != null) {
                    sql.append(col.getColumnName()).append("=?").append(" ,");
                    found = true;
                }
            }
            sql.deleteCharAt(sql.length() - 1);
            Validate.isTrue(found, "update clause should have one field");
        }
        return sql.toString();
    }

    /**
     * Pairs the named SET list with a named id condition, so every value, the id included, binds
     * by field name.
     */
    public String updateById(boolean exclude, String... fieldNames) {
        StringBuilder sql = new StringBuilder();
        sql.append(updateSetColumnClause(exclude, fieldNames)).append(" where ").append(byIdClause(true));
        return sql.toString();
    }

    /**
     * Builds "update TABLE set COL=COL+?"; the where text is appended as given and left out when
     * null or empty.
     */
    public String addFieldValueByWhere(String fieldName, String where) {
        StringBuilder sql = new StringBuilder();
        Column column = getColumnByFieldName(fieldName);
        sql.append("update ").append(this.tableName).append(" set ");
        sql.append(column.getColumnName()).append("=").append(column.getColumnName()).append("+?");
        if (where != null && where.length() > 0) {
            sql.append(" where ").append(where);
        }
        return sql.toString();
    }

    /**
     * Same as addFieldValueByWhere but subtracts the bound value.
     */
    public String subFieldValueByWhere(String fieldName, String where) {
        StringBuilder sql = new StringBuilder();
        Column column = getColumnByFieldName(fieldName);
        sql.append("update ").append(this.tableName).append(" set ");
        sql.append(column.getColumnName()).append("=").append(column.getColumnName()).append("-?");
        if (where != null && where.length() > 0) {
            sql.append(" where ").append(where);
        }
        return sql.toString();
    }

    /**
     * Named-placeholder SET list with no where clause.
     */
    public String updateSetFields(boolean exclude, String... fieldNames) {
        StringBuilder sql = new StringBuilder();
        sql.append(updateSetColumnClause(exclude, fieldNames));
        return sql.toString();
    }

    /**
     * Positional-placeholder SET list with no where clause.
     */
    public String updateFields(boolean exclude, String... fieldNames) {
        StringBuilder sql = new StringBuilder();
        sql.append(updateClause(exclude, fieldNames));
        return sql.toString();
    }

    /**
     * Without a condition this text removes every row; deleteById and deleteByMultiId append one.
     */
    public String deleteClause() {
        StringBuilder sql = new StringBuilder();
        sql.append("delete from ").append(this.tableName);
        return sql.toString();
    }

    public String deleteById() {
        StringBuilder sql = new StringBuilder();
        sql.append(deleteClause()).append(" where ").append(this.byIdClause(false));
        return sql.toString();
    }

    public String deleteByMultiId(int idCount) {
        StringBuilder sql = new StringBuilder();
        sql.append(deleteClause()).append(" where ").append(this.inIdsClause(idCount));
        return sql.toString();
    }

    /**
     * Example: id field "id" on column ID gives "ID=:id" when named, or "ID=?" otherwise.
     */
    public String byIdClause(boolean useNamedQuery) {
        StringBuilder sb = new StringBuilder();
        sb.append(this.idColumn.getColumnName());
        if (useNamedQuery) {
            sb.append("=:").append(this.idColumn.getFieldName());
        } else {
            sb.append("=?");
        }
        return sb.toString();
    }

    public String inIdsClause(int idCount) {
        return inClause(this.idColumn.getColumnName(), idCount);
    }

    /**
     * Example: column "ID" with count 3 gives "ID in (?,?,?)"; the last character removed is the
     * trailing comma.
     */
    public String inClause(String column, int count) {
        StringBuilder sb = new StringBuilder(column);
        sb.append(" in (");
        for (int i = 0; i < count; i++) {
            sb.append("?,");
        }
        sb.deleteCharAt(sb.length() - 1);
        sb.append(")");
        return sb.toString();
    }

    /**
     * The key set holds lower-case names, so the argument must already be lower case.
     */
    public Column getColumnByColumnName(String name) {
        return columnsByColumnName.get(name);
    }

    /**
     * Returns null for an unmapped field; keys of embedded fields take the "owner.field" form.
     */
    public Column getColumnByFieldName(String name) {
        return columnsByFieldName.get(name);
    }

    public Class<T> getClazz() {
        return clazz;
    }

    public void setClazz(Class<T> clazz) {
        this.clazz = clazz;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public Column getIdColumn() {
        return idColumn;
    }

    public void setIdColumn(Column idColumn) {
        this.idColumn = idColumn;
    }

    /**
     * Returns the live set, so changes made through it reach the SQL builders directly.
     */
    public Set<Column> getColumns() {
        return columns;
    }

    /**
     * Replaces only this set; columnsByFieldName and columnsByColumnName, which the builders also
     * read, are not rebuilt.
     */
    public void setColumns(Set<Column> columns) {
        this.columns = columns;
    }

    public Map<String, Column> getColumnsByColumnName() {
        return columnsByColumnName;
    }

    public void setColumnsByColumnName(Map<String, Column> columnsByColumnName) {
        this.columnsByColumnName = columnsByColumnName;
    }

    public Map<String, Column> getColumnsByFieldName() {
        return columnsByFieldName;
    }

    public void setColumnsByFieldName(Map<String, Column> columnsByFieldName) {
        this.columnsByFieldName = columnsByFieldName;
    }

    public Map<Event, Method> getEvents() {
        return events;
    }

    /**
     * The replacement map is what invokeEvent and batchInvokeEvent read from then on.
     */
    public void setEvents(Map<Event, Method> events) {
        this.events = events;
    }

    public Map<String, Index> getIndexes() {
        return indexes;
    }

    public void setIndexes(Map<String, Index> indexes) {
        this.indexes = indexes;
    }

    @Override
    public String toString() {
        return "Table{" +
                "clazz=" + clazz +
                ", tableName='" + tableName + '\'' +
                '}';
    }
}
