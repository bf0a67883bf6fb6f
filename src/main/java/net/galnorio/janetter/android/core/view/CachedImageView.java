/*
 * Loads an image URL into this view off the main thread. loadImage marks the URL as current, shows
 * the subclass's loading state and hands an ImageRequest for the subclass's cache directory to the
 * shared image executor. There fetch reuses the cached file named by the URL's hash or downloads
 * it, BitmapLoader decodes it to the request's width and height, and the result is posted back to
 * the main thread. onLoadFinished drops results for a URL that is no longer current, then shows
 * either the error state or the bitmap and tells the listener. A circle is drawn over the image
 * while the loading indicator flag is set.
 */
package net.galnorio.janetter.android.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.galnorio.janetter.android.core.data.image.BitmapLoader;
import net.galnorio.janetter.android.core.data.image.ExecutorConfig;
import net.galnorio.janetter.android.core.media.image.ImageRequest;
import net.galnorio.janetter.android.core.util.AppLog;

/**
 * An ImageView that loads an image URL on the image pool into its subclass's cache directory, reuses a file
 * already there, and shows it decoded to the request's size. Subclasses give the cache directory and the loading
 * and error states.
 */
public abstract class CachedImageView extends ImageView {
    /**
     * Log tag for failed loads.
     */
    private static final String tag = CachedImageView.class.getSimpleName();

    /**
     * Told the local path of a loaded image, or that it failed.
     */
    public interface OnDownloadImageListener {
        /**
         * Gets the cached file's path after the bitmap is shown.
         */
        void onDownloadImage(String localPath);

        /**
         * Gets the URL when download or decoding gave no bitmap.
         */
        void onDownloadImageFailed(String url);
    }

    /**
     * Shared by all instances, so results from the executor thread always run on the main thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private OnDownloadImageListener downloadListener;
    /**
     * Written by loadImage and compared in onLoadFinished, both on the main thread, so only the
     * latest requested URL's result is shown.
     */
    private String currentUrl;
    /**
     * Read only by onDraw; show and hide each call invalidate so the change gets drawn.
     */
    private boolean loadingIndicatorShown = false;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CachedImageView(Context context) {
        // Delegates to the two-argument constructor, so the paint color is set on every path.
        this(context, null);
    }

    public CachedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicatorPaint.setColor(0x80808080);
    }

    public CachedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        indicatorPaint.setColor(0x80808080);
    }

    public void setOnDownloadImageListener(OnDownloadImageListener listener) {
        this.downloadListener = listener;
    }

    protected abstract String getCacheDirPath();

    public abstract void showLoadingState();

    public abstract void showErrorState();

    /**
     * Called after the loaded bitmap is shown.
     */
    protected void onImageLoaded(String url, Bitmap bitmap) {
        // The default clears the loading indicator; an override that skips super leaves the circle
        // drawn.
        hideLoadingIndicator();
    }

    protected ImageRequest createImageRequest(String url) {
        return createRequestBuilder(url).build();
    }

    protected ImageRequest.Builder createRequestBuilder(String url) {
        // Subclasses can override this to add settings to the builder, and the cache directory
        // always comes from getCacheDirPath.
        return new ImageRequest.Builder(url).setCacheDir(getCacheDirPath());
    }

    protected void showLoadingIndicator() {
        loadingIndicatorShown = true;
        invalidate();
    }

    protected void hideLoadingIndicator() {
        loadingIndicatorShown = false;
        invalidate();
    }

    /**
     * Loads url into this view; a later call replaces an earlier one still loading.
     */
    public void loadImage(String url) {
        currentUrl = url;
        // A null URL still becomes current, so any earlier load still running is dropped when it
        // finishes.
        if (url == null) {
            showErrorState();
            return;
        }
        showLoadingState();
        final ImageRequest request = createImageRequest(url);
        ExecutorConfig.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                File file = null;
                Bitmap bitmap = null;
                try {
                    // fetch and decode run on the executor thread. An IOException from either
                    // leaves bitmap null, and the main thread then shows the error state.
                    file = fetch(request);
                    bitmap = BitmapLoader.loadBitmap(getContext(), Uri.fromFile(file), request.width, request.height, 0);
                } catch (IOException e) {
                    AppLog.warn(tag, "loadImage: " + request.url + " " + e);
                }
                // path is null when fetch failed. When only decoding fails the file exists, but
                // the listener still gets the failure call, not the path.
                final String path = file == null ? null : file.getPath();
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onLoadFinished(request.url, path, result);
                    }
                });
            }
        });
    }

    /**
     * Every result passes through here on the main thread, successful or not.
     */
    private void onLoadFinished(String url, String path, Bitmap bitmap) {
        // A view reused for another URL meanwhile keeps the newer one.
        if (!url.equals(currentUrl)) {
            return;
        }
        if (bitmap == null) {
            showErrorState();
            if (downloadListener != null) {
                downloadListener.onDownloadImageFailed(url);
            }
            return;
        }
        setImageBitmap(bitmap);
        onImageLoaded(url, bitmap);
        if (downloadListener != null) {
            downloadListener.onDownloadImage(path);
        }
    }

    /**
     * The cached file of the request, downloaded first when it isn't there.
     */
    private static File fetch(ImageRequest request) throws IOException {
        File dir = new File(request.cacheDir);
        dir.mkdirs();
        // The file is named by the URL's hash, so the same URL maps to the same file across views
        // and runs.
        File file = new File(dir, hash(request.url));
        // An existing file is reused as it is, with no network request.
        if (file.exists()) {
            return file;
        }
        // The download goes into a .part file that is renamed only after a full copy, so a
        // half-written file never has the final name the exists check trusts.
        File part = new File(dir, file.getName() + ".part");
        HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            // Any status but 200 fails the load before anything is written.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0;) {
                    out.write(buf, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
        } finally {
            conn.disconnect();
        }
        // If the rename fails, the .part file stays and this load fails.
        if (!part.renameTo(file)) {
            throw new IOException("rename " + part);
        }
        return file;
    }

    private static String hash(String url) {
        try {
            StringBuilder sb = new StringBuilder();
            // Each digest byte becomes two lowercase hex digits, so the 16-byte MD5 gives a
            // 32-character name.
            for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | IOException e) {
            // UnsupportedEncodingException from getBytes is an IOException. On either failure the
            // name falls back to the decimal hashCode, which may start with a minus sign.
            return String.valueOf(url.hashCode());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (loadingIndicatorShown) {
            // The circle is centered, with a radius of a sixth of the shorter side: a 120 by 90
            // view gets radius 15 at (60, 45).
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 6f, indicatorPaint);
        }
    }
}
