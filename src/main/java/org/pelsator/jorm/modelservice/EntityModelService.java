/*
 * Keeps the EntityModelService name usable as an EntityDaoService subclass that only passes the
 * entity class up.
 */
package org.pelsator.jorm.modelservice;

import java.io.Serializable;

import org.pelsator.jorm.daoservice.EntityDaoService;
import org.pelsator.jorm.jdbc.Identifier;

/**
 * 已由 EntityDaoService 取代
 */
@Deprecated
public abstract class EntityModelService<KEY extends Serializable, MODEL extends Identifier<KEY>> extends
		EntityDaoService<KEY, MODEL> {

	public EntityModelService(Class<MODEL> entityClass) {
		super(entityClass);
	}
}
