// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks. No link service is
// bundled, so the intent that started the app never carries a pending dynamic link: the task succeeds
// with no link data (null).
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    /** No link. */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        return Task.forResult(null);
    }
}
