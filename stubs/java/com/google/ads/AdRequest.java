/*
 * Stand-in for the old AdMob SDK's AdRequest (the SDK can't be had): nothing is requested, so it keeps nothing.
 */
package com.google.ads;

public class AdRequest {
    public static final String TEST_EMULATOR = "TEST_EMULATOR";

    public enum ErrorCode {
        INVALID_REQUEST, NO_FILL, NETWORK_ERROR, INTERNAL_ERROR
    }

    /**
     * Records nothing, unlike the AdMob SDK.
     */
    public void addTestDevice(String device) {
    }
}
