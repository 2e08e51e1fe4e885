/*
 * Handles both alarm kinds that AlarmScheduler sets, telling them apart by the reminder extra. A
 * reminder posts the minutes left. A prayer-time alarm posts the prayer alert and starts
 * AdhanService with the same index. Either way it then reschedules, because each prayer alarm
 * fires only once.
 */
package com.velvobex.mawaqit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/** يطلق تذكير الصلاة أو تنبيه دخول وقتها مع الأذان، ثم يجدول التنبيهات التالية */
public class PrayerReceiver extends BroadcastReceiver {
    public static final String EXTRA_PRAYER = "prayer";   // index into PrayerTimes.KEYS and NAMES
    public static final String EXTRA_REMINDER = "reminder";

    @Override public void onReceive(Context ctx, Intent intent) {
        int i = intent.getIntExtra(EXTRA_PRAYER, 0);
        if (intent.getBooleanExtra(EXTRA_REMINDER, false)) {
            NotifHelper.postReminder(ctx, PrayerTimes.NAMES[i], Prefs.reminderMin(ctx));
        } else {
            NotifHelper.postPrayerNow(ctx, PrayerTimes.NAMES[i]);
            Intent adhan = new Intent(ctx, AdhanService.class).putExtra(EXTRA_PRAYER, i);
            // From Android O, a service started from the background must be started as a
            // foreground service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ctx.startForegroundService(adhan);
            else ctx.startService(adhan);
        }
        AlarmScheduler.scheduleAll(ctx);
    }
}
