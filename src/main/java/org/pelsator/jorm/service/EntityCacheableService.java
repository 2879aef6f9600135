/*
 * Puts a per-service entity cache in front of an EntityDao, so reads can be answered from memory
 * and writes keep the cache in step. Reads by id go through EntityCacheHelper, which takes the
 * cache, the live time and a JdbcDao, either the master one or, for a ReadWriteEntityDao, the
 * slave one. Writes always go to the DAO first, and then the cache entries for the touched
 * entities are refreshed or evicted. Updates by a where clause evict the rows that matched before
 * the change, then reload and recache the rows that match after it. Updates to every row clear the
 * whole cache. init must run before any other call, because it creates the cache and detects the
 * read-write mode.
 */
package org.pelsator.jorm.service;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.jsmth.exception.SmthDataAccessException;
import org.jsmth.page.Page;
import org.jsmth.page.RollPage;
import org.jsmth.page.TailPage;
import org.pelsator.cache.Cache;
import org.pelsator.cache.CacheService;
import org.pelsator.jorm.action.FindAllAction;
import org.pelsator.jorm.action.QueryAction;
import org.pelsator.jorm.jdbc.Identifier;
import org.springframework.util.Assert;

/**
 * Unless entityCache is injected, the cache is registered under the concrete subclass's class
 * name, and query actions are prepared with that same name.
 */
public abstract class EntityCacheableService<KEY extends Serializable, MODEL extends Identifier<KEY>, DAO extends EntityDao<KEY, MODEL>>
        extends EntityService<KEY, MODEL, DAO> {

    /**
     * 是否使用ReadWriteEntityDao，init时根据entityDao的类型设置
     */
    protected boolean useReadWriteEntityDao = false;

    /**
     * 是否使用cache
     */
    protected boolean useCache = true;

    /**
     * 统一的缓存服务，如需单独的cache，也可自行new再注册到cacheService即可
     */
    protected CacheService cacheService;
    /**
     * 实体缓存的最大缓存条数，缓存有效时间(秒)
     */
    protected int entityCacheMaxSize = 1000;
    /**
     * 60*60 is 3600 seconds, one hour. Both limits only shape the cache when getEntityCache first
     * creates it. The live time is also passed on each helper call, so later writes use its
     * current value.
     */
    protected int entityCacheMaxLiveSeconds = 60*60;

    /**
     * 没有设置，默认会通过cacheService取一个，可以自行注入
     */
    protected Cache entityCache;

    /**
     * super.init runs first so that entityDao is ready. The cache is then created eagerly. Finally
     * the read-write flag is derived from the DAO type, which overwrites any value set before
     * init.
     */
    @Override
    @PostConstruct
    public void init() {
        super.init();
        Assert.notNull(cacheService, "cacheService must be set!");
        getEntityCache();

        useReadWriteEntityDao = entityDao instanceof ReadWriteEntityDao;
    }


    /**
     * 没有设置，默认会通过cacheService取一个，可以自行注入
     * @return
     */
    protected Cache getEntityCache(){
        // The cache is created only on the first call, and an injected cache is kept as it is.
        // Every cache operation in this class reaches the cache through this method, never through
        // the field.
        if (entityCache == null) {
            entityCache = cacheService.addCache(getClass().getName(), entityCacheMaxSize, entityCacheMaxLiveSeconds);
        }
        return entityCache;
    }


    /**
     * 读最好用从库
     * 之后根据实际需要调用：
     * getById(id,false);
     * 这里默认使用主库
     * @return
     */
    @Override
    public MODEL getById(KEY id) {
        // Defaults to the master, so a read right after a write sees the new row even when a slave
        // lags behind.
        return getById(id, true);
    }

    /**
     * 根据id返回Model,useMasterExplicit,是否使用主库(针对readwrite模式）
     *
     * @param id
     * @param useMasterExplicit
     * @return
     */
    public MODEL getById(KEY id, boolean useMasterExplicit) {
        // The slave is used only when the caller passes false and the DAO is a ReadWriteEntityDao.
        // With a plain EntityDao the flag has no effect and the master JdbcDao is always used.
        if (useMasterExplicit || !useReadWriteEntityDao) {
            return EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityDao.entityClass, entityDao.getJdbcDao(), getEntityCache(), id);
        }
        return EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityDao.entityClass, ((ReadWriteEntityDao) entityDao).getSlaveJdbcDao(), getEntityCache(), id);
    }

    @Override
    public MODEL getOrCreateById(KEY id){
        // This lookup always uses the master jdbcDao, whatever the read-write mode. When no row is
        // found, a new instance is built with the no-arg constructor, given the id and inserted.
        // Insert does not put it in the cache. Any reflection or insert failure is wrapped in a
        // RuntimeException.
        MODEL model = EntityCacheHelper.getById(useCache, entityCacheMaxLiveSeconds, entityDao.entityClass, entityDao.jdbcDao, getEntityCache(), id);
        if(model == null){
            try {
                model = entityDao.getEntityClass().newInstance();
                model.setIdentifier(id);
                insert(model);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return model;
    }



    /**
     * 读最好用从库
     * 之后根据实际需要调用：
     * findByIds(ids,false);
     * 这里默认使用从库
     * @param ids
     * @return
     */
    @Override
    public List<MODEL> findByIds(List<KEY> ids) {
        // The flag is inverted on purpose. In read-write mode this passes false, so reads go to
        // the slave. Otherwise it passes true, which is the master and the only database there is.
        return findByIds(ids, !useReadWriteEntityDao);
    }

    /**
     * 根据id列表，获取结果列表,useMasterExplicit,是否使用主库(针对readwrite模式）
     *
     * @param ids
     * @param useMasterExplicit
     * @return
     */
    public List<MODEL> findByIds(List<KEY> ids, boolean useMasterExplicit) {
        if (useMasterExplicit || !useReadWriteEntityDao) {
            return EntityCacheHelper.findByIds(useCache, entityCacheMaxLiveSeconds, entityDao.entityClass, entityDao.jdbcDao, getEntityCache(), ids);
        }
        return EntityCacheHelper.findByIds(useCache, entityCacheMaxLiveSeconds, entityDao.entityClass, ((ReadWriteEntityDao) entityDao).getSlaveJdbcDao(), getEntityCache(), ids);
    }


    @Override
    public MODEL insert(MODEL entity) {
        // Inserts leave the cache untouched; the first later getById loads the row and caches it.
        return entityDao.insert(entity);
    }

    @Override
    public void insertAll(Collection<MODEL> entities) {
        entityDao.insertAll(entities);
    }

    @Override
    public int update(MODEL entity) {
        // The passed entity is written into the cache even when ret is 0 and no row changed.
        int ret = entityDao.update(entity);
        doUpdateEntityCache(entity);
        return ret;
    }

    @Override
    public int updateFields(MODEL entity, String... fieldNames) throws SmthDataAccessException {
        // The cache receives the whole entity as passed, not only the named fields. Any field not
        // in fieldNames that differs from the database will be cached with its in-memory value.
        int ret = entityDao.updateFields(entity, fieldNames);
        doUpdateEntityCache(entity);
        return ret;
    }

    @Override
    public int updateAll(Collection<MODEL> entities) {
        int ret = entityDao.updateAll(entities);
        doUpdateEntityCache(entities);
        return ret;
    }

    @Override
    public int updateFeildsAll(Collection<MODEL> entities, String... fieldNames) throws SmthDataAccessException {
        int ret = entityDao.updateFeildsAll(entities, fieldNames);
        doUpdateEntityCache(entities);
        return ret;
    }

    @Override
    public MODEL save(MODEL entity) {
        // A count of 0 means no row had this id, so the entity is inserted instead. By then update
        // has already put the entity into the cache.
        int ret = update(entity);
        if (ret == 0) {
            insert(entity);
        }
        return entity;
    }

    @Override
    public boolean delete(MODEL entity) {
        // Eviction runs whatever delete returns.
        boolean ret = entityDao.delete(entity);
        doDeleteEntityCache(entity);
        return ret;
    }

    @Override
    public int deleteAll(Collection<MODEL> entities) {
        int ret = entityDao.deleteAll(entities);
        doDeleteEntityCache(entities);
        return ret;
    }


    @Override
    protected int updateFeilds(boolean exclude, String[] fieldNames, Object[] values, String where, Object... params) throws SmthDataAccessException {
        // Rows are read before the update, because changing the columns used in the where clause
        // can make them stop matching. Without this snapshot, their stale copies would never be
        // evicted.
        List<MODEL> models = getEntityDao().findModels(where, params);
        int result = super.updateFeilds(exclude, fieldNames, values, where, params);
        // 清除更新前符合where条件的记录的缓存, 再重新读取符合where条件的记录并更新其缓存
        doDeleteEntityCache(models);
        // Re-reads the rows that match now and caches them. Rows that matched only before the
        // update stay out of the cache.
        doUpdateEntityCacheByWhere(where, params);
        return result;
    }

    @Override
    protected int updateFeilds(String[] fieldNames, Object[] values, String where, Object... params) throws SmthDataAccessException {
        List<MODEL> models = getEntityDao().findModels(where, params);
        int result = super.updateFeilds(fieldNames, values, where, params);
        // 清除更新前符合where条件的记录的缓存, 再重新读取符合where条件的记录并更新其缓存
        doDeleteEntityCache(models);
        doUpdateEntityCacheByWhere(where, params);
        return result;
    }


    @Override
    protected int updateFeild(String fieldName, Object value, String where, Object... params) throws SmthDataAccessException {
        List<MODEL> models = getEntityDao().findModels(where, params);
        int result = super.updateFeild(fieldName, value, where, params);
        // 清除更新前符合where条件的记录的缓存, 再重新读取符合where条件的记录并更新其缓存
        doDeleteEntityCache(models);
        doUpdateEntityCacheByWhere(where, params);
        return result;
    }

    /**
     * 批量更新所有记录的字段，之后清空整个实体缓存
     *
     * @param exclude
     * @param fieldNames
     * @param values
     * @return
     * @throws SmthDataAccessException
     */
    @Override
    protected int updateAllFeilds(boolean exclude, String[] fieldNames, Object[] values) throws SmthDataAccessException {
        // Every row may have changed, so the whole cache is cleared instead of being reloaded row
        // by row.
        int result = super.updateAllFeilds(exclude, fieldNames, values);
        doDeleteAllEntityCache();
        return result;
    }

    /**
     * 批量更新所有记录的字段，之后清空整个实体缓存
     *
     * @param fieldNames
     * @param values
     * @return
     * @throws SmthDataAccessException
     */
    @Override
    protected int updateAllFeilds(String[] fieldNames, Object[] values) throws SmthDataAccessException {
        int result = super.updateAllFeilds(fieldNames, values);
        doDeleteAllEntityCache();
        return result;
    }

    @Override
    protected int updateAllFeild(String fieldName, Object value) throws SmthDataAccessException {
        int result = super.updateAllFeild(fieldName, value);
        doDeleteAllEntityCache();
        return result;
    }

    @Override
    public boolean deleteById(KEY id) throws SmthDataAccessException {
        // Eviction by id happens after the database delete, whatever the result.
        boolean result = super.deleteById(id);
        doDeleteEntityCacheById(id);
        return result;
    }

    @Override
    public int deleteByIds(Collection<? extends KEY> ids) throws SmthDataAccessException {
        // The models are loaded before they are deleted, since they cannot be read afterwards.
        // This goes through findByIds(List), so in read-write mode they are read from the slave or
        // the cache. Only the models found here are evicted.
        List<MODEL> models = findByIds(new LinkedList(ids));
        int result = super.deleteByIds(ids);
        doDeleteEntityCache(models);
        return result;
    }

    @Override
    protected int deleteModels(String where, Object... params) throws SmthDataAccessException {
        // Matching rows are read first, because once they are deleted the where clause finds
        // nothing left to evict.
        List<MODEL> models = getEntityDao().findModels(where, params);
        int result = super.deleteModels(where, params);
        doDeleteEntityCache(models);
        return result;
    }

    /**
     * 从缓存读最好用从库
     * 这里默认使用从库
     * @param asc
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public Page<KEY> findAllIds(boolean asc, int pageNumber, int pageSize) {
        // The ids are copied into a new ArrayList and wrapped in a RollPage with the same page
        // number and size.
        return new RollPage(pageNumber, pageSize, new ArrayList<>(getFindAllCacheAction(asc, pageNumber, pageSize).getIds()));
    }


    /**
     * 通过缓存获取所有数据
     * @param asc
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public Page<MODEL> findAll(boolean asc, int pageNumber, int pageSize) {
        return getFindAllCacheAction(asc, pageNumber, pageSize).getPage();
    }

    /**
     * 通过缓存获取TailPage形式的分页数据
     * @param asc
     * @param pageNumber
     * @param pageSize
     * @return
     */
    public TailPage<MODEL> findAllTail(boolean asc, int pageNumber, int pageSize) {
        return getFindAllCacheAction(asc, pageNumber, pageSize).getTailPage();
    }

    protected FindAllAction<KEY, MODEL> getFindAllCacheAction(boolean asc, int pageNumber, int pageSize) {
        // asc, pageNumber and pageSize become the constraint values handed to the action's
        // prepare, in that order.
        return buildQueryAction(FindAllAction.class, asc, pageNumber, pageSize);
    }

    /**
     * 是否使用cache
     *
     * @return
     */
    public boolean isUseCache() {
        return useCache;
    }

    public CacheService getCacheService() {
        return cacheService;
    }

    public int getEntityCacheMaxSize() {
        return entityCacheMaxSize;
    }

    public int getEntityCacheMaxLiveSeconds() {
        return entityCacheMaxLiveSeconds;
    }

    public void setUseCache(boolean useCache) {
        this.useCache = useCache;
    }

    public void setCacheService(CacheService cacheService) {
        this.cacheService = cacheService;
    }

    public void setEntityCacheMaxSize(int entityCacheMaxSize) {
        this.entityCacheMaxSize = entityCacheMaxSize;
    }

    public void setEntityCacheMaxLiveSeconds(int entityCacheMaxLiveSeconds) {
        this.entityCacheMaxLiveSeconds = entityCacheMaxLiveSeconds;
    }



    /**
     * 清空整个实体缓存
     */
    protected void doDeleteAllEntityCache() {
        // Clearing ignores useCache. The same holds for every eviction below, unlike the update
        // methods.
        getEntityCache().clear();
    }

    /**
     * 通过缓存删除某实例
     * @param entity
     */
    protected void doDeleteEntityCache(MODEL entity) {
        EntityCacheHelper.onEntityDelete(getEntityCache(), entity);
    }

    /**
     * 通过主键缓存删除某实例
     * @param id
     */
    protected void doDeleteEntityCacheById(KEY id) {
        EntityCacheHelper.onEntityIdsDelete(getEntityCache(), id);
    }

    /**
     * 通过缓存删除某列表实例
     * @param entities
     */
    protected void doDeleteEntityCache(Collection<MODEL> entities) {
        // Converts the collection to an Identifier array for the helper's varargs; an empty
        // collection gives an empty array.
        EntityCacheHelper.onEntityDelete(getEntityCache(),entities.toArray(new Identifier[entities.size()]));
    }

    /**
     * 通过id列表来删除缓存
     *
     * @param ids
     */
    protected void doDeleteEntityCacheByIds(Collection<KEY> ids) {
        List<KEY> keys = new LinkedList<>(ids);
        // Eviction works on the returned models, so an id for which the DAO returns no entity is
        // not evicted.
        List<MODEL> models = getEntityDao().findByIds(keys);
        doDeleteEntityCache(models);
    }

    /**
     * 通过where条件删除相关缓存
     *
     * @param where
     * @param params
     */
    protected void doDeleteEntityCacheByWhere(String where, Object... params) {
        List<MODEL> models = getEntityDao().findModels(where, params);
        doDeleteEntityCache(models);
    }


    /**
     * 更新实例缓存
     * @param entity
     */
    protected void doUpdateEntityCache(MODEL entity) {
        // When caching is off, updates skip the cache entirely, but deletes still evict.
        if (useCache) {
            EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(), entity);
        }
    }

    /**
     * 更新实例列表缓存
     * @param entities
     */
    protected void doUpdateEntityCache(Collection<MODEL> entities) {
        if (useCache) {
            EntityCacheHelper.onEntityUpdate(entityCacheMaxLiveSeconds, getEntityCache(), entities.toArray(new Identifier[entities.size()]));
        }
    }

    /**
     * 通过主键列表更新缓存
     * @param ids
     */
    protected void doUpdateEntityCacheByIds(Collection<KEY> ids) {
        List<KEY> keys = new LinkedList<>(ids);
        List<MODEL> models = getEntityDao().findByIds(keys);
        doUpdateEntityCache(models);
    }

    /**
     * 通过where条件更新缓存
     * @param where
     * @param params
     */
    protected void doUpdateEntityCacheByWhere(String where, Object... params) {
        // Loads through the DAO's own findModels, not the cache, so the cached copies match the
        // database after the preceding write.
        List<MODEL> models = getEntityDao().findModels(where, params);
        doUpdateEntityCache(models);
    }


    /**
     * 构造QueryAction
     * @param clazz
     * @param params constraint value 列表
     * @param <ACTION>
     * @return
     */
    protected <ACTION extends QueryAction<KEY, MODEL>> ACTION buildQueryAction(Class<ACTION> clazz, Object... params) {
        ACTION action;
        try {
            // The action class needs a public no-arg constructor. Any failure here is rethrown as
            // a RuntimeException that names the class.
            action = clazz.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("CacheAction class[" + clazz + "] must be public and contains a default Constructor", e);
        }
        // In read-write mode query actions always read from the slave; there is no master override
        // as there is for getById and findByIds.
        if (useReadWriteEntityDao) {
            action.prepare(getClass().getName(), isUseCache(), getEntityDao().getEntityClass(), ((ReadWriteEntityDao)getEntityDao()).getSlaveJdbcDao(), getEntityCache(), params);
        } else {
            action.prepare(getClass().getName(), isUseCache(), getEntityDao().getEntityClass(), getEntityDao().getJdbcDao(), getEntityCache(), params);
        }
        return action;
    }



    public boolean isUseReadWriteEntityDao() {
        return useReadWriteEntityDao;
    }

    /**
     * init recomputes this flag from the DAO type, so a value set before init is lost.
     */
    public void setUseReadWriteEntityDao(boolean useReadWriteEntityDao) {
        this.useReadWriteEntityDao = useReadWriteEntityDao;
    }
}
