/*
 * Stores records dated relative to today and opens the report, which uses its default period. The
 * test then checks the report text for total, month, site, class and distance rows. Each row reads
 * label, count / paid count, invested / returned. After the period spinner moves to position 4,
 * the report is rebuilt and also takes in the older records.
 */
package com.welvoza.uma.activity.report;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.welvoza.uma.R;
import com.welvoza.uma.TestRecords;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Test
    public void showsTheChosenPeriodsTotalAndRows() {
        // Dates come from today, so the first two records fall in the default period whenever the
        // test runs.
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH) + 1;
        TestRecords.store(year, month, 1, "中山", "G1", 2000, 1000, 3000, "");
        TestRecords.store(year, month, 2, "東京", "未勝利", null, 500, 0, "");
        // In January, subtracting a month also rolls the year back, so the year is read again from
        // now.
        now.add(Calendar.MONTH, -1);
        TestRecords.store(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, 3, "中山", "G1", 1200, 200, 0, "");
        TestRecords.store(year - 2, 6, 1, "阪神", "G2", 3000, 300, 600, "");

        ReportActivity a = Robolectric.setupActivity(ReportActivity.class);
        String text = ((TextView) a.findViewById(R.id.text_report)).getText().toString();
        // In the default period, 1000 + 500 invested gives ¥1,500, and only the first record pays
        // (3000), so the paid count is 1. The record stored with a null distance lands in the
        // (未入力) row.
        for (String row : new String[] {"期間総計  2件 / 1件  ¥1,500 / ¥3,000",
                "【月別】\n" + year + "年" + month + "月  2件 / 1件  ¥1,500 / ¥3,000",
                "中山  1件 / 1件  ¥1,000 / ¥3,000", "東京  1件 / 0件  ¥500 / ¥0",
                "【クラス別】\nG1  1件 / 1件  ¥1,000 / ¥3,000\n未勝利  1件 / 0件  ¥500 / ¥0",
                "スプリント  0件 / 0件  ¥0 / ¥0", "中距離  1件 / 1件  ¥1,000 / ¥3,000",
                "(未入力)  1件 / 0件  ¥500 / ¥0"}) {
            assertTrue(row + " in " + text, text.contains(row));
        }

        ((Spinner) a.findViewById(R.id.spinner_period)).setSelection(4);
        // Idling runs the selection listener so that the report text is rebuilt.
        shadowOf(Looper.getMainLooper()).idle();
        text = ((TextView) a.findViewById(R.id.text_report)).getText().toString();
        // All four records: 1000 + 500 + 200 + 300 = ¥2,000 invested, and 3000 + 600 = ¥3,600
        // returned from two paying records.
        assertTrue(text, text.startsWith("ラベル  件数 / 払戻件数  投資額 / 回収額\n期間総計  4件 / 2件  ¥2,000 / ¥3,600\n"));
        assertTrue(text, text.contains("長距離  1件 / 1件  ¥300 / ¥600\n"));
    }
}
