/*
 * Robolectric tests that drive the app through its real entry points: the activity and its bridge,
 * saved settings, scheduled alarms, the receivers and the adhan service. They check the outcome in
 * shadow alarm, notification and media player state. Alarms are fired by sending their
 * PendingIntent and then running the main looper, so the receivers run as they would on a device.
 */
package com.velvobex.mawaqit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.List;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowService;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);

    /** The prayer alarms that are set, reminders or those at the prayer's time. */
    private List<ScheduledAlarm> prayerAlarms(boolean reminder) {
        // Picks only the alarms aimed at PrayerReceiver, so the hourly salawat alarm for
        // SalawatReceiver never shows up here, then splits them by the reminder extra.
        return shadowOf(alarms).getScheduledAlarms().stream()
                .filter(a -> PrayerReceiver.class.getName().equals(intentOf(a.operation).getComponent().getClassName()))
                .filter(a -> intentOf(a.operation).getBooleanExtra(PrayerReceiver.EXTRA_REMINDER, false) == reminder)
                .collect(Collectors.toList());
    }

    private static Intent intentOf(PendingIntent pi) { return shadowOf(pi).getSavedIntent(); }

    private void fire(PendingIntent pi) throws Exception {
        // send only queues the broadcast; idling the main looper is what runs the receiver.
        pi.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification lastNotification() {
        List<Notification> all = shadowOf(notifications).getAllNotifications();
        // Returns null when nothing has been posted, so a caller that dereferences the result
        // fails there.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /**
     * Does the same as Bridge.save without building an activity.
     */
    private void save(String json) {
        Prefs.saveFromJson(app, json);
        AlarmScheduler.scheduleAll(app);
    }

    @Test public void mainScreenShowsTodaysTimesAndItsSaveStoresAndSchedules() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        WebView web = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/index.html", shadowOf(web).getLastLoadedUrl());
        String page = new Scanner(app.getAssets().open("index.html")).useDelimiter("\\A").next();
        // The page must call both bridge methods by these names, so renaming either one in Java
        // fails this check.
        assertTrue(page.contains("Android.save(") && page.contains("Android.times()"));

        MainActivity.Bridge bridge = (MainActivity.Bridge) shadowOf(web).getJavascriptInterface("Android");
        // Numbers are sent as strings, as a form would send them; with Asr off, four of the five
        // prayers get a prayer-time alarm.
        bridge.save("{\"label\":\"القاهرة\",\"lat\":\"30.0444\",\"lng\":\"31.2357\",\"reminder\":\"15\","
                + "\"enabled\":true,\"voice\":\"voice2\",\"prayers\":{\"Asr\":false}}");
        assertEquals(30.0444, Prefs.lat(app), 1e-4);
        assertEquals(15, Prefs.reminderMin(app));
        assertEquals(4, prayerAlarms(false).size());

        JSONArray times = new JSONArray(bridge.times());
        // Six entries, because the list also carries sunrise, which gets no alarm.
        assertEquals(6, times.length());
        assertEquals("الفجر", times.getJSONArray(0).getString(0));
        assertTrue(times.getJSONArray(0).getString(1).matches("\\d\\d:\\d\\d"));
    }

    @Test public void settingsMapOldNamesFillDefaultsAndIgnoreMalformedJson() {
        Prefs.saveFromJson(app, "{\"voice\":");
        // Malformed JSON must store nothing at all, rather than leave a partial save behind.
        assertTrue(Prefs.get(app).getAll().isEmpty());

        Prefs.saveFromJson(app, "{\"voice\":\"tobar\",\"adhanMode\":\"takbeer\",\"prayers\":{\"Fajr\":false}}");
        // The name "tobar" is mapped to voice3.
        assertEquals("voice3", Prefs.voice(app));
        assertEquals("takbeer", Prefs.adhanMode(app));
        // Fields left out of the JSON read back as defaults: this latitude, 10 minutes, alerts
        // off, salawat on.
        assertEquals(27.1809, Prefs.lat(app), 1e-4);
        assertEquals(10, Prefs.reminderMin(app));
        assertFalse(Prefs.enabled(app));
        assertTrue(Prefs.salawatEnabled(app));
        assertFalse(Prefs.prayerEnabled(app, "Fajr"));

        Prefs.saveFromJson(app, "{\"voice\":\"someone\",\"adhanMode\":\"loud\",\"prayers\":{\"Isha\":false}}");
        assertEquals("voice1", Prefs.voice(app));
        assertEquals("full", Prefs.adhanMode(app));
        // The Fajr switch saved earlier stays off, so a save changes only the prayers it names and
        // keeps the switches already stored.
        assertFalse(Prefs.prayerEnabled(app, "Fajr"));
        assertTrue(Prefs.prayerEnabled(app, "Dhuhr"));
    }

    @Test public void schedulingFollowsTheSwitchesAndSkipsWhatHasPassed() {
        save("{}");
        assertTrue(prayerAlarms(false).isEmpty());
        // With alerts off only the repeating salawat alarm is set, which makes it the first in the
        // list.
        ScheduledAlarm salawat = shadowOf(alarms).getScheduledAlarms().get(0);
        assertEquals(AlarmManager.INTERVAL_HOUR, salawat.getIntervalMs());
        assertEquals(SalawatReceiver.class.getName(), intentOf(salawat.operation).getComponent().getClassName());

        // A reminder a day ahead has always passed; each prayer's alarm is its next time, today's or tomorrow's.
        save("{\"enabled\":true,\"reminder\":1440,\"prayers\":{\"Maghrib\":false}}");
        assertTrue(prayerAlarms(true).isEmpty());
        List<ScheduledAlarm> set = prayerAlarms(false);
        assertEquals(4, set.size());
        long now = System.currentTimeMillis();
        LocalDate today = LocalDate.now(), tomorrow = today.plusDays(1);
        for (ScheduledAlarm a : set) {
            int i = intentOf(a.operation).getIntExtra(PrayerReceiver.EXTRA_PRAYER, -1);
            assertTrue(a.triggerAtTime > now);
            long t = a.triggerAtTime;
            // For example, if today's Isha has already passed, its alarm must fall on tomorrow's
            // Isha; a passed time must never be scheduled.
            assertTrue(t == millis(today, i) || t == millis(tomorrow, i) && millis(today, i) <= now);
        }

        // Turning alerts off must remove the alarms set above, since scheduleAll cancels each one
        // before it checks the switches.
        save("{\"enabled\":false}");
        assertTrue(prayerAlarms(false).isEmpty());
    }

    private static long millis(LocalDate d, int i) {
        // These are the default coordinates, because the saves in this test send no lat or lng.
        return PrayerTimes.prayerMillis(27.1809f, 31.1892f, d.getYear(), d.getMonthValue(), d.getDayOfMonth(), i);
    }

    @Test public void reminderAlarmPostsTheMinutesLeftAndItsTapOpensTheApp() throws Exception {
        save("{\"enabled\":true,\"reminder\":10}");
        // Any reminder will do; the prayer it belongs to is read back from its own extra.
        ScheduledAlarm reminder = prayerAlarms(true).get(0);
        fire(reminder.operation);
        String name = PrayerTimes.NAMES[intentOf(reminder.operation).getIntExtra(PrayerReceiver.EXTRA_PRAYER, -1)];
        Notification n = lastNotification();
        assertEquals("باقي 10 دقيقة على صلاة " + name, n.extras.getString(Notification.EXTRA_TEXT));
        Intent tap = intentOf(n.contentIntent);
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // Checks that the tap target resolves to a declared activity, not just that the intent
        // names the class.
        assertNotNull(app.getPackageManager().resolveActivity(tap, 0));
    }

    @Test public void prayerAlarmPostsTheFullScreenAlertStartsTheAdhanAndSetsTheNextAlarm() throws Exception {
        save("{\"enabled\":true}");
        // Index 2 is Dhuhr, as the expected text shows.
        PendingIntent dhuhr = AlarmScheduler.prayerIntent(app, 2, false);
        // Cancelled first, so the later check proves that the receiver set the alarm again rather
        // than finding the one from save.
        alarms.cancel(dhuhr);
        fire(dhuhr);
        Notification n = lastNotification();
        assertEquals("حان الآن وقت صلاة الظهر", n.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(n.fullScreenIntent);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(AdhanService.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra(PrayerReceiver.EXTRA_PRAYER, -1));
        // PendingIntents compare equal when request code and intent match, so this finds the
        // rescheduled Dhuhr alarm.
        assertTrue(prayerAlarms(false).stream().anyMatch(a -> a.operation.equals(dhuhr)));
    }

    @Test public void adhanPlaysTheChosenVoiceAndModeWhileItsNotificationShows() {
        // Stores the names directly, without saveFromJson; voice() must still map "abdelbasit" to
        // voice2.
        Prefs.get(app).edit().putString("voice", "abdelbasit").putString("adhanMode", "takbeer").apply();
        Uri sound = Uri.parse("android.resource://" + app.getPackageName() + "/raw/voice2_takbeer");
        // Gives the file a length of 3000 ms so that the fake player can reach its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, sound), new ShadowMediaPlayer.MediaInfo(3000, 0));
        AdhanService service = Robolectric.buildService(AdhanService.class,
                new Intent().putExtra(PrayerReceiver.EXTRA_PRAYER, 4)).create().startCommand(0, 1).get();
        ShadowService shadow = shadowOf(service);
        Notification n = shadow.getLastForegroundNotification();
        assertEquals(NotifHelper.CH_ADHAN, n.getChannelId());
        assertTrue(n.extras.getString(Notification.EXTRA_TEXT).contains("المغرب"));
        assertFalse(shadow.isStoppedBySelf());
        // Four seconds pass the 3-second track, so the completion listener runs and the service
        // stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(shadow.isStoppedBySelf());
        // AdhanService builds the file name at run time, so no compile step catches a missing
        // pair; this checks all six.
        for (String voice : new String[]{"voice1", "voice2", "voice3"})
            for (String mode : new String[]{"full", "takbeer"})
                assertTrue(app.getResources().getIdentifier(voice + "_" + mode, "raw", app.getPackageName()) != 0);
    }

    @Test public void hourlySalawatPostsOnlyWhileItsSettingIsOn() throws Exception {
        save("{}");
        PendingIntent hourly = shadowOf(alarms).getScheduledAlarms().get(0).operation;
        fire(hourly);
        Notification n = lastNotification();
        assertEquals(NotifHelper.CH_SALAWAT, n.getChannelId());
        Uri sound = notifications.getNotificationChannel(NotifHelper.CH_SALAWAT).getSound();
        // The channel's sound URI must name the salawat file in res/raw.
        assertEquals(R.raw.salawat, app.getResources().getIdentifier(sound.getLastPathSegment(), "raw", app.getPackageName()));

        save("{\"salawat\":false}");
        // save reset the hourly alarm with the same request code, so this PendingIntent is still
        // the one that is set.
        fire(hourly);
        // With salawat off the second fire posts nothing, so the count stays at the first
        // notification.
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test public void bootRecreatesTheChannelsAndSetsEveryAlarmAgain() {
        // Only stores the settings, so neither the channels nor any alarms exist before the boot
        // broadcast.
        Prefs.saveFromJson(app, "{\"enabled\":true}");
        assertNull(notifications.getNotificationChannel(NotifHelper.CH_ADHAN));
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(notifications.getNotificationChannel(NotifHelper.CH_ADHAN));
        // Five prayer-time alarms, one for each prayer in PrayerTimes.SALAT, since all are on.
        assertEquals(5, prayerAlarms(false).size());
    }
}
