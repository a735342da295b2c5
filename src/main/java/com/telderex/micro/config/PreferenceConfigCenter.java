/*
 * Holds the loading background resource and the theme color in static fields. The theme color is
 * also saved to preferences as a decimal string. getThemeColor uses the in-memory value first,
 * then the saved value, then the color resource, and treats 0 as "not set" at each step.
 */
package com.telderex.micro.config;

import android.content.Context;
import android.text.TextUtils;

import com.ralmevex.common.utils.SPUtils;
import com.telderex.micro.R;

public class PreferenceConfigCenter {

    private static int mLoadBackground;
    private static int mThemeColor;


    public static int getLoadBackground() {
        return mLoadBackground;
    }

    public static void setLoadBackground(int mLoadBackground) {
        PreferenceConfigCenter.mLoadBackground = mLoadBackground;
    }

    /**
     * 外部设置的色值
     *
     * @param themeColor color
     */
    public static void setThemeColor(int themeColor) {
        mThemeColor = themeColor;
        // Saved via String.valueOf, so a negative ARGB int such as -16777216 is stored with its
        // sign and Integer.parseInt reads it back unchanged.
        SPUtils.getInstance().put("themeColor", String.valueOf(themeColor));
    }

    /**
     * 获取主题色：优先外部设置，其次本地保存，最后默认色值
     *
     * @param context ctx
     * @return color
     */
    public static int getThemeColor(Context context) {
        int themeColor;
        // A stored color equal to 0, such as fully transparent "#00000000", counts as unset and
        // falls through to the saved value or the default.
        if (mThemeColor != 0) {
            themeColor = mThemeColor;
        } else {
            themeColor = getPrefsThemeColor(context);
            if (themeColor == 0) {
                return context.getResources().getColor(R.color.yike_micro_theme_primary_color);
            }
        }
        return themeColor;
    }

    private static int getPrefsThemeColor(Context context) {
        // A non-empty value that is not a decimal int makes Integer.parseInt throw
        // NumberFormatException. An empty or missing value yields 0, which selects the resource
        // color.
        String colorValue = SPUtils.getInstance(context).getString("themeColor");
        if (!TextUtils.isEmpty(colorValue)) {
            return Integer.parseInt(colorValue);
        } else {
            return 0;
        }
    }
}
