/*
 * Adapts a Nend banner to AdMob mediation. requestBannerAd parses the server parameter into a key
 * and a spot id and reports failure if parsing fails. Otherwise it returns a wrapped NendAdView at
 * once. When Nend later delivers an ad, the listener tells MainActivity to load its ad view, so
 * the requesting activity must be a MainActivity.
 */
package net.galnorio.janetter.android.core.ad;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.ads.AdSize;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventBanner;
import com.google.ads.mediation.customevent.CustomEventBannerListener;

import net.galnorio.janetter.android.core.JanetterApplication;
import net.galnorio.janetter.android.core.activity.MainActivity;
import net.galnorio.janetter.android.core.util.AppLog;
import net.galnorio.janetter.android.core.util.AppUtils;
import net.nend.android.NendAdListener;
import net.nend.android.NendAdView;

public class NendBannerAd implements CustomEventBanner {

    static final String TAG = NendBannerAd.class.getSimpleName();

    @Override
    public void requestBannerAd(final CustomEventBannerListener listener, final Activity activity, String label, String serverParameter, AdSize adSize, MediationAdRequest request, Object customEventExtra) {
        final NendApiKey apiKey = createNendApiKey(serverParameter);
        if (apiKey == null) {
            listener.onFailedToReceiveAd();
        } else {
            listener.onReceivedAd(createNendAdView(activity, apiKey));
        }
    }

    @Override
    public void destroy() {

    }

    private View createNendAdView(final Activity activity, NendApiKey apiKey) {
        final LinearLayout ll = new LinearLayout(activity);
        // The constructor takes the spot id before the key, the reverse of their order in the
        // server parameter.
        final NendAdView nendAdView = new NendAdView(activity, apiKey.spotId, apiKey.apiKey);
        nendAdView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // Success is reported to the mediation listener immediately in requestBannerAd; this
        // listener only reacts to Nend's own later load results.
        nendAdView.setListener(new NendAdListener() {
            @Override
            public void onReceiveAd(NendAdView nendAdView) {
                AppLog.info(TAG, "Nend: onReceiveAd");

                // FIXME MainActivityの決めうちはできれば避けたい
                ((MainActivity) activity).loadAdView();
            }

            @Override
            public void onFailedToReceiveAd(NendAdView nendAdView) {
                AppLog.info(TAG, "Nend: onFailedToReceiveAd");
            }
        });

        // The banner fills the width and is 50 dp tall, scaled by the app density; at density 2.0
        // that is 100 px.
        ll.addView(nendAdView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * JanetterApplication.density)));
        return ll;
    }

    /**
     * Expects "key,spotId". "abc,123" gives key abc and spot 123, and extra fields are ignored. An
     * empty string, a single field, or a non-numeric spot such as "abc,x" all return null.
     */
    private NendApiKey createNendApiKey(String apiKeyString) {
        if (!AppUtils.isEmpty(apiKeyString)) {
            final String[] keys = apiKeyString.split(",");
            if (keys.length >= 2) {
                try {
                    return new NendApiKey(keys[0], Integer.valueOf(keys[1]));
                } catch (Exception e) {
                    // Noop.
                }
            }
        }
        return null;
    }

    /**
     * Holds one parsed server parameter; both values are fixed at construction.
     */
    class NendApiKey {
        public final String apiKey;
        public final int spotId;
        public NendApiKey(String apiKey, int spotId) {
            this.apiKey = apiKey;
            this.spotId = spotId;
        }
    }
}
