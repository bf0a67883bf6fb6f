/*
 * Bridges the cached image view's download callbacks to the image viewer. A success passes on the
 * local file path; a failure calls the error handler, and the failed URL is not passed on.
 */
package net.galnorio.janetter.android.core.activity;

import net.galnorio.janetter.android.core.view.CachedImageView;

/**
 * 画像の読み込み結果を画面へ伝える
 */
class ImageDownloadListener implements CachedImageView.OnDownloadImageListener {
    private final ImageViewerActivity activity;

    ImageDownloadListener(ImageViewerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadImage(String localPath) {
        activity.onImageDownloaded(localPath);
    }

    @Override
    public void onDownloadImageFailed(String url) {
        activity.onImageLoadError();
    }
}
