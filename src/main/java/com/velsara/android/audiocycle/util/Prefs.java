/*
 * Static accessors over two SharedPreferences stores: the default preference store, which holds
 * the app's settings and is only read here, and a private store named after the package, which
 * backs the generic put/get methods and the array helpers. Each call fetches the store again from
 * the Context and keeps no state of its own, so a value written with apply() is seen by the next
 * read in the process. List-style settings are kept as strings and parsed to int on every read.
 * Arrays are spread over a size key plus one key per element, so they can be written and read back
 * in order.
 */
package com.velsara.android.audiocycle.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.WindowManager;

/**
 * Every member is static and takes the Context as its last or only argument (applyKeepScreenAwake
 * takes an activity), so callers need no instance.
 */
public final class Prefs {
    /**
     * Boolean settings like this one read the default store. A missing key yields the literal
     * default, and SharedPreferences throws ClassCastException if the key holds a non-boolean
     * value.
     */
    public static boolean isResumeInCall(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_resume_in_call", true);
    }

    public static boolean isResumeOnAudioFocusLoss(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_audio_focus_loss", true);
    }

    public static boolean isVolumeGestureEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_volume_gesture", true);
    }

    public static boolean isBrightnessGestureEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_brightness_gesture", true);
    }

    public static boolean isProgressGestureEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_progress_gesture", true);
    }

    public static boolean isResumePlaybackVideo(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_resume_playback_video", false);
    }

    public static boolean isAutoHideUiVideo(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_auto_hide_ui_video", true);
    }

    /**
     * Read with getInt, so the key must hold an int, not the string form used by the list settings
     * below; a string stored here would raise ClassCastException.
     */
    public static int getHideUiDelay(Context context) {
        return getDefaultPrefs(context).getInt("pref_key_hide_ui_delay", 2);
    }

    public static int getProgressGestureSpeed(Context context) {
        return getDefaultPrefs(context).getInt("pref_key_progress_gesture_speed", 10);
    }

    public static boolean isLastFmScrobbling(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_last_fm_scrobbling", false);
    }

    public static boolean isShuffleButtonEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_shuffle_button", false);
    }

    public static int getMusicPanelTheme(Context context) {
        // List settings are stored as strings and parsed on each read. A stored "2" gives 2, a
        // missing key parses the default "1", and any non-numeric text makes Integer.parseInt
        // throw NumberFormatException.
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_music_panel_theme", "1"));
    }

    public static boolean isPlayOnHeadsetConnected(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_play_headset_connected", false);
    }

    public static boolean isPauseOnHeadsetDisconnected(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_pause_headset_disconnected", true);
    }

    public static boolean isHeadsetButtonRespond(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_headset_button_respond", true);
    }

    /**
     * Each headset press count has its own key and default: 0 for single, 2 for double and 1 for
     * triple. Unset keys therefore give a different value for each press count.
     */
    public static int getHeadsetSinglePressAction(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_headset_single_press_action", "0"));
    }

    public static int getHeadsetDoublePressAction(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_headset_double_press_action", "2"));
    }

    public static int getHeadsetTriplePressAction(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_headset_triple_press_action", "1"));
    }

    public static boolean isUseAudioEngine(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_use_audio_engine", false);
    }

    public static boolean isAlbumArtRotateAnim(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_album_art_rotate_anim", true);
    }

    public static boolean isAlbumArtDownloadEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("album_art_download_pref", false);
    }

    /**
     * Package-private, so only classes in this package can read it.
     */
    static boolean isAlbumArtWifiOnly(Context context) {
        return getDefaultPrefs(context).getBoolean("album_art_wifi_pref", false);
    }

    public static boolean isAlbumArtPreferDownloaded(Context context) {
        return getDefaultPrefs(context).getBoolean("album_art_prefer_downloaded_pref", false);
    }

    public static int getNotificationFirstButton(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_notification_first_button", "0"));
    }

    public static boolean isVideoDoubleTapEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_enable_video_double_tap", false);
    }

    public static int getVideoDoubleTapAction(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_video_double_tap_action", "0"));
    }

    public static boolean isLockScreenEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_enable_lock_screen", false);
    }

    public static int getColor(Context context) {
        // Reads the same default store as getDefaultPrefs, just without the helper. ThemeUtils
        // uses the parsed index to pick colours when the background theme is 0.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_color", "0"));
    }

    /**
     * The generic getters and putters use the package-named private store, not the default one. A
     * key written through putInt is therefore invisible to the settings accessors above, and the
     * reverse holds too.
     */
    public static int getInt(String key, int defValue, Context context) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static String getString(String key, String defValue, Context context) {
        return getPrefs(context).getString(key, defValue);
    }

    /**
     * Sets or clears FLAG_KEEP_SCREEN_ON on the activity's window to match the stored setting, so
     * calling it again after the setting changes undoes an earlier call.
     */
    public static void applyKeepScreenAwake(android.support.v7.app.AppCompatActivity activity) {
        if (isStayAwake(activity))
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background, so a
     * following getFloat sees the new value even before the write finishes.
     */
    public static void putFloat(String key, float value, Context context) {
        getPrefs(context).edit().putFloat(key, value).apply();
    }

    /**
     * Stores the array as name+"_size" plus name+"array_item"+i for each element, all in one
     * editor, so every key lands in a single apply. A null array is saved as size 0 with no items.
     * Writing a shorter array leaves older, higher-index items in the file, but readers stop at
     * the stored size and never reach them.
     */
    public static void putLongArray(String name, long[] longs, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name + "_size", longs != null ? longs.length : 0);
        if (longs != null)
            for (int i = 0; i < longs.length; i++) {
                editor.putLong(name + "array_item" + i, longs[i]);
            }

        editor.apply();
    }

    /**
     * Uses the same key layout as putLongArray. Putting a null element with putString removes that
     * key, so getStringArray later returns "" at that index; for example, {"a", null} reads back
     * as {"a", ""}.
     */
    public static void putStringArray(String name, String[] strings, Context context) {
        SharedPreferences prefs = getPrefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(name + "_size", strings != null ? strings.length : 0);
        if (strings != null)
            for (int i = 0; i < strings.length; i++) {
                editor.putString(name + "array_item" + i, strings[i]);
            }

        editor.apply();
    }

    public static boolean getBoolean(String key, boolean defValue, Context context) {
        return getPrefs(context).getBoolean(key, defValue);
    }

    /**
     * Returns null, never an empty array, when the size is 0 or missing. That covers both a name
     * never saved and a saved null or empty array. An absent item key yields "".
     */
    public static String[] getStringArray(String name, Context context) {
        SharedPreferences prefs = getPrefs(context);
        int size = prefs.getInt(name + "_size", 0);
        String[] strings = size > 0 ? new String[size] : null;
        if (strings != null)
            for (int i = 0; i < size; i++) {
                strings[i] = prefs.getString(name + "array_item" + i, "");
            }

        return strings;
    }

    public static boolean isDirectUnlockEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_enable_direct_unlock", false);
    }

    public static boolean isKeepLockScreenOn(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_keep_lock_screen_on", false);
    }

    public static boolean isSwipeLockScreen(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_swipe_lock_screen", true);
    }

    public static int getLockScreenBackgroundOpacity(Context context) {
        return getDefaultPrefs(context).getInt("pref_key_lock_screen_background_opacity", 75);
    }

    public static int getLockScreenColorOpacity(Context context) {
        return getDefaultPrefs(context).getInt("pref_key_lock_screen_color_opacity", 90);
    }

    public static boolean isAutoCheckUpdates(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_auto_check_updates", true);
    }

    /**
     * Maps the option index from getIgnoreShortTracks to seconds: 1 gives 5, 2 gives 10, 3 gives
     * 15 and 4 gives 30. Index 0 and any unknown value fall through the switch to 0; for example,
     * a stored "3" returns 15.
     */
    public static int getIgnoreShortTracksMinSeconds(Context context) {
        switch (getIgnoreShortTracks(context)) {
            case 1:
                return 5;

            case 2:
                return 10;

            case 3:
                return 15;

            case 4:
                return 30;
        }
        return 0;
    }

    /**
     * The file is named after the package and opened in MODE_PRIVATE. SharedPreferences hands back
     * one shared instance per name, so calling this on every access returns the same object.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    private static SharedPreferences getDefaultPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Private; only applyKeepScreenAwake reads it.
     */
    private static boolean isStayAwake(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_stay_device_awake", false);
    }

    public static float getFloat(String key, float defValue, Context context) {
        return getPrefs(context).getFloat(key, defValue);
    }

    public static int getColorDark(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_color_dark", "0"));
    }

    public static void putInt(String key, int value, Context context) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    /**
     * Reads the size once, then removes each item key from 0 to size-1 and finally the size key,
     * each through its own editor and apply. The key layout matches putStringArray's, so this also
     * clears a string array saved under the same name.
     */
    public static void removeLongArray(String name, Context context) {
        SharedPreferences prefs = getPrefs(context);
        int size = prefs.getInt(name + "_size", 0);
        if (size > 0)
            for (int i = 0; i < size; i++) {
                prefs.edit().remove(name + "array_item" + i).apply();
            }
        prefs.edit().remove(name + "_size").apply();

    }

    public static void putString(String key, String value, Context context) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(String key, boolean value, Context context) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static int getBackgroundTheme(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("pref_key_background_theme", "1"));
    }

    /**
     * Follows the same null-on-size-0 rule as getStringArray; an absent item key reads as -1.
     */
    public static long[] getLongArray(String name, Context context) {
        SharedPreferences prefs = getPrefs(context);
        int size = prefs.getInt(name + "_size", 0);
        long[] longs = size > 0 ? new long[size] : null;
        if (longs != null)
            for (int i = 0; i < size; i++) {
                longs[i] = prefs.getLong(name + "array_item" + i, -1L);
            }

        return longs;
    }

    public static boolean isDeleteAction(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_delete_action", true);
    }

    public static boolean isPlayFadeEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("prey_key_play_fade_enabled", true);
    }

    public static boolean isPauseFadeEnabled(Context context) {
        return getDefaultPrefs(context).getBoolean("prey_key_pause_fade_enabled", true);
    }

    public static boolean isShakeListenerEnabled(Context context) {
        // A null context returns the fallback without touching preferences. The shake and
        // proximity accessors guard this way, while the other accessors pass the context straight
        // through.
        return context != null ? getDefaultPrefs(context).getBoolean("pref_key_set_shake_listener", false) : false;
    }

    public static int getShakeAction(Context context) {
        return context != null ? Integer.parseInt(getDefaultPrefs(context).getString("pref_key_shake_action", "0")) : 0;
    }

    /**
     * Int-valued, so it is read with getInt, and the null-context fallback matches the stored
     * default of 350.
     */
    public static int getShakeSpeed(Context context) {
        return context != null ? getDefaultPrefs(context).getInt("pref_key_shake_speed", 350) : 350;
    }

    public static boolean isProximityListenerEnabled(Context context) {
        return context != null ? getDefaultPrefs(context).getBoolean("pref_key_set_proximity_listener", false) : false;
    }

    public static int getProximityAction(Context context) {
        return context != null ? Integer.parseInt(getDefaultPrefs(context).getString("pref_key_proximity_action", "3")) : 3;
    }

    public static int getFadePlayDelay(Context context) {
        return getDefaultPrefs(context).getInt("pref_key_fade_play_delay", 1000);
    }

    public static int getFadePauseDelay(Context context) {
        return getDefaultPrefs(context).getInt("pref_key_fade_pause_delay", 1000);
    }

    public static int getHomeScreenPage(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_home_screen_page", "1"));
    }

    public static int getMusicLibraryTypeface(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_music_library_typeface", "4"));
    }

    /**
     * Raw option index behind getIgnoreShortTracksMinSeconds; the default "0" maps there to 0
     * seconds.
     */
    public static int getIgnoreShortTracks(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_ignore_short_tracks", "0"));
    }

    public static int getTracksClickAction(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_tracks_click_action", "0"));
    }

    public static int getPageTransformer(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_page_transformer", "0"));
    }

    public static boolean isLyricsScroll(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_lyrics_scroll_or_not", true);
    }

    public static boolean isShowLyricsScrollBar(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_show_lyrics_scroll_bar", false);
    }

    /**
     * Lyrics opacity is an int setting, while size, scroll behaviour and speed are string-backed
     * list indices parsed below.
     */
    public static int getLyricsOpacity(Context context) {
        return getDefaultPrefs(context).getInt("pref_key_lyrics_opacity", 75);
    }

    public static int getLyricsSize(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_lyrics_size", "1"));
    }

    public static int getLyricsScrollBehaviour(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_lyrics_scroll_behaviour", "0"));
    }

    public static int getLyricsScrollSpeed(Context context) {
        return Integer.parseInt(getDefaultPrefs(context).getString("pref_key_lyrics_scroll_speed", "1"));
    }

    public static boolean isAudioFocusCanDuck(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_audio_focus_can_duck", true);
    }

    public static boolean isPauseInCall(Context context) {
        return getDefaultPrefs(context).getBoolean("pref_key_pause_in_call", true);
    }
}
