/*
 * Stand-in for the nend SDK's NendAdListener (the SDK can't be had).
 */
package net.nend.android;

public interface NendAdListener {
    void onReceiveAd(NendAdView adView);

    void onFailedToReceiveAd(NendAdView adView);
}
