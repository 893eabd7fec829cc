/*
 * Draws a month grid of day cells inside a vertical LinearLayout and shows each day's premium and
 * dividend totals, which it reads through SummaryDAO. set must run first: it stores the weekday
 * that starts each week and builds a hidden title row, a weekday header and six rows of seven
 * cells. refresh then takes a 1-based month, converts it to 0-based, and fills the title, the
 * weekday names and the day cells, recording each day's grid position in mDayPoints. selectDay
 * reads those positions to highlight one cell, so it needs an earlier refresh. Cells only get
 * click handlers if a listener was registered before refresh.
 */
package com.welvoza.uma.activity.main;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvoza.uma.R;
import com.welvoza.uma.accessor.SummaryDAO;
import com.welvoza.uma.entity.Summary;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * カレンダービュークラス
 * 
 */
public class CalendarView extends LinearLayout{

	private static final String TAG = "CalendarView";

	/**
	 * Seven columns per row; with six rows the grid has 42 cells, enough for a 31-day month that
	 * starts in the last column (6 blanks + 31 days = 37).
	 */
	private static final int WEEKDAYS = 7;
	private static final int MAX_WEEK = 6;

	private static final int DEFAULT_COLOR = Color.DKGRAY;
	private static final int SATURDAY_COLOR = Color.BLUE;
	private static final int SUNDAY_COLOR = Color.RED;
	private static final int WEEK_COLOR = Color.WHITE;

	private static final int DEFAULT_BACKGROUND_COLOR =  Color.TRANSPARENT;
	private static final int WEEK_SUNDAY_BACKGROUND_COLOR = Color.rgb(128, 76, 80);
	private static final int WEEK_SATURDAY_BACKGROUND_COLOR = Color.rgb(80, 84, 120);
	private static final int WEEK_BACKGROUND_COLOR = Color.GRAY;
	private static final int DEFAULT_BORDER_COLOR = Color.GRAY;

	private TextView mTitleView;
	private LinearLayout mWeekLayout;
	/**
	 * The six week rows in top-to-bottom order; setDays and selectDay index them by row.
	 */
	private ArrayList<LinearLayout> mWeeks = new ArrayList<>();
	/**
	 * Entry day-1 holds the column (x) and row (y) of that day's cell. It is rebuilt on every
	 * setDays and is null until the first refresh.
	 */
	private List<Point> mDayPoints;

	/**
	 * A Calendar.DAY_OF_WEEK value (Sunday is 1, Saturday is 7) placed in the first column; every
	 * column-to-weekday mapping in this class starts from it.
	 */
	private int mBeginningDayOfWeek = Calendar.MONDAY;
	private OnDayClickListener listener;

	/**
	 * コンストラクタ
	 * @param context：コンテキスト
	 * @param attrs：属性セット
	 */
	@SuppressLint("SimpleDateFormat")
	public CalendarView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.setOrientation(LinearLayout.VERTICAL);
	}

	/**
	 * コンストラクタ
	 * @param context：コンテキスト
	 */
	public CalendarView(Context context){
		this(context, null);
	}

	/**
	 * タイトルビュー作成
	 * @param context：コンテキスト
	 */
	private void createTitleView(Context context){

		//比率
		final float scale = context.getResources().getDisplayMetrics().density;

		mTitleView = new TextView(context);
		mTitleView.setGravity(Gravity.LEFT);
		mTitleView.setTextSize((int) (9 * scale));
		// Starts hidden; setTitle fills in its text, but nothing here makes it visible.
		mTitleView.setVisibility(GONE);
		addView(mTitleView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 曜日ビュー作成
	 * @param context：コンテキスト
	 */
	private void createWeekViews(Context context){

		//比率
		final float scale = context.getResources().getDisplayMetrics().density;

		mWeekLayout = new LinearLayout(context);
		Calendar cal = Calendar.getInstance();
		// Moves to the given weekday within the current week. Only the weekday matters: adding one
		// day on each pass walks the seven weekdays in column order, so the Saturday and Sunday
		// header colors land in the right columns.
		cal.set(Calendar.DAY_OF_WEEK, mBeginningDayOfWeek);
		for(int i = 0; i < WEEKDAYS; i++){
			TextView v = new TextView(context);
			v.setGravity(Gravity.CENTER);
			v.setPadding(0, 0, (int) (4 * scale), 0);
			v.setTextColor(WEEK_COLOR);
			if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY)
				v.setBackgroundColor(WEEK_SATURDAY_BACKGROUND_COLOR);
			else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
				v.setBackgroundColor(WEEK_SUNDAY_BACKGROUND_COLOR);
			else
				v.setBackgroundColor(WEEK_BACKGROUND_COLOR);

			// Zero width with weight 1 splits the row width equally among the seven cells.
			LayoutParams lp = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
			lp.weight = 1;
			mWeekLayout.addView(v, lp);
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
		addView(mWeekLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 月ビュー作成
	 * @param context コンテキスト
	 */
	private void createDayViews(Context context){

		//比率
		final float scale = context.getResources().getDisplayMetrics().density;

		Calendar cal = Calendar.getInstance();
		for(int i = 0; i < MAX_WEEK; i++){
			LinearLayout layout = new LinearLayout(context);
			mWeeks.add(layout);

			// Reset for each row so every row starts on the same weekday and the weekend
			// background drawables stay in the same columns in all six rows.
			cal.set(Calendar.DAY_OF_WEEK, mBeginningDayOfWeek);
			for(int j = 0; j < WEEKDAYS; j++){
				TextView v = new TextView(context);
				v.setGravity(Gravity.TOP|Gravity.LEFT);
				v.setPadding(0, (int) (4 * scale), (int) (4 * scale), 0);
				// The 48 density-independent pixels are converted to pixels with the screen
				// density.
				LayoutParams lp = new LayoutParams(0, (int) (48 * scale));
				lp.weight = 1;
				layout.addView(v, lp);

				if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) v.setBackgroundResource(R.drawable.day_saturday);
				else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) v.setBackgroundResource(R.drawable.day_sunday);
				else v.setBackgroundResource(R.drawable.day_weekday);
				v.setTextColor(DEFAULT_COLOR);
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			addView(layout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * カレンダービュー設定
	 * @param context：コンテキスト
	 * @param year：年
	 * @param monthOfYear：月
	 * @param beginningDayOfWeek：週始まりの曜日
	 */
	public void set(Context context, int year, int monthOfYear, int beginningDayOfWeek){

		// Stored before the create methods run, because they choose header and cell backgrounds
		// from it.
		this.mBeginningDayOfWeek = beginningDayOfWeek;

		createTitleView(context);
		createWeekViews(context);
		createDayViews(context);
	}

	/**
	 * ビューの更新
	 * @param year：年
	 * @param monthOfYear：月
	 */
	public void refresh(int year, int monthOfYear){

		// Callers pass 1 for January, but Calendar.MONTH counts from 0. The helpers below
		// therefore get a 0-based month, and setDays adds 1 back for the DAO and the listener.
		monthOfYear = monthOfYear - 1;
		setTitle(year, monthOfYear);
		setWeeks();
		setDays(year, monthOfYear);
	}

	/**
	 * 表題月度ビュー設定
	 * @param year：年
	 * @param monthOfYear：月
	 */
	@SuppressLint("SimpleDateFormat")
	private void setTitle(int year, int monthOfYear){
		Calendar cal = getTargetCalendar(year, monthOfYear);

		String format = mTitleView.getContext().getString(R.string.format_month_year);
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		mTitleView.setText(sdf.format(cal.getTime()));
	}

	/**
	 * 曜日表記設定
	 */
	@SuppressLint("SimpleDateFormat") private void setWeeks(){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_WEEK, mBeginningDayOfWeek);
		// The "E" pattern gives the short weekday name in the default locale; the loop fills the
		// header cells in the same column order that createWeekViews used.
		SimpleDateFormat sdf = new SimpleDateFormat("E");
		for(int i = 0; i < WEEKDAYS; i++){
			((TextView) mWeekLayout.getChildAt(i)).setText(sdf.format(cal.getTime()));
			cal.add(Calendar.DAY_OF_MONTH, 1);
		}
	}

	/**
	 * 日付設定
	 * @param year：年
	 * @param monthOfYear：月
	 */
	private void setDays(int year, int monthOfYear){
		Calendar cal = getTargetCalendar(year, monthOfYear);
		int skip = getSkipCount(cal);				//月初めの曜日までの空白セル数
		// Number of days in the target month, for example 28 or 29 for February depending on the
		// year.
		int max = cal.getActualMaximum(Calendar.DAY_OF_MONTH);

		mDayPoints = new ArrayList<>();

		// Removes "#ff", so a color resource written as #ffRRGGBB becomes #RRGGBB for the HTML
		// font tag.
		String plusStyle = getResources().getString(R.string.color_plus).replace("#ff", "#");
		String minusStyle = getResources().getString(R.string.color_minus).replace("#ff", "#");

		SummaryDAO dao  = new SummaryDAO(getContext());
		List<Summary> summaries = dao.readByDaySummary(year, (monthOfYear + 1));
		// Indexes the summaries by day number so each cell can look up its day directly; a later
		// summary with the same day replaces an earlier one.
		HashMap<Integer, Summary> map = new HashMap<>();
		for(Summary summary : summaries){
			map.put(summary.getDay(), summary);
		}

		// n counts the days placed so far. Only the first row uses up the skip blanks, and once n
		// reaches max the remaining cells stay blank. Example: with skip 2 and a 30-day month, row
		// 0 gets 2 blanks and then days 1 to 5, and day 30 lands at cell 2 + 29 = 31, which is row
		// 4, column 3.
		for(int i = 1, n = 0; i <= MAX_WEEK; i ++){
			LinearLayout layout = mWeeks.get(i - 1);
			layout.setBackgroundColor(DEFAULT_BACKGROUND_COLOR);
			for(int j = 0; j < WEEKDAYS; j++){
				TextView v = (TextView) layout.getChildAt(j);
				if(i == 1 && skip > 0){
					v.setText(" ");
					skip--;
				}else{
					if(max < n + 1) v.setText(" ");
					else{
						// Added before n is incremented, so list position k belongs to day k+1;
						// selectDay depends on this.
						mDayPoints.add(new Point(j, i - 1));
						Summary s = map.get(++n);
						if(s == null){
							v.setText(String.valueOf(n));
							v.setTypeface(null, Typeface.NORMAL);
						}else{
							// The cell shows the day number, then the premium in the minus color,
							// then the dividend in the plus color, each on its own line.
							v.setText(Html.fromHtml(String.format("%d<br/><font color=\"%s\"><small>%d</small></font><br/><font color=\"%s\"><small>%d</small></font>", n, minusStyle, s.getPremium(), plusStyle, s.getDividend())));
							v.setTypeface(null, Typeface.NORMAL);
						}
						if(listener != null){
							// Captures a copy, because n keeps changing as the loop runs.
							final int day = n;
							v.setOnClickListener(new OnClickListener(){
								@Override
								public void onClick(View view) {
									listener.onDayClick(year, (monthOfYear + 1), day);
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * カレンダークリック成功通知リスナー登録
	 * @param listener：リスナー
	 */
	public void setOnDayClickListener(OnDayClickListener listener){
		this.listener = listener;
	}

	/**
	 * 日選択
	 * @param day：日にち
	 */
	public void selectDay(int day){

		// day must be between 1 and the number of days from the last refresh; any other value
		// throws IndexOutOfBoundsException.
		Point p = mDayPoints.get(day - 1);

		Calendar cal = Calendar.getInstance();

		// Repaints every cell, restoring weekend and weekday backgrounds with the same column
		// logic as createDayViews, so only the chosen cell stays highlighted.
		for(int i = 1; i <= MAX_WEEK; i++){
			LinearLayout layout = mWeeks.get(i - 1);
			cal.set(Calendar.DAY_OF_WEEK, mBeginningDayOfWeek);
			for(int j = 0; j < WEEKDAYS; j++){
				TextView v = (TextView)layout.getChildAt(j);
				if(i - 1 == p.getY() && j == p.getX()) {
					v.setBackgroundResource(R.drawable.day_selected);
				}else{
					if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) v.setBackgroundResource(R.drawable.day_saturday);
					else if(cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) v.setBackgroundResource(R.drawable.day_sunday);
					else v.setBackgroundResource(R.drawable.day_weekday);
				}
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
	}

	/**
	 * 月初め週を当該週にするためのスキップカウント取得
	 * @param calendar：カレンダー
	 * @return スキップカウント
	 */
	private int getSkipCount(Calendar calendar){
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. If a month starts on Wednesday (4) and
		// weeks begin on Monday (2), there are 2 blank cells. If weeks begin on Saturday (7), then
		// 4 < 7, giving 4 - 7 + 7 = 4 blanks. The result is always 0 to 6.
		int skip = calendar.get(Calendar.DAY_OF_WEEK);
		if(mBeginningDayOfWeek > skip) return skip - mBeginningDayOfWeek + WEEKDAYS;
		else return skip - mBeginningDayOfWeek;
	}

	/**
	 * カレンダー取得
	 * @param year：年
	 * @param monthOfYear：月
	 * @return カレンダー
	 */
	private Calendar getTargetCalendar(int year, int monthOfYear){
		Calendar cal = Calendar.getInstance();
		// clear drops all fields taken from the current time, so the result is day 1 of the month
		// with no time of day carried over.
		cal.clear();
		cal.set(Calendar.YEAR, year);               //年度
		cal.set(Calendar.MONTH, monthOfYear);       //月
		cal.set(Calendar.DAY_OF_MONTH, 1);          //1日
		return cal;
	}

	/**
	 * カレンダービューＸＹ座標クラス
	 */
	class Point{

		/**
		 * Column index, 0 to 6.
		 */
		int x;
		/**
		 * Row index, 0 to 5.
		 */
		int y;

		/**
		 * コンストラクタ
		 * @param x：#x
		 * @param y：#y
		 */
		public Point(int x, int y){
			this.x = x;
			this.y = y;
		}

		/**
		 * #x取得
		 * @return #x
		 */
		public int getX(){
			return this.x;
		}

		/**
		 * #y取得
		 * @return #y
		 */
		public int getY(){
			return this.y;
		}
	}
}
