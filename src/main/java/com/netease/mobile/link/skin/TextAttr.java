/*
 * Applies a skinned text size or text string to a TextView; other views and other attribute and
 * type pairs are left untouched.
 */
package com.netease.mobile.link.skin;

import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/** textSize from the skin's dimensions; text from its strings. */
public final class TextAttr extends SkinAttr {
    @Override
    public final void apply(View view) {
        if (!(view instanceof TextView)) {
            return;
        }
        SkinManager manager = SkinManager.getInstance();
        if ("textSize".equals(attrName) && "dimen".equals(typeName)) {
            // A null size means the skin has no such dimension. The size is set in COMPLEX_UNIT_PX
            // so pixels that are already converted are not scaled again.
            Integer size = manager.getDimensionPixelSize2(resId);
            if (size != null) {
                ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
        } else if ("text".equals(attrName) && "string".equals(typeName) && manager.isReady()) {
            // The string is looked up by its entry name in the skin package; id 0 means the skin
            // lacks it, and the text is kept.
            int id = manager.skinPackage.resources.resources.getIdentifier(entryName, "string",
                    manager.skinPackage.resources.packageName);
            if (id != 0) {
                ((TextView) view).setText(manager.skinPackage.resources.resources.getString(id));
            }
        }
    }
}
