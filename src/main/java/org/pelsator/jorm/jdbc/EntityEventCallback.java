/*
 * Callback contract for receiving lifecycle events on one entity or on a collection.
 */
package org.pelsator.jorm.jdbc;

import java.util.Collection;

public interface EntityEventCallback {

	public abstract void invokeEvent(Object entity, Event event);

	public abstract void batchInvokeEvent(Collection entities, Event event);

}
