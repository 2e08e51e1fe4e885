package com.velvobex.mawaqit;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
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
        PrayerTimes.main(new String[]{"27.1809", "31.1892", "2026", "12", "16"});
        assertEquals("Fajr=05:07\nSunrise=06:38\nDhuhr=11:51\nAsr=14:45\nMaghrib=17:04\nIsha=18:25\n",
                printed.toString());
    }

    @Test public void summerTimeShiftsTheClockAndRoundedMinutesCarry() {
        TimeZone.setDefault(TimeZone.getTimeZone("Africa/Cairo"));
        assertEquals(3.0, PrayerTimes.tzHoursForDay(2026, 7, 1), 0);
        assertEquals(2.0, PrayerTimes.tzHoursForDay(2026, 12, 16), 0);
        assertEquals("06:00", PrayerTimes.hhmm(5.999));
        assertEquals("00:00", PrayerTimes.hhmm(23.999));
    }
}
