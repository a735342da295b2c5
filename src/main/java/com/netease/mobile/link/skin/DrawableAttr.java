/*
 * Applies a skin-package color or drawable to one of seven drawable-type attributes of a view,
 * dispatching on the attribute name to DrawableSetter.
 */
package com.netease.mobile.link.skin;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;

public final class DrawableAttr extends SkinAttr {
	@Override
	public final void apply(View view) {
		// A "color" resource is wrapped in a ColorDrawable; getColor returns null while
		// SkinManager is not ready, and then nothing changes.
		if ("color".equals(this.typeName)) {
			Integer colorId = SkinManager.getInstance().getColor(resId);
			if (colorId != null && view != null) {
				Drawable drawable = new ColorDrawable(colorId);
				applyDrawable(view, drawable, attrName);
			}
		} else if ("drawable".equals(this.typeName)) {
			Drawable drawable = SkinManager.getInstance().getDrawable(resId);
            if (drawable != null && view != null) {
            	// Padding is saved and restored because setting a background drawable that carries
            	// its own padding can overwrite the view's padding.
            	int l = view.getPaddingLeft(), t = view.getPaddingTop();
	        	int r = view.getPaddingRight(), b = view.getPaddingBottom();
	            applyDrawable(view, drawable, attrName);
	            view.setPadding(l, t, r, b);
            }
		}
	}

	private static void applyDrawable(View view, Drawable drawable, String attrName) {
		// Names are trimmed before matching, so " src" still hits src; an empty or unlisted name
		// does nothing.
		if (TextUtils.isEmpty(attrName)) {
			return;
		}

		if (attrName.trim().equals("popupBackground")) {
			DrawableSetter.setPopupBackground(view, drawable);
		} else if (attrName.trim().equals("src")) {
			DrawableSetter.setSrc(view, drawable);
		} else if (attrName.trim().equals("drawableBottom")) {
			DrawableSetter.setDrawableBottom(view, drawable);
		} else if (attrName.trim().equals("drawableTop")) {
			DrawableSetter.setDrawableTop(view, drawable);
		} else if (attrName.trim().equals("background")) {
			DrawableSetter.setBackground(view, drawable);
		} else if (attrName.trim().equals("drawableLeft")) {
			DrawableSetter.setDrawableLeft(view, drawable);
		} else if (attrName.trim().equals("drawableRight")) {
			DrawableSetter.setDrawableRight(view, drawable);
		}
	}
}
