/*
 * Keeps the ReadWriteEntityModelService name usable as a ReadWriteEntityDaoService subclass that
 * adds nothing but a constructor passing the entity class up.
 */
package org.pelsator.jorm.modelservice;

import java.io.Serializable;

import org.pelsator.jorm.daoservice.ReadWriteEntityDaoService;
import org.pelsator.jorm.jdbc.Identifier;

/**
 * 已由 ReadWriteEntityDaoService 取代
 */
@Deprecated
public abstract class ReadWriteEntityModelService<KEY extends Serializable, MODEL extends Identifier<KEY>> extends
		ReadWriteEntityDaoService<KEY, MODEL> {

	public ReadWriteEntityModelService(Class<MODEL> entityClass) {
		super(entityClass);
	}
}
