/*
 * Opens the banner link string resource in whatever app handles a VIEW intent for it, starting it
 * from the ad view's context.
 */
package net.galnorio.janetter.android.core.view;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import net.galnorio.janetter.android.core.R;
import net.galnorio.janetter.android.core.util.AppLog;

/**
 * A click on the app's own banner opens the Pro version's store page.
 */
class BannerClickListener implements View.OnClickListener {
    private final AdmobView adView;

    BannerClickListener(AdmobView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adView.context.getString(R.string.banner_link_url)));
        // The context may not be an activity, and starting an activity from a non-activity context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            adView.context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // When no app can handle the link, the click only logs a warning.
            AppLog.warn("BannerClickListener", "no store app: " + e);
        }
    }
}
