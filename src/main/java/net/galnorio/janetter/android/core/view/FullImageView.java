/*
 * CachedImageView variant for full-size images. It caches under the full-image directory and
 * builds requests with no width or height. Its loading, error and loaded hooks are empty, so it
 * shows no placeholder, indicator or error image.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.media.image.ImageRequest;

public class FullImageView extends CachedImageView {
    private static final String tag = FullImageView.class.getSimpleName();

    public FullImageView(Context context) {
        this(context, null);
    }

    public FullImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FullImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onImageLoaded(String url, Bitmap bitmap) {
    }

    @Override
    protected String getCacheDirPath() {
        return AppConfig.getFullImageCacheDir();
    }

    @Override
    public void showLoadingState() {
    }

    @Override
    public void showErrorState() {
    }

    @Override
    protected ImageRequest createImageRequest(String url) {
        // Unlike the profile and thumbnail views, no target size is set here, so the request is
        // built from the URL alone.
        return createRequestBuilder(url).build();
    }
}
