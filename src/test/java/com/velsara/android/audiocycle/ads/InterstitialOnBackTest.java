/*
 * Drives the app from its start screen through drawer items to check the ads it shows. Back
 * presses on a screen open the house-ad AdActivity when the interstitial does not fill, but only
 * with InterstitialManager.testMode on, and at a per-screen press count. The house ad needs SIM
 * country "in" and stops once its action has opened billing. The video list requests native ads
 * yet keeps every row a video row. The shop's buy button reports that it is unavailable, and cross
 * promotion shows its empty view. The InterstitialManager singleton and the static testMode flag
 * are shared across tests, so they are reset in setUp and tearDown, and each setUp sets the
 * country back to "in".
 */
package com.velsara.android.audiocycle.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.testing.AppStart;
import com.velsara.android.audiocycle.testing.FakeMediaProvider;
import com.velsara.android.audiocycle.ui.activities.AdActivity;
import com.velsara.android.audiocycle.ui.activities.InAppBillingActivity;
import com.velsara.android.audiocycle.ui.list.fragments.VideoListFragment;
import com.velsara.android.audiocycle.util.AdUtils;
import com.velsara.android.audiocycle.util.DisplayUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** From the app's start: interstitial on back and its house-ad fallback, native ad rows, shop and cross promotion. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialOnBackTest {

    /**
     * The start activity from AppStart.start. Drawer navigation and every started activity,
     * including the house ad, are read from its shadow.
     */
    private Activity hub;

    @Before
    public void setUp() throws Exception {
        if (InterstitialManager.getInstance() != null) {
            InterstitialManager.getInstance().destroy(); // held by an earlier test's library screen
        }
        hub = AppStart.start();
        // The house ad is shown only for India, so every test starts there and a test switches
        // away only when it needs to.
        country("in");
    }

    private void country(String iso) {
        // The fallback check reads the SIM country that is set on Robolectric's TelephonyManager
        // shadow.
        shadowOf((TelephonyManager) hub.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso(iso);
    }

    @After
    public void tearDown() {
        // testMode is static and outlives the test, so it is turned off here to give later tests
        // the default of no fallback.
        InterstitialManager.testMode = false;
    }

    private static void idle(long ms) {
        // Moves the paused main looper's clock forward by ms and runs the tasks due within that
        // time. idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private Activity drawer(int item) throws Exception {
        return AppStart.drawer(hub, item);
    }

    /** Presses back on the screen; gives the presses after which the library opened the house ad. */
    private List<Integer> pressBack(Activity screen, int presses) {
        // Each press is followed by idle(0) so that posted work which starts the ad runs before
        // the check. getNextStartedActivity removes the intent it returns, so a later press is not
        // credited with an earlier start.
        List<Integer> shown = new ArrayList<>();
        for (int press = 1; press <= presses; press++) {
            screen.onBackPressed();
            idle(0);
            Intent next = shadowOf(hub).getNextStartedActivity();
            if (next != null) {
                // Any activity started on a back press must be the house ad.
                assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
                shown.add(press);
            }
        }
        return shown;
    }

    @Test
    public void unfilledInterstitialFallsBackToTheHouseAdAtEachScreensCount() throws Exception {
        InterstitialManager.testMode = true; // remote config "enable_fallback_ads"
        List<Integer> settings = pressBack(drawer(R.id.nav_setting), 2 * AdUtils.adLimitThird);
        // Two house ads within twice the limit must lie exactly one limit apart: with a limit of
        // k, ads at presses k and 2k pass.
        assertEquals(AdUtils.adLimitThird, settings.get(1) - settings.get(0));
        hub.onOptionsItemSelected(new RoboMenuItem(R.id.action_search)); // a SlidingFragmentActivity
        // follow returns the screen that the search action opened from the hub.
        List<Integer> search = pressBack(AppStart.follow(hub), 2 * AdUtils.adLimitFirst);
        assertEquals(AdUtils.adLimitFirst, search.get(1) - search.get(0));

        InterstitialManager.testMode = false; // the default: a failed interstitial shows nothing
        // With testMode off, a full limit of presses on the settings screen starts nothing.
        assertEquals(0, pressBack(drawer(R.id.nav_setting), AdUtils.adLimitThird).size());
    }

    @Test
    public void houseAdOnlyForIndiaAndUntilItsActionWasTaken() {
        country("us");
        // With country "us" no activity is started.
        AdUtils.showFallbackAd(hub);
        assertNull(shadowOf(hub).getNextStartedActivity());

        country("in");
        AdUtils.showFallbackAd(hub);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // The ad screen is built from the intent that was just started, so its action button can
        // be clicked.
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        ad.findViewById(R.id.house_ad_action).performClick();
        assertEquals(InAppBillingActivity.class.getName(),
                shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        // After the action has been taken the ad is not shown again, even though the country is
        // still "in".
        AdUtils.showFallbackAd(hub);
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void videoListAsksForNativeAdsThatNeverFillAndShowsEveryVideo() throws Exception {
        for (int i = 1; i <= 9; i++) { // one more than the ad interval
            FakeMediaProvider.addVideo("/movies/v" + i + ".mp4", "Video " + i, 1000);
        }
        FragmentActivity library = (FragmentActivity) AppStart.follow(drawer(R.id.nav_video));
        RecyclerView list = null;
        for (Fragment f : library.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoListFragment) {
                list = f.getView().findViewById(R.id.recyclerview);
            }
        }
        // The list loads off the main thread. This loop waits up to 300 rounds, each a 10 ms real
        // sleep plus 10 ms of looper time, for all nine rows to appear.
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() != 9; i++) {
            Thread.sleep(10);
            idle(10);
        }
        assertEquals(9, list.getAdapter().getItemCount());
        for (int i = 0; i < 9; i++) {
            assertEquals(0, list.getAdapter().getItemViewType(i)); // a video row, no ad row
        }
    }

    @Test
    public void shopCannotBuyAndCrossPromotionHasNoApps() throws Exception {
        Activity shop = drawer(R.id.nav_shop);
        Button buy = shop.findViewById(R.id.shop_remove_ads_buy);
        assertEquals(shop.getString(R.string.shop_buy), buy.getText().toString());
        // The click shows the unavailable toast, and the user stays without ad-free status.
        buy.performClick();
        assertEquals(shop.getString(R.string.shop_unavailable), ShadowToast.getTextOfLatestToast());
        assertFalse(DisplayUtils.isAdFreeUser(shop));

        Activity promo = drawer(R.id.nav_top_free);
        // 100 ms of looper time lets the promotion load finish. It yields no apps, so the empty
        // view shows and the list has no children.
        idle(100);
        assertEquals(View.VISIBLE, promo.findViewById(R.id.scroll_ads_empty).getVisibility());
        assertEquals(0, ((ViewGroup) promo.findViewById(R.id.scroll_ads_list)).getChildCount());
    }
}
