/*
 * Shows either a Google AdMob ad or a local fallback banner image in the same frame, keeping only
 * one of the two visible at a time. The constructor starts in banner mode, and nothing is
 * requested until loadAd is called. After that, AdListenerImpl switches to the ad when one arrives
 * and back to the banner when a request fails. Each switch posts an AdRefreshTask for this view on
 * the main message queue. Lists added through registerListView are kept in the package-visible
 * listViews.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.config.PolicyConfig;
import net.galnorio.janetter.android.core.util.ViewUtils;

public class AdmobView extends FrameLayout {
    private static final String tag = AdmobView.class.getSimpleName();

    Context context;
    private AdView adView;

    private ImageView bannerImage;
    List<ListView> listViews = new ArrayList<ListView>();

    public AdmobView(Context context) {
        this(context, null);
    }

    public AdmobView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // Inflating must come before the findViewById lookups, because the admob layout supplies
        // both the ad view and the banner image.
        inflate(context, R.layout.admob, this);

        adView = findViewById(R.id.admob_view);
        adView.setAdListener(new AdListenerImpl());

        bannerImage = findViewById(R.id.ad_janetter);
        // The English banner is the default, and it is replaced only when PolicyConfig reports
        // Japanese.
        int imageId = R.drawable.banner_en;
        if (PolicyConfig.isJapanese()) {
            imageId = R.drawable.banner_jp;
        }
        bannerImage.setImageResource(imageId);
        bannerImage.setOnClickListener(new BannerClickListener(this));

        showBanner();
    }

    public void showAdView() {
        ViewUtils.show(adView);
        ViewUtils.hide(bannerImage);

        refreshNow();

        // A height of 0 means the ad view has not been laid out yet right after being shown. A
        // second refresh is therefore queued, giving one task at 0 ms and another at 1000 ms.
        if (adView.getHeight() == 0) {
            refreshAfterDelay(1 * 1000);
        }
    }

    public void showBanner() {
        ViewUtils.show(bannerImage);
        ViewUtils.hide(adView);

        refreshNow();
    }

    private void refreshAfterDelay(long ms) {
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the UI thread. Each call posts a separate task.
        new Handler().postDelayed(new AdRefreshTask(this), ms);
    }

    private void refreshNow() {
        // Even with zero delay the task goes through the message queue, so it runs after the
        // current callback returns, not inline.
        refreshAfterDelay(0);
    }

    public void registerListView(ListView target) {
        listViews.add(target);
    }

    public void unregisterListView(ListView target) {
        // Removing a list that was never registered does nothing. A list registered twice needs
        // two removals.
        listViews.remove(target);
    }

    public void loadAd() {
        // The result comes back asynchronously through AdListenerImpl, which then picks the ad or
        // the banner.
        adView.loadAd(buildAdRequest());
    }

    private AdRequest buildAdRequest() {
        AdRequest adRequest = new AdRequest();

        adRequest.addTestDevice(AdRequest.TEST_EMULATOR);

        return adRequest;
    }

    /**
     * When the screen comes back, the registered lists get the ad's height again.
     */
    public void resume() {
        refreshNow();
    }

    public void destroyAd() {
        adView.destroy();
    }

    /**
     * Only onReceiveAd and onFailedToReceiveAd change what is shown; the other callbacks are
     * ignored.
     */
    class AdListenerImpl implements AdListener {

        @Override
        public void onReceiveAd(Ad ad) {
            showAdView();
        }

        @Override
        public void onPresentScreen(Ad ad) {
        }

        @Override
        public void onLeaveApplication(Ad ad) {
        }

        @Override
        public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
            showBanner();
        }

        @Override
        public void onDismissScreen(Ad ad) {
        }
    }

}
