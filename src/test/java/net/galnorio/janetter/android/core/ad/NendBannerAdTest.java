/*
 * Drives NendBannerAd.requestBannerAd three times with one recording listener, so the order of the
 * entries in got shows which server parameters worked. Each call adds one entry: the received
 * view, or the string "failed".
 */
package net.galnorio.janetter.android.core.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.mediation.customevent.CustomEventBannerListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.nend.android.NendAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NendBannerAdTest {

    @Test
    public void givesABannerForKeyAndSpotAndAFailureForAMalformedKey() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Object> got = new ArrayList<Object>();
        CustomEventBannerListener listener = new CustomEventBannerListener() {
            @Override
            public void onReceivedAd(View view) {
                got.add(view);
            }

            @Override
            public void onFailedToReceiveAd() {
                got.add("failed");
            }
        };
        NendBannerAd ad = new NendBannerAd();
        // Only this call, with a key and a numeric spot after the comma, is expected to reach
        // onReceivedAd. The next two, with no spot or a non-numeric one, must each report a
        // failure.
        ad.requestBannerAd(listener, activity, "nend", "apikey,1234", null, null, null);
        ad.requestBannerAd(listener, activity, "nend", "apikey", null, null, null);
        ad.requestBannerAd(listener, activity, "nend", "apikey,spot", null, null, null);
        // The received view is a container whose first child is the NendAdView, hence the cast to
        // ViewGroup.
        assertTrue(((ViewGroup) got.get(0)).getChildAt(0) instanceof NendAdView);
        assertEquals(Arrays.asList("failed", "failed"), got.subList(1, 3));
    }
}
