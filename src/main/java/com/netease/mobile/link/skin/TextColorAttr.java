/*
 * Recolors a TextView's text, hint or link color from one of the skin's color resources.
 */
package com.netease.mobile.link.skin;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.TextView;

public final class TextColorAttr extends SkinAttr {
    @Override
    public final void apply(View view) {
        if (!(view instanceof TextView) || !"color".equals(typeName)) {
            return;
        }
        TextView text = (TextView) view;
        // A color state list is tried first, and a plain color is wrapped as a one-state list if
        // that fails; with neither, the view keeps its colors.
        ColorStateList colors = SkinManager.getInstance().getColorStateList(resId);
        if (colors == null) {
            Integer color = SkinManager.getInstance().getColor(resId);
            colors = color == null ? null : ColorStateList.valueOf(color);
        }
        if (colors == null) {
            return;
        }
        // Any attribute name other than the hint or link one sets the main text color.
        if ("textColorHint".equals(attrName)) {
            text.setHintTextColor(colors);
        } else if ("textColorLink".equals(attrName)) {
            text.setLinkTextColor(colors);
        } else {
            text.setTextColor(colors);
        }
    }
}
