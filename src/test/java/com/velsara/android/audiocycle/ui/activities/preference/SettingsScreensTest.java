/*
 * Walks the app from its start through the navigation drawer into each settings screen and checks
 * that a changed setting takes effect where it is read: window flags, theme, library tabs, track
 * filter, lock screen, scrobbler broadcasts, call handling, sensors, lyrics and the about screen.
 * Rows are tapped through the preference screen's own item-click path. follow then builds whatever
 * activity was started last. The static hub keeps the library so tests can pause and resume it to
 * make it reread settings. Background loaders are waited for by polling with short sleeps and
 * looper runs.
 */
package com.velsara.android.audiocycle.ui.activities.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.design.widget.NavigationView;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.dragdrop.AdapterMoveListener;
import com.velsara.android.audiocycle.services.MusicPlaybackService;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.ContactMeActivity;
import com.velsara.android.audiocycle.ui.activities.music.*;
import com.velsara.android.audiocycle.ui.activities.preference.musicpref.*;
import com.velsara.android.audiocycle.ui.dialogs.AppUpdateDialog;
import com.velsara.android.audiocycle.ui.dialogs.RateAppDialog;
import com.velsara.android.audiocycle.util.MusicUtils;
import com.velsara.android.audiocycle.util.Prefs;
import com.velsara.android.audiocycle.util.ThemeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;

/** From the app's start through the drawer into each settings screen; a changed value reaches its reader. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper by the given time and runs what falls due; 0 runs only tasks
     * already due.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** The activity the given one started last, built and set up. */
    private static Activity follow(Activity from) throws Exception {
        // Each started intent is taken off the shadow's queue once, so two calls read two
        // different starts; the component's class is loaded by name and given a full setup.
        Intent next = shadowOf(from).getNextStartedActivity();
        Activity a = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                .asSubclass(Activity.class), next).setup().get();
        // Runs the work the new screen posted while it was being set up.
        idle(0);
        return a;
    }

    /**
     * Assigned on every call to settings and used by tests that pause and resume the library.
     */
    private static MusicLibraryActivity hub;

    /** App start, drawer item "settings": the settings root. */
    private static Activity settings() throws Exception {
        hub = (MusicLibraryActivity) AppStart.start();
        ((NavigationView) hub.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        idle(300);
        // The idle gives the drawer action's posted work time to run before the started intent is
        // taken.
        return follow(hub);
    }

    private static PreferenceScreen screen(Activity activity) {
        return ((PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.fragmentContainer))
                .getPreferenceScreen();
    }

    /** Taps the row of this key as the settings list does. */
    private static void tap(Activity activity, String key) {
        PreferenceScreen root = screen(activity);
        // Rows are matched by identity against the preference found by key, and onItemClick gets
        // that row's index in the flattened root adapter. Every matching row is tapped; a key not
        // on the screen taps nothing, silently.
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (root.getRootAdapter().getItem(i) == root.findPreference(key)) {
                root.onItemClick(null, null, i, 0);
            }
        }
        idle(0);
    }

    /** Taps the row and opens the screen it starts; the screen shows its first settings. */
    private static Activity open(Activity parent, String key) throws Exception {
        tap(parent, key);
        Activity screen = follow(parent);
        // Only settings screens are checked: the dump of the window's views must contain the title
        // of the root adapter's row at index 1, and the dump is used as the failure message.
        if (screen instanceof SettingsActivity) {
            String shown = AppStart.dump(screen.getWindow().getDecorView());
            assertTrue(shown, shown.contains(((Preference) screen(screen).getRootAdapter().getItem(1)).getTitle()));
        }
        return screen;
    }

    private static Activity music(String key) throws Exception {
        // Goes settings root, then music settings, then the screen under key, each step through
        // open so each screen is checked as shown.
        return open(open(settings(), "pref_key_music_settings"), key);
    }

    private static void pick(int row) {
        // Clicks a row of the latest alert dialog's list, passing the position as the id too.
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, row, row);
        idle(0);
    }

    /** Lets background loaders deliver until the condition holds. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of a 10 ms sleep and a looper run, about two seconds; it returns
        // quietly on timeout, so callers assert the condition again.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first search that returns the first view of the type, the root included, or null
        // when there is none.
        if (type.isInstance(v)) return type.cast(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T found = find(((ViewGroup) v).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    /** The playback service, bound when the library's player panel binds, playing one track. */
    private void playing() throws Exception {
        // The service is created directly and its binder is registered for bind calls to its
        // component, so the app's bind gets this instance.
        MusicPlaybackService s = Robolectric.buildService(MusicPlaybackService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, MusicPlaybackService.class), s.onBind(new Intent()));
        AppStart.registerMedia();
        // The shadow player needs media info for the path, here a 60 000 ms duration matching the
        // fake provider row.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/music/a.mp3"), new ShadowMediaPlayer.MediaInfo(60_000, 0));
        long id = FakeMediaProvider.addAudio("/music/a.mp3", "A", "X", "Y", 60_000);
        AppStart.start();
        // Plays the single added track from index 0; the idle lets the service start playback.
        MusicUtils.playAll(new long[]{id}, 0);
        idle(100);
    }

    @Test
    public void drawerOpensSettingsAndEveryScreenShowsItsSettings() throws Exception {
        Activity root = settings();
        assertEquals("Settings", ((TextView) root.findViewById(R.id.toolbar_title)).getText().toString());
        // keys and screens are parallel arrays: each key's row must start the class at the same
        // index.
        String[] keys = {"pref_key_theme", "pref_key_video_setting", "pref_key_about_help", "about_help_key_contact_us"};
        Class<?>[] screens = {ThemePrefActivity.class, VideoPrefActivity.class, AboutActivity.class, ContactMeActivity.class};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(screens[i], open(root, keys[i]).getClass());
        }
        Activity music = open(root, "pref_key_music_settings");
        assertEquals(AlbumArtPrefActivity.class, open(music, "pref_key_album_art").getClass());
        assertEquals(AudioPrefActivity.class, open(music, "pref_key_audio").getClass());
        assertEquals(HeadsetPrefActivity.class, open(music, "pref_key_headset").getClass());
        Activity ui = open(music, "pref_key_interface");
        tap(ui, "pref_key_stay_device_awake");
        // The tap sets the keep-screen-on flag on the settings window itself at once.
        assertTrue((ui.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // The first round sees the flag on after the library resumes, then the tap turns it off;
        // the second round sees it off, and the last tap turns it on again.
        for (boolean on : new boolean[]{true, false}) { // back to the library, then the switch off and back again
            InstrumentationRegistry.getInstrumentation().callActivityOnPause(hub);
            InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub);
            assertEquals(on, (hub.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
            tap(ui, "pref_key_stay_device_awake");
        }

        // The file in the cache directory must be gone once the delete cache dialog is confirmed.
        File cached = new File(context.getCacheDir(), "art.png");
        assertTrue(cached.createNewFile());
        tap(open(music, "pref_key_misc"), "pref_key_delete_cache");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(cached.exists());
    }

    @Test
    public void themeChangeRestartsTheLibraryInTheNewTheme() throws Exception {
        Activity theme = open(settings(), "pref_key_theme");
        tap(theme, "pref_key_color_dark");
        pick(2); // orange
        // The picked row index is stored as the dark color value, so row 2 reads back as 2.
        assertEquals(2, Prefs.getColorDark(context));
        // The theme screen finishes and starts the library again, which follow builds so its
        // accent can be checked against the orange resource.
        assertTrue(theme.isFinishing());
        Activity restarted = follow(theme);
        assertTrue(restarted instanceof MusicLibraryActivity);
        assertEquals(context.getResources().getColor(R.color.accent_orange), ThemeUtils.getColorAccent(restarted));
    }

    @Test
    public void tabOrderAndVisibilityChangeTheLibraryTabs() throws Exception {
        // no screen opens the tabs settings: opened alone
        ActivityController<TabsPrefActivity> c = Robolectric.buildActivity(TabsPrefActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.my_recycler_view);
        // The layout at 480 by 800 creates the row views so the first one can be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).performClick(); // folders off
        ((AdapterMoveListener) list.getAdapter()).onItemMove(5, 0); // playlists dragged to the top
        c.pause().stop().destroy();

        // A fresh library start after the tabs screen is destroyed shows 5 pages, with playlists
        // first and tracks second.
        ViewPager pager = AppStart.start().findViewById(R.id.pager_material);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals(context.getString(R.string.playlist_title), pager.getAdapter().getPageTitle(0));
        assertEquals(context.getString(R.string.tracks_title), pager.getAdapter().getPageTitle(1));
    }

    @Test
    public void shortTrackFilterReloadsTheTrackListAndScanOpensRescanAndFolders() throws Exception {
        AppStart.registerMedia();
        // One track of 200 000 ms and one of 8 000 ms: the 10 s filter picked below keeps only the
        // first.
        FakeMediaProvider.addAudio("/music/rock/long.mp3", "Long", "X", "Y", 200_000);
        FakeMediaProvider.addAudio("/music/pop/short.mp3", "Short", "X", "Y", 8_000);
        Activity library = music("pref_key_library");
        // Fragment 1 of the library's tab adapter holds the track list; the first RecyclerView in
        // its view is used.
        RecyclerView tracks = find(hub.getTabAdapter().getFragment(1).getView(), RecyclerView.class);
        assertEquals(2, tracks.getAdapter().getItemCount());
        tap(library, "pref_key_ignore_short_tracks");
        pick(2); // 10 s
        assertEquals(10, Prefs.getIgnoreShortTracksMinSeconds(context));
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(hub); // back to the library
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(hub);
        await(() -> tracks.getAdapter().getItemCount() == 1);
        assertEquals(1, tracks.getAdapter().getItemCount());
        tap(library, "pref_key_scan_media");
        // Tapping scan starts the rescan screen, which follow builds so its class can be checked.
        assertEquals(MediaScanActivity.class, follow(library).getClass());
        ListView folders = open(library, "pref_key_music_folders").findViewById(R.id.folder_list);
        await(() -> folders.getAdapter().getCount() > 0);
        assertEquals(1, folders.getAdapter().getCount()); // the short track's folder is left out
        assertTrue(folders.getAdapter().getItem(0).toString().startsWith("/music/rock"));
    }

    @Test
    public void lockScreenSettingsReachTheLockScreen() throws Exception {
        playing();
        Activity lock = music("pref_key_lock_screen");
        tap(lock, "pref_key_enable_lock_screen");
        tap(lock, "pref_key_lock_screen_background_opacity");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The seek bar is set to 40 and confirmed; 40 % of 255 is 102, the alpha the lock screen
        // background must carry.
        find(shadowOf(dialog).getView(), SeekBar.class).setProgress(40);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(0);
        // The lock screen is started from the application on screen off, so its intent is taken
        // from the application's queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), started.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(LockScreenActivity.class, started).setup().get();
        int color = ((ColorDrawable) screen.findViewById(R.id.root_container).getBackground()).getColor();
        assertEquals(102, Color.alpha(color)); // 40 %
    }

    @Test
    public void scrobblingOffWhilePlayingTellsTheScrobblerToStop() throws Exception {
        playing();
        Activity misc = music("pref_key_misc");
        tap(misc, "pref_key_last_fm_scrobbling"); // on
        tap(misc, "pref_key_last_fm_scrobbling"); // off
        java.util.List<Intent> sent = new java.util.ArrayList<>();
        // Only broadcasts with the scrobbler's play-state action are kept: turning the setting on
        // sends state 0, turning it off sends state 2, and both carry the same extras keys.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.adam.aslfms.notify.playstatechanged".equals(i.getAction())) sent.add(i);
        }
        assertEquals(2, sent.size());
        assertEquals(0, sent.get(0).getIntExtra("state", -1));
        assertEquals(2, sent.get(1).getIntExtra("state", -1));
        assertEquals(sent.get(0).getExtras().keySet(), sent.get(1).getExtras().keySet());
    }

    @Test
    public void callSwitchesPauseForACallAndPlayAgainAfterIt() throws Exception {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        playing();
        // With both switches at their defaults, ringing pauses playback and the return to idle
        // resumes it.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertFalse(MusicUtils.isPlaying());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertTrue(MusicUtils.isPlaying());

        Activity audio = music("pref_key_audio");
        // With resume off, a call that is answered and then ends leaves playback paused.
        tap(audio, "pref_key_resume_in_call"); // off
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertFalse(MusicUtils.isPlaying());

        // Playback is restarted by hand before the pause switch is turned off, so ringing now
        // leaves it playing.
        MusicUtils.togglePlayback();
        tap(audio, "pref_key_pause_in_call"); // off
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertTrue(MusicUtils.isPlaying());
    }

    @Test
    public void sensorSwitchesStartAndStopTheServiceListeners() throws Exception {
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Both sensor types are added before the service starts so the default-sensor lookups find
        // them.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        playing();
        Activity screen = music("pref_key_shake");
        tap(screen, "pref_key_set_shake_listener");
        // The shake switch registers one listener; after the proximity switch, the listener at
        // index 0 must also be registered for the proximity sensor, and turning both off leaves
        // none.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        tap(screen, "pref_key_set_proximity_listener");
        assertTrue(shadowOf(sensors).hasListener(shadowOf(sensors).getListeners().get(0),
                sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY)));
        tap(screen, "pref_key_set_shake_listener");
        tap(screen, "pref_key_set_proximity_listener");
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void lyricsSettingsAreReadByTheLyricsScreen() throws Exception {
        Activity lyrics = music("pref_key_lyrics");
        tap(lyrics, "pref_key_lyrics_size");
        // Row 3 of the size dialog is picked; the lyrics screen built next reads it and shows its
        // offline text at 30 px.
        pick(3);
        Activity shown = Robolectric.buildActivity(LyricsDisplayActivity.class).setup().get();
        assertEquals(30f, ((TextView) shown.findViewById(R.id.lyrics_offline)).getTextSize(), 0.01f);
        // Menu item 3 of the lyrics screen opens the lyrics settings.
        shadowOf(shown).clickMenuItem(3);
        assertEquals(LyricsPrefActivity.class, follow(shown).getClass());
    }

    @Test
    public void aboutShowsVersionLicencesShareRateAndUpdateCheck() throws Exception {
        AppCompatActivity about = (AppCompatActivity) open(settings(), "pref_key_about_help");
        assertTrue(AppStart.dump(about.getWindow().getDecorView()).contains("1.7.2"));

        tap(about, "about_help_key_licenses");
        WebView page = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);
        // The licences dialog loads the bundled asset page; the asset is also read whole, since
        // the \A delimiter matches only at the start of input, and checked for two entries.
        assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(page).getLastLoadedUrl());
        String licences = new Scanner(context.getAssets().open("open_source_licenses.html")).useDelimiter("\\A").next();
        assertTrue(licences.contains("jaudiotagger") && licences.contains("Sliding"));

        tap(about, "about_key_share_app");
        Intent chooser = shadowOf(about).getNextStartedActivity();
        // Share starts a chooser whose wrapped intent must be a send action.
        assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        tap(about, "pref_key_rate_us");
        RateAppDialog rate = (RateAppDialog) about.getSupportFragmentManager().findFragmentByTag("rate");
        ((android.support.v7.app.AlertDialog) rate.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(ContactMeActivity.class, follow(about).getClass());

        tap(about, "pref_key_update_check"); // remote version 72 = installed
        assertEquals(context.getString(R.string.about_up_to_date), ShadowToast.getTextOfLatestToast());
        // Lowering the installed version code to 71, below the remote 72, makes the same check
        // show the update dialog instead of the up-to-date toast.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 71;
        tap(about, "pref_key_update_check");
        assertTrue(about.getSupportFragmentManager().findFragmentByTag("app_update") instanceof AppUpdateDialog);
    }
}
