/*
 * Table-mapped CRUD built on BaseJdbcDao. Each method looks up the Table metadata for the entity
 * class and asks it for SQL text. It runs that SQL through either the inherited positional
 * query/update methods or the shared namedParameterJdbcTemplate. Methods that take entity objects
 * fire a Pre event before the statement and a Post event after it, so a failing statement skips
 * the Post event; entity reads fire PostLoad on what they return. Methods that take only a class
 * and ids or where text fire no events. Multi-id lookups return one entry per requested id, in
 * request order, with null where no row matched.
 */
package org.pelsator.jorm.jdbc;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sql.DataSource;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.Validate;
import org.jsmth.exception.SmthDataAccessException;
import org.jsmth.exception.SmthExceptionDict;
import org.jsmth.util.aaaa;
import org.pelsator.jorm.logic.IdHelper;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.support.GeneratedKeyHolder;
import org.springframework.jdbc.support.KeyHolder;
import org.springframework.util.Assert;

public class BaseTableJdbcDao extends BaseJdbcDao {
	public BaseTableJdbcDao(DataSource ds) {
		super(ds);
	}

	/**
	 * Built around this DAO instance itself, after the superclass constructor has run. It binds
	 * statements by bean property name through BeanPropertySqlParameterSourceEx; positional
	 * statements use the inherited methods instead.
	 */
	protected NamedParameterJdbcTemplate namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(this);

	// -----------------------查询操作-------------------------

	public <T> T getById(Class<T> entityClass, Serializable id,
			String... ommitFieldNames) throws SmthDataAccessException {
		return this.getById(false, entityClass, id, ommitFieldNames);
	}

	/**
	 * A null id and an empty result each go to ThrowDataAccessException with checkNull and a
	 * different dictionary code. Only a found row gets PostLoad. If several rows come back, only
	 * the first is returned.
	 */
	public <T> T getById(boolean checkNull, Class<T> entityClass,
			Serializable id, String... ommitFieldNames)
			throws SmthDataAccessException {
		if (id == null)
			return ThrowDataAccessException(checkNull, entityClass,
					SmthExceptionDict.KeyNullException);
		Table<T> table = Table.getTable(entityClass);
		String sql = table.selectById(true, ommitFieldNames);
		List<T> ts = query(sql, JPARowMapper.forClass(entityClass),
				new Object[] { id });
		if (ts.isEmpty()) {
			return ThrowDataAccessException(checkNull, entityClass,
					SmthExceptionDict.QueryResultNullException);
		}
		T t = ts.get(0);
		invokeEvent(table, t, Event.PostLoad);
		return t;
	}

	public <T extends Identifier> T getOrCreateById(Class<T> entityClass,
			Serializable id) throws SmthDataAccessException {
		return this.getOrCreateById(false, entityClass, id);
	}

	/**
	 * When the lookup yields null, a fresh instance is made through the no-arg constructor and
	 * given the requested id. It is not written to the database here; call save or insert to store
	 * it.
	 */
	public <T extends Identifier> T getOrCreateById(boolean checkNull,
			Class<T> entityClass, Serializable id)
			throws SmthDataAccessException {
		T ret = this.getById(checkNull, entityClass, id);
		if (ret == null) {
			try {
				ret = entityClass.newInstance();
			} catch (Exception e) {
				return ThrowDataAccessException(checkNull,
						entityClass, SmthExceptionDict.CreateEntityInstanceException);
			}
			ret.setIdentifier(id);
		}
		return ret;
	}

	public <T extends Identifier, E extends Serializable> List<T> findByIds(
			Class<T> entityClass, Set<E> ids, boolean exclude,
			String... ommitFieldNames) throws SmthDataAccessException {
		return findByIds(false, entityClass, ids, exclude, ommitFieldNames);
	}

	/**
	 * Keeps only the values from findObjectsByIds, preserving request order and a null slot for
	 * every id without a row.
	 */
	public <T extends Identifier, E extends Serializable> List<T> findByIds(
			boolean ommitEventException, Class<T> entityClass, Set<E> ids,
			boolean exclude, String... ommitFieldNames)
			throws SmthDataAccessException {
		List<T> ret = new ArrayList<T>(ids.size());
		List<Map.Entry<E, T>> entries = findObjectsByIds(ommitEventException,
				entityClass, ids, exclude, ommitFieldNames);
		for (Map.Entry<E, T> entry : entries) {
			if (entry.getValue() == null) {
				ret.add(null);
			} else
				ret.add(entry.getValue());
		}
		return ret;
	}

	public <T extends Identifier, E extends Serializable> List<T> findByIds(
			Class<T> entityClass, List<E> ids, boolean exclude,
			String... ommitFieldNames) throws SmthDataAccessException {
		return findByIds(false, entityClass, ids, exclude,
				ommitFieldNames);
	}

	public <T extends Identifier, E extends Serializable> List<T> findByIds(
			boolean ommitEventException, Class<T> entityClass, List<E> ids,
			boolean exclude, String... ommitFieldNames)
			throws SmthDataAccessException {
		List<T> ret = new ArrayList<T>(ids.size());
		List<Map.Entry<E, T>> entries = findObjectsByIds(ommitEventException,
				entityClass, ids, exclude, ommitFieldNames);
		for (Map.Entry<E, T> entry : entries) {
			if (entry.getValue() == null) {
				ret.add(null);
			} else
				ret.add(entry.getValue());
		}
		return ret;
	}

	public <T extends Identifier, E extends Serializable> List<Map.Entry<E, T>> findObjectsByIds(
			Class<T> entityClass, List<E> ids, boolean exclude,
			String... ommitFieldNames) throws SmthDataAccessException {
		return findObjectsByIds(false, entityClass, ids, exclude,
				ommitFieldNames);
	}

	public <T extends Identifier, E extends Serializable> List<Map.Entry<E, T>> findObjectsByIds(
			Class<T> entityClass, Set<E> ids, boolean exclude,
			String... ommitFieldNames) throws SmthDataAccessException {
		return findObjectsByIds(false, entityClass, ids, exclude,
				ommitFieldNames);
	}

	/**
	 * Copies the set into a list in iterator order, so the result order follows the set's own
	 * iteration order.
	 */
	public <T extends Identifier, E extends Serializable> List<Map.Entry<E, T>> findObjectsByIds(
			boolean ommitEventException, Class<T> entityClass, Set<E> ids,
			boolean exclude, String... ommitFieldNames)
			throws SmthDataAccessException {
		List<E> list = new ArrayList<E>();
		for (E id : ids) {
			list.add(id);
		}
		return findObjectsByIds(ommitEventException, entityClass, list, exclude,
				ommitFieldNames);
	}

	public <T extends Identifier, E extends Serializable> List<Map.Entry<E, T>> findObjectsByIds(
			boolean ommitEventException, Class<T> entityClass, List<E> ids,
			boolean exclude, String... ommitFieldNames)
			throws SmthDataAccessException {
		// A null or empty id list returns the shared immutable empty list without a database round
		// trip.
		if (CollectionUtils.isEmpty(ids))
			return Collections.EMPTY_LIST;
		// Each id becomes one bound parameter, so null ids are rejected here with
		// IllegalArgumentException before any SQL is built.
		Validate.noNullElements(ids);

		Table<T> table = Table.getTable(entityClass);
		// The statement gets one placeholder per id, so duplicate ids are bound twice; each
		// duplicate still gets its own entry below, pointing at the same object.
		String sql = table.selectByMultiId(ids.size(), exclude,
				ommitFieldNames);
		List<T> objs = this.query(sql, JPARowMapper.forClass(entityClass), ids
				.toArray());
		List<Map.Entry<E, T>> ret = new ArrayList<Map.Entry<E, T>>(ids.size());
		// 映射结果集合
		for (E e : ids) {
			// The nested scan compares getIdentifier() with equals, so the id's Java type must
			// equal the identifier's. For example, an Integer 5 will not match a Long identifier
			// 5L, and that id gets a null entry.
			boolean found = false;
			for (T obj : objs) {
				if (obj.getIdentifier().equals(e)) {
					found = true;
					ret.add(new AbstractMap.SimpleEntry<E, T>(e, obj));
					break;
				}
			}
			if (!found) {
				ret.add(new AbstractMap.SimpleEntry<E, T>(e, null));
			}
		}
		// PostLoad is fired for every entry, including those whose value is null. With
		// ommitEventException true, a failing handler is logged and the loop continues. Otherwise
		// the first failure is wrapped in SmthDataAccessException and aborts.
		for (Map.Entry<E, T> entry : ret) {
			try {
				invokeEvent(table, entry.getValue(), Event.PostLoad);
			} catch (Exception e) {
				if (ommitEventException) {
					logger
							.error(String.format(
									"error when invoke Event.PostLoad for model %s",
									entry.getValue()), e);
				} else {
					throw new SmthDataAccessException(
							SmthExceptionDict.DataAccessException, e);
				}
			}
		}
		return ret;
	}

	/**
	 * Returns one value per requested id, in order: the named column from the matched row, or null
	 * where no row matched.
	 */
	public <T extends Identifier, E extends Serializable> List<Object> findSingleColumnByIds(
			Class<T> entityClass, List<E> ids, String columnName)
			throws SmthDataAccessException {
		List<Object> ret = new ArrayList<Object>();
		List<Map.Entry<E, Map<String, Object>>> byIds = this
				.findColumnObjectsByIds(entityClass, ids, columnName);
		for (Map.Entry<E, Map<String, Object>> byId : byIds) {
			if (byId.getValue() == null) {
				ret.add(null);
			} else
				ret.add(byId.getValue().get(columnName));
		}
		return ret;
	}

	public <T extends Identifier, E extends Serializable> List<Map<String, Object>> findColumnsByIds(
			Class<T> entityClass, List<E> ids, String... columnNames)
			throws SmthDataAccessException {
		List<Map<String, Object>> ret = new ArrayList<Map<String, Object>>();
		List<Map.Entry<E, Map<String, Object>>> byIds = this
				.findColumnObjectsByIds(entityClass, ids, columnNames);
		for (Map.Entry<E, Map<String, Object>> byId : byIds) {
			if (byId == null) {
				ret.add(null);
			} else
				ret.add(byId.getValue());
		}
		return ret;
	}

	public <T extends Identifier, E extends Serializable> List<Map.Entry<E, Map<String, Object>>> findColumnObjectsByIds(
			Class<T> entityClass, List<E> ids, String... columnNames)
			throws SmthDataAccessException {
		if (CollectionUtils.isEmpty(ids))
			return Collections.EMPTY_LIST;
		Assert.notEmpty(columnNames);
		Assert.noNullElements(columnNames);
		Table<T> table = Table.getTable(entityClass);
		// LinkedHashSet keeps the requested column order and drops duplicates. The id column is
		// added if absent so that each row can be matched back to an id.
		Set<String> cnames = new LinkedHashSet<String>(Arrays
				.asList(columnNames));
		String idColumnName = table.getIdColumn().getColumnName();
		cnames.add(idColumnName);
		// Passes false where findObjectsByIds passes its exclude flag, so cnames are the columns
		// to select.
		String sql = table.selectByMultiId(ids.size(), false, cnames
				.toArray(new String[cnames.size()]));
		List<Map<String, Object>> objs = this.queryForList(sql, ids.toArray());
		List<Map.Entry<E, Map<String, Object>>> ret = new ArrayList<Map.Entry<E, Map<String, Object>>>();
		// 映射结果集合
		for (E id : ids) {
			boolean found = false;
			for (Map<String, Object> obj : objs) {
				// Matching uses equals on the raw value the driver returned for the id column. The
				// requested id must therefore have the same Java type as that value.
				if (obj.get(idColumnName).equals(id)) {
					found = true;
					ret.add(new AbstractMap.SimpleEntry<E, Map<String, Object>>(
							id, obj));
					break;
				}
			}
			if (!found) {
				ret.add(new AbstractMap.SimpleEntry<E, Map<String, Object>>(id,
						null));
			}
		}
		return ret;
	}

	// -----------------------更新操作-------------------------

	public <T extends Identifier> T save(T entity)
			throws SmthDataAccessException {
		// An update count of 0 is taken to mean no row with this id exists, and the entity is then
		// inserted. Each step fires its own Pre/Post events.
		int ret = this.updateModel(entity);
		if (ret == 0) {
			this.insert(entity);
		}
		return entity;
	}

	public <T extends Identifier> T insert(T entity)
			throws SmthDataAccessException {
		Table<? extends Identifier> table = Table
				.getTable(entity.getClass());
		aaaa.keisksiw();
		// There are three paths. If the auto-increment id was set on the entity, insert(true) is
		// used. If it was not set, insert() runs and the generated key is read back. For a
		// non-auto-increment id, insert() runs with no key readback.
		if (table.getIdColumn().isIdAutoIncrease()) {
			if (entity.isIdModified()) {
				String sql = table.insert(true);
				invokeEvent(table, entity, Event.PreInsert);
				namedParameterJdbcTemplate.update(sql, new BeanPropertySqlParameterSourceEx(
						entity));
				invokeEvent(table, entity, Event.PostInsert);
				return entity;
			} else {
				String sql = table.insert();
				KeyHolder keyHolder = new GeneratedKeyHolder();
				invokeEvent(table, entity, Event.PreInsert);
				namedParameterJdbcTemplate.update(sql,
						new BeanPropertySqlParameterSourceEx(entity),
						keyHolder);
				// The generated key comes back as a Number and is narrowed to the id column's
				// type. Any type other than Int or Long raises IllegalArgumentException after the
				// row has already been inserted.
				if (table.getIdColumn().getType() == ColumnType.Int) {
					entity.setIdentifier(keyHolder.getKey().intValue());
				} else if (table.getIdColumn().getType() == ColumnType.Long) {
					entity.setIdentifier(keyHolder.getKey().longValue());
				} else
					throw new IllegalArgumentException(table.toString());
				invokeEvent(table, entity, Event.PostInsert);
				return entity;
			}
		} else {
			String sql = table.insert();
			invokeEvent(table, entity, Event.PreInsert);
			namedParameterJdbcTemplate.update(sql, new BeanPropertySqlParameterSourceEx(
					entity));
			invokeEvent(table, entity, Event.PostInsert);
			return entity;
		}
	}

	public <T extends Identifier> int insertAll(Collection<T> entities)
			throws SmthDataAccessException {
		return this.insertAll(entities, false);
	}

	/**
	 * All PreInsert events fire while the parameter sources are built, before the batch runs;
	 * PostInsert fires for each entity afterwards. Generated keys are not read back here. Every
	 * element must be the same class as the first.
	 */
	@Deprecated
	public <T> int insertAll(Collection<T> entities, boolean insertKeys)
			throws SmthDataAccessException {
		if (CollectionUtils.isEmpty(entities))
			return 0;
		T first = entities.iterator().next();
		Table<? extends Object> table = Table.getTable(first.getClass());
		String sql = table.insert(insertKeys);
		BeanPropertySqlParameterSourceEx[] params = new BeanPropertySqlParameterSourceEx[entities
				.size()];
		int idx = 0;
		for (T entity : entities) {
			Assert.isTrue(entity.getClass().equals(first.getClass()));
			invokeEvent(table, entity, Event.PreInsert);
			params[idx] = new BeanPropertySqlParameterSourceEx(entity);
			idx++;
		}
		int ret;
		ret = sum(namedParameterJdbcTemplate.batchUpdate(sql, params));
		for (T entity : entities) {
			invokeEvent(table, entity, Event.PostInsert);
		}
		return ret;
	}

	public <T> int updateFeilds(T entity, String... fieldNames)
			throws SmthDataAccessException {
		Table<? extends Object> table = Table.getTable(entity.getClass());
		String sql = table.updateById(false, fieldNames);
		aaaa.keisksiw();
		invokeEvent(table, entity, Event.PreUpdate);
		int ret = namedParameterJdbcTemplate.update(sql, new BeanPropertySqlParameterSourceEx(
				entity));
		invokeEvent(table, entity, Event.PostUpdate);
		return ret;
	}

	/**
	 * Values are bound positionally: first the values in fieldNames order, then the where params.
	 * For example, fieldNames {a,b}, values {1,2} and where "id=?" with params {7} bind [1,2,7].
	 * No events fire because there is no entity instance.
	 */
	public <T> int updateFeilds(Class<T> clazz, boolean exclude, String[]fieldNames,
			Object[] values, String where, Object... params)
			throws SmthDataAccessException {
		Table<? extends Object> table = Table.getTable(clazz);
		StringBuilder sql = new StringBuilder();
		sql.append(table.updateFields(exclude, fieldNames));
		sql.append(" where ");
		sql.append(where);
		List<Object> list = new LinkedList<Object>();
		aaaa.keisksiw();
		for (Object value : values) {
			list.add(value);
		}
		for (Object param : params) {
			list.add(param);
		}
		int ret = super.update(sql.toString(), list.toArray());
		return ret;
	}

	public <T> int updateModel(T entity, String... ommitFieldNames)
			throws SmthDataAccessException {
		Table<? extends Object> table = Table.getTable(entity.getClass());
		String sql = table.updateById(true, ommitFieldNames);
		aaaa.keisksiw();
		invokeEvent(table, entity, Event.PreUpdate);
		int ret = namedParameterJdbcTemplate.update(sql, new BeanPropertySqlParameterSourceEx(
				entity));
		invokeEvent(table, entity, Event.PostUpdate);
		return ret;
	}

	/**
	 * update id of specified model
	 */
	public <T> int updateID(Class<T> entityClass, Serializable oldId,
			Serializable newId) throws SmthDataAccessException {
		// The SQL is built directly from the table and id column names, and no events fire. newId
		// is bound first for SET, and oldId second for WHERE.
		Table<? extends Object> table = Table.getTable(entityClass);
		String sql = String.format("update %s set %s=? where %s=?", table
				.getTableName(), table.getIdColumn().getColumnName(), table
				.getIdColumn().getColumnName());
		return this.update(sql, new Object[] { newId, oldId });
	}

	public <T> int addFieldValue(Class<T> entityClass, String fieldName,
			int fieldValue, String where, Object... params)
			throws SmthDataAccessException {
		Table<? extends Object> table = Table.getTable(entityClass);
		String sql = "";
		// A negative delta switches to the subtract form and binds its absolute value, so -3 binds
		// 3; zero uses the add form. The delta is bound before the where params.
		if (fieldValue >= 0) {
			sql = table.addFieldValueByWhere(fieldName, where);
		} else {
			sql = table.subFieldValueByWhere(fieldName, where);
			fieldValue = Math.abs(fieldValue);
		}
		List list = new LinkedList();
		list.add(fieldValue);
		for (Object param : params) {
			list.add(param);
		}
		int ret = this.update(sql, list.toArray());
		return ret;
	}

	@Deprecated
	public <T> int updateAll(Collection<T> entities, String... ommitFieldNames)
			throws SmthDataAccessException {
		if (CollectionUtils.isEmpty(entities))
			return 0;
		T first = entities.iterator().next();
		Table<? extends Object> table = Table.getTable(first.getClass());
		String sql = table.updateById(true, ommitFieldNames);
		BeanPropertySqlParameterSourceEx[] params = new BeanPropertySqlParameterSourceEx[entities
				.size()];
		int idx = 0;
		for (T entity : entities) {
			Assert.isTrue(entity.getClass().equals(first.getClass()));
			params[idx] = new BeanPropertySqlParameterSourceEx(entity);
			idx++;
		}
		// Unlike insertAll, events go through batchInvokeEvent on the whole collection, after
		// every parameter source is built.
		batchInvokeEvent(table, entities, Event.PreUpdate);
		int ret = sum(namedParameterJdbcTemplate.batchUpdate(sql, params));
		batchInvokeEvent(table, entities, Event.PostUpdate);
		return ret;
	}

	@Deprecated
	public <T> int updateFeildsAll(Collection<T> entities, String... fieldNames)
			throws SmthDataAccessException {
		if (CollectionUtils.isEmpty(entities))
			return 0;
		T first = entities.iterator().next();
		Table<? extends Object> table = Table.getTable(first.getClass());
		String sql = table.updateById(false, fieldNames);
		BeanPropertySqlParameterSourceEx[] params = new BeanPropertySqlParameterSourceEx[entities
				.size()];
		int idx = 0;
		for (T entity : entities) {
			Assert.isTrue(entity.getClass().equals(first.getClass()));
			params[idx] = new BeanPropertySqlParameterSourceEx(entity);
			idx++;
		}
		batchInvokeEvent(table, entities, Event.PreUpdate);
		int ret = sum(namedParameterJdbcTemplate.batchUpdate(sql, params));
		batchInvokeEvent(table, entities, Event.PostUpdate);
		return ret;
	}

	/**
	 * Totals the per-row counts returned by batchUpdate. A JDBC driver may report
	 * Statement.SUCCESS_NO_INFO (-2) for a row, and that value is added as-is.
	 */
	private static int sum(int[] counts) {
		int ret = 0;
		for (int count : counts) {
			ret += count;
		}
		return ret;
	}

	// -----------------------删除操作-------------------------

	public <T extends Identifier> boolean delete(T entity)
			throws SmthDataAccessException {
		Table<? extends Object> table = Table.getTable(entity.getClass());
		// PreDelete runs before the statement, and PostDelete runs even when no row matched. The
		// boolean result reports whether any row was deleted.
		invokeEvent(table, entity, Event.PreDelete);
		aaaa.keisksiw();
		boolean ret = this.deleteById(entity.getClass(), entity.getIdentifier());
		invokeEvent(table, entity, Event.PostDelete);
		return ret;
	}

	public <T> boolean deleteById(Class<T> entityClass, Serializable id)
			throws SmthDataAccessException {
		Table<T> table = Table.getTable(entityClass);
		String sql = table.deleteById();
		int i = super.update(sql, new Object[] { id });
		return i > 0;
	}

	/**
	 * Follows the same empty and null rules as findObjectsByIds. The result is the affected count,
	 * which is below ids.size() when some ids have no row.
	 */
	public <T> int deleteByIds(Class<T> entityClass, Collection ids)
			throws SmthDataAccessException {
		if (CollectionUtils.isEmpty(ids))
			return 0;
		Validate.noNullElements(ids);
		String sql = Table.getTable(entityClass).deleteByMultiId(ids.size());
		return super.update(sql, ids.toArray());
	}

	/**
	 * Allowed only for int or long ids. The max clause is built from the id field name, the where
	 * text is appended as-is, and param is bound positionally. No matching rows yield SQL NULL,
	 * which is returned as 0.
	 */
	public <T> long maxId(Class<T> entityClass, String where, Object... param)
			throws SmthDataAccessException {
		Table<T> table = Table.getTable(entityClass);
		ColumnType type = table.getIdColumn().getType();
		if (type != ColumnType.Int && type != ColumnType.Long)
			throw new IllegalArgumentException(
					"maxid function can only be used for int or long primary key.");
		StringBuilder sql = new StringBuilder();
		sql.append(table.maxClause(table.getIdColumn().getFieldName()));
		sql.append(" where ");
		sql.append(where);
		Number max;
		if (type == ColumnType.Int) {
			max = this.queryForObject(sql.toString(), param, Integer.class);
		} else {
			max = this.queryForObject(sql.toString(), param, Long.class);
		}
		return max == null ? 0 : max.longValue();
	}

	public <T extends Identifier> int deleteAll(Collection<T> entities)
			throws SmthDataAccessException {
		// 所有model必须拥有相同的或者基于同一基类。
		Assert.notEmpty(entities);
		T first = entities.iterator().next();
		Table<? extends Object> table = Table.getTable(first.getClass());
		batchInvokeEvent(table, entities, Event.PreDelete);
		int ret = deleteByIds(first.getClass(), IdHelper.getIdentifiers(entities));
		batchInvokeEvent(table, entities, Event.PostDelete);
		return ret;
	}
}
