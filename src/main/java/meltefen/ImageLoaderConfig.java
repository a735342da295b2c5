/*
 * Holds image-loading options as final fields copied from a Builder. A new Builder starts with
 * ARGB_8888, no displayer, zero resource ids and scale type, and all caches off. The copy
 * constructor takes every field from an existing config, so one option can change without
 * restating the rest. Setters return the builder for chaining, and build takes a snapshot, so
 * later setter calls leave configs already built untouched.
 */
package meltefen;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

/**
 * The SDK's image load settings: bitmap format, displayer, fallback images, scale type and the
 * caches to use. Built through its Builder, which can start from another config.
 */
public class ImageLoaderConfig {
    public final Bitmap.Config bitmapConfig;
    public final BitmapDisplayer displayer;
    public final int emptyUriImage;
    public final int failImage;
    public final int imageScaleType;
    public final boolean useMemoryCache;
    public final boolean useDiskCache;
    public final boolean useRediskCache;

    /**
     * Package-private, so code outside this package can get a config only through Builder.build.
     */
    ImageLoaderConfig(Builder builder) {
        bitmapConfig = builder.bitmapConfig;
        displayer = builder.displayer;
        emptyUriImage = builder.emptyUriImage;
        failImage = builder.failImage;
        imageScaleType = builder.imageScaleType;
        useMemoryCache = builder.useMemoryCache;
        useDiskCache = builder.useDiskCache;
        useRediskCache = builder.useRediskCache;
    }

    public static class Builder {
        Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
        BitmapDisplayer displayer;
        int emptyUriImage;
        int failImage;
        int imageScaleType;
        boolean useMemoryCache;
        boolean useDiskCache;
        boolean useRediskCache;

        public Builder() {
        }

        /**
         * For example, new Builder(cfg).setUseDiskCache(true).build() equals cfg except that the
         * disk cache is on, while cfg itself stays as it was.
         */
        public Builder(ImageLoaderConfig from) {
            bitmapConfig = from.bitmapConfig;
            displayer = from.displayer;
            emptyUriImage = from.emptyUriImage;
            failImage = from.failImage;
            imageScaleType = from.imageScaleType;
            useMemoryCache = from.useMemoryCache;
            useDiskCache = from.useDiskCache;
            useRediskCache = from.useRediskCache;
        }

        public Builder setBitmapConfig(Bitmap.Config config) {
            bitmapConfig = config;
            return this;
        }

        public Builder setImageLoadDisplayer(BitmapDisplayer bitmapDisplayer) {
            displayer = bitmapDisplayer;
            return this;
        }

        public Builder showImageForEmptyUri(int resId) {
            emptyUriImage = resId;
            return this;
        }

        public Builder showImageOnFail(int resId) {
            failImage = resId;
            return this;
        }

        public Builder setImageScaleType(int scaleType) {
            imageScaleType = scaleType;
            return this;
        }

        public Builder setUseMemoryCache(boolean use) {
            useMemoryCache = use;
            return this;
        }

        public Builder setUseDiskCache(boolean use) {
            useDiskCache = use;
            return this;
        }

        public Builder setUseRediskCache(boolean use) {
            useRediskCache = use;
            return this;
        }

        public ImageLoaderConfig build() {
            return new ImageLoaderConfig(this);
        }
    }
}
