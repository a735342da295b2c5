/*
 * Converts dp to pixels as dp times the display density, unrounded; for example, 16 dp at density
 * 2.0 gives 32.0 px.
 */
package com.ralmevex.common.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtil {

    public static float dp2px(Resources resources, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
