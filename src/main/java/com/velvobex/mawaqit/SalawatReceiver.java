package com.velvobex.mawaqit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** يطلق تذكير الصلاة على النبي ﷺ إذا كان مفعّلاً */
public class SalawatReceiver extends BroadcastReceiver {
    @Override public void onReceive(Context ctx, Intent intent) {
        // The setting is read when the alarm fires, so turning it off takes effect immediately.
        if (!Prefs.salawatEnabled(ctx)) return;
        NotifHelper.postSalawat(ctx);
    }
}
