/*
 * CachedImageView variant for thumbnails. It caches under the thumbnail directory and requests
 * 120dp square images. It shows the theme's thumbLoading drawable with an indicator while loading,
 * and the thumbError drawable once loading fails.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.util.AttributeSet;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.JanetterApplication;
import net.galnorio.janetter.android.core.media.image.ImageRequest;
import net.galnorio.janetter.android.core.style.theme.ThemeResources.ThemeDrawables;

public class ThumbImageView extends CachedImageView {
    private static final String tag = ThumbImageView.class.getSimpleName();

    /**
     * This is computed once at class load from JanetterApplication.density, and the cast
     * truncates. For example, a density of 1.5 gives 180 px and 0.75 gives 90 px.
     */
    private static final int width = (int) (120 * JanetterApplication.density);
    private static final int height = (int) (120 * JanetterApplication.density);

    public ThumbImageView(Context context) {
        this(context, null);
    }

    public ThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getCacheDirPath() {
        return AppConfig.getThumbImageCacheDir();
    }

    @Override
    public void showLoadingState() {
        showLoadingIndicator();
        setImageResource(ThemeDrawables.thumbLoading);
    }

    @Override
    public void showErrorState() {
        // The indicator is hidden before the error drawable replaces the loading one.
        hideLoadingIndicator();
        setImageResource(ThemeDrawables.thumbError);
    }

    @Override
    protected ImageRequest createImageRequest(String url) {
        return createRequestBuilder(url).setWidth(width).setHeight(height).build();
    }
}
