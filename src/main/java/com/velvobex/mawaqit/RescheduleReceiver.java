/*
 * Re-creates the notification channels before scheduling, so alarms are registered only after
 * their channels exist.
 */
package com.velvobex.mawaqit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * يعيد تهيئة القنوات وجدولة كل التنبيهات.
 */
public class RescheduleReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent intent) {
        NotifHelper.ensureChannels(ctx);
        AlarmScheduler.scheduleAll(ctx);
    }
}
