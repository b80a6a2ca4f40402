// Stand-in for the Facebook Audience Network SDK's AdError: the error handed to
// an ad listener when a load fails. With no ad network bundled, every load ends in this error.
package com.facebook.ads;

public class AdError {

    static final int NO_FILL_ERROR_CODE = 1001;

    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return code + ": " + message;
    }

    static AdError noFill() {
        return new AdError(NO_FILL_ERROR_CODE, "No fill: no ad network in this build");
    }
}
