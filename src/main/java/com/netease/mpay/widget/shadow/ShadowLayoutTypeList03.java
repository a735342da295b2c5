/*
 * Supplies the same resources and values as ShadowLayoutTypeList01: radius and distance as whole
 * pixels from dimension resources, the same color resource, angle 90 and shadow on. ShadowLayout's
 * constructor reads them through its resources field, which is set before these hooks are called.
 */
package com.netease.mpay.widget.shadow;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.mpay.R;
import com.netease.mpay.widget.UiUtils;

public class ShadowLayoutTypeList03 extends ShadowLayout {

    public ShadowLayoutTypeList03(Context context) {
        super(context);
    }

    public ShadowLayoutTypeList03(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ShadowLayoutTypeList03(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected float defaultShadowRadius() {
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_user_landscape_radius);
    }

    @Override
    protected float defaultShadowDistance() {
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_user_landscape_y_distance);
    }

    @Override
    protected float defaultShadowAngle() {
        // The angle of 90 turns the whole distance into a downward y offset with no x offset.
        return 90;
    }

    @Override
    protected int defaultShadowColor() {
        return UiUtils.getColor(resources, R.color.netease_mpay__shadow_list_user);
    }

    @Override
    protected boolean getIsShadowed() {
        return true;
    }
}
