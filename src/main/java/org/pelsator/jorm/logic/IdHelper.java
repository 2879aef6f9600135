/*
 * Pulls identifiers, or any named property, out of each element of a collection into a new list
 * that keeps the iteration order.
 */
package org.pelsator.jorm.logic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.pelsator.jorm.jdbc.Identifier;
import org.springframework.beans.PropertyAccessorFactory;

/**
 * 从实体集合中取主键或属性
 */
public class IdHelper {

	public static List<Serializable> getIdentifiers(Collection<? extends Identifier> entities) {
		List<Serializable> ids = new ArrayList<Serializable>(entities.size());
		for (Identifier entity : entities) {
			ids.add(entity.getIdentifier());
		}
		return ids;
	}

	public static List<String> getStringIdentifiers(List<? extends Identifier> entities) {
		List<String> ids = new ArrayList<String>(entities.size());
		for (Identifier entity : entities) {
			// String.valueOf turns a null identifier into the text "null" rather than skipping it.
			ids.add(String.valueOf(entity.getIdentifier()));
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	public static <T> List<T> getFields(Collection beans, String fieldName) {
		List<T> values = new ArrayList<T>(beans.size());
		for (Object bean : beans) {
			// Spring reads the property, nested paths such as "a.b" included, and throws when a
			// bean lacks it. The cast to T is unchecked, so a wrong T fails later, in the caller.
			values.add((T) PropertyAccessorFactory.forBeanPropertyAccess(bean).getPropertyValue(fieldName));
		}
		return values;
	}
}
