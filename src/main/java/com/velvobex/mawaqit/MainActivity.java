/*
 * Shows a WebView over a bundled HTML page and exposes a bridge object that the page calls as
 * "Android". Each time the activity is created it makes sure the notification channels exist and
 * reschedules every alarm, so opening the app sets them again. The bridge's save stores the page's
 * JSON settings and then reschedules, so the alarms follow new settings at once. Its times method
 * returns today's times for the saved place as a JSON array of name and clock pairs.
 */
package com.velvobex.mawaqit;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONArray;

import java.util.Calendar;

/**
 * الشاشة الرئيسية: صفحة assets/index.html تعرض مواقيت اليوم ونموذج الإعدادات.
 */
public class MainActivity extends Activity {

    @Override protected void onCreate(Bundle state) {
        super.onCreate(state);
        NotifHelper.ensureChannels(this);
        AlarmScheduler.scheduleAll(this);
        // Android 13 and later need the runtime notification permission before notifications can
        // show; 1 is only the request code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, 1);

        WebView web = new WebView(this);
        web.setBackgroundColor(getColor(R.color.app_bg));
        // Without JavaScript the page could not reach the bridge methods.
        web.getSettings().setJavaScriptEnabled(true);
        // The page keeps its form values in localStorage.
        web.getSettings().setDomStorageEnabled(true);
        // WebView calls these interface methods on its own background thread, not on the UI
        // thread.
        web.addJavascriptInterface(new Bridge(), "Android");
        web.loadUrl("file:///android_asset/index.html");
        setContentView(web);
    }

    /** ما تناديه الصفحة باسم Android */
    public class Bridge {
        @JavascriptInterface public void save(String json) {
            Prefs.saveFromJson(MainActivity.this, json);
            // Must come after saving, because scheduleAll reads the switches and reminder minutes
            // from Prefs.
            AlarmScheduler.scheduleAll(MainActivity.this);
        }

        /** مواقيت اليوم للمكان المحفوظ: [[الاسم, "HH:MM"], ...] */
        @JavascriptInterface public String times() {
            Calendar c = Calendar.getInstance();
            // Calendar.MONTH is zero-based, while PrayerTimes takes months numbered from 1.
            int y = c.get(Calendar.YEAR), mo = c.get(Calendar.MONTH) + 1, d = c.get(Calendar.DAY_OF_MONTH);
            // The zone offset is worked out for this date, so the times shown follow summer time.
            double[] t = PrayerTimes.compute(Prefs.lat(MainActivity.this), Prefs.lng(MainActivity.this),
                    y, mo, d, PrayerTimes.tzHoursForDay(y, mo, d));
            JSONArray out = new JSONArray();
            for (int i = 0; i < PrayerTimes.NAMES.length; i++)
                out.put(new JSONArray().put(PrayerTimes.NAMES[i]).put(PrayerTimes.hhmm(t[i])));
            return out.toString();
        }
    }
}
