/*
 * Stores the location and light settings in one private SharedPreferences file. saveFromJson takes
 * a JSON settings object, normalizes voice and adhan mode, and writes every setting in one edit;
 * the getters read the same keys with the same defaults, so an empty file behaves like the saved
 * defaults.
 */
package com.velvobex.mawaqit;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

/**
 * نحفظ فيه الموقع + الإعدادات الخفيفة.
 */
public class Prefs {
    private static final String FILE = "salah_native";

    public static SharedPreferences get(Context ctx) {
        // Uses the application context, so any Context passed in reaches the same file.
        return ctx.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /** يحفظ الإعدادات القادمة كنص JSON */
    public static void saveFromJson(Context ctx, String js) {
        try {
            final String defaultVoice = "voice1";
            final String defaultAdhanMode = "full";
            JSONObject o = new JSONObject(js);
            String voice = o.optString("voice", defaultVoice);
            // ترحيل أسماء الأصوات القديمة إلى الأسماء الجديدة
            if (voice.equals("refaat")) voice = "voice1";
            else if (voice.equals("abdelbasit")) voice = "voice2";
            else if (voice.equals("tobar")) voice = "voice3";
            // Any voice outside the three known names falls back to voice1.
            if (!voice.equals("voice1") && !voice.equals("voice2") && !voice.equals("voice3"))
                voice = defaultVoice;
            String adhanMode = o.optString("adhanMode", defaultAdhanMode);
            // Only "takbeer" is kept; any other value, including a missing one, is stored as
            // "full".
            if (!"takbeer".equals(adhanMode)) adhanMode = defaultAdhanMode;

            SharedPreferences.Editor e = get(ctx).edit()
                    .putFloat("lat", (float) o.optDouble("lat", 27.1809d))
                    .putFloat("lng", (float) o.optDouble("lng", 31.1892d))
                    .putString("label", o.optString("label", "أسيوط"))
                    .putInt("reminder", o.optInt("reminder", 10))
                    .putBoolean("enabled", o.optBoolean("enabled", false))
                    .putBoolean("salawat", o.optBoolean("salawat", true))
                    .putString("voice", voice)
                    .putString("adhanMode", adhanMode);
            JSONObject pr = o.optJSONObject("prayers");
            // Only prayers present in the object are written; absent ones keep earlier values, and
            // prayerEnabled reads never-written ones as true.
            if (pr != null) {
                for (String k : PrayerTimes.KEYS) {
                    if (pr.has(k)) e.putBoolean("prayer_" + k, pr.optBoolean(k, true));
                }
            }
            // Applied only after every field parses, and any exception is swallowed, so malformed
            // JSON leaves all settings unchanged.
            e.apply();
        } catch (Exception ignored) {}
    }

    public static double lat(Context c) { return get(c).getFloat("lat", 27.1809f); }
    public static double lng(Context c) { return get(c).getFloat("lng", 31.1892f); }
    public static int reminderMin(Context c) { return get(c).getInt("reminder", 10); }
    public static boolean enabled(Context c) { return get(c).getBoolean("enabled", false); }
    public static String voice(Context c) {
        // Old voice names are mapped on read as well, covering values stored before the renaming.
        String voice = get(c).getString("voice", "voice1");
        if ("refaat".equals(voice)) return "voice1";
        if ("abdelbasit".equals(voice)) return "voice2";
        if ("tobar".equals(voice)) return "voice3";
        return voice;
    }
    public static boolean salawatEnabled(Context c) { return get(c).getBoolean("salawat", true); }
    public static String adhanMode(Context c) { return get(c).getString("adhanMode", "full"); }

    public static boolean prayerEnabled(Context c, String key) {
        return get(c).getBoolean("prayer_" + key, true);
    }
}
