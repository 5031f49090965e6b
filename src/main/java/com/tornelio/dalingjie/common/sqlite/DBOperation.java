package com.tornelio.dalingjie.common.sqlite;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.tornelio.dalingjie.MSYApplication;

/**
 * 当前用户数据库(MSYApplication.getDBName())的单例操作类。
 * 退出登录时调用 initInstance()，下次 getInstance 打开新用户的数据库。
 */
public class DBOperation {
	private static final String TAG = "DBOperation";

	private static DBOperation instance;

	private final String dbName;
	private final SQLiteDatabase db;

	private DBOperation(Context context, String dbName) {
		this.dbName = dbName;
		this.db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
	}

	/** 取得当前用户数据库的实例；用户(数据库名)变了则重新打开 */
	public static synchronized DBOperation getInstance(Context context) {
		String name = MSYApplication.getInstance().getDBName();
		if (instance != null && !instance.dbName.equals(name)) {
			instance.db.close();
			instance = null;
		}
		if (instance == null) {
			instance = new DBOperation(context.getApplicationContext(), name);
		}
		return instance;
	}

	/** 关闭当前数据库并释放实例(退出登录) */
	public void initInstance() {
		synchronized (DBOperation.class) {
			db.close();
			if (instance == this) {
				instance = null;
			}
		}
	}

	/** 执行建表等 DDL 语句 */
	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	/** 查询，每行一个 Map(列名 -> 值)，不会返回 null */
	public ArrayList<HashMap<String, Object>> selectRow(String sql, String[] args) {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			String[] columns = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				for (int i = 0; i < columns.length; i++) {
					row.put(columns[i], getValue(cursor, i));
				}
				list.add(row);
			}
		} catch (RuntimeException e) {
			Log.e(TAG, "selectRow 失败: " + sql, e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private static Object getValue(Cursor cursor, int index) {
		switch (cursor.getType(index)) {
		case Cursor.FIELD_TYPE_NULL:
			return null;
		case Cursor.FIELD_TYPE_INTEGER:
			return cursor.getLong(index);
		case Cursor.FIELD_TYPE_FLOAT:
			return cursor.getDouble(index);
		case Cursor.FIELD_TYPE_BLOB:
			return cursor.getBlob(index);
		default:
			return cursor.getString(index);
		}
	}

	/** 插入一行 */
	public boolean insertTableData(String table, ContentValues values) {
		try {
			return db.insert(table, null, values) != -1;
		} catch (RuntimeException e) {
			Log.e(TAG, "insert 失败: " + table, e);
			return false;
		}
	}

	/** 更新，没有匹配的行返回 false */
	public boolean updateTableData(String table, String where, String[] whereArgs, ContentValues values) {
		try {
			return db.update(table, values, where, whereArgs) > 0;
		} catch (RuntimeException e) {
			Log.e(TAG, "update 失败: " + table, e);
			return false;
		}
	}

	/** 删除(where 为 null 时删除全部)，执行成功返回 true */
	public boolean deleteTableData(String table, String where, String[] whereArgs) {
		return delete(table, where, whereArgs) >= 0;
	}

	/** 删除，返回删除的行数，失败返回 -1 */
	public int delete(String table, String where, String[] whereArgs) {
		try {
			return db.delete(table, where, whereArgs);
		} catch (RuntimeException e) {
			Log.e(TAG, "delete 失败: " + table, e);
			return -1;
		}
	}
}
