package com.velsara.android.audiocycle.ui.activities.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.ContactMeActivity;
import com.velsara.android.audiocycle.ui.activities.music.EqualizerActivity;
import com.velsara.android.audiocycle.ui.activities.music.MediaScanActivity;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.ui.activities.preference.musicpref.*;
import com.velsara.android.audiocycle.util.Prefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** J62-J68: the settings screens open, show their settings, and what is changed there is read back by Prefs. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static <T extends Activity> T open(Class<T> cls) {
        return Robolectric.buildActivity(cls).setup().get();
    }

    /** Taps a row of the screen as the list would. */
    private static void tap(Activity activity, String key) {
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fragmentContainer);
        PreferenceScreen root = fragment.getPreferenceScreen();
        ListAdapter rows = root.getRootAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == root.findPreference(key)) {
                root.onItemClick(null, null, i, 0);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Class<?> classOf(android.content.Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void rootAndMusicScreensOpenEverySection() {
        Activity root = open(PrefActivity.class);
        assertEquals("Settings", ((TextView) root.findViewById(R.id.toolbar_title)).getText().toString());
        String[] keys = {"pref_key_theme", "pref_key_music_settings", "pref_key_video_setting", "pref_key_about_help",
                "about_help_key_contact_us"};
        Class<?>[] screens = {ThemePrefActivity.class, MusicPrefActivity.class, VideoPrefActivity.class,
                AboutActivity.class, ContactMeActivity.class};
        for (int i = 0; i < keys.length; i++) {
            tap(root, keys[i]);
            assertEquals(screens[i], classOf(shadowOf(root).getNextStartedActivity()));
        }
        Activity music = open(MusicPrefActivity.class);
        keys = new String[]{"pref_key_interface", "pref_key_album_art", "pref_key_library", "pref_key_audio",
                "pref_key_headset", "pref_key_lock_screen", "pref_key_shake", "pref_key_lyrics", "pref_key_misc"};
        screens = new Class<?>[]{InterfacePrefActivity.class, AlbumArtPrefActivity.class, LibraryPrefActivity.class,
                AudioPrefActivity.class, HeadsetPrefActivity.class, LockScreenPrefActivity.class,
                com.velsara.android.audiocycle.ui.activities.preference.musicpref.SensorPrefActivity.class, LyricsPrefActivity.class, MiscPrefActivity.class};
        for (int i = 0; i < keys.length; i++) {
            tap(music, keys[i]);
            Activity sub = open(classOf(shadowOf(music).getNextStartedActivity()).asSubclass(Activity.class));
            assertEquals(screens[i], sub.getClass());
        }
    }

    @Test
    public void screensWriteTheDefaultsThePrefsGettersHold() {
        Class<?>[] screens = {com.velsara.android.audiocycle.ui.activities.preference.musicpref.SensorPrefActivity.class, AudioPrefActivity.class, LockScreenPrefActivity.class,
                VideoPrefActivity.class, HeadsetPrefActivity.class, InterfacePrefActivity.class, ThemePrefActivity.class};
        for (Class<?> screen : screens) {
            open(screen.asSubclass(Activity.class));
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // ints (seek bars), Strings parsed as ints (lists), booleans (switches)
        assertEquals(350, prefs.getInt("pref_key_shake_speed", -1));
        assertEquals(1000, prefs.getInt("pref_key_fade_pause_delay", -1));
        assertEquals(90, prefs.getInt("pref_key_lock_screen_color_opacity", -1));
        assertEquals(2, prefs.getInt("pref_key_hide_ui_delay", -1));
        assertEquals("3", prefs.getString("pref_key_proximity_action", null));
        assertEquals("2", prefs.getString("pref_key_headset_double_press_action", null));
        assertEquals("4", prefs.getString("pref_key_music_library_typeface", null));
        assertEquals("1", prefs.getString("pref_key_background_theme", null));
        assertTrue(prefs.getBoolean("prey_key_play_fade_enabled", false));
        assertFalse(prefs.getBoolean("pref_key_enable_lock_screen", true));
        assertEquals(75, Prefs.getLyricsOpacity(context));
        assertEquals(1, Prefs.getLyricsScrollSpeed(context));
        assertEquals(10, Prefs.getProgressGestureSpeed(context));
    }

    @Test
    public void themeChangeRestartsFromTheLibrary() {
        Activity theme = open(ThemePrefActivity.class);
        tap(theme, "pref_key_color_dark");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, Prefs.getColorDark(context));
        assertTrue(theme.isFinishing());
        assertEquals(MusicLibraryActivity.class, classOf(shadowOf(theme).getNextStartedActivity()));
    }

    @Test
    public void libraryFilterFlagsTheTrackListAndScanStartsTheRescan() {
        LibraryPrefActivity.settingsChanged = false;
        Activity library = open(LibraryPrefActivity.class);
        tap(library, "pref_key_ignore_short_tracks");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, Prefs.getIgnoreShortTracksMinSeconds(context));
        assertTrue(LibraryPrefActivity.settingsChanged);
        tap(library, "pref_key_scan_media");
        assertEquals(MediaScanActivity.class, classOf(shadowOf(library).getNextStartedActivity()));
    }

    @Test
    public void lockScreenOpacityIsPickedOnASeekBar() {
        Activity lock = open(LockScreenPrefActivity.class);
        tap(lock, "pref_key_lock_screen_background_opacity");
        assertEquals("disabled until the lock screen is on", null, ShadowDialog.getLatestDialog());
        tap(lock, "pref_key_enable_lock_screen");
        assertTrue(Prefs.isLockScreenEnabled(context));
        tap(lock, "pref_key_lock_screen_background_opacity");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        SeekBar bar = (SeekBar) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(1);
        bar.setProgress(40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, Prefs.getLockScreenBackgroundOpacity(context));
    }

    @Test
    public void keepScreenOnAndEngineSwitchTakeEffectAtOnce() {
        Activity ui = open(InterfacePrefActivity.class);
        tap(ui, "pref_key_stay_device_awake");
        assertTrue((ui.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        tap(ui, "pref_key_stay_device_awake");
        assertEquals(0, ui.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        EqualizerActivity.restartOnResume = false;
        tap(open(AudioOutputPrefActivity.class), "pref_key_use_audio_engine");
        assertTrue(EqualizerActivity.restartOnResume);
        EqualizerActivity.restartOnResume = false;
    }

    @Test
    public void deleteCacheEmptiesTheCacheAfterConfirming() throws Exception {
        File cached = new File(context.getCacheDir(), "art.png");
        assertTrue(cached.createNewFile());
        tap(open(MiscPrefActivity.class), "pref_key_delete_cache");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cached.exists());
    }

    @Test
    public void tabsKeepOneOnAndResetToAll() {
        Activity tabs = open(TabsPrefActivity.class);
        RecyclerView list = tabs.findViewById(R.id.my_recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(6, list.getAdapter().getItemCount());
        for (int i = 0; i < 6; i++) {
            list.getChildAt(i).performClick();
        }
        assertFalse(Prefs.getBoolean2(tabs.getString(R.string.folders_title) + "checked", true, tabs));
        assertTrue(((SwitchCompat) list.getChildAt(5).findViewById(R.id.tabs_switch)).isChecked());
        shadowOf(tabs).clickMenuItem(1);
        assertTrue(Prefs.getBoolean2(tabs.getString(R.string.folders_title) + "checked", true, tabs));
        assertTrue(TabsPrefActivity.tabsChanged);
    }

    @Test
    public void folderScreenListsTheMusicFolders() throws Exception {
        Robolectric.setupContentProvider(FakeMediaProvider.class, "media");
        FakeMediaProvider.addAudio("/music/rock/a.mp3", "A", "X", "Y", 200_000);
        FakeMediaProvider.addAudio("/music/rock/b.mp3", "B", "X", "Y", 200_000);
        FakeMediaProvider.addAudio("/music/pop/c.mp3", "C", "X", "Y", 200_000);
        ListView list = open(FolderPrefActivity.class).findViewById(R.id.folder_list);
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("/music/"));
    }
}
