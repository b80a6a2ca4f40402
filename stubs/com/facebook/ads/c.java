// Stand-in for the Facebook Audience Network SDK (obfuscated name `c` = AdError): the error handed to
// an ad listener when a load fails. With no ad network bundled, every load ends in this error.
package com.facebook.ads;

public class c {

    static final int NO_FILL = 1001;

    private final int code;
    private final String message;

    c(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }

    static c noFill() {
        return new c(NO_FILL, "No fill: no ad network in this build");
    }
}
