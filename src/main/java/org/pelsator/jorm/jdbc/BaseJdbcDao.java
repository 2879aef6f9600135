package org.pelsator.jorm.jdbc;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.hibernate.dialect.MySQL5Dialect;
import org.jsmth.exception.SmthDataAccessException;
import org.jsmth.exception.SmthExceptionDict;
import org.jsmth.page.CommonPage;
import org.jsmth.page.RollPage;
import org.jsmth.page.TailPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.support.SQLErrorCodeSQLExceptionTranslator;
import org.springframework.jdbc.support.SQLExceptionTranslator;
import org.springframework.jdbc.support.SQLStateSQLExceptionTranslator;

public class BaseJdbcDao extends JdbcTemplate {
    protected EntityEventCallback entityEventCallback;
    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    protected SQLExceptionTranslator exceptionTranslator;
    protected DataSource dataSource;
    protected org.hibernate.dialect.Dialect dialect = new MySQL5Dialect();


    public BaseJdbcDao(DataSource dataSource) {
        super(dataSource);
        this.dataSource = dataSource;
    }

    public DataSource getDataSource() {
        return dataSource;
    }

    public void setDataSource(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public void setDialect(String dialect) {
        this.dialect = Dialect.getHibernateDialect(Dialect.valueOf(dialect));
    }

    public void setDialect(Dialect dialect) {
        this.dialect = Dialect.getHibernateDialect(dialect);
    }

    public void executeDDL(String sql) {
        execute(sql);
    }


    /**
     * 查询指定类型实体类的所有主键
     *
     * @param entityClass 实体类类型
     * @param <T>         实体类泛型
     * @param <E>         主键泛型
     * @return 实体类所有主键
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T, E extends Serializable> List<E> findAllId(Class<T> entityClass) throws SmthDataAccessException {
        return findIds(entityClass, "1=1");
    }

    /**
     * 查询指定类型实体类的所有(部分)属性数据列
     *
     * @param entityClass 实体类类型
     * @param fieldNames  指定(部分)属性名
     * @param <T>         实体类泛型
     * @return 实体类所有(部分)属性数据列
     * @throws SmthDataAccessException 数据库访问异常
     */

    public <T> List<T> findAll(Class<T> entityClass, String... fieldNames) throws SmthDataAccessException {
        Table<T> table = Table.getTable(entityClass);
        String sql = table.selectClause(true, fieldNames);
        List<T> ts = query(sql, JPARowMapper.forClass(entityClass));
        for (T t : ts) {
            invokeEvent(table, t, Event.PostLoad);
        }
        return ts;
    }

    /**
     * 查询指定类型实体类的所有(部分)属性数据列, 并分页返回
     *
     * @param entityClass 实体类类型
     * @param fieldNames  指定(部分)属性名
     * @param pageNumber  页码
     * @param pageSize    每页记录数
     * @param <T>         实体类泛型
     * @return 实体类所有(部分)属性数据列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T> TailPage<T> pageFindAll(Class<T> entityClass, int pageNumber, int pageSize, String... fieldNames) throws SmthDataAccessException {
        Table<T> table = Table.getTable(entityClass);
        String sql = table.selectClause(true, fieldNames);

        sql += SQLHelper.pagingClause(pageNumber, pageSize);
        List<T> ts = query(sql, JPARowMapper.forClass(entityClass));
        for (T t : ts) {
            invokeEvent(table, t, Event.PostLoad);
        }
        int count = count(entityClass, "1=1");


        TailPage<T> page = new CommonPage<T>(pageNumber, pageSize, count, ts);
        return page;
    }

    /**
     * 查询指定类型实体类的所有(部分)属性数据列, 并分页返回
     *
     * @param entityClass 实体类类型
     * @param fieldNames  指定(部分)属性名
     * @param pageNumber  页码
     * @param pageSize    每页记录数
     * @param <T>         实体类泛型
     * @return 实体类所有(部分)属性数据列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T> RollPage<T> rollFindAll(Class<T> entityClass, int pageNumber, int pageSize, String... fieldNames) throws SmthDataAccessException {
        Table<T> table = Table.getTable(entityClass);
        String sql = table.selectClause(true, fieldNames);

        sql += SQLHelper.pagingClause(pageNumber, pageSize);
        List<T> ts = query(sql, JPARowMapper.forClass(entityClass));
        for (T t : ts) {
            invokeEvent(table, t, Event.PostLoad);
        }
        RollPage<T> page = new RollPage<T>(pageNumber, pageSize, ts);
        return page;
    }

    /**
     * 分组查询指定类型实体类满足查询条件的某一属性数据列(DISTINCT)
     *
     * @param entityClass 实体类类型
     * @param columnClass 属性类型
     * @param fieldName   分组属性名
     * @param where       查询条件
     * @param params      值
     * @param <T>         实体类泛型
     * @return 查询结果的分组属性序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T, E> List<E> groupColumn(Class<T> entityClass, Class<E> columnClass, String fieldName, String where, Object... params
    ) throws SmthDataAccessException {
        List<E> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.distinctSelectClause(fieldName));
        sql.append(" where ");
        sql.append(where);
        sql.append(" group by ");
        sql.append(table.getColumnByFieldName(fieldName).getColumnName());
        if (params == null || params.length == 0) {
            ts = query(sql.toString(), new SingleColumnRowMapper<E>(columnClass));
        } else {
            ts = query(sql.toString(), new SingleColumnRowMapper<E>(columnClass), params);
        }
        return ts;
    }

    /**
     * 按照分组的结果集统计分组字段满足条件的数量
     *
     * @param entityClass    实体类类型
     * @param columnClass    分组字段的类型
     * @param fieldName      group by
     * @param countFieldName select count
     * @param where          条件
     * @param params         值
     * @return 分组值与数量的序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T, E> List<Map.Entry<E, Integer>> groupCountColumn(Class<T> entityClass, Class<E> columnClass, String fieldName, String countFieldName,
                                                               String where, Object... params
    ) throws SmthDataAccessException {
        List<Map.Entry<E, Integer>> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.selectGroupCountClause(fieldName, countFieldName));
        sql.append(" where ");
        sql.append(where);
        sql.append(" group by ");
        sql.append(table.getColumnByFieldName(fieldName).getColumnName());
        if (params == null || params.length == 0) {
            ts = query(sql.toString(), new TwoColumnRowMapper<E, Integer>(columnClass, Integer.class));
        } else {
            ts = query(sql.toString(), new TwoColumnRowMapper<E, Integer>(columnClass, Integer.class), params);
        }
        return ts;
    }

    /**
     * 分组查询最大值
     */
    public <T, E> List<Map.Entry<E, Integer>> groupMaxColumn(Class<T> entityClass, Class<E> columnClass, String fieldName, String maxFieldName,
                                                             String where, Object... params
    ) throws SmthDataAccessException {
        List<Map.Entry<E, Integer>> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.selectGroupMaxClause(fieldName, maxFieldName));
        sql.append(" where ");
        sql.append(where);
        sql.append(" group by ");
        sql.append(table.getColumnByFieldName(fieldName).getColumnName());
        if (params == null || params.length == 0) {
            ts = query(sql.toString(), new TwoColumnRowMapper<E, Integer>(columnClass, Integer.class));
        } else {
            ts = query(sql.toString(), new TwoColumnRowMapper<E, Integer>(columnClass, Integer.class), params);
        }
        return ts;
    }

    /**
     * 分组查询最小值
     */
    public <T, E> List<Map.Entry<E, Integer>> groupMinColumn(Class<T> entityClass, Class<E> columnClass, String fieldName, String minFieldName,
                                                             String where, Object... params
    ) throws SmthDataAccessException {
        List<Map.Entry<E, Integer>> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.selectGroupMinClause(fieldName, minFieldName));
        sql.append(" where ");
        sql.append(where);
        sql.append(" group by ");
        sql.append(table.getColumnByFieldName(fieldName).getColumnName());
        if (params == null || params.length == 0) {
            ts = query(sql.toString(), new TwoColumnRowMapper<E, Integer>(columnClass, Integer.class));
        } else {
            ts = query(sql.toString(), new TwoColumnRowMapper<E, Integer>(columnClass, Integer.class), params);
        }
        return ts;
    }

    /**
     * 分组查询求和
     */
    public <T, E> List<Map.Entry<E, Integer>> groupSumColumn(Class<T> entityClass, Class<E> columnClass, String fieldName, String sumFieldName
            , String where, Object... params
    ) throws SmthDataAccessException {
        List<Map.Entry<E, Integer>> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.selectGroupSumClause(fieldName, sumFieldName));
        sql.append(" where ");
        sql.append(where);
        sql.append(" group by ");
        sql.append(table.getColumnByFieldName(fieldName).getColumnName());
        if (params == null || params.length == 0) {
            ts = query(sql.toString(), new TwoColumnRowMapper<E, Integer>(columnClass, Integer.class));
        } else {
            ts = query(sql.toString(), new TwoColumnRowMapper<E, Integer>(columnClass, Integer.class), params);
        }
        return ts;
    }

    /**
     * 查询指定类型实体类满足查询条件的某一属性数据列
     *
     * @param entityClass 实体类类型
     * @param columnClass 属性类型
     * @param fieldName   属性名
     * @param where       查询条件
     * @param params      值
     * @param <T>         实体类泛型
     * @return 查询结果的属性序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T, E> List<E> findColumn(Class<T> entityClass, Class<E> columnClass, String fieldName, String where, Object... params
    ) throws SmthDataAccessException {
        List<E> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.selectClause(false, fieldName));
        sql.append(" where ");
        sql.append(where);
        if (params == null || params.length == 0) {
            ts = query(sql.toString(), new SingleColumnRowMapper<E>(columnClass));
        } else {
            ts = query(sql.toString(), new SingleColumnRowMapper<E>(columnClass), params);
        }
        return ts;
    }

    /**
     * 查询指定类型实体类满足查询条件的某一属性数据列(DISTINCT)
     *
     * @param entityClass 实体类类型
     * @param columnClass 属性类型
     * @param fieldName   属性名
     * @param where       查询条件
     * @param params      值
     * @param <T>         实体类泛型
     * @return 查询结果的属性序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T, E> List<E> findDistinctColumn(Class<T> entityClass, Class<E> columnClass, String fieldName, String where, Object... params
    ) throws SmthDataAccessException {
        List<E> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.distinctSelectClause(fieldName));
        sql.append(" where ");
        sql.append(where);
        if (params == null || params.length == 0) {
            ts = query(sql.toString(), new SingleColumnRowMapper<E>(columnClass));
        } else {
            ts = query(sql.toString(), new SingleColumnRowMapper<E>(columnClass), params);
        }
        return ts;
    }

    /**
     * 查询指定类型实体类满足查询条件的某一属性数据列, 并分页返回
     *
     * @param entityClass 实体类类型
     * @param columnClass 属性类型
     * @param fieldName   属性名
     * @param pageNumber  页码
     * @param pageSize    每页记录数
     * @param where       查询条件
     * @param params      值
     * @param <T>         实体类泛型
     * @return 查询结果的属性序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T, E> TailPage<E> pageFindColumn(Class<T> entityClass, Class<E> columnClass, String fieldName, String where, int pageNumber, int pageSize, Object... params) throws SmthDataAccessException {
        List<E> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.selectClause(false, fieldName));
        sql.append(" where ");
        sql.append(where);
        int count = count(entityClass, where, params);
        sql.append(SQLHelper.pagingClause(pageNumber, pageSize));
        if (params == null || params.length == 0) {
            ts = this.query(sql.toString(), new SingleColumnRowMapper<E>(columnClass));
        } else {
            ts = this.query(sql.toString(), new SingleColumnRowMapper<E>(columnClass), params);
        }
        TailPage<E> page = new CommonPage<E>(pageNumber, pageSize, count, ts);
        return page;
    }

    /**
     * 查询指定类型实体类满足查询条件的某一属性数据列, 并分页返回
     *
     * @param entityClass 实体类类型
     * @param columnClass 属性类型
     * @param fieldName   属性名
     * @param pageNumber  页码
     * @param pageSize    每页记录数
     * @param where       查询条件
     * @param params      值
     * @param <T>         实体类泛型
     * @return 查询结果的属性序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T, E> RollPage<E> rollFindColumn(Class<T> entityClass, Class<E> columnClass, String fieldName, String where, int pageNumber, int pageSize, Object... params) throws SmthDataAccessException {
        List<E> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.selectClause(false, fieldName));
        sql.append(" where ");
        sql.append(where);
        sql.append(SQLHelper.pagingClause(pageNumber, pageSize));
        if (params == null || params.length == 0) {
            ts = this.query(sql.toString(), new SingleColumnRowMapper<E>(columnClass));
        } else {
            ts = this.query(sql.toString(), new SingleColumnRowMapper<E>(columnClass), params);
        }
        RollPage<E> page = new RollPage<E>(pageNumber, pageSize, ts);
        return page;
    }

    /**
     * 按查询条件删除记录, 条件中的参数值由 params 传入
     *
     * @param entityClass 实体类类型
     * @param where       查询条件
     * @param params      参数值
     * @param <T>         实体类泛型
     * @return 受影响的记录数
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T> int delete(Class<T> entityClass, String where, Object... params) throws SmthDataAccessException {
        StringBuilder sb = new StringBuilder();
        sb.append(Table.getTable(entityClass).deleteClause());
        sb.append(" where ");
        sb.append(where);
        return this.update(sb.toString(), params);
    }

    /**
     * 查询指定类型实体类满足查询条件的实体类主键序列
     *
     * @param entityClass 实体类类型
     * @param where       查询条件
     * @param params      值
     * @param <T>         实体类泛型
     * @param <E>         主键泛型
     * @return 查询结果的主键序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T, E extends Serializable> List<E> findIds(Class<T> entityClass, String where, Object... params
    ) throws SmthDataAccessException {
        Table table = Table.getTable(entityClass);
        return findColumn(entityClass, table.getIdColumn().getType().getMappingClazz(), table.getIdColumn().getColumnName(), where, params);
    }

    /**
     * 查询指定属性包含或不包含于指定属性名列表的列
     *
     * @param entityClass 实体类类型
     * @param exclude     false: 查询指定属性名列表中的列 <br> true:  查询指定属性名列表之外的列
     * @param fieldNames    指定属性名
     * @param where       查询条件
     * @param params      参数值
     * @param <T>         实体类泛型
     * @return 查询结果序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T> List<T> find(Class<T> entityClass, boolean exclude, String[] fieldNames, String where, Object... params) throws SmthDataAccessException {
        List<T> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.selectClause(exclude, fieldNames));
        sql.append(" where ");
        sql.append(where);
        if (params == null || params.length == 0) {
            ts = query(sql.toString(), JPARowMapper.forClass(entityClass));
        } else {
            ts = query(sql.toString(), JPARowMapper.forClass(entityClass), params);
        }
        for (T t : ts) {
            invokeEvent(table, t, Event.PostLoad);
        }
        return ts;
    }


    /**
     * 查询指定属性包含或不包含于指定属性名列表的列
     *
     * @param entityClass 实体类类型
     * @param exclude     false: 查询指定属性名列表中的列 <br> true:  查询指定属性名列表之外的列
     * @param fieldNames  指定属性名
     * @param pageNumber  页码
     * @param pageSize    每页记录数
     * @param where       查询条件
     * @param params      参数值
     * @param <T>         实体类泛型
     * @return 查询结果序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T> TailPage<T> pageFind(Class<T> entityClass, boolean exclude, String[] fieldNames, String where, int pageNumber, int pageSize, Object... params) throws SmthDataAccessException {
        List<T> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.selectClause(exclude, fieldNames));
        sql.append(" where ");
        sql.append(where);
        int count = count(entityClass, where, params);
        sql.append(SQLHelper.pagingClause(pageNumber, pageSize));
        if (params == null || params.length == 0) {
            ts = query(sql.toString(), JPARowMapper.forClass(entityClass));
        } else {
            ts = query(sql.toString(), JPARowMapper.forClass(entityClass), params);
        }
        for (T t : ts) {
            invokeEvent(table, t, Event.PostLoad);
        }
        TailPage<T> page = new CommonPage<T>(pageNumber, pageSize, count, ts);
        return page;
    }

    /**
     * 查询指定属性包含或不包含于指定属性名列表的列
     *
     * @param entityClass 实体类类型
     * @param exclude     false: 查询指定属性名列表中的列 <br> true:  查询指定属性名列表之外的列
     * @param fieldNames    指定属性名
     * @param pageNumber  页码
     * @param pageSize    每页记录数
     * @param where       查询条件
     * @param params      参数值
     * @param <T>         实体类泛型
     * @return 查询结果序列
     * @throws SmthDataAccessException 数据库访问异常
     */

    public <T> RollPage<T> rollFind(Class<T> entityClass, boolean exclude, String[] fieldNames, String where, int pageNumber, int pageSize, Object... params) throws SmthDataAccessException {
        List<T> ts;
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.selectClause(exclude, fieldNames));
        sql.append(" where ");
        sql.append(where);
        sql.append(SQLHelper.pagingClause(pageNumber, pageSize));
        if (params == null || params.length == 0) {
            ts = query(sql.toString(), JPARowMapper.forClass(entityClass));
        } else {
            ts = query(sql.toString(), JPARowMapper.forClass(entityClass), params);
        }
        for (T t : ts) {
            invokeEvent(table, t, Event.PostLoad);
        }
        RollPage<T> page = new RollPage<T>(pageNumber, pageSize, ts);
        return page;
    }


    /**
     * 查询指定类型实体类满足查询条件的所有属性数据列
     *
     * @param entityClass 实体类类型
     * @param where       查询条件
     * @param params      值
     * @param <T>         实体类泛型
     * @return 查询结果序列
     * @throws SmthDataAccessException 数据库访问异常
     */

    public <T> List<T> find(Class<T> entityClass, String where, Object... params) throws SmthDataAccessException {
        return find(entityClass, true, null, where, params);
    }


    /**
     * 查询指定类型实体类满足查询条件的所有属性数据列, 并分页返回
     *
     * @param entityClass 实体类类型
     * @param pageNumber  页码
     * @param pageSize    每页记录数
     * @param where       查询条件
     * @param params      值
     * @param <T>         实体类泛型
     * @return 查询结果序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T> TailPage<T> pageFind(Class<T> entityClass, String where, int pageNumber, int pageSize, Object... params) throws SmthDataAccessException {
        return pageFind(entityClass, true, null, where, pageNumber, pageSize, params);
    }

    /**
     * 查询指定类型实体类满足查询条件的所有属性数据列, 并分页返回
     *
     * @param entityClass 实体类类型
     * @param pageNumber  页码
     * @param pageSize    每页记录数
     * @param where       查询条件
     * @param params      值
     * @param <T>         实体类泛型
     * @return 查询结果序列
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T> RollPage<T> rollFind(Class<T> entityClass, String where, int pageNumber, int pageSize, Object... params) throws SmthDataAccessException {
        return rollFind(entityClass, true, null, where, pageNumber, pageSize, params);
    }


    /**
     * 查询指定类型实体类满足查询条件的数据条数
     *
     * @param entityClass 实体类类型
     * @param where       查询条件
     * @param params      值
     * @param <T>         实体类泛型
     * @return 记录数
     * @throws SmthDataAccessException 数据库访问异常
     */
    public <T> int count(Class<T> entityClass, String where, Object... params) throws SmthDataAccessException {
        Table<T> table = Table.getTable(entityClass);
        StringBuilder sql = new StringBuilder();
        sql.append(table.countClause());
        sql.append(" where ");
        sql.append(where);
        if (params == null || params.length == 0) {
            return queryForObject(sql.toString(), Integer.class);
        } else {
            return queryForObject(sql.toString(), params, Integer.class);
        }
    }


    /**
     * 查询指定属性包含或不包含于指定属性名列表的列, 若没有记录则返回null
     *
     * @param entityClass 实体类类型
     * @param exclude     false: 查询指定属性名列表中的列 <br> true:  查询指定属性名列表之外的列
     * @param fieldNames    指定属性名
     * @param where       查询条件
     * @param params      参数值
     * @param <T>         实体类泛型
     * @return 查询结果
     * @throws org.jsmth.exception.SmthDataAccessException 数据库访问异常
     */
    public <T> T getModel(Class<T> entityClass, boolean exclude, String[] fieldNames, String where, Object... params) throws SmthDataAccessException {
        return getModel(false, entityClass, exclude, fieldNames, where, params);
    }

    /**
     * 查询指定属性包含或不包含于指定属性名列表的列, 若无记录则返回null或抛出数据库访问异常
     *
     * @param checkNull   true:  若没有记录则抛出数据库访问异常
     *                    <p/>
     *                    false：若没有记录则返回null
     * @param entityClass 实体类类型
     * @param exclude     false: 查询指定属性名列表中的列 <br> true:  查询指定属性名列表之外的列
     * @param fieldNames    指定属性名
     * @param where       查询条件
     * @param params      参数值
     * @param <T>         实体类泛型
     * @return 查询结果
     * @throws org.jsmth.exception.SmthDataAccessException 数据库访问异常
     */
    public <T> T getModel(boolean checkNull, Class<T> entityClass, boolean exclude, String[] fieldNames, String where, Object... params) throws SmthDataAccessException {
        List<T> list = find(entityClass, exclude, fieldNames, where, params);
        if (list == null || list.size() == 0) {
            return this.ThrowDataAccessException(checkNull, entityClass, SmthExceptionDict.ModelNullException);
        } else {
            return list.get(0);
        }
    }


    /**
     * 查询指定实体类所有属性, 若无记录则返回null
     *
     * @param entityClass 实体类类型
     * @param where       查询条件
     * @param params      参数值
     * @param <T>         实体类泛型
     * @return 查询结果
     * @throws org.jsmth.exception.SmthDataAccessException 数据库访问异常
     */
    public <T> T getModel(Class<T> entityClass, String where, Object... params) throws SmthDataAccessException {
        return getModel(false, entityClass, where, params);
    }

    /**
     * 查询指定实体类所有属性, 若无记录则返回null或抛出数据库访问异常
     *
     * @param checkNull   true:  若没有记录则抛出数据库访问异常
     *                    <p/>
     *                    false：若没有记录则返回null
     * @param entityClass 实体类类型
     * @param where       查询条件
     * @param params      参数值
     * @param <T>         实体类泛型
     * @return 查询结果
     * @throws org.jsmth.exception.SmthDataAccessException 数据库访问异常
     */

    public <T> T getModel(boolean checkNull, Class<T> entityClass, String where, Object... params) throws SmthDataAccessException {
        return getModel(checkNull, entityClass, true, null, where, params);
    }

    /**
     * 查询指定实体类指定属性, 若无记录则返回null
     *
     * @param entityClass    实体类类型
     * @param fieldName 指定属性
     * @param where          查询条件
     * @param params         参数值
     * @param <T>            实体类泛型
     * @param <E>            字段泛型
     * @return 查询结果
     * @throws org.jsmth.exception.SmthDataAccessException 数据库访问异常
     */
    public <T, E> E getColumn(Class<T> entityClass, Class<E> columnClass, String fieldName, String where, Object... params) throws SmthDataAccessException {
        return getColumn(false, entityClass, columnClass, fieldName, where, params);
    }


    /**
     * 查询指定实体类指定属性, 若无记录则返回null或抛出数据库访问异常
     *
     * @param checkNull      true:  若没有记录则抛出数据库访问异常
     *                       <p/>
     *                       false：若没有记录则返回null
     * @param entityClass    实体类类型
     * @param fieldName 指定属性
     * @param where          查询条件
     * @param params         参数值
     * @param <T>            实体类泛型
     * @param <E>            字段泛型
     * @return 查询结果
     * @throws org.jsmth.exception.SmthDataAccessException 数据库访问异常
     */

    public <T, E> E getColumn(boolean checkNull, Class<T> entityClass, Class<E> columnClass, String fieldName, String where, Object... params) throws SmthDataAccessException {
        List<E> list = findColumn(entityClass, columnClass, fieldName, where, params);
        if (list == null || list.size() == 0) {
            return this.ThrowDataAccessException(checkNull, columnClass, SmthExceptionDict.ModelNullException);
        } else {
            return list.get(0);
        }
    }


    public synchronized SQLExceptionTranslator getExceptionTranslator() {
        if (this.exceptionTranslator == null) {
            DataSource ds = getDataSource();
            if (ds != null) {
                this.exceptionTranslator = new SQLErrorCodeSQLExceptionTranslator(ds);
            } else {
                this.exceptionTranslator = new SQLStateSQLExceptionTranslator();
            }
        }
        return this.exceptionTranslator;
    }

    void batchInvokeEvent(Table table, Collection targets, Event event) {
        for (Object target : targets) {
            table.invokeEvent(target, event);
        }
        if (this.entityEventCallback != null) {
            this.entityEventCallback.batchInvokeEvent(targets, event);
        }
    }

    void invokeEvent(Table table, Object target, Event event) {
        table.invokeEvent(target, event);
        if (this.entityEventCallback != null) {
            this.entityEventCallback.invokeEvent(target, event);
        }
    }

    public EntityEventCallback getEntityEventCallback() {
        return entityEventCallback;
    }

    public void setEntityEventCallback(EntityEventCallback entityEventCallback) {
        this.entityEventCallback = entityEventCallback;
    }

    protected <T> T ThrowDataAccessException(boolean checkNull, Class<T> entityClass, org.jsmth.exception.SmthExceptionDict smthExceptionCode) {
        if (checkNull) {
            throw new SmthDataAccessException(smthExceptionCode);
        } else {
            return null;
        }

    }

}
