/*
 * Stand-in for xUtils 2's DbUtils, written for this app: stores objects of a @Table class in SQLite (xUtils.db),
 * one column per @Column field, each saved as the object holds it.
 */
package com.lidroid.xutils;

import android.app.ActivityThread;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DbUtils {

	private static final String TAG = "DbUtils";

	private Context appContext;
	private SQLiteOpenHelper helper;
	private boolean allowTransaction;
	private boolean debug;

	private DbUtils(Context context) {
		open(context.getApplicationContext());
	}

	private void open(Context context) {
		appContext = context;
		helper = new SQLiteOpenHelper(context, "xUtils.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/**
	 * The database of the process's application. A kept DbUtils opens it again when that application is another
	 * one (under Robolectric each test runs a fresh one), so one run's rows never show in the next.
	 */
	private SQLiteDatabase database() {
		Application app = ActivityThread.currentApplication();
		if (app != null && app != appContext) {
			helper.close();
			open(app);
		}
		return helper.getWritableDatabase();
	}

	public static DbUtils create(Context context) {
		// Each call builds a new DbUtils here, while xUtils keeps one instance per database name
		// and returns that same instance on later calls.
		return new DbUtils(context);
	}

	public DbUtils configAllowTransaction(boolean allowTransaction) {
		this.allowTransaction = allowTransaction;
		return this;
	}

	public DbUtils configDebug(boolean debug) {
		this.debug = debug;
		return this;
	}

	public void save(Object entity) throws DbException {
		SQLiteDatabase db = database();
		if (allowTransaction) {
			db.beginTransaction();
		}
		try {
			Class<?> type = entity.getClass();
			createTableIfNotExist(db, type);
			ContentValues values = new ContentValues();
			for (Field field : columnFields(type)) {
				Object value = field.get(entity);
				values.put(columnName(field), value == null ? null : value.toString());
			}
			debug("INSERT INTO " + tableName(type) + " " + values);
			db.insertOrThrow(quote(tableName(type)), null, values);
			if (allowTransaction) {
				db.setTransactionSuccessful();
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		} finally {
			if (allowTransaction) {
				db.endTransaction();
			}
		}
	}

	/** The rows the selector picks as objects; none while nothing has made the table yet. */
	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		SQLiteDatabase db = database();
		if (!tableExists(db, tableName(type))) {
			// With no table yet this returns an empty list, while xUtils' findAll returns null in
			// that case.
			return new ArrayList<T>();
		}
		String sql = "SELECT * FROM " + quote(tableName(type));
		WhereBuilder where = selector.getWhereBuilder();
		String[] args = null;
		if (where != null) {
			sql += " WHERE " + where;
			args = where.getArgs();
		}
		debug(sql);
		List<T> result = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			List<Field> fields = columnFields(type);
			while (cursor.moveToNext()) {
				Object entity = constructor.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(columnName(field));
					if (index >= 0 && !cursor.isNull(index)) {
						field.set(entity, readValue(cursor, index, field.getType()));
					}
				}
				result.add((T) entity);
			}
		} catch (SQLException e) {
			throw new DbException(e);
		} catch (ReflectiveOperationException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	private void createTableIfNotExist(SQLiteDatabase db, Class<?> type) {
		String table = tableName(type);
		if (tableExists(db, table)) {
			return;
		}
		StringBuilder sql = new StringBuilder("CREATE TABLE " + quote(table) + " (");
		List<Field> fields = columnFields(type);
		for (int i = 0; i < fields.size(); i++) {
			Field field = fields.get(i);
			sql.append(i == 0 ? "" : ", ").append(quote(columnName(field))).append(' ');
			sql.append(sqlType(field.getType()));
		}
		sql.append(')');
		debug(sql.toString());
		db.execSQL(sql.toString());
		Table annotation = type.getAnnotation(Table.class);
		if (annotation != null && !TextUtils.isEmpty(annotation.execAfterTableCreated())) {
			debug(annotation.execAfterTableCreated());
			db.execSQL(annotation.execAfterTableCreated());
		}
	}

	private static boolean tableExists(SQLiteDatabase db, String table) {
		Cursor cursor = db.rawQuery("SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { table });
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}

	private static String tableName(Class<?> type) {
		Table annotation = type.getAnnotation(Table.class);
		return annotation == null || TextUtils.isEmpty(annotation.name())
				? type.getName().replace('.', '_') : annotation.name();
	}

	/** The @Column fields. */
	private static List<Field> columnFields(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : type.getDeclaredFields()) {
			if (field.isAnnotationPresent(Column.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	private static String columnName(Field field) {
		Column column = field.getAnnotation(Column.class);
		return column == null || TextUtils.isEmpty(column.column()) ? field.getName() : column.column();
	}

	private static String sqlType(Class<?> type) {
		if (type == int.class || type == Integer.class || type == long.class || type == Long.class) {
			return "INTEGER";
		}
		if (type == double.class || type == Double.class || type == float.class || type == Float.class) {
			return "REAL";
		}
		return "TEXT";
	}

	private static Object readValue(Cursor cursor, int index, Class<?> type) {
		if (type == int.class || type == Integer.class) {
			return cursor.getInt(index);
		} else if (type == long.class || type == Long.class) {
			return cursor.getLong(index);
		} else if (type == double.class || type == Double.class) {
			return cursor.getDouble(index);
		} else if (type == float.class || type == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getString(index);
	}

	private static String quote(String name) {
		return "\"" + name + "\"";
	}

	private void debug(String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
	}
}
