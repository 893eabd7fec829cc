/*
 * Pages through one MainFragment calendar per month in a ViewPager and opens on the current month.
 * A month is coded as year * 12 + zero-based month, so a page position is an offset from
 * firstMonth. The range runs from twelve months before the earlier of the oldest record and now,
 * to twelve months after the later of the newest record and now. The week start read at creation
 * is compared on onRestart, and the screen is recreated if the setting changed. The options menu
 * starts the report, backup and settings screens.
 */
package com.welvoza.uma.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.welvoza.uma.R;
import com.welvoza.uma.accessor.PreferenceModel;
import com.welvoza.uma.accessor.RecordDAO;
import com.welvoza.uma.activity.backup.BackupActivity;
import com.welvoza.uma.activity.report.ReportActivity;
import com.welvoza.uma.activity.setting.SettingActivity;
import com.welvoza.uma.entity.Record;

import java.util.Calendar;

/**
 * メイン画面(月毎のカレンダーをページで切り替える)
 *
 */
public class MainActivity extends AppCompatActivity {

	/**
	 * 最初のページの月(年 * 12 + 0始まりの月)
	 */
	int firstMonth;

	/**
	 * 最後のページの月(年 * 12 + 0始まりの月)
	 */
	int lastMonth;

	/**
	 * 画面作成時の週始まりの曜日
	 */
	int beginningDay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		setSupportActionBar(findViewById(R.id.toolbar));

		// Captured once so that onRestart can detect a changed setting.
		beginningDay = PreferenceModel.getBeginningDay(this);

		// 最も古い記録の12ヶ月前から、最も新しい記録の12ヶ月後まで(記録が無ければ今月)
		Calendar now = Calendar.getInstance();
		int nowMonth = now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH);
		RecordDAO dao = new RecordDAO(this);
		Record oldOne = dao.readOldOne();
		Record newOne = dao.readNewOne();
		// Record months are 1-based, hence the -1. For example, with the oldest record in March
		// 2019 and now July 2020: min(24230, 24246) - 12 = 24218, which decodes to March 2018.
		firstMonth = Math.min(nowMonth, oldOne == null ? nowMonth : oldOne.getYear() * 12 + oldOne.getMonth() - 1) - 12;
		lastMonth = Math.max(nowMonth, newOne == null ? nowMonth : newOne.getYear() * 12 + newOne.getMonth() - 1) + 12;

		ViewPager pager = findViewById(R.id.view_pager);
		pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				// Decodes the month code: 24218 / 12 = 2018, and 24218 % 12 + 1 = 3, so the month
				// is March.
				int month = firstMonth + position;
				Bundle args = new Bundle();
				args.putInt("year", month / 12);
				args.putInt("month", month % 12 + 1);

				MainFragment fragment = new MainFragment();
				fragment.setArguments(args);
				return fragment;
			}

			@Override
			public int getCount() {
				// Inclusive range, so the count is one more than the difference.
				return lastMonth - firstMonth + 1;
			}
		});
		// Always within range, because firstMonth is at most nowMonth - 12 and lastMonth is at
		// least nowMonth + 12.
		pager.setCurrentItem(nowMonth - firstMonth);
	}

	@Override
	protected void onRestart() {
		super.onRestart();

		// 設定で週始まりの曜日が変わった場合はカレンダーを作り直す
		if (PreferenceModel.getBeginningDay(this) != beginningDay) {
			// recreate runs onCreate again, which re-reads beginningDay and rebuilds every page.
			recreate();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Each known item starts its screen and consumes the click; any other item, such as home,
		// falls through to the superclass.
		switch (item.getItemId()) {
		case R.id.menu_report:
			startActivity(new Intent(this, ReportActivity.class));
			return true;
		case R.id.menu_backup:
			startActivity(new Intent(this, BackupActivity.class));
			return true;
		case R.id.menu_setting:
			startActivity(new Intent(this, SettingActivity.class));
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
