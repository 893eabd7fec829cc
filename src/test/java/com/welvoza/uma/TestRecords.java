/*
 * Builds a Record from the given fields, with the date string from Normalizer.date and a fixed
 * race number "11R", leaving the race name and course type null. It stores the record through
 * RecordDAO.createOrUpdate in the Robolectric application and returns it, so callers can read the
 * id the database assigned.
 */
package com.welvoza.uma;

import com.welvoza.uma.accessor.RecordDAO;
import com.welvoza.uma.entity.Record;
import com.welvoza.uma.util.Normalizer;

import org.robolectric.RuntimeEnvironment;

/** Stores a record as the form does. */
public class TestRecords {

    public static Record store(int year, int month, int day, String site, String raceclass, Integer distance,
            int premium, int dividend, String memo) {
        Record r = new Record();
        r.setDate(Normalizer.date(year, month, day));
        r.setYear(year);
        r.setMonth(month);
        r.setDay(day);
        r.setSite(site);
        r.setRacenumber("11R");
        r.setRaceclass(raceclass);
        r.setDistance(distance);
        r.setPremium(premium);
        r.setDividend(dividend);
        r.setMemo(memo);
        new RecordDAO(RuntimeEnvironment.getApplication()).createOrUpdate(r);
        return r;
    }
}
