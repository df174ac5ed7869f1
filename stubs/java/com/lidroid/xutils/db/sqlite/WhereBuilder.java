/*
 * Stand-in for xUtils 2's WhereBuilder, written for this app: a WHERE clause with its values as bound parameters.
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

	private final StringBuilder sql = new StringBuilder();
	private final List<String> args = new ArrayList<String>();

	/** columnName op ?, e.g. b("name", "like", "%a%") */
	public static WhereBuilder b(String columnName, String op, Object value) {
		WhereBuilder where = new WhereBuilder();
		where.sql.append('"').append(columnName).append("\" ").append(op).append(" ?");
		where.args.add(String.valueOf(value));
		return where;
	}

	WhereBuilder or(WhereBuilder other) {
		sql.append(" OR (").append(other.sql).append(')');
		args.addAll(other.args);
		return this;
	}

	public String[] getArgs() {
		return args.toArray(new String[args.size()]);
	}

	@Override
	public String toString() {
		return sql.toString();
	}
}
