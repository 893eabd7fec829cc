/*
 * Checks DAO queries and Normalizer against a fresh Robolectric database. Three records are stored
 * out of date order, so newest and oldest must be found by date and not by insertion. The checks
 * then cover exact-date lookups with a hit and a miss, the year-month filter, reading all records
 * and reading by id, and monthly summaries limited to one year. RaceDAO is checked with a bulk
 * insert and a lookup by date, track and race number, and Normalizer with a calendar-to-string
 * conversion.
 */
package com.welvoza.uma.accessor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.welvoza.uma.TestRecords;
import com.welvoza.uma.entity.Race;
import com.welvoza.uma.entity.Record;
import com.welvoza.uma.entity.Summary;
import com.welvoza.uma.util.Normalizer;

import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccessorTest {

    @Test
    public void callsThatNoScreenUsesStillWork() {
        Application app = RuntimeEnvironment.getApplication();
        Record oldest = TestRecords.store(2019, 3, 5, "中山", "G1", 2000, 100, 0, "");
        Record newest = TestRecords.store(2020, 7, 1, "東京", "G2", 1600, 200, 500, "");
        // Stored last but dated between the other two records.
        Record middle = TestRecords.store(2020, 2, 9, "阪神", "G3", 1200, 300, 0, "");

        RecordDAO records = new RecordDAO(app);
        assertEquals(newest.getId(), records.readNewOne().getId());
        assertEquals(oldest.getId(), records.readOldOne().getId());
        assertEquals(middle.getId(), records.readByDateSummary("2020/02/09").getId());
        assertNull(records.readByDateSummary("2020/02/10"));
        assertEquals(newest.getId(), records.readByYearMonth(2020, 7).get(0).getId());
        assertEquals(3, records.read().size());
        assertEquals("阪神", records.read(middle.getId()).getSite());

        // 2020 holds only February (stake 300) and July (payout 500); the 2019 record is left out,
        // and February comes first.
        List<Summary> months = new SummaryDAO(app).readByMonthSummary(2020);
        assertEquals(2, months.size());
        assertEquals(300, months.get(0).getPremium());
        assertEquals(500, months.get(1).getDividend());

        RaceDAO races = new RaceDAO(app);
        races.createMulti(Arrays.asList(new Race("2019/06/01", 2019, 6, 1, "3歳未勝利", "東京", "1R", "未勝利", "ダート", 1200),
                new Race("2019/06/01", 2019, 6, 1, "2歳新馬", "東京", "2R", "新馬", "芝", 1400)));
        assertEquals("2歳新馬", races.readByDateSite(2019, 6, 1, "東京", "2R").getRacename());
        // The same date and race number at another track finds nothing.
        assertNull(races.readByDateSite(2019, 6, 1, "阪神", "2R"));

        // GregorianCalendar months are zero-based, so 5 means June.
        assertEquals("2019/06/01", Normalizer.date(new GregorianCalendar(2019, 5, 1)));
    }
}
