package org.pelsator.jorm.service;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.apache.commons.beanutils.PropertyUtils;
import org.jsmth.exception.SmthDataAccessException;
import org.jsmth.exception.SmthExceptionDictHandler;
import org.jsmth.page.TailPage;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.pelsator.jorm.jdbc.BaseJdbcDao;
import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.JdbcDao;
import org.pelsator.jorm.jdbc.Table;
import org.pelsator.jorm.logic.IdHelper;
import org.pelsator.jorm.query.WhereQuery;
import org.springframework.util.Assert;

/**
 * 单实体Dao
 * 
 */
public abstract class EntityDao<KEY extends Serializable, MODEL extends Identifier<KEY>> extends BaseEntityDao<MODEL> {

	protected Logger log = LoggerFactory.getLogger(getClass());

	protected boolean updateSchemaWhileInitial = true;

	protected JdbcDao jdbcDao;

	protected Class<MODEL> entityClass;

	/**
	 * 
	 * @param entityClass 实体类
	 */
	public EntityDao(Class<MODEL> entityClass) {
		super(entityClass);
		this.entityClass = entityClass;
	}

	public EntityDao(Class<MODEL> entityClass, JdbcDao jdbcDao) {
		super(entityClass, jdbcDao);
		this.entityClass = entityClass;
	}

	@Override
	public void setBaseJdbcDao(BaseJdbcDao baseJdbcDao) {
		super.setBaseJdbcDao(baseJdbcDao);
		this.jdbcDao = ((JdbcDao) baseJdbcDao);
	}

	public void setJdbcDao(JdbcDao jdbcDao) {
		setBaseJdbcDao(jdbcDao);
	}

	/**
	 * 
	 * @return jdbcDao
	 */
	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	@Override
	public Class<MODEL> getEntityClass() {
		return entityClass;
	}

	@PostConstruct
	public void init() throws SmthDataAccessException {
		Assert.notNull(entityClass, "entityClass must be set!");
		Assert.notNull(getJdbcDao(), "jdbcDao must be set!");
		// 直接检查更新数据库表
		if (updateSchemaWhileInitial) {
			getJdbcDao().updateSchema(entityClass);
		}
	}

	/**
	 * 重新建表(包括在建表,并且重建所有索引)
	 * 
	 * @param entityClass 实体类
	 */
	public void rebuildSchema(Class... entityClass) throws SmthDataAccessException {
		for (Class clazz : entityClass) {
			getJdbcDao().doCreateTable(clazz, true);// 重建表
			getJdbcDao().doCreateIndex(clazz, true);// 重建索引
		}
	}

	public MODEL getById(KEY id) throws SmthDataAccessException {
		return getJdbcDao().getById(entityClass, id);
	}

	/**
	 * 获取或抛错误
	 * @param checkNull 为false时,坚决不报异常,有数据即无错
	 * @param id 主键
	 * @return 实体类
	 * @throws SmthDataAccessException 参见抛出原因
	 */
	public MODEL getById(boolean checkNull, KEY id) throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getJdbcDao().getById(checkNull, entityClass, id), checkNull);

	}

	/**
	 * 
	 * @param checkNull 为false时,坚决不报异常,有数据即无错
	 * @param  errorMessage 错误信息
	 * @param errorCode     错误CODE
	 * @param id              对象主键
	 * @return 实体类
	 */
	public MODEL getById(boolean checkNull, String errorMessage, String errorCode, KEY id)
			throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getById(id), checkNull, errorMessage, errorCode);
	}

	/**
	 * 
	 * @param checkNull
	 *        为false时,坚决不报错,有数据即无错
	 * @param  exceptionEnum 错误字典
	 * @param id              对象主键
	 * @return 实体类
	 * @throws SmthDataAccessException 参见实现
	 */
	public MODEL getById(boolean checkNull, SmthExceptionDictHandler exceptionEnum, KEY id)
			throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getById(id), checkNull, exceptionEnum);
	}

	/**
	 * 
	 * @param id 主键
	 * @return 获取或生成
	 */
	public MODEL getByIdOrNew(KEY id) throws SmthDataAccessException {
		return getByIdOrNew(id, true);
	}

	public MODEL getByIdOrNew(KEY id, boolean setid) throws SmthDataAccessException {
		return getByIdOrNew(id, setid, true);
	}

	public MODEL getByIdOrNew(KEY id, boolean setid, boolean insert) throws SmthDataAccessException {
		MODEL model = getJdbcDao().getById(entityClass, id);
		if (model == null) {
			try {
				model = entityClass.newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			if (setid) {
				model.setIdentifier(id);
			}
			if (insert) {
				model = insert(model);
			}
		}
		return model;
	}

	public MODEL getOrCreateById(KEY id) throws SmthDataAccessException {
		return getJdbcDao().getOrCreateById(entityClass, id);
	}

	/**
	 * 
	 * @param fieldName
	 *        根据字段排序取出第一个
	 * @param desc 是否按降序排列
	 */
	public MODEL getSortFirstOne(String fieldName, boolean desc) {
		String where = "1=1 order by " + fieldName;
		if (desc) {
			where += " DESC";
		}
		where += " limit 0,1";
		return getModel(where);
	}

	/**
	 * 
	 * @return 默认主键从小到大 获取第一个
	 */
	public MODEL getFirstModel() {
		return getSortFirstOne("id", false);
	}

	/**
	 * 
	 * @return 默认主键从大到小 获取第一个
	 */
	public MODEL getLastModel() {
		return getSortFirstOne("id", true);
	}

	/**
	 * 
	 * @param ids 将ids 转换为实体数组
	 * @return List[model]
	 */
	public List<MODEL> findByIds(List<? extends KEY> ids) throws SmthDataAccessException {
		return getJdbcDao().findByIds(entityClass, ids, true);
	}

	/**
	 * 
	 * @param ids
	 *        将ids 转换为实体数组
	 */
	public List<MODEL> findByIds(Set<? extends KEY> ids) throws SmthDataAccessException {
		return getJdbcDao().findByIds(entityClass, ids, true);
	}

	/**
	 * 
	 * @param ids
	 *        将ids 转换为实体数组 如果没有则新建
	 */
	public List<MODEL> findByIdsOrNew(List<? extends KEY> ids) throws SmthDataAccessException {
		List<MODEL> dbModels = getJdbcDao().findByIds(entityClass, ids, true);
		List<MODEL> models = new LinkedList<MODEL>();
		List<KEY> noKeys = new LinkedList<KEY>(ids);
		for (MODEL model : dbModels) {
			if (model != null) {
				models.add(model);
				noKeys.remove(model.getIdentifier());
			}
		}
		for (KEY noKey : noKeys) {
			models.add(getByIdOrNew(noKey));
		}
		return models;
	}

	public List<MODEL> findByIdsOrNew(Set<? extends KEY> ids) throws SmthDataAccessException {
		List<MODEL> dbModels = getJdbcDao().findByIds(entityClass, ids, true);
		List<MODEL> models = new LinkedList<MODEL>();
		List<KEY> noKeys = new LinkedList<KEY>(ids);
		for (MODEL model : dbModels) {
			if (model != null) {
				models.add(model);
				noKeys.remove(model.getIdentifier());
			}
		}
		for (KEY noKey : noKeys) {
			models.add(getByIdOrNew(noKey));
		}
		return models;
	}

	/**
	 * 
	 * @param entity 保存实体,存在则更新,不存在插入
	 * @return 保存后的实体
	 */
	public MODEL save(MODEL entity) throws SmthDataAccessException {
		return getJdbcDao().save(entity);
	}

	/**
	 * 插入实体
	 * @param entity
	 */
	public MODEL insert(MODEL entity) throws SmthDataAccessException {
		return getJdbcDao().insert(entity);
	}

	/**
	 * 插入多个实体
	 * @param entities
	 */
	public void insertAll(Collection<MODEL> entities) throws SmthDataAccessException {
		getJdbcDao().insertAll(entities);
	}

	/**
	 * 更新某个键对应的内容
	 * 
	 * @param entity 实体更新,以id为唯一键
	 * @return 返回更新值
	 */
	public int update(MODEL entity) throws SmthDataAccessException {
		return getJdbcDao().updateModel(entity);
	}

	/**
	 * 更新实体的多个字段(主键属于附带值)
	 * @param entity
	 * @param fieldNames 要修改的表字段
	 */
	public int updateFields(MODEL entity, String... fieldNames) throws SmthDataAccessException {
		return getJdbcDao().updateFeilds(entity, fieldNames);
	}

	/**
	 * 按实体字段类型更新多个字段内容
	 * @param exclude
	 * @param fieldNames 字段名
	 * @param values 对应的值
	 * @param where      添加条件语句
	 */
	public int updateFeilds(boolean exclude, String[] fieldNames, Object[] values, String where, Object... params)
			throws SmthDataAccessException {
		return getJdbcDao().updateFeilds(entityClass, exclude, fieldNames, values, where, params);
	}

	public int updateFeilds(String[] fieldNames, Object[] values, String where, Object... params)
			throws SmthDataAccessException {
		return getJdbcDao().updateFeilds(entityClass, false, fieldNames, values, where, params);
	}

	public int updateFeild(String fieldName, Object value, String where, Object... params)
			throws SmthDataAccessException {
		return updateFeilds(new String[] { fieldName }, new Object[] { value }, where, params);
	}

	public int updateAllFeilds(boolean exclude, String[] fieldNames, Object[] values) throws SmthDataAccessException {
		return updateFeilds(exclude, fieldNames, values, "1=1");
	}

	public int updateAllFeilds(String[] fieldNames, Object[] values) throws SmthDataAccessException {
		return updateFeilds(false, fieldNames, values, "1=1");
	}

	public int updateAllFeild(String fieldName, Object value) throws SmthDataAccessException {
		return updateFeild(fieldName, value, "1=1");
	}

	/**
	 * 批量更新多个model内容
	 * @param entities
	 */
	public int updateAll(Collection<MODEL> entities) throws SmthDataAccessException {
		return getJdbcDao().updateAll(entities);
	}

	/**
	 * 按特定字段更新多个实体
	 * @param entities
	 * @param fieldNames 要更新的字段
	 */
	public int updateFeildsAll(Collection<MODEL> entities, String... fieldNames) throws SmthDataAccessException {
		return getJdbcDao().updateFeildsAll(entities, fieldNames);
	}

	/**
	 * 删除某个实体对应的 model
	 * 
	 * @param entity 实体删除
	 * @return boolean
	 */
	public boolean delete(MODEL entity) throws SmthDataAccessException {
		return getJdbcDao().delete(entity);
	}

	/**
	 * 删除批量实体内容
	 * @param entities
	 */
	public int deleteAll(Collection<MODEL> entities) throws SmthDataAccessException {
		return getJdbcDao().deleteAll(entities);
	}

	/**
	 * 删除某个键对应的实体
	 * 
	 * @param id id 删除实体
	 * @return boolean
	 */
	public boolean deleteById(Serializable id) throws SmthDataAccessException {
		return getJdbcDao().deleteById(entityClass, id);
	}

	/**
	 * 将匹配 where 子句的删除
	 */
	public int deleteModels(String where, Object... params) throws SmthDataAccessException {
		StringBuilder sb = new StringBuilder();
		sb.append(Table.getTable(entityClass).deleteClause());
		sb.append(" where ");
		sb.append(where);
		return getJdbcDao().update(sb.toString(), params);
	}

	/**
	 * 删除多个键对应的实体
	 * 
	 * @param ids
	 *        id 删除实体
	 * @return 删除数量
	 */
	public int deleteByIds(Collection<? extends KEY> ids) throws SmthDataAccessException {
		return getJdbcDao().deleteByIds(entityClass, ids);
	}

	// /+************************** 参数级查找 **********************************/

	/**
	 * 匹配 where 子句id列表
	 * 
	 */
	public List<KEY> findIds(String where, Object... params) throws SmthDataAccessException {
		return getJdbcDao().findIds(entityClass, where, params);
	}

	/**
	 * 按id排序取出前 limit 条对应的 主键id 非纠错性使用(简单逻辑限制)
	 * @param limit
	 * @return List[KEY] ids 为id数组
	 */
	public List<KEY> findIds(int limit, boolean asceding) throws SmthDataAccessException {
		if (limit < 1)
			limit = 1;
		String sql = String.format("1=1 order by id %s limit %d", asceding ? "asc" : "desc", limit);
		return getJdbcDao().findIds(entityClass, sql);
	}

	public TailPage<MODEL> pageFindModels(WhereQuery query) {
		return pageFindModels(query.getSql(false), query.getPageNumber(), query.getPageSize(), query.sqlParams()
				.toArray());
	}

	public List<MODEL> findModels(WhereQuery query) {
		return findModels(query.getSql(false), query.sqlParams().toArray());
	}

	/**
	 * @return 获取实体对应的表名
	 */
	public String getTableName() {
		return Table.getTable(entityClass).getTableName();
	}

	/**
	 * 
	 * @param beans 获取集中对象中的内容
	 * @param fieldName 属性值
	 * @return 集合[Obj]
	 */
	public List<MODEL> getFieldsByCollection(Collection beans, String fieldName) {
		return IdHelper.getFields(beans, fieldName);
	}

	/**
	 * 公共属性拷贝
	 * @param orig
	 * @param dest
	 * @throws Exception
	 */
	public <T> void copyProperties(T orig, T dest) throws Exception {
		PropertyUtils.copyProperties(orig, dest);
	}

	/**
	 * 取部分数据
	 * @param exclude 是否按fieldNmae 排除
	 * @param fieldNames 字段数据(按fieldNames)如果为null,或长度为0则认为取所有字段
	 * @return 实体用null填补
	 * @throws org.jsmth.exception.SmthDataAccessException 相应异常
	 */
	public MODEL getModel(boolean exclude, String[] fieldNames, String where, Object... params)
			throws SmthDataAccessException {
		return getJdbcDao().getModel(entityClass, exclude, fieldNames, where, params);
	}

	/**
	 * 取全部数据
	 * @param where
	 * @param params
	 * @throws org.jsmth.exception.SmthDataAccessException 相应异常
	 */
	public MODEL getModel(String where, Object... params) throws SmthDataAccessException {
		return getJdbcDao().getModel(entityClass, where, params);
	}

	/**
	 * 
	 * @param checkNull 为false时,坚决不报异常,有数据即无错
	 * @param exclude 是否按fieldNmae 排除
	 * @param fieldNames 字段数据(按fieldNames),如果为null,或长度为0则认为取所有字段
	 * @throws org.jsmth.exception.SmthDataAccessException 相应异常
	 */
	public MODEL getModel(boolean checkNull, boolean exclude, String[] fieldNames, String where, Object... params)
			throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getModel(exclude, fieldNames, where, params), checkNull);
	}

	public MODEL getModel(boolean checkNull, String where, Object... params) throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getModel(where, params), checkNull);
	}

	/**
	 * 取数据或抛异常
	 * @param checkNull 为false时,坚决不报异常,有数据即无错
	 * @param  errorMessage 错误信息
	 * @param errorCode     错误CODE
	 * @param exclude       是否按fieldNmae 排除
	 * @param fieldNames    字段数据(按fieldNames),如果为null,或长度为0则认为取所有字段
	 * @throws org.jsmth.exception.SmthDataAccessException 相应异常
	 */
	public MODEL getModel(boolean checkNull, String errorMessage, String errorCode, boolean exclude,
			String[] fieldNames, String where, Object... params) throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getModel(exclude, fieldNames, where, params), checkNull,
				errorMessage, errorCode);
	}

	public MODEL getModel(boolean checkNull, String errorMessage, String errorCode, String where, Object... params)
			throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getModel(where, params), checkNull, errorMessage, errorCode);
	}

	/**
	 * 取数据或抛异常
	 * @param checkNull 为false时,坚决不报异常,有数据即无错
	 * @param  exceptionEnum 错误字典
	 * @param exclude       是否按fieldNmae 排除
	 * @param fieldNames    字段数据(按fieldNames),如果为null,或长度为0则认为取所有字段
	 * @throws org.jsmth.exception.SmthDataAccessException 相应异常
	 */
	public MODEL getModel(boolean checkNull, SmthExceptionDictHandler exceptionEnum, boolean exclude,
			String[] fieldNames, String where, Object... params) throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getModel(exclude, fieldNames, where, params), checkNull,
				exceptionEnum);
	}

	/**
	 * 通过枚举 抛错
	 * @param checkNull 为false时,坚决不报错,有数据即无错
	 * @param  exceptionEnum 错误字典
	 * @throws org.jsmth.exception.SmthDataAccessException 参见实现
	 */
	public MODEL getModel(boolean checkNull, SmthExceptionDictHandler exceptionEnum, String where, Object... params)
			throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getModel(where, params), checkNull, exceptionEnum);
	}

	/**
	 * 获取单字段数据
	 * @param columnClass 单字段类型
	 * @param fieldName 实体字段名
	 * @param where 查询语句
	 * @param params 对应参数
	 * @return 单值数据如 String
	 * @throws org.jsmth.exception.SmthDataAccessException 抛出原因
	 */
	public <E> E getColumn(Class<E> columnClass, String fieldName, String where, Object... params)
			throws SmthDataAccessException {
		return getJdbcDao().getColumn(entityClass, columnClass, fieldName, where, params);
	}

	/**
	 * 获取SQL数据或抛出异常
	 * @param checkNull 为false时,坚决不报错,有数据即无错
	 * @param columnClass 单字段类型
	 * @param fieldName 实体字段名
	 * @param where 查询语句
	 * @param params 对应参数
	 * @return 单值数据如 String
	 * @throws org.jsmth.exception.SmthDataAccessException 参见实现
	 */
	public <E> E getColumn(boolean checkNull, Class<E> columnClass, String fieldName, String where, Object... params)
			throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getColumn(columnClass, fieldName, where, params), checkNull);
	}

	/**
	 * 获取SQL数据或抛出异常
	 * @param checkNull 为false时,坚决不报错,有数据即无错
	 * @param  errorMessage 错误信息
	 * @param errorCode     错误CODE
	 * @param columnClass 返回的字段类型
	 * @param fieldName   实体字段名
	 * @param where       查询语句
	 * @param params      对应参数
	 * @return 单值数据如 String
	 * @throws org.jsmth.exception.SmthDataAccessException 参见实现
	 */
	public <E> E getColumn(boolean checkNull, String errorMessage, String errorCode, Class<E> columnClass,
			String fieldName, String where, Object... params) throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getColumn(columnClass, fieldName, where, params), checkNull,
				errorMessage, errorCode);
	}

	/**
	 * 获取SQL数据或抛出异常
	 * @param checkNull 为false时,坚决不报错,有数据即无错
	 * @param  exceptionEnum 具体错误码枚举
	 * @param columnClass 返回的字段类型
	 * @param fieldName   实体字段名
	 * @param where       查询语句
	 * @param params      对应参数
	 * @return 单值数据如 String
	 * @throws org.jsmth.exception.SmthDataAccessException 参见实现
	 */
	public <E> E getColumn(boolean checkNull, SmthExceptionDictHandler exceptionEnum, Class<E> columnClass,
			String fieldName, String where, Object... params) throws SmthDataAccessException {
		return SmthCheckExceptionUtil.checkIsNull(getColumn(columnClass, fieldName, where, params), checkNull,
				exceptionEnum);
	}

	public <T> int count(String where, Object... params) throws SmthDataAccessException {
		return getJdbcDao().count(entityClass, where, params);
	}
}
