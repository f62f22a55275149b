/*
 * A SQLiteOpenHelper that runs a caller-given create statement when the database file is first
 * made, and one optional upgrade statement when the version number rises.
 */
package com.ctc.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

/**
 * 用给定的建表语句创建数据库
 */
public class MyDBHelper extends SQLiteOpenHelper {
	private String createSql;
	private String upgradeSql;

	public MyDBHelper(Context context, String name, int version, String createSql, String upgradeSql) {
		super(context, name, null, version);
		this.createSql = createSql;
		this.upgradeSql = upgradeSql;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// execSQL runs one statement, so createSql must hold a single statement.
		db.execSQL(createSql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// A null or empty upgradeSql leaves the schema untouched while the stored version still
		// moves up.
		if (!TextUtils.isEmpty(upgradeSql)) {
			db.execSQL(upgradeSql);
		}
	}
}
