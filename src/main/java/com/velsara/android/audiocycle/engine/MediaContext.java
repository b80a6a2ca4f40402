package com.velsara.android.audiocycle.engine;

import android.util.Log;

/** Playback-side hooks the effect controllers report to. */
public final class MediaContext {

    private static final String TAG = "MediaContext";

    private MediaContext() {
    }

    /**
     * An audio effect could not be set up on the current session; the controller that called this
     * has dropped its bands, so the effect stays off until the next session.
     */
    public static void onEffectError() {
        Log.w(TAG, "audio effect could not be set up on this session; it stays off");
    }
}
