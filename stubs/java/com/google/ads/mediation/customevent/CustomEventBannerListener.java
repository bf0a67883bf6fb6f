/*
 * Stand-in for the old AdMob SDK's CustomEventBannerListener (the SDK can't be had).
 */
package com.google.ads.mediation.customevent;

import android.view.View;

public interface CustomEventBannerListener {
    void onReceivedAd(View view);

    void onFailedToReceiveAd();
}
