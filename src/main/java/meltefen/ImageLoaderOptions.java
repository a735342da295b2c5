/*
 * Holds shared Universal Image Loader display options and displayImage2. displayImage2 builds
 * per-call options from defaultOptions, adding loading and failure drawables, memory and disk
 * caching, power-of-two sampling and EXIF handling, then starts the load. A positive corner radius
 * adds a RoundedBitmapDisplayer and, when no listener is given, an ImageDisplayListener that shows
 * the fail drawable through it.
 */
package meltefen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.widget.ImageView;

import com.netease.ccrecordlivesdk.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

public class ImageLoaderOptions {

    static {
        new SparseArray<>(16);
    }

    /**
     * A single SimpleBitmapDisplayer shared by loaderConfig and defaultOptions.
     */
    public static final BitmapDisplayer defaultDisplayer = new SimpleBitmapDisplayer();
    public static final ImageLoaderConfig loaderConfig = new ImageLoaderConfig.Builder()
            .setBitmapConfig(Bitmap.Config.RGB_565)
            .setImageLoadDisplayer(defaultDisplayer)
            .build();

    static {
        new ImageLoaderConfig.Builder(loaderConfig)
                .showImageForEmptyUri(R.drawable.default_image)
                .showImageOnFail(R.drawable.default_image)
                .setImageScaleType(2)
                .setUseMemoryCache(true)
                .setUseDiskCache(true)
                .setUseRediskCache(true)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .displayer(defaultDisplayer)
            .build();
    /**
     * Starts from defaultOptions, so it keeps the RGB_565 config and the shared displayer, and
     * adds the default_image fallbacks, sampling, caching and EXIF handling.
     */
    public static final DisplayImageOptions cachedOptions = new DisplayImageOptions.Builder()
            .cloneFrom(defaultOptions)
            .showImageForEmptyUri(R.drawable.default_image)
            .showImageOnFail(R.drawable.default_image)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();

    public static void displayImage2(String url, ImageView imageView, int defaultImageRes, int failImageRes, int roundValue, ImageLoadListener2 listener) {
        // A null view returns at once, before any drawable or option is built.
        if (null == imageView) {
            return;
        }

        Context context = imageView.getContext();

        // Resource ids of 0 or below mean no drawable, so passing 0 leaves the loading and failure
        // states without an image.
        Drawable defaultImageDrawable = (defaultImageRes > 0) ? context.getResources().getDrawable(defaultImageRes) : null;
        Drawable failImageDrawable = (failImageRes > 0) ? context.getResources().getDrawable(failImageRes) : null;

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
                .cloneFrom(defaultOptions)
                .showImageOnLoading(defaultImageDrawable)
                .showImageForEmptyUri(failImageDrawable)
                .showImageOnFail(failImageDrawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .considerExifParams(true);

        RoundedBitmapDisplayer displayer = null;
        if (roundValue > 0) {
            displayer = new RoundedBitmapDisplayer(roundValue);
            builder.displayer(displayer);
        }

        // A caller-supplied listener is kept as it is, so the placeholder is only shown rounded on
        // failure when the built-in listener is used. For example, radius 8 with a null listener
        // creates one, while radius 0 leaves the listener null.
        if (listener == null && displayer != null) {
            listener = new ImageDisplayListener(imageView, failImageDrawable, displayer);
        }

        ImageLoader.getInstance().displayImage(url, imageView, builder.build(), CcUtils.wrapListener(listener));
    }
}
