package com.netease.mobile.link.widget;

import android.content.res.Resources;
import android.os.Build;

public final class ResourceColors {
    private ResourceColors() {
    }

    public static int getColor(Resources resources, int id) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return resources.getColor(id, null);
        }
        return resources.getColor(id);
    }
}
