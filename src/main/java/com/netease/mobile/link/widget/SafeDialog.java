/*
 * Dialog whose show and dismiss run only when the showing state would change, and which log
 * exceptions from those calls instead of throwing them. Unless a subclass opts into custom window
 * mode, show applies the DeviceUtil window handling around super.show, and the window style is
 * applied again each time the dialog regains focus.
 */
package com.netease.mobile.link.widget;

import android.app.Dialog;
import android.content.Context;

import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.util.DeviceUtil;

public class SafeDialog extends Dialog {

    public SafeDialog(Context pContext, int pTheme) {
        super(pContext, pTheme);
    }

    /**
     * 是否自行设定Dialog窗口，true时不做默认的窗口处理
     *
     * @return 是否
     */
    public boolean isCustomWindowMode() {
        // Subclasses return true to skip all of the DeviceUtil window calls in show and
        // onWindowFocusChanged.
        return false;
    }

    @Override
    public void dismiss() {
        if (isShowing()) {
            try {
                super.dismiss();
            } catch (IllegalArgumentException e) {
                Logger2.error(e);
            } catch (Exception e) {
                Logger2.error(e);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The style is reapplied on every focus gain, not only on the first show.
        if (hasFocus) {
            if (isCustomWindowMode()) {
                return;
            }
            DeviceUtil.applyWindowStyle(getContext(), getWindow());
        }
    }

    @Override
    public void show() {
        if (!isShowing()) {
            try {
                if (isCustomWindowMode()) {
                    super.show();
                    return;
                }
                // DeviceUtil.beforeShowWindow and applyWindowStyle run before super.show and
                // afterShowWindow after it, each on the same window.
                DeviceUtil.beforeShowWindow(getWindow());
                DeviceUtil.applyWindowStyle(getContext(), getWindow());
                super.show();
                DeviceUtil.afterShowWindow(getWindow());
            } catch (IllegalArgumentException e) {
                Logger2.error(e);
            } catch (Exception e) {
                Logger2.error(e);
            }
        }
    }

}
