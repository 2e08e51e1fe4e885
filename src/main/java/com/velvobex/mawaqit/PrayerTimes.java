/*
 * Computes the six daily prayer times from latitude, longitude and date, and converts them into
 * device-local clock hours and epoch milliseconds for scheduling. compute turns the date into a
 * Julian day, derives the sun's declination and the equation of time, and solves for the moment
 * the sun reaches a given altitude before or after solar noon. tzHoursForDay, localMidnight and
 * prayerMillis wrap compute, using the device zone's offset at noon of that date. Indices into the
 * result follow the order of KEYS.
 */
package com.velvobex.mawaqit;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * حساب مواقيت الصلاة مع فرق التوقيت الفعلي (شاملاً التوقيت الصيفي) لتاريخ كل يوم
 */
public class PrayerTimes {
    private static final double RAD = Math.PI / 180;

    public static final String[] KEYS = {"Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha"};
    public static final String[] NAMES = {"الفجر", "الشروق", "الظهر", "العصر", "المغرب", "العشاء"};
    /**
     * Holds indices into KEYS and NAMES; index 1, sunrise, is left out.
     */
    public static final int[] SALAT = {0, 2, 3, 4, 5}; // الصلوات الخمس (بلا الشروق)

    /**
     * Wraps any angle, including negative ones, into 0 to 360; for example, -30 becomes 330.
     */
    private static double fixAngle(double a) { return a - 360 * Math.floor(a / 360); }
    private static double fixHour(double a)  { return a - 24 * Math.floor(a / 24); }

    /**
     * Gregorian date to Julian day; January and February count as months 13 and 14 of the previous
     * year, and the result falls at midnight (ends in .5).
     */
    private static double julian(int y, int m, int d) {
        if (m <= 2) { y -= 1; m += 12; }
        double A = Math.floor(y / 100.0);
        double B = 2 - A + Math.floor(A / 4);
        return Math.floor(365.25 * (y + 4716)) + Math.floor(30.6001 * (m + 1)) + d + B - 1524.5;
    }

    /**
     * Low-precision solar position: mean anomaly g and mean longitude q give ecliptic longitude l,
     * and together with obliquity e they yield the declination in degrees.
     */
    private static double sunDecl(double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * Math.sin(g * RAD) + 0.020 * Math.sin(2 * g * RAD));
        double e = 23.439 - 0.00000036 * d;
        return Math.asin(Math.sin(e * RAD) * Math.sin(l * RAD)) / RAD;
    }

    private static double eqTime(double jd) {
        double d = jd - 2451545.0;
        double g = fixAngle(357.529 + 0.98560028 * d);
        double q = fixAngle(280.459 + 0.98564736 * d);
        double l = fixAngle(q + 1.915 * Math.sin(g * RAD) + 0.020 * Math.sin(2 * g * RAD));
        double e = 23.439 - 0.00000036 * d;
        // Right ascension in hours, the degrees divided by 15.
        double ra = Math.atan2(Math.cos(e * RAD) * Math.sin(l * RAD), Math.cos(l * RAD)) / RAD / 15.0;
        return fixHour(q / 15.0 - ra);
    }

    private static double midDay(double day, double t) {
        return fixHour(12 - eqTime(day + t));
    }

    /**
     * Hour angle at which the sun stands at the given angle below the horizon, returned in hours
     * and subtracted from noon for morning times or added for evening times.
     */
    private static double angleTime(double angle, double day, double t, double lat, boolean before) {
        double dec = sunDecl(day + t);
        double mid = midDay(day, t);
        double val = (-Math.sin(angle * RAD) - Math.sin(dec * RAD) * Math.sin(lat * RAD))
                   / (Math.cos(dec * RAD) * Math.cos(lat * RAD));
        // Clamping keeps acos defined where the sun never reaches the angle (high latitudes),
        // giving 0 or 12 hours instead of NaN.
        val = Math.acos(Math.min(1, Math.max(-1, val))) / RAD / 15.0;
        return mid + (before ? -val : val);
    }

    // عصر بمعامل ظل 1
    private static double asrTime(double day, double t, double lat) {
        double dec = sunDecl(day + t);
        // The altitude at which an object's shadow equals its length plus its noon shadow, negated
        // because angleTime treats its input as a depression.
        double angle = -Math.atan(1.0 / (Math.tan(Math.abs(lat - dec) * RAD) + 1.0)) / RAD;
        return angleTime(angle, day, t, lat, false);
    }

    /** يحسب مواقيت الصلاة بـ tzHours = فرق التوقيت بالساعات */
    public static double[] compute(double lat, double lng, int y, int mo, int d, double tzHours) {
        // Shifts the Julian day by the longitude expressed as a fraction of a day (15 degrees per
        // hour).
        double day = julian(y, mo, d) - lng / (15 * 24);
        // Rough day-fraction guesses (05:00, 06:00, 12:00, 18:00) at which the solar values are
        // sampled for each time.
        double t00 = 5.0 / 24, t25 = 6.0 / 24, t50 = 12.0 / 24, t75 = 18.0 / 24;
        // 19.5 and 17.5 below are the depression angles for Fajr and Isha; 0.833 is the usual
        // horizon allowance for sunrise and sunset.
        double fajr    = angleTime(19.5, day, t00, lat, true);
        double sunrise = angleTime(0.833, day, t25, lat, true);
        double dhuhr   = midDay(day, t50);
        double asr     = asrTime(day, t50 + 1.0 / 24, lat);
        double maghrib = angleTime(0.833, day, t75, lat, false);
        double isha    = angleTime(17.5, day, t75, lat, false);
        double[] raw = {fajr, sunrise, dhuhr, asr, maghrib, isha};
        double[] out = new double[raw.length];
        for (int i = 0; i < raw.length; i++) {
            // Converts to local clock hours; at longitude 31.1892 with offset 2 the shift is 2 -
            // 2.0793 = -0.0793 h, about 4.8 minutes earlier. fixHour keeps each value in 0 to 24.
            out[i] = fixHour(raw[i] + tzHours - lng / 15.0);
        }
        return out;
    }

    // ========== وسائل مساعدة للجدولة ==========

    /** منتصف ليل اليوم المحلي بالمللي ثانية */
    public static long localMidnight(int y, int mo, int d) {
        // Midnight at the day's noon offset, which compute's clock hours use; the real midnight may
        // be skipped or shifted on a DST day.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(y, mo - 1, d, 0, 0, 0);
        // At noon offset 2 h, this lands 7,200,000 ms before that date's UTC midnight.
        return c.getTimeInMillis() - Math.round(tzHoursForDay(y, mo, d) * 3600000);
    }

    /** فرق توقيت الجهاز بالساعات لهذا اليوم (يتضمن DST) */
    public static double tzHoursForDay(int y, int mo, int d) {
        // Calendar in the default zone, cleared so no leftover fields affect the noon timestamp.
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(y, mo - 1, d, 12, 0, 0);
        TimeZone tz = TimeZone.getDefault();
        // getOffset includes DST at that instant; 10,800,000 ms gives 3.0.
        return tz.getOffset(c.getTimeInMillis()) / 3600000.0;
    }

    /** وقت صلاة (KEYS[i]) لهذا اليوم كـ millis محلية، مقرّباً لأقرب ثانية */
    public static long prayerMillis(double lat, double lng, int y, int mo, int d, int i) {
        double tz = tzHoursForDay(y, mo, d);
        double[] t = compute(lat, lng, y, mo, d, tz);
        // Rounds to whole seconds; 4.5 h becomes 16,200 s, or 16,200,000 ms past local midnight.
        long ms = Math.round(t[i] * 3600.0) * 1000L;
        return localMidnight(y, mo, d) + ms;
    }

    /** اختبار سريع من سطر الأوامر: java PrayerTimes <lat> <lng> <y> <m> <d> */
    public static void main(String[] args) {
        // Expects five arguments in the order given in the doc comment above; nothing is checked.
        double lat = Double.parseDouble(args[0]), lng = Double.parseDouble(args[1]);
        int y = Integer.parseInt(args[2]), mo = Integer.parseInt(args[3]), d = Integer.parseInt(args[4]);
        double tz = tzHoursForDay(y, mo, d);
        double[] t = compute(lat, lng, y, mo, d, tz);
        for (int i = 0; i < KEYS.length; i++) System.out.printf("%s=%s%n", KEYS[i], hhmm(t[i]));
    }

    /** الوقت بالساعات كنص HH:MM */
    public static String hhmm(double t) {
        int hh = (int) Math.floor(t);
        int mm = (int) Math.round((t - hh) * 60);
        // Rounding can give 60 minutes: 5.995 h gives 5 and 59.7, rounded to 60, so it prints
        // 06:00; 23.995 wraps to 00:00.
        if (mm == 60) { hh = (hh + 1) % 24; mm = 0; }
        return String.format("%02d:%02d", hh, mm);
    }
}
