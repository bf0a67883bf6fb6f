/*
 * Click handler that calls the image viewer's openInBrowser with no arguments, so the screen
 * decides what to open.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * 元の画像をブラウザで開く
 */
class OpenInBrowserClickListener implements View.OnClickListener {
    private final ImageViewerActivity activity;

    OpenInBrowserClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openInBrowser();
    }
}
