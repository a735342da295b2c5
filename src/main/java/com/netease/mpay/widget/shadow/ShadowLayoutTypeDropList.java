/*
 * Starting values for ShadowLayout: radius and distance from the drop-list dimension resources,
 * the same color resource as ShadowLayoutTypeList01, and shadow on. Dimensions arrive as whole
 * pixels through getDimensionPixelSize. They are read through the resources field, which the
 * superclass constructor sets before calling these hooks.
 */
package com.netease.mpay.widget.shadow;

import android.content.Context;
import android.util.AttributeSet;

import com.netease.mpay.R;
import com.netease.mpay.widget.UiUtils;

public class ShadowLayoutTypeDropList extends ShadowLayout {

    public ShadowLayoutTypeDropList(Context context) {
        super(context);
    }

    public ShadowLayoutTypeDropList(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ShadowLayoutTypeDropList(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    protected float defaultShadowRadius() {
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_drop_landscape_radius);
    }

    @Override
    protected float defaultShadowDistance() {
        return resources.getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_drop_landscape_y_distance);
    }

    @Override
    protected float defaultShadowAngle() {
        // 90 degrees puts the whole distance into the downward offset and none of it sideways.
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
