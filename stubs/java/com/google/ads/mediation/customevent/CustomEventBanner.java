/*
 * Stand-in for the old AdMob SDK's CustomEventBanner (the SDK can't be had): a mediated banner network.
 */
package com.google.ads.mediation.customevent;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;

public interface CustomEventBanner {
    void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter,
            AdSize adSize, MediationAdRequest request, Object customEventExtra);

    void destroy();
}
