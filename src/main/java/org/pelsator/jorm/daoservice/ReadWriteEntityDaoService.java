/*
 * Swaps in a read-write Dao over the master jdbcDao and slaveJdbcDao; init builds it through
 * createEntityDao.
 */
package org.pelsator.jorm.daoservice;

import java.io.Serializable;

import org.pelsator.jorm.jdbc.Identifier;
import org.pelsator.jorm.jdbc.JdbcDao;
import org.pelsator.jorm.service.EntityDao;
import org.pelsator.jorm.service.ReadWriteEntityDao;

/**
 * 读写分离的单实体服务: 实体Dao为主库 jdbcDao 和从库 slaveJdbcDao 上的 ReadWriteEntityDao
 */
public abstract class ReadWriteEntityDaoService<KEY extends Serializable, MODEL extends Identifier<KEY>> extends
		EntityDaoService<KEY, MODEL> {

	protected JdbcDao slaveJdbcDao;

	public ReadWriteEntityDaoService(Class<MODEL> entityClass) {
		super(entityClass);
	}

	@Override
	protected EntityDao<KEY, MODEL> createEntityDao() {
		return new ReadWriteEntityDao<KEY, MODEL>(entityClass, jdbcDao, slaveJdbcDao) {
		};
	}

	public JdbcDao getSlaveJdbcDao() {
		return slaveJdbcDao;
	}

	public void setSlaveJdbcDao(JdbcDao slaveJdbcDao) {
		this.slaveJdbcDao = slaveJdbcDao;
	}
}
