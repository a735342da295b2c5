package com.netease.mobile.link.skin;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

public final class CursorDrawableAttr extends SkinAttr {
    @Override
    public final void apply(View view) {
        if (view instanceof TextView && "drawable".equals(typeName) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Drawable cursor = SkinManager.getInstance().getDrawable(resId);
            if (cursor != null) {
                ((TextView) view).setTextCursorDrawable(cursor);
            }
        }
    }
}
