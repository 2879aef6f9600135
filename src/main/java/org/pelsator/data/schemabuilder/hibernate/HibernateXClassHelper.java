/*
 * Helper whose toXClass method returns null on every call.
 */
package org.pelsator.data.schemabuilder.hibernate;

import org.hibernate.annotations.common.reflection.XClass;

public class HibernateXClassHelper {
	public XClass toXClass() {
		return null;
	}
}
