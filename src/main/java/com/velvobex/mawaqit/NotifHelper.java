/*
 * Builds and posts the app's notifications: on Android 8.0 and later, ensureChannels registers
 * three channels whose importance and sound govern every notification sent to them. Each post
 * method first calls ensureChannels, then has build assemble a notification that taps through to
 * MainActivity, and posts it under the next value of the shared id counter. The reminder and
 * prayer-time alerts use the reminder channel; the salawat alert uses its own channel with a
 * bundled sound.
 */
package com.velvobex.mawaqit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;

/**
 * بناء الإشعارات (الرنة تأتي من إعداد القناة).
 */
public class NotifHelper {

    public static final String CH_REMIND  = "reminders";
    public static final String CH_ADHAN  = "adhan_status";
    public static final String CH_SALAWAT = "salawat_v2";

    /**
     * Shared by all post methods and incremented per post, so each notification gets a new id and
     * none replaces an earlier one; the count restarts at 1000 whenever the process restarts.
     */
    private static int nextId = 1000;

    public static void ensureChannels(Context ctx) {
        // Channels exist only from Android 8.0, and earlier versions take sound and importance
        // from the builder instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager nm = ctx.getSystemService(NotificationManager.class);
        if (nm == null) return;

        NotificationChannel remind = new NotificationChannel(
                CH_REMIND, "تذكير الصلاة", NotificationManager.IMPORTANCE_HIGH);
        remind.setDescription("تنبيه قبل موعد الصلاة بعدد الدقائق اللي تختارها");
        nm.createNotificationChannel(remind);

        NotificationChannel adhan = new NotificationChannel(
                CH_ADHAN, "الأذان", NotificationManager.IMPORTANCE_LOW);
        adhan.setDescription("إشعار ظاهر أثناء تشغيل الأذان");
        // Passing null silences this channel, so a notification posted here plays no sound of its
        // own.
        adhan.setSound(null, null);
        nm.createNotificationChannel(adhan);

        // Android never changes the sound of a channel that already exists, so the custom sound
        // lives on a new id and the old channel is removed.
        nm.deleteNotificationChannel("salawat"); // حذف القناة القديمة

        NotificationChannel sal = new NotificationChannel(CH_SALAWAT, "الصلاة على النبي",
                NotificationManager.IMPORTANCE_HIGH);
        sal.setDescription("تذكير صوتي كل ساعة بالصلاة على النبي ﷺ");
        // The URI points at the raw resource named salawat inside this package, so the sound ships
        // with the app.
        sal.setSound(
                Uri.parse("android.resource://" + ctx.getPackageName() + "/raw/salawat"),
                new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build());
        sal.enableVibration(true);
        nm.createNotificationChannel(sal);
    }

    public static PendingIntent openAppIntent(Context ctx) {
        Intent i = new Intent(ctx, MainActivity.class);
        // CLEAR_TOP brings an already running MainActivity forward rather than stacking a new copy
        // on top.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every call return the same PendingIntent;
        // FLAG_IMMUTABLE is mandatory for PendingIntents from Android 12 on.
        return PendingIntent.getActivity(ctx, 0, i,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    public static void postReminder(Context ctx, String prayerName, int minutesLeft) {
        ensureChannels(ctx);
        Notification n = build(ctx, CH_REMIND,
                "تذكير الصلاة",
                "باقي " + minutesLeft + " دقيقة على صلاة " + prayerName,
                true);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.notify(nextId++, n);
    }

    public static void postPrayerNow(Context ctx, String prayerName) {
        ensureChannels(ctx);
        // Posts to the reminder channel but asks for a full-screen intent, which can open the app
        // over the lock screen at prayer time.
        Notification n = build(ctx, CH_REMIND,
                "الأذان",
                "حان الآن وقت صلاة " + prayerName,
                true, true);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.notify(nextId++, n);
    }

    public static void postSalawat(Context ctx) {
        ensureChannels(ctx);
        Notification n = build(ctx, CH_SALAWAT,
                "الصلاة على النبي ﷺ",
                "اللهم صلِّ وسلم وبارك على نبينا محمد",
                true);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.notify(nextId++, n);
    }

    public static Notification build(Context ctx, String channel, String title, String text,
                                     boolean autoCancel) {
        return build(ctx, channel, title, text, autoCancel, false);
    }

    public static Notification build(Context ctx, String channel, String title, String text,
                                     boolean autoCancel, boolean fullScreen) {
        // The channel argument is used only from Android 8.0; older versions ignore it.
        Notification.Builder b = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(ctx, channel)
                : new Notification.Builder(ctx);
        b.setSmallIcon(R.drawable.ic_stat_notify)
         .setContentTitle(title)
         .setContentText(text)
         .setContentIntent(openAppIntent(ctx))
         .setAutoCancel(autoCancel);
        // The full-screen intent reuses the same tap intent, so it also opens MainActivity.
        if (fullScreen) b.setFullScreenIntent(openAppIntent(ctx), true);
        return b.build();
    }
}
