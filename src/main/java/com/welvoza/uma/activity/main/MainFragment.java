/*
 * Shows one month as a CalendarView above a list of the records for a selected day; the year and
 * the 1-based month come from the "year" and "month" arguments. onCreateView wires up the calendar
 * and buttons, and onResume refreshes the calendar, the month totals title and the record list, so
 * data is current after returning from RegisterActivity. Choosing a day stores it in day,
 * highlights the cell and reloads the list. When day is 0, the add button only shows a prompt and
 * the list is left untouched. Deleting a record with a long press rebuilds all three views.
 */
package com.welvoza.uma.activity.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welvoza.uma.R;
import com.welvoza.uma.accessor.PreferenceModel;
import com.welvoza.uma.accessor.RecordDAO;
import com.welvoza.uma.accessor.SummaryDAO;
import com.welvoza.uma.activity.register.RegisterActivity;
import com.welvoza.uma.entity.Record;
import com.welvoza.uma.entity.Summary;
import com.welvoza.uma.util.Normalizer;

import java.util.List;

/**
 * メイン画面のフラグメントクラス
 *
 */
public class MainFragment extends Fragment implements OnDayClickListener {

	/**
	 * dbに格納する年の情報
	 */
	int year;

	/**
	 * dbに格納する月の情報
	 */
	int month;

	/**
	 * 0 until a calendar cell is clicked; after that, the day of the month within year and month.
	 */
	int day = 0;

	/**
	 * カレンダー情報
	 */
	CalendarView cal;
	ListView listView;
	View footer;

	/**
	 * フッターを表示するレコード数の下限
	 */
	static int viewFooterCount = 4;

	/**
	 * 初回表示
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		Bundle bundle = getArguments();
		year = bundle.getInt("year");
		month = bundle.getInt("month");

		View rootView = inflater.inflate(R.layout.fragment_main, null);

		//カレンダー表示
		cal = rootView.findViewById(R.id.calendar_view);
		// Registered before onResume calls refresh, because CalendarView only attaches click
		// handlers to cells when a listener is already set.
		cal.setOnDayClickListener(this);
		cal.set(getActivity(), year, month, PreferenceModel.getBeginningDay(getActivity()));

		ImageButton image_button = rootView.findViewById(R.id.fab_add_button);
		image_button.setOnClickListener(new OnEditButtonClick());

		Button button = rootView.findViewById(R.id.button_expand);
		button.setOnClickListener(new OnExpandButtonClick());

		listView = rootView.findViewById(R.id.list_view);

		listView.setOnItemClickListener(new OnRecordViewItemClick());
		listView.setOnItemLongClickListener(new OnRecordViewItemLongClick());

		return rootView;
	}

	@Override
	public void onResume() {
	    cal.refresh(year, month);
	    initializeTitle();
		initializeRecordList();
	    super.onResume();
	}

	/**
	 * 画面上部の年、月に関する情報の表示を行う
	 */
	private void initializeTitle(){

		SummaryDAO dao = new SummaryDAO(getActivity());
		Summary s = dao.readByMonthSummary(year, month);

		//年月表示
		String date = String.format("%d<SMALL>年</SMALL><BIG><BIG>%d</BIG></BIG><SMALL>月</SMALL>", year, month);
		TextView txtView = this.getView().findViewById(R.id.text_title_date);
		txtView.setText(Html.fromHtml(date));

		//回収率
		txtView = this.getView().findViewById(R.id.text_title_roi);
		// The guard avoids dividing by zero. For example, a premium of 2000 and a dividend of 3000
		// give 3000/2000*100 = 150.0%.
		if(s == null || s.getPremium() <= 0) txtView.setText(String.format("0.0%%"));
		else txtView.setText(String.format("%.1f%%\t", (float)s.getDividend()/s.getPremium() * 100));

		//投資額
		txtView = this.getView().findViewById(R.id.text_title_premium);
		// The "," flag adds grouping separators, for example 12345 becomes ¥12,345 in a locale
		// that uses commas; 3 is only the minimum width.
		if(s == null) txtView.setText(String.format("¥%1$,3d", 0));
		else txtView.setText(String.format("¥%1$,3d", s.getPremium()));

		//回収額
		txtView = this.getView().findViewById(R.id.text_title_dividend);
		if(s == null) txtView.setText(String.format("¥%1$,3d", 0));
		else txtView.setText(String.format("¥%1$,3d", s.getDividend()));
	}

	private void initializeRecordList(){

		//日にち未選択の場合は、何も表示しない
		if(this.day == 0){
			return;
		}

		RecordDAO dao = new RecordDAO(getActivity());
		List<Record> records = dao.readByDate(Normalizer.date(year, month, this.day));

		//既存のフッターを外す
		listView.removeFooterView(this.footer);

		// The footer view is inflated anew on every call, which is why the previous one is removed
		// first rather than stacked.
		this.footer = getActivity().getLayoutInflater().inflate(R.layout.footer_recordlist, null);
		//フッター追加は条件分岐次第
		if(records.size() >= viewFooterCount) listView.addFooterView(this.footer);

		//カレンダー表示中は簡易表示
		CalendarView cal = this.getView().findViewById(R.id.calendar_view);
		// True while the calendar is visible; the adapter then hides memos to keep rows short.
		boolean isSimply = (cal.getVisibility() != View.GONE);

        RecordListAdapter adapter = new RecordListAdapter(getActivity(), R.layout.item_record, records, isSimply);
		listView.setAdapter(adapter);
	}

	/**
	 * カレンダーの日付をクリックしたときの動作
	 */
	@Override
	public void onDayClick(int year, int month, int day) {

		//選択した日にちを保存しておく
		//footerを追加する、削除するに必要
		this.day = day;

		cal.selectDay(day);

		//ListViewへを再設定
		initializeRecordList();
	}

	class OnEditButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			// No day has been chosen yet, and the register screen needs a full date.
			if(MainFragment.this.day == 0){
				Toast.makeText(getActivity(), "カレンダーを選択してください。", Toast.LENGTH_SHORT).show();
			}else{
				String date = Normalizer.date(MainFragment.this.year, MainFragment.this.month, MainFragment.this.day);

				Toast.makeText(getActivity(), date, Toast.LENGTH_SHORT).show();
				Intent start_intent = new Intent(MainFragment.this.getActivity(), RegisterActivity.class);
				start_intent.putExtra("date", date);
				start_intent.putExtra("id", -1);				//未登録のモーダルを起動する

				startActivity(start_intent);
			}
		}
	}

	class OnExpandButtonClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {

			View calendar = MainFragment.this.getView().findViewById(R.id.calendar_view);

			if(calendar.getVisibility() == View.VISIBLE){
				calendar.setVisibility(View.GONE);
			}else{
				calendar.setVisibility(View.VISIBLE);
			}

			//ListViewを再登録
			initializeRecordList();
		}
	}

	class OnRecordViewItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			//フッター選択時は何もしない
			if(MainFragment.this.listView.getAdapter().getCount() >= viewFooterCount && position + 1 == MainFragment.this.listView.getAdapter().getCount()){
				return;
			}

			// getAdapter returns a wrapper once a footer is added, but positions other than the
			// footer still map to Record items.
			Record record = (Record) MainFragment.this.listView.getAdapter().getItem(position);
			Intent start_intent = new Intent(MainFragment.this.getActivity(), RegisterActivity.class);
			start_intent.putExtra("date", record.getDate());
			start_intent.putExtra("id", record.getId());				//未登録は-1のはず
			startActivity(start_intent);
		}
	}

	class OnRecordViewItemLongClick implements AdapterView.OnItemLongClickListener {

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

			//フッター選択時は何もしない
			if(MainFragment.this.listView.getAdapter().getCount() >= viewFooterCount && position + 1 == MainFragment.this.listView.getAdapter().getCount()){
				return false;
			}

			final Record record = (Record) MainFragment.this.listView.getAdapter().getItem(position);

			//削除ダイアログを表示する
			AlertDialog.Builder dialog = new AlertDialog.Builder(MainFragment.this.getActivity());
			dialog.setTitle("登録データの削除");
			dialog.setMessage("このデータを削除します。\nよろしいですか？");
			dialog.setPositiveButton("はい", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					RecordDAO dao = new RecordDAO(MainFragment.this.getActivity());
					dao.delete(record);

					//Viewを再設定
					cal.refresh(year, month);
					initializeTitle();
					initializeRecordList();
				}
			});
			dialog.setNegativeButton("いいえ", null);
			dialog.create().show();

			// Returning true consumes the long press, so no normal item click is delivered for it
			// as well.
			return true;
		}
	}
}
