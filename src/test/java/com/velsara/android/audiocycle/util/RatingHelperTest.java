/*
 * Robolectric tests of the rating prompt and the update check, driven through the app's real
 * screens rather than by calling handlers directly. Each test starts the app with `AppStart`,
 * clicks rows, buttons and dialog buttons, then checks visibility, started intents, toasts or
 * dialog fragments found by tag. The rating tests use the timestamps `RatingHelper` keeps in its
 * shared-preferences file, while the update tests compare the installed version code in the shadow
 * package manager with the remote value. `idle` must follow clicks whose effects are posted to the
 * main looper, or the assertions would see the old state.
 */
package com.velsara.android.audiocycle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.ui.activities.ContactMeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The rate card's due time; from the app's start: the rate card, the rate dialog and the update check in About and on start. */
@RunWith(RobolectricTestRunner.class)
public class RatingHelperTest {

    /**
     * Market URI that both the library rate card and the About rate dialog are expected to open.
     */
    private static final String STORE = "market://details?id=com.velsara.android.audiocycle";

    /**
     * Application context whose preferences and package info are what the screens under test read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Advances the main looper's clock by `ms` and runs the tasks that fall due in that span, so
     * `idle(0)` runs only tasks that are already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Library drawer "settings", then "about". */
    private static AppCompatActivity about() throws Exception {
        // The drawer's settings item opens settings, and the About row tapped there starts the
        // activity that `follow` builds and returns.
        Activity settings = AppStart.drawer(AppStart.start(), R.id.nav_setting);
        tap(settings, "pref_key_about_help");
        return (AppCompatActivity) AppStart.follow(settings);
    }

    /** Taps the settings row of this key. */
    private static void tap(Activity activity, String key) {
        // Looks up the row's adapter position by comparing each item with the preference for `key`
        // by identity, then calls `onItemClick` as a real tap would; if the key is not on the
        // screen, no click happens.
        PreferenceScreen root = ((PreferenceFragment) activity.getFragmentManager()
                .findFragmentById(R.id.fragmentContainer)).getPreferenceScreen();
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (root.getRootAdapter().getItem(i) == root.findPreference(key)) {
                root.onItemClick(null, null, i, 0);
            }
        }
        // Runs whatever the click posted, such as an activity start or a dialog being shown.
        idle(0);
    }

    private static AlertDialog dialog(AppCompatActivity activity, String tag) {
        // Throws a NullPointerException if no fragment carries that tag, so a missing dialog fails
        // the test right here.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void rateCardIsDueTwoDaysAfterTheFirstEvent() {
        // With no event recorded yet, both readings are null.
        assertNull(RatingHelper.getLastEvent(context));
        assertNull(RatingHelper.getRatingInfo(context));

        // A first event records a last-event time, but rating info stays null because the first
        // event is too recent.
        RatingHelper.markEvent(context);
        assertNotNull(RatingHelper.getLastEvent(context));
        assertNull(RatingHelper.getRatingInfo(context));

        SharedPreferences prefs = context.getSharedPreferences(RatingHelper.PREFS_NAME, Context.MODE_PRIVATE);
        // Backdates the first event to just past the delay: with now = N, first = N −
        // RATE_DELAY_MS − 1000, an age 1 s over the delay.
        long first = System.currentTimeMillis() - RatingHelper.RATE_DELAY_MS - 1000;
        prefs.edit().putLong(RatingHelper.KEY_FIRST_EVENT, first).apply();
        RatingHelper.markEvent(context);
        // After a second `markEvent`, rating info equals the backdated first time, which shows a
        // later event leaves the stored first event unchanged.
        assertEquals(Long.valueOf(first), RatingHelper.getRatingInfo(context));
        assertNotNull(RatingHelper.getLastEvent(context));
    }

    @Test
    public void libraryRateCardHidesOnLaterAndOpensTheStoreOnRate() throws Exception {
        // A first event twice the delay in the past makes the card due as soon as the library
        // starts.
        context.getSharedPreferences(RatingHelper.PREFS_NAME, Context.MODE_PRIVATE).edit().putLong(
                RatingHelper.KEY_FIRST_EVENT, System.currentTimeMillis() - 2 * RatingHelper.RATE_DELAY_MS).apply();
        Activity hub = AppStart.start();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.rate_dialog).getVisibility());
        hub.findViewById(R.id.later).performClick();
        // The hide is checked only after a second of looper time, since it does not happen
        // synchronously with the click.
        idle(1000);
        assertEquals(View.GONE, hub.findViewById(R.id.rate_dialog).getVisibility());

        // The first event is still old, so once this flag is cleared the next start shows the card
        // again.
        Prefs.putBoolean("rate_later_key", false, context); // asked again
        hub = AppStart.start();
        assertEquals(View.VISIBLE, hub.findViewById(R.id.rate_dialog).getVisibility());
        // Rate opens the store and also sets `rate_done_key`, the flag checked below.
        hub.findViewById(R.id.rate_it).performClick();
        assertEquals(STORE, shadowOf(hub).getNextStartedActivity().getDataString());
        idle(1000);
        assertEquals(View.GONE, hub.findViewById(R.id.rate_dialog).getVisibility());
        assertTrue(Prefs.getBoolean("rate_done_key", false, context));
    }

    @Test
    public void aboutRateDialogOpensTheStoreOrTheContactScreen() throws Exception {
        AppCompatActivity about = about();
        tap(about, "pref_key_rate_us");
        // The positive button opens the store with ACTION_VIEW, and the negative one, checked
        // next, opens the contact screen.
        dialog(about, "rate").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        // The button press dismissed the dialog, so the row is tapped again to reopen it.
        tap(about, "pref_key_rate_us");
        dialog(about, "rate").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(ContactMeActivity.class.getName(),
                shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aboutUpdateCheckOffersAnUpdateOnlyToAnOlderApp() throws Exception {
        AppCompatActivity about = about();
        tap(about, "pref_key_update_check"); // remote config default 72 = the app's version code
        // When the versions match, the only feedback is the up-to-date toast and no `app_update`
        // dialog fragment is added.
        assertEquals(about.getString(R.string.about_up_to_date), ShadowToast.getTextOfLatestToast());
        assertNull(about.getSupportFragmentManager().findFragmentByTag("app_update"));

        // Lowering the installed version code to 71 makes the app older than the remote 72, so the
        // same tap now shows the update dialog.
        shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionCode = 71;
        tap(about, "pref_key_update_check");
        assertTrue(dialog(about, "app_update").isShowing());
    }

    @Test
    public void libraryStartOffersAnUpdateOnlyToAnOlderAppWhileTheSwitchIsOn() throws Exception {
        AppCompatActivity hub = (AppCompatActivity) AppStart.start(); // remote 72 = installed
        assertNull(hub.getSupportFragmentManager().findFragmentByTag("app_update"));

        // The version code is set on the application's package manager here, before a new library
        // start that reads it.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionCode = 71;
        assertTrue(dialog((AppCompatActivity) AppStart.start(), "app_update").isShowing());

        // The version code is still 71 from the step before, so the absence of the dialog on the
        // next start is due only to this switch being off.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_key_auto_check_updates", false).commit();
        hub = (AppCompatActivity) AppStart.start();
        assertNull(hub.getSupportFragmentManager().findFragmentByTag("app_update"));
    }
}
