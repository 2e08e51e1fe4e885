package com.velvobex.mawaqit;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.Calendar;

/**
 * يجدول تذكير ووقت كل صلاة مفعّلة، وتذكير الصلاة على النبي ﷺ كل ساعة.
 * Each call replaces what the last one set: every alarm has its own fixed request code.
 */
public class AlarmScheduler {

    public static void scheduleAll(Context ctx) {
        AlarmManager am = ctx.getSystemService(AlarmManager.class);
        long now = System.currentTimeMillis();
        for (int i : PrayerTimes.SALAT) {
            PendingIntent remind = prayerIntent(ctx, i, true), atTime = prayerIntent(ctx, i, false);
            am.cancel(remind);
            am.cancel(atTime);
            if (!Prefs.enabled(ctx) || !Prefs.prayerEnabled(ctx, PrayerTimes.KEYS[i])) continue;
            long t = nextPrayer(ctx, i, now);
            setExact(am, t, atTime);
            long r = t - Prefs.reminderMin(ctx) * 60_000L;
            if (r > now) setExact(am, r, remind);
        }
        // SalawatReceiver reads its setting when it fires; the first run is at the next full hour.
        PendingIntent salawat = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, SalawatReceiver.class),
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        long hour = AlarmManager.INTERVAL_HOUR;
        am.setRepeating(AlarmManager.RTC_WAKEUP, now - now % hour + hour, hour, salawat);
    }

    static PendingIntent prayerIntent(Context ctx, int i, boolean reminder) {
        Intent intent = new Intent(ctx, PrayerReceiver.class)
                .putExtra(PrayerReceiver.EXTRA_PRAYER, i)
                .putExtra(PrayerReceiver.EXTRA_REMINDER, reminder);
        return PendingIntent.getBroadcast(ctx, i * 2 + (reminder ? 1 : 0), intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /** وقت الصلاة القادم: اليوم إن لم يمض، وإلا غداً */
    private static long nextPrayer(Context ctx, int i, long now) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(now);
        while (true) {
            long t = PrayerTimes.prayerMillis(Prefs.lat(ctx), Prefs.lng(ctx), c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), i);
            if (t > now) return t;
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    /** Exact alarms may be refused from Android 12 on; then the alarm is set inexact. */
    private static void setExact(AlarmManager am, long at, PendingIntent pi) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
        else am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
    }
}
