/*
 * Adds a second JdbcDao, slaveJdbcDao, alongside the inherited one, for subclasses to use on the
 * replica.
 */
package org.pelsator.jorm.service;

import java.io.Serializable;

import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.JdbcDao;

/**
 * 读写分离的实体Dao: jdbcDao 为主库, slaveJdbcDao 为从库
 */
public abstract class ReadWriteEntityDao<KEY extends Serializable, MODEL extends Identifier<KEY>> extends EntityDao<KEY, MODEL> {

	/**
	 * Null until set by the three-argument constructor or setSlaveJdbcDao; this class only stores
	 * it.
	 */
	protected JdbcDao slaveJdbcDao;

	public ReadWriteEntityDao(Class<MODEL> entityClass) {
		super(entityClass);
	}

	public ReadWriteEntityDao(Class<MODEL> entityClass, JdbcDao jdbcDao, JdbcDao slaveJdbcDao) {
		super(entityClass, jdbcDao);
		this.slaveJdbcDao = slaveJdbcDao;
	}

	public JdbcDao getSlaveJdbcDao() {
		return slaveJdbcDao;
	}

	public void setSlaveJdbcDao(JdbcDao slaveJdbcDao) {
		this.slaveJdbcDao = slaveJdbcDao;
	}
}
