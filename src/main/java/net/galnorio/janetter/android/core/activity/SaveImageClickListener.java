/*
 * Click handler that calls the image viewer's saveImage; the clicked view is not used.
 */
package net.galnorio.janetter.android.core.activity;

import android.view.View;

/**
 * 画像を保存する
 */
class SaveImageClickListener implements View.OnClickListener {
    private final ImageViewerActivity activity;

    SaveImageClickListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.saveImage();
    }
}
