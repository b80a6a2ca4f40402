// Stand-in for Firebase Remote Config (obfuscated name `a` = FirebaseRemoteConfig). There is no config
// server: a fetch completes without success, nothing is activated, and every value read is the default
// the app set (getString gives it as text, as the service does).
package com.google.firebase.e;

import com.google.android.gms.b.e;

import java.util.HashMap;
import java.util.Map;

public class a {

    private static a instance;

    private final Map<String, Object> defaults = new HashMap<String, Object>();

    private a() {
    }

    /** getInstance */
    public static a a() {
        if (instance == null) {
            instance = new a();
        }
        return instance;
    }

    /** setDefaults */
    public void a(Map<String, Object> values) {
        defaults.clear();
        defaults.putAll(values);
    }

    /** fetch(cacheExpirationSeconds): no server to ask, the fetch fails. */
    public e<Void> a(long cacheExpirationSeconds) {
        return e.forFailure();
    }

    /** activateFetched: nothing was fetched, so nothing changes. */
    public boolean b() {
        return false;
    }

    /** getString: the default as text, or "" when the key has no default. */
    public String a(String key) {
        Object value = defaults.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** getBoolean: the default read as the service reads a boolean text; false when the key has none. */
    public boolean b(String key) {
        String value = a(key).trim().toLowerCase();
        return value.equals("true") || value.equals("1") || value.equals("yes") || value.equals("y")
                || value.equals("on") || value.equals("t");
    }
}
