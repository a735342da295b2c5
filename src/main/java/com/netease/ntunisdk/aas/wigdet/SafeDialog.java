/*
 * A dialog proxy whose show runs only while it is hidden and whose dismiss runs only while it is
 * showing; both log any Exception instead of throwing it. show adds FLAG_NOT_FOCUSABLE and hides
 * system UI before showing, then clears the flag. getPluginHandler ties the proxy to the
 * anti-addiction plugin's handler.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginDialogProxy;

public final class SafeDialog extends PluginDialogProxy {

    public SafeDialog(Context c) {
        super(c, android.R.style.Theme_Dialog);
    }

    public SafeDialog(Context c, int theme) {
        super(c, theme);
    }

    @Override
    public void show() {
        if (!isShowing()) {
            try {
                Window w = getWindow();
                if (null != w) {
                    w.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    AasUtils.hideSystemUi(getWindow());
                    super.show();
                    // This line is skipped if super.show throws, so the flag is cleared only after
                    // a show that went through.
                    w.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                } else {
                    super.show();
                }
            } catch (IllegalArgumentException e) {
                AasLog.logException(e);
            } catch (Exception e) {
                AasLog.logException(e);
            }
        }
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                AasLog.logException(e);
            } catch (Exception e) {
                AasLog.logException(e);
            }
        }
    }

    @Override
    public final PluginHandler getPluginHandler() {
        return AntiAddictionPlugin.getPluginHandler();
    }
}
