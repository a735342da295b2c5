/*
 * Shows a tip dialog with a main button, a secondary button and optionally a checkbox, preferring
 * a UI reached through SdkMgr's extend call and falling back to a local Alerter2 dialog. Each
 * instance registers with UiKitCallbackHub when constructed. show stores the texts in params and
 * then either sends a JSON request or shows the local dialog at once. Replies arrive in
 * onCallback, which either passes the button and checkbox results to the stored listeners or, when
 * the reply reports failure, calls showDefault with the stored params. The instance unregisters
 * once it has a final answer or has fallen back.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.unifix.listener.CheckBoxListener;
import com.netease.ntunisdk.unifix.view.Alerter2;

import org.json.JSONException;
import org.json.JSONObject;

public final class TipDialogUtil implements UiKitCallbackHub.UiKitCallback {
    private final String TAG = "TipDialogUtil";

    private Context context;
    private Alerter2 dialogView;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private CheckBoxListener checkBoxListener;

    /**
     * Set by show before either path runs; the fallback paths in showViaExtend and onCallback read
     * it, so show must be called before any reply arrives.
     */
    private TipDialogParams params;
    /**
     * Non-empty once a request has been sent, which blocks any further request from this instance.
     */
    private String lastRequestJson;
    /**
     * True while a dialog is believed visible: set when the local dialog is shown or when the
     * extend UI confirms it showed, and cleared when a button result arrives.
     */
    private boolean dialogShown = false;
    private boolean defaultShown = false;

    public static final class TipDialogParams {
        String title;
        String content;
        String mainString;
        String secondaryString;
        String checkBoxString;

        public TipDialogParams(String title, String content, String mainString, String secondaryString, String checkBoxString) {
            this.title = title;
            this.content = content;
            this.mainString = mainString;
            this.secondaryString = secondaryString;
            this.checkBoxString = checkBoxString;
        }
    }

    public TipDialogUtil(Context context, DialogInterface.OnClickListener onClickListenerMain, DialogInterface.OnClickListener onClickListenerSecond) {
        init(context, onClickListenerMain, onClickListenerSecond);
    }

    /**
     * With a checkbox listener, the local fallback uses the checkbox variant and extend replies
     * forward their isCheck value.
     */
    public TipDialogUtil(Context context, CheckBoxListener checkBoxListener, DialogInterface.OnClickListener onClickListenerMain, DialogInterface.OnClickListener onClickListenerSecond) {
        this.checkBoxListener = checkBoxListener;
        init(context, onClickListenerMain, onClickListenerSecond);
    }

    private void init(Context context, DialogInterface.OnClickListener onClickListenerMain, DialogInterface.OnClickListener onClickListenerSecond) {
        this.context = context;
        this.positiveListener = onClickListenerMain;
        this.negativeListener = onClickListenerSecond;
        // From construction on, the instance receives every hub notification until it removes
        // itself in onCallback, so it must filter replies by methodId.
        UiKitCallbackHub.getInstance().addListener(this);
    }

    private void showViaExtend(String title, String content, String mainString, String secondaryString, String checkBoxString) {
        Logger2.debug(TAG, "");
        // Only the first call sends a request; later calls on the same instance do nothing,
        // because nothing in this class clears lastRequestJson.
        if (TextUtils.isEmpty(lastRequestJson)) {
            try {
                JSONObject param = new JSONObject();
                param.put("methodId", "showTipDialog");
                param.put("title", title);
                param.put("content", content);
                param.put("mainString", mainString);
                param.put("secondaryString", secondaryString);
                param.put("checkBoxString", checkBoxString);
                param.put("isCancelable", false);

                lastRequestJson = param.toString();
                SdkMgr.getInst().ntExtendFunc(lastRequestJson);
            } catch (JSONException e) {
                e.printStackTrace();
                Logger2.error(TAG, "" + e.getMessage());
                // If the request cannot be built, the local dialog is shown with the same texts.
                showDefault(params.title, params.content, params.mainString, params.secondaryString, params.checkBoxString);
            }
        }
    }

    private void showDefault(String title, String content, String mainString, String secondaryString, String checkBoxString) {
        Logger2.debug(TAG, "showDefault");
        // Without a context no dialog can be built, so the call is dropped and dialogShown stays
        // unchanged.
        if (context == null) {
            return;
        }

        defaultShown = true;
        if (checkBoxListener == null) {
            dialogView = new Alerter2(context);
            dialogView.show(title, content, mainString, positiveListener, secondaryString, negativeListener);
        } else {
            dialogView = new Alerter2(context);
            dialogView.showWithCheckBox(title, content, checkBoxString, checkBoxListener, mainString, positiveListener, secondaryString, negativeListener);
        }
        dialogShown = true;
    }

    /**
     * params is replaced on every call, so a fallback triggered by a later reply uses the texts
     * from the most recent call.
     */
    public final void show(String title, String content, String mainString, String secondaryString, String checkBoxString) {
        Logger2.debug(TAG, "show");
        boolean featureAvailable = SdkMgr.getInst().hasFeature("");
        Logger2.debug(TAG, "" + featureAvailable);
        params = new TipDialogParams(title, content, mainString, secondaryString, checkBoxString);
        if (featureAvailable) {
            showViaExtend(title, content, mainString, secondaryString, checkBoxString);
            return;
        }

        showDefault(title, content, mainString, secondaryString, checkBoxString);
    }

    @Override
    public final void onCallback(JSONObject content) {
        Logger2.debug(TAG, "" + content.toString());
        String methodId = content.optString("methodId");
        // Only replies that pass the methodId check are handled; any other notification is ignored
        // and the listener stays registered.
        if (methodId.equals("")) {
            JSONObject result = content.optJSONObject("result");
            // A reply without a result object counts as failure, so the instance unregisters and
            // shows the local dialog.
            if (result == null) {
                // This runs inside the hub's notification loop; the hub defers the removal until
                // that pass ends.
                UiKitCallbackHub.getInstance().removeListener(this);
                Logger2.debug(TAG, "result is null, show default");
                showDefault(params.title, params.content, params.mainString, params.secondaryString, params.checkBoxString);
                return;
            }

            // A status key marks a button press: the checkbox result is delivered before the
            // button listener, and a missing isCheck counts as unchecked.
            if (result.has("status")) {
                UiKitCallbackHub.getInstance().removeListener(this);
                dialogShown = false;
                boolean isCheck;
                if (checkBoxListener != null) {
                    isCheck = result.optBoolean("isCheck");
                    checkBoxListener.onClick(isCheck);
                }

                boolean status = result.optBoolean("status");
                Logger2.debug(TAG, "status: " + status);
                if (status) {
                    if (positiveListener != null) {
                        // Listeners receive a null dialog, so they must not use their
                        // DialogInterface argument.
                        positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    }
                    Logger2.debug(TAG, "ClickMain");
                } else {
                    if (negativeListener != null) {
                        negativeListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    }
                    Logger2.debug(TAG, "ClickSecondary");
                }
            } else {
                // Without status, the reply reports whether the dialog was displayed, and a
                // missing showStatus counts as false and triggers the fallback; when it was shown,
                // the listener stays registered to wait for the button result.
                boolean showStatus = result.optBoolean("showStatus");
                if (showStatus) {
                    dialogShown = true;
                } else {
                    UiKitCallbackHub.getInstance().removeListener(this);
                    Logger2.debug(TAG, "showStatus is false, show default");
                    showDefault(params.title, params.content, params.mainString, params.secondaryString, params.checkBoxString);
                }
            }
        }
    }
}
