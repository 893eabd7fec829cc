/*
 * Robolectric tests for MainActivity and the MainFragment page for the current month. They cover
 * totals and calendar cells, paging, the day list and memo expansion, and the add button. They
 * also cover opening and deleting records, the week-start setting and the menu. Before each test,
 * one record with a memo (stake 1000, payout 2500) is stored on the 10th and four records (stake
 * 100, payout 0) on the 20th, and then the activity is started. The helpers reach the current page
 * through the pager adapter and find a calendar cell by the day number on its first line.
 */
package com.welvoza.uma.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welvoza.uma.R;
import com.welvoza.uma.TestRecords;
import com.welvoza.uma.activity.backup.BackupActivity;
import com.welvoza.uma.activity.register.RegisterActivity;
import com.welvoza.uma.activity.report.ReportActivity;
import com.welvoza.uma.activity.setting.SettingActivity;
import com.welvoza.uma.entity.Record;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    int year;
    int month;
    Record memoRecord;
    ActivityController<MainActivity> controller;

    /** This month: one record on the 10th with a memo, four on the 20th. */
    @Before
    public void storeAndStart() {
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        month = now.get(Calendar.MONTH) + 1;
        memoRecord = TestRecords.store(year, month, 10, "中山", "G1", 2000, 1000, 2500, "本命");
        for (int i = 0; i < 4; i++) {
            TestRecords.store(year, month, 20, "東京", "未勝利", 1200, 100, 0, "");
        }
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    MainFragment page() {
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.view_pager);
        // For a position whose fragment already exists, instantiateItem returns that fragment, so
        // this reads the shown page and does not build a new one.
        return (MainFragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    String text(int id) {
        return ((TextView) page().getView().findViewById(id)).getText().toString();
    }

    /** The calendar cell of a day: its first line is the day's number. */
    TextView dayCell(int day) {
        CalendarView calendar = page().cal;
        // Skips the first two children; child 1 holds the weekday names that weekHeader reads.
        for (int i = 2; i < calendar.getChildCount(); i++) {
            LinearLayout week = (LinearLayout) calendar.getChildAt(i);
            for (int j = 0; j < week.getChildCount(); j++) {
                TextView cell = (TextView) week.getChildAt(j);
                // A cell reads "day\nstake\npayout" when the day has records and the bare day
                // number otherwise.
                if (cell.getText().toString().split("\n")[0].equals(String.valueOf(day))) {
                    return cell;
                }
            }
        }
        return null;
    }

    ListView list() {
        return page().listView;
    }

    @Test
    public void startShowsThisMonthsTotalsAndTheCalendarsDays() {
        assertEquals(year + "年" + month + "月", text(R.id.text_title_date));
        // Payout over stake: 2500 / 1400 = 178.57%, shown to one decimal.
        assertEquals("178.6%\t", text(R.id.text_title_roi));
        assertEquals("¥1,400", text(R.id.text_title_premium));
        assertEquals("¥2,500", text(R.id.text_title_dividend));
        assertEquals("10\n1000\n2500", dayCell(10).getText().toString());
        // Four bets of 100 add up to 400.
        assertEquals("20\n400\n0", dayCell(20).getText().toString());
        assertEquals("11", dayCell(11).getText().toString());
    }

    @Test
    public void movingOnePageShowsTheNextMonth() {
        ViewPager pager = (ViewPager) controller.get().findViewById(R.id.view_pager);
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        shadowOf(Looper.getMainLooper()).idle();
        int next = month % 12 + 1;
        assertEquals((month == 12 ? year + 1 : year) + "年" + next + "月", text(R.id.text_title_date));
        // A month with no records shows a padded zero stake and a 0.0% return.
        assertEquals("¥  0", text(R.id.text_title_premium));
        assertEquals("0.0%", text(R.id.text_title_roi));
    }

    @Test
    public void tappingADayListsItsRecordsAndExpandShowsMemos() {
        dayCell(10).performClick();
        assertEquals(1, list().getAdapter().getCount());
        // A single record gets no footer, while the 20th, with several records, gets one.
        assertEquals(0, list().getFooterViewsCount());
        View row = list().getAdapter().getView(0, null, list());
        assertEquals("中山 11R G1", ((TextView) row.findViewById(R.id.text_summary)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.text_memo).getVisibility());

        page().getView().findViewById(R.id.button_expand).performClick();
        assertEquals(View.GONE, page().cal.getVisibility());
        row = list().getAdapter().getView(0, null, list());
        assertEquals(View.VISIBLE, row.findViewById(R.id.text_memo).getVisibility());
        assertEquals("本命", ((TextView) row.findViewById(R.id.text_memo)).getText().toString());

        dayCell(20).performClick();
        assertEquals(1, list().getFooterViewsCount());
    }

    @Test
    public void addButtonNeedsADayThenOpensTheFormAndTheSaveShowsOnReturn() {
        page().getView().findViewById(R.id.fab_add_button).performClick();
        assertEquals("カレンダーを選択してください。", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        dayCell(20).performClick();
        page().getView().findViewById(R.id.fab_add_button).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(String.format("%04d/%02d/20", year, month), intent.getStringExtra("date"));
        // An id of -1 asks the form for a new record.
        assertEquals(-1, intent.getIntExtra("id", 0));

        TestRecords.store(year, month, 20, "東京", "未勝利", 1200, 100, 300, "");
        // The pause and resume make the page reload; the count of 6 is five records plus the
        // footer, because the adapter wrapping a footer counts it.
        controller.pause().resume();
        assertEquals(6, list().getAdapter().getCount());
        // 400 + 100 = 500 for the day and 1400 + 100 = 1500 for the month.
        assertEquals("20\n500\n300", dayCell(20).getText().toString());
        assertEquals("¥1,500", text(R.id.text_title_premium));
    }

    /** Long-presses the list's first record and answers はい. */
    void deleteFirstRecord() {
        // Calls the long-press listener directly at position 0, then confirms with the positive
        // button.
        list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tappingARecordOpensItAndALongPressDeletesIt() {
        dayCell(10).performClick();
        shadowOf(list()).performItemClick(0);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(memoRecord.getId(), intent.getIntExtra("id", -1));

        deleteFirstRecord();
        assertEquals(0, list().getAdapter().getCount());
        assertEquals("¥400", text(R.id.text_title_premium));
        assertEquals("¥  0", text(R.id.text_title_dividend));
        // With its only record gone, the 10th shows just its number.
        assertEquals("10", dayCell(10).getText().toString());

        dayCell(20).performClick();
        deleteFirstRecord();
        // One of the four 100 bets is removed, which leaves 300.
        assertEquals("20\n300\n0", dayCell(20).getText().toString());
    }

    @Test
    public void theSettingChangesTheCalendarsFirstWeekday() {
        assertEquals("Mon", weekHeader());
        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        ((ListPreference) setting.findPreference("pref_key_biggning_day")).setValue("1");
        // The full stop and restart cycle triggers onRestart, which sees the changed week start
        // and recreates the calendar.
        controller.pause().stop().restart().start().resume();
        shadowOf(Looper.getMainLooper()).idle();
        // The setting value "1" makes the calendar begin on Sunday instead of Monday.
        assertEquals("Sun", weekHeader());
    }

    String weekHeader() {
        return ((TextView) ((LinearLayout) page().cal.getChildAt(1)).getChildAt(0)).getText().toString();
    }

    @Test
    public void eachMenuItemStartsItsScreen() {
        MainActivity activity = controller.get();
        int[] items = {R.id.menu_report, R.id.menu_backup, R.id.menu_setting};
        Class<?>[] screens = {ReportActivity.class, BackupActivity.class, SettingActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(activity).clickMenuItem(items[i]);
            // getNextStartedActivity consumes each intent, so every loop step checks only the
            // screen that was just opened.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
