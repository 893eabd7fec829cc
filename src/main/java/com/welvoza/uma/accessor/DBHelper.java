/*
 * Opens the app's SQLite database file through ORMLite and, when the file is first created, builds
 * the tables for Record and Race. Each DAO in this package constructs its own instance per call
 * and closes it when done.
 */
package com.welvoza.uma.accessor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.welvoza.uma.entity.Race;
import com.welvoza.uma.entity.Record;

import java.sql.SQLException;

/**
 * データベースアクセス用クラス
 * 
 */
public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String _TAG = "DBHelper";

	/**
	 * The Android open helper compares this with the version stored in the file to decide whether
	 * onCreate or onUpgrade runs on open.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String DATABASE_NAME = "database.db";

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * データベースの作成
	 */
	@Override
	public void onCreate(SQLiteDatabase db, ConnectionSource connsrc) {
		try {
			TableUtils.createTable(connsrc, Record.class);
			TableUtils.createTable(connsrc, Race.class);
		} catch (SQLException e) {
			Log.e(_TAG, "データベースを作成できませんでした", e);
		}
	}

	/**
	 * データベースの更新
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, ConnectionSource connsrc,
			int oldVersion, int newVersion) {
	}
}
