package com.velsara.android.audiocycle.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RatingHelperTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void rateCardIsDueTwoDaysAfterTheFirstEvent() {
        assertNull(RatingHelper.getLastEvent(context));
        assertNull(RatingHelper.getRatingInfo(context));

        RatingHelper.markEvent(context);
        assertNotNull(RatingHelper.getLastEvent(context));
        assertNull(RatingHelper.getRatingInfo(context));

        SharedPreferences prefs = context.getSharedPreferences(RatingHelper.PREFS_NAME, Context.MODE_PRIVATE);
        long first = System.currentTimeMillis() - RatingHelper.RATE_DELAY_MS - 1000;
        prefs.edit().putLong(RatingHelper.KEY_FIRST_EVENT, first).apply();
        RatingHelper.markEvent(context);
        assertEquals(Long.valueOf(first), RatingHelper.getRatingInfo(context));
        assertNotNull(RatingHelper.getLastEvent(context));
    }
}
