/*
 * Sets a skin drawable on a view as its background, image, spinner popup background or one of a
 * TextView's four compound drawables. Each setter does nothing when the view is not of the type it
 * needs. The four side setters all go through setCompound, passing 0 to 3 for left, top, right and
 * bottom.
 */
package com.netease.mobile.link.skin;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

/** Puts a skin drawable where the attribute names it. */
final class DrawableSetter {
    private DrawableSetter() {
    }

    static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }

    static void setSrc(View view, Drawable drawable) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable(drawable);
        }
    }

    static void setPopupBackground(View view, Drawable drawable) {
        if (view instanceof Spinner) {
            ((Spinner) view).setPopupBackgroundDrawable(drawable);
        }
    }

    private static void setCompound(View view, Drawable drawable, int side) {
        if (!(view instanceof TextView)) {
            return;
        }
        TextView text = (TextView) view;
        // getCompoundDrawables returns the current four in left, top, right, bottom order, so
        // changing one index and writing all four back keeps the other sides; a null drawable
        // clears that side.
        Drawable[] d = text.getCompoundDrawables();
        d[side] = drawable;
        if (drawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
            // intrinsic size first; without bounds it would draw at zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        }
        text.setCompoundDrawables(d[0], d[1], d[2], d[3]);
    }

    static void setDrawableLeft(View view, Drawable drawable) {
        setCompound(view, drawable, 0);
    }

    static void setDrawableTop(View view, Drawable drawable) {
        setCompound(view, drawable, 1);
    }

    static void setDrawableRight(View view, Drawable drawable) {
        setCompound(view, drawable, 2);
    }

    static void setDrawableBottom(View view, Drawable drawable) {
        setCompound(view, drawable, 3);
    }
}
