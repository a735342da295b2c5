package com.netease.mpay.widget.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.storage.ImageCache;
import com.netease.mpay.widget.ExecutorHolder;

/**
 * Loads one image URL into an ImageView (into another view, a button the image backs, as its
 * background) through a store's image cache, off the main thread: the
 * bitmap of an earlier load shows at once, else the placeholder meanwhile, the error image when there is no URL or the download fails.
 */
public class ImageLoader2 {

    /**
     * Turns the loaded bitmap into the one shown.
     */
    public interface Transform {
        Bitmap transform(Bitmap source, int width, int height);
    }

    private final String url;
    private final int width;
    private final int height;
    private int errorResId;
    private int placeholderResId;
    private boolean recycleView;
    private Transform transform;

    public ImageLoader2(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public ImageLoader2 setErrorResId(int resId) {
        errorResId = resId;
        return this;
    }

    public ImageLoader2 setPlaceholderResId(int resId) {
        placeholderResId = resId;
        return this;
    }

    /**
     * The image shown both while loading and when loading fails.
     */
    public ImageLoader2 setDefaultImage(int resId) {
        errorResId = resId;
        placeholderResId = resId;
        return this;
    }

    /**
     * The view is reused for other items (a list row): a late answer for an earlier URL is
     * dropped.
     */
    public ImageLoader2 setRecycleView(boolean recycleView) {
        this.recycleView = recycleView;
        return this;
    }

    public ImageLoader2 setTransform(Transform transform) {
        this.transform = transform;
        return this;
    }

    public void load(Context context, String storeKey, final View view) {
        if (view == null) {
            return;
        }
        if (TextUtils.isEmpty(url)) {
            setResource(view, errorResId);
            return;
        }
        final String cacheKey = url + "@" + width + "x" + height + (transform == null ? "" : "#" + transform.getClass().getName());
        Bitmap cached = BitmapCache.getInstance().get(cacheKey);
        if (cached != null) {
            setBitmap(view, cached);
            return;
        }
        setResource(view, placeholderResId);
        view.setTag(view.getId(), url);
        final ImageCache cache = new ImageCache(context.getApplicationContext(), storeKey);
        final Handler main = new Handler(Looper.getMainLooper());
        ExecutorHolder.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap;
                // Loads of one URL download into the same cache file, so they take turns.
                synchronized (url.intern()) {
                    bitmap = cache.loadBitmap(url, width, height, false, true);
                }
                final Bitmap shown = bitmap != null && transform != null ? transform.transform(bitmap, width, height) : bitmap;
                if (shown != null) {
                    BitmapCache.getInstance().put(cacheKey, shown);
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (recycleView && !url.equals(view.getTag(view.getId()))) {
                            return;
                        }
                        if (shown != null) {
                            setBitmap(view, shown);
                        } else {
                            setResource(view, errorResId);
                        }
                    }
                });
            }
        });
    }

    private static void setBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackground(new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private static void setResource(View view, int resId) {
        if (resId != 0 && view instanceof ImageView) {
            ((ImageView) view).setImageResource(resId);
        } else if (resId != 0) {
            view.setBackgroundResource(resId);
        }
    }
}
