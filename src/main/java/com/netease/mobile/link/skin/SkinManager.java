/*
 * Holds the loaded skin package and resolves app resource ids against it by entry name. init
 * stores a context once; a FontLoadTask builds a SkinPackage and passes it to a FontListener, and
 * PackageStoringListener installs it here. Each lookup first checks isReady, returning null
 * without a usable package, and otherwise maps the app's entry name to the same-named drawable,
 * color or dimen in the skin.
 */
package com.netease.mobile.link.skin;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.util.DeviceUtil;
import com.netease.mobile.link.widget.ResourceColors;

public final class SkinManager {
    private static SkinManager instance;

    public Context context;
    /**
     * Set by the layout factory on its first skinned inflation and left true afterwards.
     */
    boolean initAttempted = false;
    public SkinPackage skinPackage = null;

    protected static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }

        return instance;
    }

    /**
     * 获取单例并在首次调用时保存应用上下文
     *
     * @param context 上下文实例
     */
    public static synchronized SkinManager init(final Context context) {
        SkinManager skinManager = getInstance();
        // Only the first non-null context is kept; the application context is used when available,
        // otherwise the one passed in.
        if (skinManager.context == null && context != null) {
            Context ctxt = context.getApplicationContext();
            skinManager.context = ctxt != null ? ctxt : context;
        }

        return skinManager;
    }

    public final Drawable getDrawable(final int resId) {
    	//未初始化则返回null
    	if (!isReady()) {
			return null;
		}
        Drawable resultDrawable = null;

        // resId must exist in the app's resources, since a NotFoundException from this lookup
        // reaches the caller. Example: app drawable btn_bg maps to skin drawable btn_bg; if the
        // skin lacks it, getIdentifier gives 0, getDrawable throws and null is returned.
        String entryName = context.getResources().getResourceEntryName(resId);
        int identifier = this.skinPackage.resources.resources.getIdentifier(entryName,
                "drawable", this.skinPackage.resources.packageName);
        try {
			Resources res = this.skinPackage.resources.resources;
			if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
				resultDrawable = res.getDrawable(identifier);
			} else {
				resultDrawable = res.getDrawable(identifier, null);
			}
        } catch (Resources.NotFoundException nfe) {
        }

        return resultDrawable;
    }

    public final void applyTextColor(View view, int resId) {
        // A state list is tried first and a single color only when it is null; views that are not
        // TextViews stay unchanged.
        ColorStateList csl = getColorStateList(resId);
        if (csl != null) {
            if (view instanceof TextView) {
                if (csl != null) {
                    ((TextView)view).setTextColor(csl);
                }
            }
        } else {
            Integer integer = getColor(resId);
            if (integer != null) {
                int color = integer.intValue();
                if (view instanceof TextView) {
                    ((TextView)view).setTextColor(color);
                }
            }
        }
    }

    final Typeface getTypeface() {
        if (skinPackage != null) {
            return skinPackage.typeface;
        }

        return null;
    }

    public final Integer getColor(final int resid) {
        //未初始化则返回null
        if (!isReady()) {
            return null;
        }
        Integer integer = null;
        // Same name mapping under the color type; a color missing from the skin yields null, not
        // the app's color.
        String entryName = this.context.getResources().getResourceEntryName(resid);
        int identifier = this.skinPackage.resources.resources.getIdentifier(entryName, "color",
                this.skinPackage.resources.packageName);
        try {
            integer = Integer.valueOf(ResourceColors.getColor(this.skinPackage.resources.resources, identifier));
        } catch (Resources.NotFoundException nfe) {
        }

        return integer;
    }

    final ColorStateList getColorStateList(final int resid) {
        //未初始化则返回null
        if (!isReady()) {
            return null;
        }
        ColorStateList colorList = null;
        String entryName = this.context.getResources().getResourceEntryName(resid);
        int identifier = this.skinPackage.resources.resources.getIdentifier(entryName, "color",
                this.skinPackage.resources.packageName);
        try {
            Resources res = this.skinPackage.resources.resources;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                colorList = res.getColorStateList(identifier, null);
            } else {
                colorList = res.getColorStateList(identifier);
            }
        } catch (Resources.NotFoundException nfe) {
        }

        return colorList;
    }

    public final Integer getDimensionPixelSize2(final int resId) {
    	//皮肤包没开启则返回null值，外部会fallback到默认获取方案
    	if (!isReady()) {
			return null;
		}

    	Integer integer = null;
	    String entryName = this.context.getResources().getResourceEntryName(resId);
        int identifier = this.skinPackage.resources.resources.getIdentifier(entryName, "dimen", this.skinPackage.resources.packageName);
        try {
			integer = Integer.valueOf(this.skinPackage.resources.resources.getDimensionPixelSize(identifier));
		} catch (Resources.NotFoundException nfe) {
			// Unlike colors and drawables, a dimen missing from the skin falls back to the app's
			// own value; if the app lacks it too, that exception reaches the caller.
			integer = this.context.getResources().getDimensionPixelSize(resId);
		}

    	return integer;
    }

	public final boolean isReady() {
		// Every link down to the package name must be non-null, so an empty package, or one whose
		// loader failed, is not ready.
		return  context != null && skinPackage != null
				&& skinPackage.resources != null
				&& skinPackage.resources.resources != null
				&& skinPackage.resources.packageName != null;
	}

    public interface FontListener {
        /**
         * Called when the {@link SkinPackage} data has been loaded.
         * @param skinPackage The loaded {@link SkinPackage} data.
         */
        void onFontLoaded(SkinPackage skinPackage);
    }

    public static final class SkinPackage {
        public String name;
        SkinPackageLoader.PackageResources resources;
        AssetManager assets;
        Typeface typeface;
    }

    public static final class FontLoadTask implements Runnable {
        /**
         * The whole load runs inside run, and the listener is called on that same thread.
         */
        public FontLoadTask(Context ctx, String file, FontListener l) {
            this.context = ctx;
            this.skinPath = file;
            this.listener = l;
        }

        @Override
        public final void run() {
            SkinPackage skinPackage = new SkinPackage();
            // With this flag set, loading is skipped and the listener gets an empty package, which
            // isReady treats as not ready.
            if (DeviceUtil.isFlagSet(1)) {
                if (listener != null) {
                    listener.onFontLoaded(skinPackage);
                }
                return;
            }
            try {
                skinPackage.name = skinPath;
                // A null loader result makes the next line throw, leaving only the name set.
                skinPackage.resources = new SkinPackageLoader(context, skinPath).result;
                skinPackage.assets = skinPackage.resources.resources.getAssets();
                // A missing font fails after resources and assets were assigned, so the package
                // can be ready without a typeface.
                skinPackage.typeface = Typeface.createFromAsset(skinPackage.assets, "fonts/font.ttf");
            } catch (Exception e) {
                Logger2.error(e);
            }

            // Called after success or failure alike, with the package in whatever state the steps
            // reached.
            if (listener != null) {
                listener.onFontLoaded(skinPackage);
            }
        }

        Context context;
        String skinPath;
        FontListener listener;
    }

    /**
     * Stores the loaded skin package in the manager.
     */
    public static final class PackageStoringListener implements SkinManager.FontListener {

        final SkinManager manager;

        public PackageStoringListener(SkinManager sm) {
            super();
            this.manager = sm;
        }

        @Override
        public final void onFontLoaded(SkinManager.SkinPackage skinPackage) {
            // Overwrites any stored package without checking readiness.
            this.manager.skinPackage = skinPackage;
        }
    }
}
