/*
 * Supplies an AdMob mediation custom banner. Each request builds a b_2 view for the given activity
 * and passes it straight to the listener as a received ad, so no failure is ever reported from
 * here.
 */
package net.galnorio.janetter.android.core.ad;

import android.app.Activity;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.a.a.a.a.b_2;

import net.galnorio.janetter.android.core.util.AppUtils;

public class FluctBannerAd implements CustomEventBanner {

    private static final String TAG = FluctBannerAd.class.getSimpleName();

    @Override
    public void requestBannerAd(CustomEventBannerListener listener, Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra) {
        // An empty server parameter falls back to a fixed media id; any other value is used
        // exactly as given.
        final String id = AppUtils.isEmpty(serverParameter) ? "YOUR_FLUCT_MEDIA_ID" : serverParameter;
        listener.onReceivedAd(new b_2(activity, id));
    }

    @Override
    public void destroy() {

    }
}
