/*
 * Tests the prayer time math and its clock formatting, with the default time zone forced to Cairo
 * so results do not depend on the machine running them. The zone and System.out are JVM-wide, so
 * @After puts both back for other tests.
 */
package com.velvobex.mawaqit;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class PrayerTimesTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final PrintStream out = System.out;

    @After public void restore() {
        TimeZone.setDefault(zone);
        System.setOut(out);
    }

    @Test public void commandLinePrintsTheSixTimesInTheMachinesZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Cairo"));
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        // Arguments are latitude, longitude, year, month and day; output is one name=HH:MM line
        // per time.
        PrayerTimes.main(new String[]{"27.1809", "31.1892", "2026", "12", "16"});
        assertEquals("Fajr=05:07\nSunrise=06:38\nDhuhr=11:51\nAsr=14:45\nMaghrib=17:04\nIsha=18:25\n",
                printed.toString());
    }

    @Test public void summerTimeShiftsTheClockAndRoundedMinutesCarry() {
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Cairo"));
        // July falls in Cairo summer time at +3; December is at +2.
        assertEquals(3.0, PrayerTimes.tzHoursForDay(2026, 7, 1), 0);
        assertEquals(2.0, PrayerTimes.tzHoursForDay(2026, 12, 16), 0);
        // Cairo's clocks skip from midnight to 01:00 on 2026-04-24: Fajr still falls at its clock time.
        double fajr = PrayerTimes.compute(27.1809, 31.1892, 2026, 4, 24, 3)[0];
        // The millis are counted from midnight at that day's +3 offset, so a local midnight that
        // the clock change skips does not shift Fajr.
        assertEquals(LocalDate.of(2026, 4, 24).atStartOfDay(ZoneOffset.ofHours(3)).toInstant().toEpochMilli()
                + Math.round(fajr * 3600) * 1000, PrayerTimes.prayerMillis(27.1809, 31.1892, 2026, 4, 24, 0));
        // Rounds to the nearest minute and carries over: 5.999 h is 5:59.94, which becomes 06:00,
        // and 23.999 wraps round to 00:00.
        assertEquals("06:00", PrayerTimes.hhmm(5.999));
        assertEquals("00:00", PrayerTimes.hhmm(23.999));
    }
}
