/*
 * Sets system-UI visibility flags on a window's decor view, but only when the landscape config
 * resource is true or cannot be read. The public immersiveEnabled switch picks the path. When it
 * is false, the visibility is replaced with flags that hide the bars. When it is true, full-screen
 * layout flags are OR-ed into the existing visibility on API 19 and above. Throwables are printed,
 * not rethrown.
 */
package com.netease.ntunisdk.unifix.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;

import com.netease.ntunisdk.unifix.util.ResourceUtil;

@SuppressLint({"InlinedApi", "ObsoleteSdkInt"})
public final class ImmersiveUtils {
    // Shared mutable state that every applyImmersive call reads, and its default of false selects
    // the branch that hides the bars.
    public static boolean immersiveEnabled = false;

    @SuppressLint({"NewApi"})
    public static void applyImmersive(Context context, Window window) {
        boolean flag = isLandscapeConfig(context) && !immersiveEnabled;
        if (flag) {
            if (window != null) {
                try {
                    // API 12 to 18 hides the navigation and status bars; later versions use the
                    // sticky immersive full-screen flags (5894).
                    if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
                        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
                    } else {
                        window.getDecorView().setSystemUiVisibility(5894);
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        } else if (isLandscapeConfig(context)) {
            try {
                View decorView = window.getDecorView();
                if (Build.VERSION.SDK_INT >= 19) {
                    // The current value is read first so that flags already set on the decor view
                    // are kept.
                    int i = decorView.getSystemUiVisibility();
                    // LAYOUT_STABLE | FULLSCREEN | LAYOUT_FULLSCREEN
                    i |= 1284;
                    decorView.setSystemUiVisibility(i);
                }
            } catch (Throwable th2) {
                th2.printStackTrace();
            }
        }
    }

    private static boolean isLandscapeConfig(Context context) {
        try {
            return context.getResources().getBoolean(ResourceUtil.getResourceId(context, "unifix__config_landscape", "bool"));
        } catch (Exception e) {
            e.printStackTrace();
            // When the resource lookup fails, the window is treated as landscape, so the flags are
            // still applied.
            return true;
        }
    }
}
