/*
 * Stand-in for xUtils 2's Selector, written for this app: which entity class to read and under which WHERE clause.
 */
package com.lidroid.xutils.db.sqlite;

public class Selector {

	private final Class<?> entityType;
	private WhereBuilder where;

	private Selector(Class<?> entityType) {
		this.entityType = entityType;
	}

	public static Selector from(Class<?> entityType) {
		return new Selector(entityType);
	}

	public Selector where(String columnName, String op, Object value) {
		where = WhereBuilder.b(columnName, op, value);
		return this;
	}

	public Selector or(WhereBuilder other) {
		where = where == null ? other : where.or(other);
		return this;
	}

	public Class<?> getEntityType() {
		return entityType;
	}

	/** null when there is no WHERE clause */
	public WhereBuilder getWhereBuilder() {
		return where;
	}
}
