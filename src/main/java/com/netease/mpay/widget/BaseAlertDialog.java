/*
 * Base dialog for the SDK's plugin dialogs: it routes plugin handling through PluginHelper and
 * wraps show and dismiss so that repeat calls are ignored and exceptions are logged instead of
 * thrown. Window styling from SdkSupportUtils is applied before each show and again each time the
 * window gains focus, unless a subclass opts out through shouldSkipWindowEffects.
 */
package com.netease.mpay.widget;

import android.content.Context;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.SdkSupportUtils;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.proxy.PluginDialogProxy;

public class BaseAlertDialog extends PluginDialogProxy {

    public BaseAlertDialog(Context context, int themeRes) {
        super(context, themeRes);
    }

    /**
     * 子类可判断符合条件后跳过窗口效果设置
     */
    public boolean shouldSkipWindowEffects() {
        return false;
    }

    @Override
    public void dismiss() {
        // Dismissing a dialog that is not showing does nothing, so callers may dismiss more than
        // once.
        if (this.isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                Logger2.logException(e);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
    }

    @Override
    public PluginHandler getPluginHandler() {
        return PluginHelper.getHandler();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            if (!shouldSkipWindowEffects()) {
                SdkSupportUtils.applyWindowStyle(getContext(), getWindow());
            }
        }
    }

    @Override
    public void show() {
        // 已显示时不重复显示
        if (this.isShowing()) {
            return;
        }
        try {
            if (shouldSkipWindowEffects()) {
                super.show();
                return;
            }
            // The window is marked not focusable while the style is applied and the dialog is
            // shown, then the mark is cleared so the dialog can take input.
            UiUtils.setNotFocusable(this.getWindow());
            SdkSupportUtils.applyWindowStyle(this.getContext(), this.getWindow());
            super.show();
            UiUtils.clearNotFocusable(this.getWindow());
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

}
