/*
 * Stand-in for the "rate-me" library (com.androidsx.rateme), which no registry here serves: only the
 * members Status Saver calls, written from its callers.
 */
package com.androidsx.rateme;

import android.content.Context;
import android.content.SharedPreferences;

public class RateMeDialogTimer {

    private static final String PREFERENCES = "rate_me";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_LAUNCHES = "launches";
    private static final String KEY_DONE = "done";
    private static final long DAY_IN_MILLIS = 24L * 60 * 60 * 1000;

    /**
     * Counts this launch, and remembers the first launch's date.
     */
    public static void onStart(Context context) {
        final SharedPreferences preferences = preferences(context);
        final SharedPreferences.Editor editor = preferences.edit();
        if (!preferences.contains(KEY_FIRST_LAUNCH)) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCHES, preferences.getInt(KEY_LAUNCHES, 0) + 1).apply();
    }

    /**
     * @return true once {@code days} days have passed since the first launch and {@code launches} launches
     * were counted, unless the user already rated or closed the dialog.
     */
    public static boolean shouldShowRateDialog(Context context, int days, int launches) {
        final SharedPreferences preferences = preferences(context);
        final long firstLaunch = preferences.getLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        return !preferences.getBoolean(KEY_DONE, false)
                && System.currentTimeMillis() - firstLaunch >= days * DAY_IN_MILLIS
                && preferences.getInt(KEY_LAUNCHES, 0) >= launches;
    }

    static void setDone(Context context) {
        preferences(context).edit().putBoolean(KEY_DONE, true).apply();
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

}
