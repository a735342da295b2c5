/*
 * Skins a ListView's divider from a color or a drawable resource. Other views, other types and
 * missing resources change nothing.
 */
package com.netease.mobile.link.skin;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ListView;

public final class DividerAttr extends SkinAttr {
    @Override
    public final void apply(View view) {
        if (!(view instanceof ListView)) {
            return;
        }
        Drawable divider = null;
        if ("color".equals(typeName)) {
            Integer color = SkinManager.getInstance().getColor(resId);
            divider = color == null ? null : new ColorDrawable(color);
        } else if ("drawable".equals(typeName)) {
            divider = SkinManager.getInstance().getDrawable(resId);
        }
        if (divider != null) {
            ListView list = (ListView) view;
            // setDivider resets the height from the new drawable's intrinsic height, which a
            // ColorDrawable lacks. So the old height is read first and put back afterwards.
            int height = list.getDividerHeight();
            list.setDivider(divider);
            list.setDividerHeight(height);
        }
    }
}
