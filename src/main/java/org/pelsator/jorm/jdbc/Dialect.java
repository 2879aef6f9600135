/*
 * Lists database dialects whose constant names match Hibernate dialect class names without the
 * Dialect suffix. Both static methods convert between a constant and a Hibernate dialect by that
 * naming rule.
 */
package org.pelsator.jorm.jdbc;

/**
 * 这里的Dialect定义是大概和hibernate上对齐的，对于jdbc而言，类型定位更加宽泛。
 */
public enum Dialect {
	MySQL, MySQL5, MySQL5InnoDB, MySQLMyISAM, MySQLInnoDB, HSQL, H2, Oracle10g, Oracle9i, Derby, SQLServer;

	public static <T extends org.hibernate.dialect.Dialect> T getHibernateDialect(
			Dialect dialect) {
		try {
			return (T) Class.forName(
					"org.hibernate.dialect." + dialect.name() + "Dialect")
					.newInstance();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static Dialect getDialect(org.hibernate.dialect.Dialect dialect) {
		String name = dialect.getClass().getSimpleName();
		// strip the trailing "Dialect"
		name = name.substring(0, name.length() - 7);
		// valueOf throws IllegalArgumentException when no constant matches.
		return valueOf(name);
	}
}
