/*
 * Shows a two-button dialog built by Alerters and turns each button press into one call on the
 * callback. Confirm goes to onConfirm and cancel goes to onCancel. Nothing appears until show is
 * called.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.server.response.LoginStateResponse;
import com.netease.mpay.widget.Alerters;

/**
 * Asks the user, before a login that needs the account bound goes on, to confirm the bind; the
 * answer goes to the callback.
 */
public class BindGuideDialog {

    /**
     * Implemented by the caller to learn the user's choice; each button press calls exactly one of
     * these methods.
     */
    public interface BindGuideCallback {
        void onConfirm();

        void onCancel();
    }

    private final Activity activity;
    private final LoginStateResponse response;
    /**
     * Must be non-null, since both click handlers call it without a check.
     */
    private final BindGuideCallback callback;

    public BindGuideDialog(Activity activity, String appId, String key, LoginStateResponse response, BindGuideCallback callback) {
        this.activity = activity;
        this.response = response;
        this.callback = callback;
    }

    public void show() {
        // All texts come from string resources: the default guest-bind tip as the message, then
        // the confirm-bind and cancel labels, each paired with its own listener.
        new Alerters(activity).createDialog(PluginHelper.getString(activity, R.string.netease_mpay__login_guest_bind_tips_default),
                PluginHelper.getString(activity, R.string.netease_mpay__confirm_bind),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog and button index from the click are not passed on; the
                        // callback only learns which button was pressed.
                        callback.onConfirm();
                    }
                },
                PluginHelper.getString(activity, R.string.netease_mpay__cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                }, false);
    }
}
