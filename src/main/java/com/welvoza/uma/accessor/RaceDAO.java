/*
 * Stores and looks up Race rows by calendar date, with optional site and race number, through
 * ORMLite. Every method opens a fresh DBHelper, runs one query or transaction and closes the
 * helper in finally, so no connection outlives a call. Failures are logged and turned into null, 0
 * or a silent return rather than thrown.
 */
package com.welvoza.uma.accessor;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welvoza.uma.entity.Race;

import java.util.List;
import java.util.concurrent.Callable;

public class RaceDAO {

	private static final String _TAG = "RaceDAO";

	private Context context;

	public RaceDAO(Context context) {
		this.context = context;
	}

	public void createMulti(final List<Race> races) {

		DBHelper helper = new DBHelper(context);

		try {
			final Dao<Race, ?> dao = helper.getDao(Race.class);

			// Running all inserts in one transaction means an exception on any race rolls back the
			// earlier ones, so the list is stored whole or not at all. The error is then only
			// logged.
			TransactionManager.callInTransaction(helper.getConnectionSource(),
					new Callable<Void>() {
						@Override
						public Void call() throws Exception {
							for (Race race : races) {
								dao.create(race);
							}
							return null;
						}
					});
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
		} finally {
			helper.close();
		}
	}

	public Race readByDateSite(int year, int month, int day, String site, String num) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Race, ?> dao = helper.getDao(Race.class);

			QueryBuilder<Race, ?> sb = dao.queryBuilder();
			// All five columns must match. The first matching row is returned, or null when none
			// matches.
			sb.where().eq("year", year).and().eq("month", month).and().eq("day", day)
								.and().eq("site", site).and().eq("racenumber", num);
			return dao.queryForFirst(sb.prepare());
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	public List<Race> readByDate(int year, int month, int day) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Race, ?> dao = helper.getDao(Race.class);

			QueryBuilder<Race, ?> sb = dao.queryBuilder();
			sb.where().eq("year", year).and().eq("month", month).and().eq("day", day);
			return dao.query(sb.prepare());
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			// Null here means the query failed, since a date with no races yields an empty list
			// instead.
			return null;
		} finally {
			helper.close();
		}
	}

	public long countByDate(int year, int month, int day) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Race, ?> dao = helper.getDao(Race.class);

			QueryBuilder<Race, ?> sb = dao.queryBuilder();
			sb.setCountOf(true);
			sb.where().eq("year", year).and().eq("month", month).and().eq("day", day);

			return dao.countOf(sb.prepare());
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			// Zero is also returned on failure, so callers cannot tell an error from a date with
			// no races.
			return 0;
		} finally {
			helper.close();
		}
	}

	public void deleteByDate(int year, int month, int day) {
		
		DBHelper helper = new DBHelper(context);

		try {
			Dao<Race, ?> dao = helper.getDao(Race.class);
			
			DeleteBuilder<Race, ?> sb = dao.deleteBuilder();
			sb.where().eq("year", year).and().eq("month", month).and().eq("day", day);
			
			dao.delete(sb.prepare());
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
		} finally {
			helper.close();
		}
	}
}
