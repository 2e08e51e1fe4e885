package com.velvobex.mawaqit;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;

/**
 * يشغّل أذان الصوت المختار (كاملاً أو التكبير فقط) من res/raw، مثل voice2_takbeer، مع إشعار
 * ظاهر على قناة الأذان طوال التشغيل؛ تتوقف الخدمة وإشعارها عند انتهائه.
 */
public class AdhanService extends Service {
    private MediaPlayer player;

    @Override public int onStartCommand(Intent intent, int flags, int startId) {
        String prayer = PrayerTimes.NAMES[intent.getIntExtra(PrayerReceiver.EXTRA_PRAYER, 0)];
        NotifHelper.ensureChannels(this);
        startForeground(1, NotifHelper.build(this, NotifHelper.CH_ADHAN,
                "الأذان", "أذان صلاة " + prayer, false));
        // By name, as the salawat channel's sound: R.java has no ids for these.
        String sound = Prefs.voice(this) + "_" + Prefs.adhanMode(this);
        player = MediaPlayer.create(this, Uri.parse("android.resource://" + getPackageName() + "/raw/" + sound));
        if (player == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        player.setOnCompletionListener(p -> stopSelf());
        player.start();
        return START_NOT_STICKY;
    }

    @Override public void onDestroy() {
        if (player != null) player.release();
    }

    @Override public IBinder onBind(Intent intent) { return null; }
}
