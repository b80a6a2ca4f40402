package com.velsara.android.audiocycle.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;

import com.velsara.android.audiocycle.R;
import com.velsara.android.audiocycle.ui.activities.AdActivity;
import com.velsara.android.audiocycle.util.AdUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

/** J75/J78: back presses count towards an interstitial; a failed one falls back to the house ad. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialOnBackTest {

    private AppCompatActivity activity;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        shadow = shadowOf(activity);
        InterstitialManager.testMode = true;
        InterstitialManager.init(activity);
    }

    @After
    public void tearDown() {
        InterstitialManager.getInstance().destroy();
        InterstitialManager.testMode = false;
    }

    private void setCountry(String iso) {
        TelephonyManager telephony = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setSimCountryIso(iso);
    }

    /** Presses back n times (limit 6) and gives the presses after which the house ad opened. */
    private List<Integer> pressBack(int times) {
        List<Integer> shown = new ArrayList<>();
        for (int press = 1; press <= times; press++) {
            AdUtils.maybeShowInterstitial(activity, AdUtils.adLimitFirst);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadow.getNextStartedActivity();
            if (next != null) {
                assertEquals(AdActivity.class.getName(), next.getComponent().getClassName());
                shown.add(press);
            }
        }
        return shown;
    }

    @Test
    public void unfilledInterstitialShowsTheHouseAdOnceEverySixBackPresses() {
        setCountry("in");
        List<Integer> shown = pressBack(12);
        assertEquals(2, shown.size());
        assertEquals(6, shown.get(1) - shown.get(0));
    }

    @Test
    public void houseAdOnlyForIndiaAndUntilItsActionWasTaken() {
        setCountry("us");
        assertEquals(0, pressBack(12).size());

        setCountry("in");
        AdUtils.showFallbackAd(activity);
        Intent intent = shadow.getNextStartedActivity();
        assertEquals(AdActivity.class.getName(), intent.getComponent().getClassName());
        AdActivity ad = Robolectric.buildActivity(AdActivity.class, intent).setup().get();
        ad.findViewById(R.id.house_ad_action).performClick();
        assertEquals("com.velsara.android.audiocycle.ui.activities.InAppBillingActivity",
                shadowOf(ad).getNextStartedActivity().getComponent().getClassName());

        AdUtils.showFallbackAd(activity);
        assertNull(shadow.getNextStartedActivity());
    }
}
