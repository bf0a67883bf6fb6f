/*
 * Stand-in for the old AdMob SDK's AdListener (the SDK can't be had).
 */
package com.google.ads;

public interface AdListener {
    void onReceiveAd(Ad ad);

    void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error);

    void onPresentScreen(Ad ad);

    void onDismissScreen(Ad ad);

    void onLeaveApplication(Ad ad);
}
