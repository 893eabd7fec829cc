/*
 * Reads, writes and deletes Record rows through ORMLite, and each call opens and closes its own
 * DBHelper. Queries select by date string, by year and month, by id, or by sort order to get the
 * record of the newest or oldest month. Every exception is logged, after which readers return null
 * and writers return without signalling.
 */
package com.welvoza.uma.accessor;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welvoza.uma.entity.Record;

import java.util.List;

/**
 * Recordテーブルアクセス用クラス
 * 
 */
public class RecordDAO {

	private static final String _TAG = "RecordDAO";

	private Context context;

	public RecordDAO(Context context) {
		this.context = context;
	}

	public void createOrUpdate(Record data) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			// ORMLite chooses between insert and update by the object's id field: an existing id
			// updates that row, otherwise a new row is inserted.
			dao.createOrUpdate(data);
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
		} finally {
			helper.close();
		}
	}

	public Record readNewOne() {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			// 新しい順にソートします
			QueryBuilder<Record, ?> sb = dao.queryBuilder();

			// Ordering is only by year then month, so among records in the same month the row
			// returned is not fixed by this query. With an empty table the result is null.
			sb.orderBy("year", false);
			sb.orderBy("month", false);

			return dao.queryForFirst(sb.prepare());
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	public Record readOldOne() {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			// 古い順にソートします
			QueryBuilder<Record, ?> sb = dao.queryBuilder();

			// Both keys sort ascending, so the first row comes from the earliest month present.
			sb.orderBy("year", true);
			sb.orderBy("month", true);

			return dao.queryForFirst(sb.prepare());
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	public Record readByDateSummary(String date) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			QueryBuilder<Record, ?> sb = dao.queryBuilder();

			// The date column is matched exactly as a string, so the caller must pass the same
			// format the records were saved with.
			sb.where().eq("date", date);

			// Only the first of possibly several rows for this date is returned; readByDate
			// returns them all.
			return dao.queryForFirst(sb.prepare());

		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	public List<Record> readByDate(String date) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			QueryBuilder<Record, ?> sb = dao.queryBuilder();

			sb.where().eq("date", date);

			return dao.query(sb.prepare());

		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	public List<Record> readByYearMonth(int year, int month) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			QueryBuilder<Record, ?> sb = dao.queryBuilder();

			sb.where().eq("year", year).and().eq("month", month);

			return dao.query(sb.prepare());

		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	public List<Record> read() {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			return dao.queryForAll();

		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	public Record read(int key) {

		DBHelper helper = new DBHelper(context);

		try {
			// The DAO is typed with Integer so that queryForId accepts the int key. Null comes
			// back when no row has that id.
			Dao<Record, Integer> dao = helper.getDao(Record.class);

			// レコード取得
			return dao.queryForId(key);

		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	public void delete(Record record) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			// レコード削除
			dao.delete(record);

		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
		} finally {
			helper.close();
		}
	}
}
