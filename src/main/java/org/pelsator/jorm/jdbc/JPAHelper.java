/*
 * Static reflection readers for entity classes. They give the table name, persistent fields across
 * mapped superclasses, column overrides, lifecycle callback methods, and indexes from class and
 * field annotations. The only shared state is EVENT_ANNOTATIONS, which is filled once and read by
 * getEventMap.
 */
package org.pelsator.jorm.jdbc;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.AttributeOverride;
import javax.persistence.AttributeOverrides;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.MappedSuperclass;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;
import javax.persistence.Transient;

import org.apache.commons.lang.StringUtils;

/**
 * 读取实体类上的JPA(及hibernate索引)注解
 */
public class JPAHelper {
	/**
	 * Pairs each Event with the JPA annotation that marks its callback, for example PreInsert with
	 * PrePersist and PostDelete with PostRemove.
	 */
	private static final Map<Event, Class<? extends Annotation>> EVENT_ANNOTATIONS = new HashMap<Event, Class<? extends Annotation>>();

	static {
		EVENT_ANNOTATIONS.put(Event.PostLoad, PostLoad.class);
		EVENT_ANNOTATIONS.put(Event.PreInsert, PrePersist.class);
		EVENT_ANNOTATIONS.put(Event.PreUpdate, PreUpdate.class);
		EVENT_ANNOTATIONS.put(Event.PreDelete, PreRemove.class);
		EVENT_ANNOTATIONS.put(Event.PostInsert, PostPersist.class);
		EVENT_ANNOTATIONS.put(Event.PostUpdate, PostUpdate.class);
		EVENT_ANNOTATIONS.put(Event.PostDelete, PostRemove.class);
	}

	public static boolean isEntity(Class clazz) {
		return clazz.isAnnotationPresent(Entity.class);
	}

	public static String getTableName(Class clazz) {
		javax.persistence.Table table = (javax.persistence.Table) clazz.getAnnotation(javax.persistence.Table.class);
		if (table != null && table.name().length() > 0) {
			return table.name();
		}
		// Falls back to the simple name, without any outer class: Example.Note without @Table
		// would give Note.
		return clazz.getSimpleName();
	}

	/**
	 * 类及其@MappedSuperclass父类的持久化字段, 父类字段在前
	 */
	public static List<Field> getJPAFields(Class clazz) {
		List<Field> fields = new ArrayList<Field>();
		// Stops at the first superclass lacking @MappedSuperclass. For A extends B (mapped)
		// extends C (not mapped) extends D (mapped), D's fields are never reached.
		for (Class c = clazz; c != null && (c == clazz || c.isAnnotationPresent(MappedSuperclass.class)); c = c.getSuperclass()) {
			List<Field> own = new ArrayList<Field>();
			for (Field field : c.getDeclaredFields()) {
				int mod = field.getModifiers();
				// Skips static and transient fields, synthetic ones such as an inner class's outer
				// reference, and @Transient fields. Within one class, the order is whatever
				// getDeclaredFields returns.
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || field.isSynthetic()
						|| field.isAnnotationPresent(Transient.class)) {
					continue;
				}
				own.add(field);
			}
			fields.addAll(0, own);
		}
		return fields;
	}

	public static boolean isEmbedded(Field field) {
		return field.isAnnotationPresent(Embedded.class) || field.getType().isAnnotationPresent(Embeddable.class);
	}

	/**
	 * 属性名到覆盖的@Column: 类上的@AttributeOverride(s), 以及@Embedded字段上的(属性名为 字段名.属性名)
	 */
	public static Map<String, javax.persistence.Column> getColumnOverride(Class clazz) {
		Map<String, javax.persistence.Column> ret = new HashMap<String, javax.persistence.Column>();
		putOverrides(ret, "", clazz.getAnnotation(AttributeOverride.class), clazz.getAnnotation(AttributeOverrides.class));
		for (Field field : getJPAFields(clazz)) {
			// Field-level overrides are read on every persistent field, embedded or not. A field
			// address overriding city yields the key address.city, and a later put for the same
			// key wins.
			putOverrides(ret, field.getName() + ".", field.getAnnotation(AttributeOverride.class),
					field.getAnnotation(AttributeOverrides.class));
		}
		return ret;
	}

	private static void putOverrides(Map<String, javax.persistence.Column> map, String prefix, Annotation one, Annotation many) {
		List<AttributeOverride> overrides = new ArrayList<AttributeOverride>();
		if (one != null) {
			overrides.add((AttributeOverride) one);
		}
		if (many != null) {
			for (AttributeOverride override : ((AttributeOverrides) many).value()) {
				overrides.add(override);
			}
		}
		// The single override goes in before the grouped ones, so for the same name the
		// @AttributeOverrides entry wins.
		for (AttributeOverride override : overrides) {
			map.put(prefix + override.name(), override.column());
		}
	}

	/**
	 * 事件到实体无参方法: 以事件命名的方法(如 postLoad, preInsert), 否则带对应JPA生命周期注解的方法
	 */
	public static Map<Event, Method> getEventMap(Class clazz) {
		Map<Event, Method> ret = new HashMap<Event, Method>();
		for (Event event : Event.values()) {
			// PostLoad becomes postLoad. getMethod finds only public methods, inherited ones
			// included.
			String name = StringUtils.uncapitalize(event.name());
			try {
				ret.put(event, clazz.getMethod(name));
				continue;
			} catch (NoSuchMethodException e) {
				// 没有以事件命名的方法, 再找注解
			}
			// Searches the class first, then each superclass, so a subclass's annotated method
			// beats its parent's. Only no-argument methods qualify, of any visibility, hence
			// setAccessible.
			for (Class c = clazz; c != null && ret.get(event) == null; c = c.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					if (method.getParameterTypes().length == 0 && method.isAnnotationPresent(EVENT_ANNOTATIONS.get(event))) {
						method.setAccessible(true);
						ret.put(event, method);
						break;
					}
				}
			}
		}
		return ret;
	}

	/**
	 * JPA的@Table(indexes)和hibernate的@Table(indexes)定义的索引
	 */
	public static Set<Index> getIndexFromClass(Class clazz) {
		// Index does not override equals, so the set drops only the very same object, and
		// same-named entries from both annotations are kept.
		Set<Index> ret = new LinkedHashSet<Index>();
		javax.persistence.Table table = (javax.persistence.Table) clazz.getAnnotation(javax.persistence.Table.class);
		if (table != null) {
			for (javax.persistence.Index index : table.indexes()) {
				// columnList is split on commas and trimmed: "a, b" gives columns a and b.
				ret.add(new Index(index.name(), index.unique(), StringUtils.stripAll(index.columnList().split(","))));
			}
		}
		org.hibernate.annotations.Table hTable = (org.hibernate.annotations.Table) clazz
				.getAnnotation(org.hibernate.annotations.Table.class);
		if (hTable != null) {
			for (org.hibernate.annotations.Index index : hTable.indexes()) {
				// Hibernate indexes are always recorded as not unique.
				ret.add(new Index(index.name(), false, index.columnNames()));
			}
		}
		return ret;
	}

	/**
	 * 字段上hibernate的@Index, 未指定列时为该字段的列
	 */
	public static Index getIndexFromField(Field field) {
		org.hibernate.annotations.Index index = field.getAnnotation(org.hibernate.annotations.Index.class);
		if (index == null) {
			return null;
		}
		String[] columnNames = index.columnNames();
		if (columnNames.length == 0) {
			// Falls back to the field's own column name, honouring @Column(name). For an
			// unsupported field type, the Column constructor throws.
			columnNames = new String[] { new Column(field).getColumnName() };
		}
		return new Index(index.name(), false, columnNames);
	}
}
