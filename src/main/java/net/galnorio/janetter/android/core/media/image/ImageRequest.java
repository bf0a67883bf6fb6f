/*
 * Immutable description of one image load, created through Builder. The URL is fixed in the
 * Builder constructor; the cache directory stays null and the sizes stay 0 until they are set.
 */
package net.galnorio.janetter.android.core.media.image;

/**
 * One image to load: its URL, the cache directory it is kept in and the size it is decoded to (0 = not limited).
 */
public class ImageRequest {
    public final String url;
    public final String cacheDir;
    public final int width;
    public final int height;

    /**
     * Package-private, so code outside this package gets instances only from Builder.build.
     */
    ImageRequest(Builder builder) {
        this.url = builder.url;
        this.cacheDir = builder.cacheDir;
        this.width = builder.width;
        this.height = builder.height;
    }

    public static class Builder {
        private final String url;
        private String cacheDir;
        private int width;
        private int height;

        public Builder(String url) {
            this.url = url;
        }

        public Builder setCacheDir(String cacheDir) {
            this.cacheDir = cacheDir;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * Each call makes a new request from the builder's current values, so one builder can
         * produce several requests.
         */
        public ImageRequest build() {
            return new ImageRequest(this);
        }
    }
}
