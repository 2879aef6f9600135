/*
 * Keeps the entity class and the JdbcDao. When no entity Dao was injected, init builds one through
 * the overridable createEntityDao and initializes it, then runs the parent init.
 */
package org.pelsator.jorm.daoservice;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.JdbcDao;
import org.pelsator.jorm.service.EntityDao;
import org.pelsator.jorm.service.EntityService;

/**
 * 由实体类构造的单实体服务: 未注入实体Dao时, init 在 jdbcDao 上建立它(同时更新表结构)
 */
public abstract class EntityDaoService<KEY extends Serializable, MODEL extends Identifier<KEY>> extends
		EntityService<KEY, MODEL, EntityDao<KEY, MODEL>> {

	protected Class<MODEL> entityClass;

	protected JdbcDao jdbcDao;

	public EntityDaoService(Class<MODEL> entityClass) {
		this.entityClass = entityClass;
	}

	@Override
	@PostConstruct
	public void init() {
		// An injected Dao is used as it is, and its init is not called here.
		if (entityDao == null) {
			entityDao = createEntityDao();
			entityDao.init();
		}
		super.init();
	}

	protected EntityDao<KEY, MODEL> createEntityDao() {
		return new EntityDao<KEY, MODEL>(entityClass, jdbcDao) {
		};
	}

	public Class<MODEL> getEntityClass() {
		return entityClass;
	}

	public JdbcDao getJdbcDao() {
		return jdbcDao;
	}

	/**
	 * Takes effect for the Dao only if called before init builds it.
	 */
	public void setJdbcDao(JdbcDao jdbcDao) {
		this.jdbcDao = jdbcDao;
	}
}
