// Stand-in for Firebase Dynamic Links (obfuscated name `a` = FirebaseDynamicLinks). No link service is
// bundled, so the intent that started the app never carries a pending dynamic link: the task succeeds
// with no link data (null).
package com.google.firebase.c;

import android.content.Intent;

import com.google.android.gms.b.e;

public class a {

    private static a instance;

    private a() {
    }

    /** getInstance */
    public static a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** getDynamicLink(intent): no link. */
    public e<b> a(Intent intent) {
        return e.forResult(null);
    }
}
