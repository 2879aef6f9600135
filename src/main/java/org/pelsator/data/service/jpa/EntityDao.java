/*
 * Declares an empty generic class keyed by a Serializable id with an Identifier model.
 */
package org.pelsator.data.service.jpa;

import java.io.Serializable;

import org.pelsator.jorm.jdbc.Identifier;

public class EntityDao<KEY extends Serializable, MODEL extends Identifier<KEY>> {

}
