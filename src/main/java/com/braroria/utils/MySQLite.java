package com.braroria.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite 数据库操作类：按完整路径打开已存在的数据库文件，每个实例一个连接，用完即关。
 * SQL 出错时抛出异常，由调用方处理。
 */
public class MySQLite {

	private SQLiteDatabase mDb = null;

	/**
	 * 打开数据库
	 * @param dbFilePath 数据库文件完整路径，例如 MyConstant.DB_Conn_HPT
	 */
	public MySQLite(String dbFilePath) {
		mDb = SQLiteDatabase.openDatabase(dbFilePath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	/**
	 * 查询
	 * @param table 表名
	 * @param columns 列（可为带别名的表达式），null 为全部列
	 * @param selection 条件，可含 ?
	 * @param selectionArgs 条件参数
	 * @param orderBy 排序
	 * @param limit 例如"起始行,条数"或"条数"，原样传给 LIMIT
	 * @return 每行一个 Map，键为列名或别名，值为字符串；无记录时为空列表
	 */
	public List<Map<String, String>> query(String table, String[] columns, String selection,
			String[] selectionArgs, String orderBy, String limit) {
		List<Map<String, String>> result = new ArrayList<Map<String, String>>();
		Cursor cursor = mDb.query(table, columns, selection, selectionArgs, null, null, orderBy, limit);
		try {
			String[] names = cursor.getColumnNames();
			while (cursor.moveToNext()) {
				Map<String, String> row = new HashMap<String, String>();
				for (int i = 0; i < names.length; i++) {
					row.put(names[i], cursor.getString(i));
				}
				result.add(row);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * 查询单个值
	 * @param table 表名
	 * @param column 列或表达式
	 * @param selection 条件，可含 ?
	 * @param selectionArgs 条件参数
	 * @return 第一行第一列的值；无记录或值为 NULL 时返回 null
	 */
	public String executeScalar(String table, String column, String selection, String[] selectionArgs) {
		Cursor cursor = mDb.query(table, new String[] { column }, selection, selectionArgs, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 执行 SQL 语句
	 */
	public void execSQL(String sql) {
		mDb.execSQL(sql);
	}

	/**
	 * 插入
	 * @return 插入成功返回true
	 */
	public boolean insert(String table, ContentValues values) {
		return mDb.insertOrThrow(table, null, values) != -1;
	}

	/**
	 * 修改，whereClause 为 null 时修改全部记录
	 * @return 有记录被修改返回true
	 */
	public boolean update(String table, ContentValues values, String whereClause, String[] whereArgs) {
		return mDb.update(table, values, whereClause, whereArgs) > 0;
	}

	/**
	 * 删除
	 * @return 有记录被删除返回true
	 */
	public boolean delete(String table, String whereClause, String[] whereArgs) {
		return mDb.delete(table, whereClause, whereArgs) > 0;
	}

	/**
	 * 开始事务
	 */
	public void beginTransaction() {
		mDb.beginTransaction();
	}

	/**
	 * 提交事务
	 * @return 提交成功返回true，失败时抛出异常
	 */
	public boolean commitTransaction() {
		mDb.setTransactionSuccessful();
		mDb.endTransaction();
		return true;
	}

	/**
	 * 结束事务：未提交的事务回滚；没有打开的事务（未开始或已提交）时什么也不做
	 */
	public void endTransaction() {
		if (mDb.inTransaction()) {
			mDb.endTransaction();
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		mDb.close();
	}
}
