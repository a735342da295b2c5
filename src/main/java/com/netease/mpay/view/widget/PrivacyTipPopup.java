/*
 * Shows a small tip bubble below an anchor view, asking the user to agree before logging in. The
 * popup is built on the first show() and reused afterwards. Showing while it is already visible
 * does nothing, and any error during show is logged rather than thrown. dismiss() acts only when
 * the popup is currently visible.
 */
package com.netease.mpay.view.widget;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;

public class PrivacyTipPopup {

    private final Activity activity;
    private final View anchor;
    /**
     * Null until the first show(), then kept for reuse.
     */
    private PopupWindow popup;

    public PrivacyTipPopup(Activity activity, View anchor) {
        this.activity = activity;
        this.anchor = anchor;
    }

    private PopupWindow createPopup() {
        View view = activity.getLayoutInflater().inflate(R.layout.netease_mpay__login_privacy_tip, null);
        PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        TextView tipView = view.findViewById(R.id.netease_mpay__login_privacy_tip);
        tipView.setText(PluginHelper.getString(activity, R.string.netease_mpay__check_agree_to_login));

        // The bubble takes no touches, so taps pass through to the views beneath it and do not
        // close it.
        popup.setOutsideTouchable(false);
        popup.setTouchable(false);
        return popup;
    }

    public void show() {
        try {
            if(popup == null) {
                popup = createPopup();
            }
            if(popup.isShowing()) {
                return;
            }
            // Placed below the anchor, shifted left by the space_23 dimension and down by the
            // space_3 dimension.
            popup.showAsDropDown(anchor,
                    -activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_23),
                    activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__space_3));
        } catch(Exception e) {
            Logger2.log(e);
        }
    }

    public void dismiss() {
        if(popup != null && popup.isShowing()) {
            popup.dismiss();
        }
    }
}
