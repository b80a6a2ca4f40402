/*
 * Two Robolectric tests drive the app's entry screens. The first sets up fake media with two audio
 * files, starts the app through AppStart, prints the window's view tree and checks that the
 * library activity shows six pages with six tabs, folders first and playlists last, under the
 * library title. The second builds the permission activity on its own and takes it through the
 * storage request, a denial that turns its button into a link to the app's settings, and a grant
 * that starts the library and finishes the permission screen.
 */
package com.velsara.android.audiocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;
import com.velsara.android.audiocycle.ui.activities.permission.MusicPermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher does and prints the library screen (the README's "start the app"). */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherOpensTheLibraryWithItsTabs() throws Exception {
        // The media is set up before AppStart.start(), so both entries are in place when the
        // activity first reads media.
        AppStart.registerMedia();
        FakeMediaProvider.addAudio("/music/pop/alpha.mp3", "Alpha", "Amy", "Arc", 180_000);
        FakeMediaProvider.addAudio("/music/rock/bell.mp3", "Bell", "Zed", "Zulu", 200_000);

        Activity activity = AppStart.start();
        // The dump is printed for reading only; no assertion depends on it.
        System.out.println(AppStart.dump(activity.getWindow().getDecorView()));

        assertTrue(activity instanceof MusicLibraryActivity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_material);
        // The pager and the tab strip must both count six, one tab for each page.
        assertEquals(6, pager.getAdapter().getCount());
        // The first child of the tabs view is the strip, whose children the test reads as
        // TextViews.
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(6, tabStrip.getChildCount());
        assertEquals(activity.getString(R.string.folders_title), ((TextView) tabStrip.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.playlist_title), ((TextView) tabStrip.getChildAt(5)).getText().toString());
        assertEquals(activity.getString(R.string.my_lib),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }

    @Test
    public void permissionScreenAsksAndOpensTheLibraryOnceGranted() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        MusicPermissionActivity gate = Robolectric.buildActivity(MusicPermissionActivity.class).setup().get();
        // setup() takes the activity through its lifecycle, and by then it has asked for storage;
        // only the first requested permission is checked.
        assertEquals(storage[0], shadowOf(gate).getLastRequestedPermission().requestedPermissions[0]);  // asks
        // Robolectric records the permission request as a started activity with
        // ACTION_REQUEST_PERMISSIONS, and getNextStartedActivity removes it from the queue.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(gate).getNextStartedActivity().getAction());
        // With the request taken off the queue, null proves the screen started nothing else.
        assertNull(shadowOf(gate).getNextStartedActivity());
        // Both entries are -1, PackageManager.PERMISSION_DENIED.
        gate.onRequestPermissionsResult(1, storage, new int[]{-1, -1});       // denied: the button opens the settings
        gate.findViewById(R.id.permission_button).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(gate).getNextStartedActivity().getAction());
        // Both entries are 0, PackageManager.PERMISSION_GRANTED.
        gate.onRequestPermissionsResult(1, storage, new int[]{0, 0});         // granted
        assertEquals(MusicLibraryActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }
}
