/*
 * Sums premium and dividend over Record rows per day within a month, per month within a year, or
 * for one month, and returns Summary objects. Each method lets ORMLite's QueryBuilder assemble a
 * grouped SELECT, renders it to SQL text and runs it raw, so the aggregate columns come back as
 * strings to parse. On any exception the error is logged and null is returned after the helper is
 * closed.
 */
package com.welvoza.uma.accessor;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welvoza.uma.entity.Record;
import com.welvoza.uma.entity.Summary;

import java.util.ArrayList;
import java.util.List;

public class SummaryDAO {

	private static final String _TAG = "SummaryDAO";
	private Context context;

	public SummaryDAO(Context context) {
		this.context = context;
	}

	public List<Summary> readByDaySummary(int year, int month) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			QueryBuilder<Record, ?> sb = dao.queryBuilder();

			// 指定月の
			// 「年・月、投票日」毎に「投票金額、払戻金額」を取得

			sb.selectRaw("year", "month", "day",
					"SUM(premium) as premium", "SUM(dividend) as dividend");
			sb.groupBy("year").groupBy("month").groupBy("day");
			sb.where().eq("year", year).and().eq("month", month);
			sb.orderBy("year", true).orderBy("month", true).orderBy(
					"day", true);

			// prepareStatementString turns the builder into SQL text. Running it raw returns each
			// row as a String array in selectRaw order: year, month, day, premium sum, dividend
			// sum.
			List<String[]> results = dao.queryRaw(
					sb.prepareStatementString()).getResults();

			List<Summary> summary = new ArrayList<Summary>();
			// For example, two records on day 3 with premiums 100 and 200 become one row whose
			// s[3] is "300".
			for (String[] s : results) {
				summary.add(new Summary(Integer.parseInt(s[0]), Integer
						.parseInt(s[1]), Integer.parseInt(s[2]), Integer
						.parseInt(s[3]), Integer.parseInt(s[4])));
			}

			return summary;
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
		} finally {
			helper.close();
		}
		// This is reached only after an exception, since the try returns on success.
		return null;
	}

	public List<Summary> readByMonthSummary(int year) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			QueryBuilder<Record, ?> sb = dao.queryBuilder();

			// 指定年の
			// 「年・月」毎に「投票金額、払戻金額」を取得

			sb.selectRaw("year", "month", "SUM(premium) as premium",
					"SUM(dividend) as dividend");
			sb.groupBy("year").groupBy("month");
			sb.where().eq("year", year);
			sb.orderBy("year", true).orderBy("month", true);

			List<String[]> results = dao.queryRaw(
					sb.prepareStatementString()).getResults();

			List<Summary> summary = new ArrayList<Summary>();
			for (String[] s : results) {
				// No day column is selected, so 0 is passed as the day, and s[2] and s[3] are the
				// sums.
				summary.add(new Summary(Integer.parseInt(s[0]), Integer
						.parseInt(s[1]), 0, Integer.parseInt(s[2]), Integer
						.parseInt(s[3])));
			}

			return summary;
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
		} finally {
			helper.close();
		}
		return null;
	}

	public Summary readByMonthSummary(int year, int month) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			QueryBuilder<Record, ?> sb = dao.queryBuilder();

			// 指定月の
			// 「年・月」毎に「投票金額、払戻金額」を取得

			sb.selectRaw("year", "month", "SUM(premium) as premium",
					"SUM(dividend) as dividend");
			sb.groupBy("year").groupBy("month");
			sb.where().eq("year", year).and().eq("month", month);
			sb.orderBy("year", true).orderBy("month", true);

			List<String[]> results = dao.queryRaw(
					sb.prepareStatementString()).getResults();

			Summary summary = null;

			// With year and month both fixed, grouping yields one row when that month has records
			// and none otherwise. A month without records therefore returns null, as does a
			// failure.
			if (results.size() == 1) {
				summary = new Summary(
						Integer.parseInt(results.get(0)[0]), Integer
								.parseInt(results.get(0)[1]), 0, Integer
								.parseInt(results.get(0)[2]), Integer
								.parseInt(results.get(0)[3]));
			}

			return summary;
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
		} finally {
			helper.close();
		}
		return null;
	}
}
