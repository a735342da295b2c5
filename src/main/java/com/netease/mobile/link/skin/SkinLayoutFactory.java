/*
 * Acts as a LayoutInflater factory that, while a skin package is loaded, builds views itself and
 * records which of their attributes refer to resources a skin can replace. For each tag,
 * onCreateView checks the channel and SkinManager readiness. parseAttributes then scans the
 * attributes and any style, turns resource references into SkinAttr objects through createAttr,
 * and hands them with a ViewCreator to an AttrGroup. ViewCreator resolves the tag to a class and
 * applies the skin typeface to text views. Returning null leaves the view to the inflater's
 * default path.
 */
package com.netease.mobile.link.skin;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.mobile.link.MobileLinkConfig;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

public final class SkinLayoutFactory implements LayoutInflater.Factory {

    /**
     * 创建skin attribute
     */
    private static SkinAttr createAttr(final Context context, final String attrName, final int idValue) {
        // The SkinAttr subtype is chosen from the attribute name, and any unlisted name, such as
        // style, yields null. The entry and type names are looked up first, so an id unknown to
        // the app's resources throws NotFoundException and also yields null. Example: "textColor"
        // with an id whose entry is "main_text" and type "color" gives a TextColorAttr carrying
        // those values and the id.
        SkinAttr finalAttr = null;
        try {
            String attrEntryName = context.getResources().getResourceEntryName(idValue);
            String attrTypeName = context.getResources().getResourceTypeName(idValue);

            if ("background".equals(attrName) || "src".equals(attrName)
                    || "popupBackground".equals(attrName) || "drawableBottom".equals(attrName)
                    || "drawableTop".equals(attrName) || "drawableLeft".equals(attrName)
                    || "drawableRight".equals(attrName)) {
                finalAttr = new DrawableAttr();
            } else if ("textColor".equals(attrName) || "textColorHint".equals(attrName)
                    || "textColorLink".equals(attrName)) {
                finalAttr = new TextColorAttr();
            } else if ("divider".equals(attrName)) {
                finalAttr = new DividerAttr();
            } else if ("textCursorDrawable".equals(attrName)) {
                finalAttr = new CursorDrawableAttr();
            } else if ("textSize".equals(attrName) || "text".equals(attrName)) {
                finalAttr = new TextAttr();
            }

            if (finalAttr != null) {
                finalAttr.attrName = attrName;
                finalAttr.resId = idValue;
                finalAttr.entryName = attrEntryName;
                finalAttr.typeName = attrTypeName;
            }
        } catch (NumberFormatException nfe) {
            finalAttr = null;
        } catch (Resources.NotFoundException nfe1) {
            finalAttr = null;
        }

        return finalAttr;
    }

    @Override
    public final View onCreateView(final String name, final Context context, final AttributeSet attrs) {
        // Skinning applies only when the channel is something other than "default" and the manager
        // has a fully loaded package.
        if (!MobileLinkConfig.channel.trim().equals("default") && SkinManager.getInstance().isReady()) {
            // Reads and sets the shared flag together, so the check below runs only while the flag
            // was still false.
            boolean bLogPath = SkinManager.getInstance().initAttempted;
            SkinManager.getInstance().initAttempted = true;
            if (!bLogPath && DeviceUtil.isFlagSet(1)) {
                // An empty package has null resources, so isReady is false for every later view
                // and skinning stays off.
                SkinManager.getInstance().skinPackage = new SkinManager.SkinPackage();
                return null;
            }
            ViewCreator creator = new ViewCreator(name, context, attrs);

            parseAttributes(context, attrs, creator);

            // creator.view is set only by createView2; if that was never run, this is null and the
            // inflater builds the view itself.
            return creator.view;
        }

        return null;
    }

    private boolean parseAttributes(final Context context, final AttributeSet attrSet, final ViewCreator creator) {
        final List<SkinAttr> attrSkins = new ArrayList<SkinAttr>();
        for (int i = 0; i < attrSet.getAttributeCount(); i++) {
            String attrName = attrSet.getAttributeName(i);
            String attrValue = attrSet.getAttributeValue(i);
            // Only the listed names go on; some are compared after trimming, the rest exactly.
            if (!("background".equals(attrName.trim())
                    || "src".equals(attrName.trim())
                    || "popupBackground".equals(attrName.trim())
                    || "drawableTop".equals(attrName.trim())
                    || "drawableLeft".equals(attrName.trim())
                    || "drawableRight".equals(attrName.trim())
                    || "drawableBottom".equals(attrName.trim())
                    || "style".equals(attrName.trim())
                    || "textColor".equals(attrName)
                    || "textColorHint".equals(attrName)
                    || "textColorLink".equals(attrName)
                    || "divider".equals(attrName)
                    || "textSize".equals(attrName)
                    || "text".equals(attrName)
                    || "textCursorDrawable".equals(attrName))) {
                continue;
            }
            // Values without a leading "@" are literals rather than references and are skipped.
            if (attrValue.startsWith("@")) {
                try {
                    if (TextUtils.equals(attrName, "style")) {
                        int styleRes = attrSet.getStyleAttribute();
                        // The style value is not parsed; the style resource comes from
                        // getStyleAttribute, and its own attributes are collected instead.
                        collectStyleAttrs(context, attrSkins, styleRes);
                    } else {
                        SkinAttr skinAttr = null;
                        String str = DeviceUtil.substring(attrValue, 1);
                        // A non-numeric reference throws NumberFormatException and a missing
                        // resource throws NotFoundException; both are swallowed so a bad attribute
                        // only drops itself.
                        int idValue = Integer.parseInt(str);
                        skinAttr = createAttr(context, attrName, idValue);
                        if (skinAttr != null) {
                            attrSkins.add(skinAttr);
                        }
                    }
                } catch (NumberFormatException e) {
                } catch (Resources.NotFoundException nfe) {
                }
            }
        }

        // With nothing skinnable found, no group is built and the creator is not handed on.
        if (!attrSkins.isEmpty()) {
            final AttrGroup group = new AttrGroup();
            group.attrs = attrSkins;
            group.apply(creator);
        }

        return true;
    }

    private void collectStyleAttrs(Context context, List<SkinAttr> attrSkins, int styleRes) {
        // style="@style/textv_base"
        if (styleRes == 0) {
            return;
        }
        // Each framework attribute is read from the style separately; a style that sets textColor
        // to a color resource adds a TextColorAttr as if the tag had named it.
        AttrPair[] attrPairs = new AttrPair[] {
                new AttrPair(android.R.attr.textColor, "textColor"),
                new AttrPair(android.R.attr.background, "background"),
                new AttrPair(android.R.attr.src, "src"),
                new AttrPair(android.R.attr.divider, "divider"),
                new AttrPair(android.R.attr.textColorHint, "textColorHint"),
                new AttrPair(android.R.attr.textColorLink, "textColorLink"),
                new AttrPair(android.R.attr.popupBackground, "popupBackground"),
                new AttrPair(android.R.attr.textCursorDrawable, "textCursorDrawable"),
                new AttrPair(android.R.attr.textSize, "textSize"),
        };

        int num = attrPairs.length;
        for (int i = 0; i < num; i++) {
            AttrPair attrPair = attrPairs[i];
            TypedArray array = context.obtainStyledAttributes(styleRes, new int[] { attrPair.attrId });
            if (array.getIndexCount() > 0) {
                // getResourceId returns the fallback 0 when the style leaves the attribute unset
                // or gives a literal, and such entries are skipped.
                final int idValue = array.getResourceId(0, 0);
                if (idValue != 0) {
                    SkinAttr skinAttr = createAttr(context, attrPair.attrName, idValue);
                    if (skinAttr != null) {
                        attrSkins.add(skinAttr);
                    }
                }
            }
            // Recycled on every pass, found or not, because each pass obtains a new TypedArray.
            array.recycle();
        }
    }

    final class AttrPair {
        int attrId;
        String attrName;
        AttrPair(int id, String name) {
            attrId = id;
            attrName = name;
        }
    }

    /**
     * Holds the inflation arguments so the view can be built later, keeping it in a field that
     * onCreateView reads.
     */
    final class ViewCreator implements ViewProvider {

        View             view;

        private final Context    context;
        private final String     viewName;
        private final AttributeSet attrs;

        public ViewCreator(final String name, final Context context, final AttributeSet attrs) {
            super();
            this.viewName = name;
            this.context = context;
            this.attrs = attrs;
        }

        @Override
        public final View createView2() {
            try {
                // Unqualified tag names are tried under android.view (first only for "View"), then
                // android.widget, then android.webkit, then android.view for the rest.
                if ((-1 == this.viewName.indexOf('.'))) {
                    if ("View".equals(this.viewName)) {
                        this.view = createWithPrefix("android.view.");
                    }

                    if (this.view == null) {
                        this.view = createWithPrefix("android.widget.");
                    }

                    if (this.view == null) {
                        this.view = createWithPrefix("android.webkit.");
                    }

                    if (this.view == null) {
                        this.view = createWithPrefix("android.view.");
                    }
                } else {
                    // A dotted tag is taken as a full class name and passed with no prefix.
                    this.view = LayoutInflater.from(this.context).createView(this.viewName, null, this.attrs);
                }
            } catch (Exception e) {
                // Errors other than a missing class stop the prefix search here and leave the view
                // null.
                Logger2.error(e);
                this.view = null;
            }

            View v = this.view;
            // TextView subclasses such as buttons and edit fields also get the skin typeface when
            // one was loaded.
            if (v != null && v instanceof TextView && SkinManager.getInstance().getTypeface() != null) {
                // 如果皮肤包里包含字体文件，则动态替换TextView的字体
                ((TextView) this.view).setTypeface(SkinManager.getInstance().getTypeface());
            }

            return this.view;
        }

        private View createWithPrefix(final String prefix) {
            try {
                // Returns null only for a missing class, so the caller moves on to the next
                // prefix.
                return LayoutInflater.from(this.context).createView(this.viewName, prefix, this.attrs);
            } catch (ClassNotFoundException e) {
                return null;
            }
        }
    }

    interface ViewProvider {
        View createView2();
    }
}
