package com.velsara.android.audiocycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.music.MusicLibraryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as its launcher does and prints the library screen (the README's "start the app"). */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherOpensTheLibraryWithItsTabs() throws Exception {
        AppStart.registerMedia();
        FakeMediaProvider.addAudio("/music/pop/alpha.mp3", "Alpha", "Amy", "Arc", 180_000);
        FakeMediaProvider.addAudio("/music/rock/bell.mp3", "Bell", "Zed", "Zulu", 200_000);

        Activity activity = AppStart.start();
        System.out.println(AppStart.dump(activity.getWindow().getDecorView()));

        assertTrue(activity instanceof MusicLibraryActivity);
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_material);
        assertEquals(6, pager.getAdapter().getCount());
        ViewGroup tabStrip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tabs)).getChildAt(0);
        assertEquals(6, tabStrip.getChildCount());
        assertEquals(activity.getString(R.string.folders_title), ((TextView) tabStrip.getChildAt(0)).getText().toString());
        assertEquals(activity.getString(R.string.playlist_title), ((TextView) tabStrip.getChildAt(5)).getText().toString());
        assertEquals(activity.getString(R.string.my_lib),
                ((TextView) activity.findViewById(R.id.toolbar_title)).getText().toString());
    }
}
