package com.velsara.android.audiocycle.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers when the user last did something that shows they like the app (sent invitations,
 * or first opened it through a friend's invitation), and decides from that when to ask for a rating:
 * the library's rate card shows once the first such event is {@link #RATE_DELAY_MS} old.
 */
public final class RatingHelper {

    static final String PREFS_NAME = "rating_events";
    static final String KEY_FIRST_EVENT = "first_event_time";
    static final String KEY_LAST_EVENT = "last_event_time";
    /** Time between the first event and the rate card: two days. */
    static final long RATE_DELAY_MS = 2L * 24 * 60 * 60 * 1000;

    private RatingHelper() {
    }

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Records an event now; the first one recorded is kept as the start of the wait. */
    public static void markEvent(Context context) {
        long now = System.currentTimeMillis();
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_FIRST_EVENT)) {
            editor.putLong(KEY_FIRST_EVENT, now);
        }
        editor.putLong(KEY_LAST_EVENT, now).apply();
    }

    /** Time of the last recorded event, or null when none was recorded. */
    public static Long getLastEvent(Context context) {
        SharedPreferences prefs = getPrefs(context);
        return prefs.contains(KEY_LAST_EVENT) ? prefs.getLong(KEY_LAST_EVENT, 0L) : null;
    }

    /**
     * Time of the first recorded event once the rate card is due (at least {@link #RATE_DELAY_MS}
     * after it), or null while it is not: no event yet, or the wait is not over.
     */
    public static Long getRatingInfo(Context context) {
        SharedPreferences prefs = getPrefs(context);
        if (!prefs.contains(KEY_FIRST_EVENT)) {
            return null;
        }
        long first = prefs.getLong(KEY_FIRST_EVENT, 0L);
        return System.currentTimeMillis() - first >= RATE_DELAY_MS ? first : null;
    }
}
