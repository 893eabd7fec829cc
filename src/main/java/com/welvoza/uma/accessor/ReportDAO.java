/*
 * Builds profit-and-loss reports over Record rows with raw SQL, grouped by month, site, race class
 * or distance band, plus a single total. The constructor fixes five WHERE fragments from the clock
 * at creation time. Each method takes a dateKind that picks one fragment by index and splices it
 * into both halves of its query. Every query left-joins per-group totals (row count, premium sum,
 * dividend sum) to the count of rows with dividend above zero, and each result row becomes a
 * Report.
 */
package com.welvoza.uma.accessor;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.dao.Dao;
import com.welvoza.uma.entity.Record;
import com.welvoza.uma.entity.Report;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 収支分析スクリーン用のデータアクセスクラス
 * 
 */
public class ReportDAO {
	private static final String _TAG = "ReportDAO";

	private Context context;
	
	/**
	 * Index 0 is the current month, 1 the previous month, 2 the current year, 3 the previous year
	 * and 4 all rows. A dateKind outside 0–4 throws inside each method's try, so the method
	 * returns null.
	 */
	String [] quals = new String[5];
	
	public ReportDAO(Context context) {
		this.context = context;

		// Both values come from the clock when the DAO is constructed, so an instance kept across
		// a month boundary keeps filtering by the old period.
		final int nowYear = Calendar.getInstance().get(Calendar.YEAR);
		final int nowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// 1月の場合、前月は前年の12月
		final int lastMonthYear = nowMonth == 1 ? nowYear - 1 : nowYear;
		// For example, in month 1 the previous period becomes month 12 of the prior year, while in
		// month 5 it is month 4 of the same year.
		final int lastMonth = nowMonth == 1 ? 12 : nowMonth - 1;
		
		// The fragments start and end with a space because they are concatenated straight between
		// SQL keywords such as where and GROUP BY.
		quals[0] = String.format(" `year` = %d and `month` = %d ", nowYear, nowMonth);
		quals[1] = String.format(" `year` = %d and `month` = %d ", lastMonthYear, lastMonth);
		quals[2] = String.format(" `year` = %d ", nowYear);
		quals[3] = String.format(" `year` = %d ", nowYear - 1);
		quals[4] = " 1 = 1 ";
	}

	public List<Report> readAnalyticsByDate(int dateKind) {

		DBHelper helper = new DBHelper(context);

		try {
			// The grouping label is built in SQL, so year Y and month 3 become Y年3月, and the join
			// pairs the two halves on that text.
			Dao<Record, ?> dao = helper.getDao(Record.class);

			// 「年・月」毎に「投票件数、払戻件数、投票金額、払戻金額」を取得
			List<String[]> results = dao.queryRaw(
					"select a.*, b.* "
					+ "from(SELECT year || '年' || month || '月' as date, count(*), SUM(premium), SUM(dividend) FROM `record` where " 
					+ quals[dateKind]
					+ "GROUP BY `year`, `month` ) as a "
					+ "LEFT JOIN (SELECT year || '年' || month || '月' as date, count(*) FROM `record` where `dividend` > 0 and "
					+ quals[dateKind]
					+ "GROUP BY `year`, `month` ) as b ON a.date = b.date").getResults();

			List<Report> reports = new ArrayList<Report>();
			
			// Each row holds the four a columns and then the two b columns: r[0] label, r[1] row
			// count, r[2] premium sum, r[3] dividend sum, r[4] b's label and r[5] the count of
			// rows with dividend above zero.
			for (String[] r : results) {
				// r[5] is null when the left join found no paying row for that group, for example
				// a month with three bets and no dividend, so it becomes 0 before parsing.
				if ( r[5] == null ){
					r[5] = "0";
				}
				// Report receives, in order, the label, row count, paying count, premium sum and
				// dividend sum. A sum beyond int range makes parseInt throw, and the whole method
				// then returns null.
				reports.add(new Report(r[0], Integer.parseInt(r[1]),
						Integer.parseInt(r[5]), Integer.parseInt(r[2]),
						Integer.parseInt(r[3])));
			}

			return reports;
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	/**
	 * Same row layout as readAnalyticsByDate, grouped by site.
	 */
	public List<Report> readAnalyticsBySite(int dateKind) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			// 「site」毎に「投票件数、払戻件数、投票金額、払戻金額」を取得
			List<String[]> results = dao.queryRaw(
					"select a.*, b.* "
					+ "from(SELECT site, count(*), SUM(premium), SUM(dividend) FROM `record` where " 
					+ quals[dateKind]
					+ "GROUP BY `site` ) as a "
					+ "LEFT JOIN (SELECT site, count(*) FROM `record` where `dividend` > 0 and "
					+ quals[dateKind]
					+ "GROUP BY `site` ) as b ON a.site = b.site").getResults();

			List<Report> reports = new ArrayList<Report>();
			
			for (String[] r : results) {
				// A site with bets but no paying row gets a null r[5] from the left join and is
				// reported with 0 paying.
				if ( r[5] == null ){
					r[5] = "0";
				}
				reports.add(new Report(r[0], Integer.parseInt(r[1]),
						Integer.parseInt(r[5]), Integer.parseInt(r[2]),
						Integer.parseInt(r[3])));
			}

			return reports;
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}
	/**
	 * Same row layout as readAnalyticsByDate, grouped by raceclass.
	 */
	public List<Report> readAnalyticsByRaceclass(int dateKind) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			// 「クラス」毎に「投票件数、払戻件数、投票金額、払戻金額」を取得
			List<String[]> results = dao.queryRaw(
					"select a.*, b.* "
					+ "from(SELECT raceclass, count(*), SUM(premium), SUM(dividend) FROM `record` where "
					+ quals[dateKind]
					+ "GROUP BY `raceclass` ) as a "
					+ "LEFT JOIN (SELECT raceclass, count(*) FROM `record` where `dividend` > 0 and "
					+ quals[dateKind]
					+ "GROUP BY `raceclass` ) as b ON a.raceclass = b.raceclass").getResults();

			List<Report> reports = new ArrayList<Report>();
			
			for (String[] r : results) {
				// A class with bets but no paying row comes back with r[5] null and is reported
				// with 0 paying.
				if ( r[5] == null ){
					r[5] = "0";
				}
				reports.add(new Report(r[0], Integer.parseInt(r[1]),
						Integer.parseInt(r[5]), Integer.parseInt(r[2]),
						Integer.parseInt(r[3])));
			}

			return reports;
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	public List<Report> readAnalyticsByDistance(int dateKind) {

		DBHelper helper = new DBHelper(context);

		try {
			// Six one-row aggregates are glued with union all, one per distance band, so the
			// result has six rows in this fixed order, including bands with no records. BETWEEN is
			// inclusive: a distance of 1399 lands in the first band, 1400 in the second, and null
			// or 0 in the last.
			Dao<Record, ?> dao = helper.getDao(Record.class);

			// 「距離」毎に「投票件数、払戻件数、投票金額、払戻金額」を取得
			List<String[]> results = dao.queryRaw(
					// 1400m未満
					"select a.*, b.* "
					+ "from(SELECT 'スプリント' as section, count(*), SUM(premium), SUM(dividend) FROM `record` where distance between 1 and 1399 and "
					+ quals[dateKind] + ") as a "
					+ "LEFT JOIN (SELECT 'スプリント' as section, count(*) FROM `record` where distance between 1 and 1399  and `dividend` > 0 and "
					+ quals[dateKind] + ") as b ON a.section = b.section "
					
					// 1400m～1800m未満
					+ "union all "
					+ "select a.*, b.* "
					+ "from(SELECT 'マイル' as section, count(*), SUM(premium), SUM(dividend) FROM `record` where distance between 1400 and 1799 and "
					+ quals[dateKind] + ") as a "
					+ "LEFT JOIN (SELECT 'マイル' as section, count(*) FROM `record` where distance between 1400 and 1799  and `dividend` > 0 and "
					+ quals[dateKind] + ") as b ON a.section = b.section "

					// 1800m～2200m未満
					+ "union all "
					+ "select a.*, b.* "
					+ "from(SELECT '中距離' as section, count(*), SUM(premium), SUM(dividend) FROM `record` where distance between 1800 and 2199 and "
					+ quals[dateKind] + ") as a "
					+ "LEFT JOIN (SELECT '中距離' as section, count(*) FROM `record` where distance between 1800 and 2199  and `dividend` > 0 and "
					+ quals[dateKind] + ") as b ON a.section = b.section "
					
					// 2200m～2800m未満
					+ "union all "
					+ "select a.*, b.* "
					+ "from(SELECT '中長距離' as section, count(*), SUM(premium), SUM(dividend) FROM `record` where distance between 2200 and 2799 and "
					+ quals[dateKind] + ") as a "
					+ "LEFT JOIN (SELECT '中長距離' as section, count(*) FROM `record` where distance between 2200 and 2799  and `dividend` > 0 and "
					+ quals[dateKind] + ") as b ON a.section = b.section "

					// 2800m以上
					+ "union all "
					+ "select a.*, b.* "
					+ "from(SELECT '長距離' as section, count(*), SUM(premium), SUM(dividend) FROM `record` where distance >= 2800 and "
					+ quals[dateKind] + ") as a "
					+ "LEFT JOIN (SELECT '長距離' as section, count(*) FROM `record` where distance >= 2800 and `dividend` > 0 and "
					+ quals[dateKind] + ") as b ON a.section = b.section "

					// 未入力
					+ "union all "
					+ "select a.*, b.* "
					+ "from(SELECT '(未入力)' as section, count(*), SUM(premium), SUM(dividend) FROM `record` where (distance is null or distance = 0) and "
					+ quals[dateKind] + ") as a "
					+ "LEFT JOIN (SELECT '(未入力)' as section, count(*) FROM `record` where (distance is null or distance = 0) and `dividend` > 0 and "
					+ quals[dateKind] + ") as b ON a.section = b.section"
					).getResults();

			List<Report> reports = new ArrayList<Report>();
			
			for (String[] r : results) {
				if ( r[1] == null ){
					r[1] = "0";
				}
				if ( r[5] == null ){
					r[5] = "0";
				}
				// A band with no records still yields a row, with count 0 and null sums, so r[2]
				// and r[3] are replaced by 0 before parsing.
				if ( r[2] == null ){
					r[2] = "0";
				}
				if ( r[3] == null ){
					r[3] = "0";
				}
				reports.add(new Report(r[0], Integer.parseInt(r[1]),
						Integer.parseInt(r[5]), Integer.parseInt(r[2]),
						Integer.parseInt(r[3])));
			}

			return reports;
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}

	public Report readAnalyticsAll(int dateKind) {

		DBHelper helper = new DBHelper(context);

		try {
			Dao<Record, ?> dao = helper.getDao(Record.class);

			// 「期間」の「投票件数、払戻件数、投票金額、払戻金額」を取得
			List<String[]> results = dao.queryRaw(
					"select a.*, b.* "
					+ "from(SELECT '期間総計' as section, count(*), SUM(premium), SUM(dividend) FROM `record` where "
					+ quals[dateKind] + ") as a "
					+ "LEFT JOIN (SELECT '期間総計' as section, count(*) FROM `record` where `dividend` > 0 and "
					+ quals[dateKind] + ") as b ON a.section = b.section"
					).getResults();

			// With no matching records the aggregate still yields one row whose sums are null, and
			// the checks below handle that. Only an empty result gets this all-zero Report.
			if ( results.size() == 0 ){
				return new Report("期間総計", 0, 0, 0, 0);
			}
			
			Report report = null;
			
			// The query yields one row per call, and the loop keeps the Report built from the last
			// row it reads.
			for (String[] r : results) {
				if ( r[1] == null ){
					r[1] = "0";
				}
				if ( r[5] == null ){
					r[5] = "0";
				}
				if ( r[2] == null ){
					r[2] = "0";
				}
				if ( r[3] == null ){
					r[3] = "0";
				}
				report = new Report(r[0], Integer.parseInt(r[1]),
						Integer.parseInt(r[5]), Integer.parseInt(r[2]),
						Integer.parseInt(r[3]));
			}

			return report;
		} catch (Exception e) {
			Log.e(_TAG, "例外が発生しました", e);
			return null;
		} finally {
			helper.close();
		}
	}
}
