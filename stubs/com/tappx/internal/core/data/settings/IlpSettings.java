// Stand-in for the Tappx ad SDK's settings store (IlpSettings): keeps the "ilp" value the SDK's
// broadcast hands over, for the life of the process. No Tappx SDK is bundled; nothing else reads it.
package com.tappx.internal.core.data.settings;

public final class IlpSettings {

    private static String ilp;

    private IlpSettings() {
    }

    public static void setIlp(String value) {
        ilp = value;
    }
}
