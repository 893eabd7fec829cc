/*
 * Shows a text report of bet counts, paid counts, stake and payout for the period picked in a
 * spinner. Each selection rebuilds the whole text through ReportDAO: first an overall row, then
 * headed sections by month, track, class and distance. The spinner position is passed unchanged as
 * dateKind, so the order of R.array.array_report_period must match the period codes that ReportDAO
 * expects.
 */
package com.welvoza.uma.activity.report;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvoza.uma.R;
import com.welvoza.uma.accessor.ReportDAO;
import com.welvoza.uma.entity.Report;

import java.util.List;

/**
 * 収支分析画面
 *
 */
public class ReportActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);

		// 期間ドロップダウンリスト(位置がReportDAOのdateKind)
		Spinner spinner = findViewById(R.id.spinner_period);
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spinner_item, getResources().getStringArray(R.array.array_report_period));
		adapter.setDropDownViewResource(R.layout.spinner_dropdown);
		spinner.setAdapter(adapter);
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is the dateKind value as is.
				showReport(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * 指定期間の集計を表示する
	 * @param dateKind 期間
	 */
	private void showReport(int dateKind) {
		// The text is rebuilt from scratch on every selection, so an old report never accumulates.
		ReportDAO dao = new ReportDAO(this);
		StringBuilder text = new StringBuilder("ラベル  件数 / 払戻件数  投資額 / 回収額\n");

		appendRow(text, dao.readAnalyticsAll(dateKind));
		appendRows(text, "月別", dao.readAnalyticsByDate(dateKind));
		appendRows(text, "競馬場別", dao.readAnalyticsBySite(dateKind));
		appendRows(text, "クラス別", dao.readAnalyticsByRaceclass(dateKind));
		appendRows(text, "距離別", dao.readAnalyticsByDistance(dateKind));

		((TextView) findViewById(R.id.text_report)).setText(text);
	}

	/**
	 * Writes a blank line and the heading in 【】, then one row per Report; an empty list leaves
	 * just the heading.
	 */
	private void appendRows(StringBuilder text, String heading, List<Report> reports) {
		text.append("\n【").append(heading).append("】\n");
		for (Report report : reports) {
			appendRow(text, report);
		}
	}

	private void appendRow(StringBuilder text, Report report) {
		// %,d groups thousands using the default locale's separator, so a premium of 12345 prints
		// as ¥12,345.
		text.append(String.format("%s  %d件 / %d件  ¥%,d / ¥%,d\n", report.getLabel(),
				report.getCount(), report.getPaidCount(), report.getPremium(), report.getDividend()));
	}
}
