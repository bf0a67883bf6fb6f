/*
 * Sends each tap to ImageViewerActivity.toggleChrome, so repeated taps alternate the header and
 * footer; the listener holds only the activity.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * ヘッダとフッタの表示を切り替える
 */
class ToggleChromeClickListener implements View.OnClickListener {
    private final ImageViewerActivity activity;

    ToggleChromeClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.toggleChrome();
    }
}
