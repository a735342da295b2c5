/*
 * Gives ShadowLayout its starting values: blur radius and distance from dimension resources, as
 * whole pixels via getDimensionPixelSize, a color from a color resource, and shadow on. These
 * hooks run inside the superclass constructor and use only the inherited resources field, which is
 * set before they are called.
 */
package com.netease.mpay.widget.shadow;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.mpay.R;
import com.netease.mpay.widget.UiUtils;

public class ShadowLayoutType01 extends ShadowLayout {

    public ShadowLayoutType01(Context context) {
        super(context);
    }

    public ShadowLayoutType01(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ShadowLayoutType01(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected float defaultShadowRadius() {
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_btn_01_landscape_radius);
    }

    @Override
    protected float defaultShadowDistance() {
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_btn_01_landscape_y_distance);
    }

    @Override
    protected float defaultShadowAngle() {
        // At 90 degrees the offset is all vertical: x is about 0 and y equals the distance.
        return 90;
    }

    @Override
    protected int defaultShadowColor() {
        return UiUtils.getColor(resources, R.color.netease_mpay__shadow_btn_01);
    }

    @Override
    protected boolean getIsShadowed() {
        return true;
    }
}
