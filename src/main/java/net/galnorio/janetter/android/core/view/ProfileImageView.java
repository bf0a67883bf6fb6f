/*
 * CachedImageView variant for profile pictures. It caches under the profile-image directory and
 * requests 48dp square images. It shows the theme's default profile drawable while loading and
 * again after an error.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.util.AttributeSet;

import net.galnorio.janetter.android.core.AppConfig;
import net.galnorio.janetter.android.core.JanetterApplication;
import net.galnorio.janetter.android.core.media.image.ImageRequest;
import net.galnorio.janetter.android.core.style.theme.ThemeResources.ThemeDrawables;

public class ProfileImageView extends CachedImageView {
    private static final String tag = ProfileImageView.class.getSimpleName();

    /**
     * This is computed once, when the class is first loaded, so JanetterApplication.density must
     * be set before that. The cast truncates: density 1.5 gives 72 px, and density 2.0 gives 96
     * px.
     */
    private static final int width = (int) (48 * JanetterApplication.density);
    private static final int height = (int) (48 * JanetterApplication.density);

    public ProfileImageView(Context context) {
        this(context, null);
    }

    public ProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ProfileImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected String getCacheDirPath() {
        return AppConfig.getProfileImageCacheDir();
    }

    @Override
    public void showLoadingState() {
        showLoadingIndicator();
        setImageResource(ThemeDrawables.profileImageDefault);
    }

    @Override
    public void showErrorState() {
        // On error the indicator is removed, but the same default image stays in place instead of
        // a separate error image.
        hideLoadingIndicator();
        setImageResource(ThemeDrawables.profileImageDefault);
    }

    @Override
    protected ImageRequest createImageRequest(String url) {
        return createRequestBuilder(url).setWidth(width).setHeight(height).build();
    }
}
