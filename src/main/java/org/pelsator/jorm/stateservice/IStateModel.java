/*
 * Contract for serializable, identified models that read and write an int count per index and id.
 */
package org.pelsator.jorm.stateservice;

import java.io.Serializable;

import org.pelsator.jorm.jdbc.Identifier;

public interface IStateModel<KEY extends Serializable> extends Identifier<KEY>, Serializable {

	public int getStateCountFieldValue(int index, KEY id);

	public void setStateCountFieldValue(int index, KEY id, int count);

}
