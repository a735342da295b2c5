/*
 * Shows a non-cancelable alert in an ImmersiveDialog built from a layout resource, with an
 * optional title, an optional check box and up to two buttons. The constructor inflates the layout
 * and caches its views; show and showWithCheckBox both go through showDialog, which fills or hides
 * each view for that call before showing. Each button runs its listener and then dismiss, which
 * cancels the dialog and drops the reference, so an instance can show only once and later calls
 * just log.
 */
package com.netease.ntunisdk.unifix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.ntunisdk.unifix.listener.CheckBoxListener;
import com.netease.ntunisdk.unifix.util.ResourceUtil;

public final class Alerter2 {
    private Context context;
    Dialog dialog;
    private TextView titleView, messageView;
    private Button positiveButton, negativeButton;
    private CheckBox checkBox;
    private View divider;

    public Alerter2(Context context) {
        this.context = context;
        // The style, the layout and every view id are resolved by name through ResourceUtil.
        dialog = new ImmersiveDialog(this.context, ResourceUtil.getResourceId(this.context, "Neteaseunifix_AlertDialog", "style"));
        dialog.setContentView(ResourceUtil.getResourceId(this.context, "unifix_alert_dialog_view", "layout"));
        // Back presses and outside touches cannot close the dialog, leaving the buttons as the
        // only way out.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        titleView = dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_title", "id"));
        messageView = dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_message", "id"));
        positiveButton = dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_positive", "id"));
        negativeButton = dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_negative", "id"));
        divider = dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_btn_divider", "id"));
        checkBox = dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_check_box", "id"));
    }

    public final void show(String title, String message, String positiveStr, final DialogInterface.OnClickListener positiveListener, String negativeStr,
            final DialogInterface.OnClickListener negativeListener) {
        showDialog(title, message, null, null, positiveStr, positiveListener, negativeStr, negativeListener);
    }

    public final void showWithCheckBox(String title, String message, String checkStr, CheckBoxListener checkBoxListener, String positiveStr,
            final DialogInterface.OnClickListener positiveListener, String negativeStr, final DialogInterface.OnClickListener negativeListener) {
        showDialog(title, message, checkStr, checkBoxListener, positiveStr, positiveListener, negativeStr, negativeListener);
    }

    private void showDialog(String title, String message, String checkStr, final CheckBoxListener checkBoxListener, String positiveStr,
            final DialogInterface.OnClickListener positiveListener, String negativeStr, final DialogInterface.OnClickListener negativeListener) {
        // Nothing is shown for an empty message; only the log records it.
        if (TextUtils.isEmpty(message) || context == null) {
            Log.d("UniSDK Alerter", "warning, return alert");
            return;
        }
        // A finishing Activity, or from API 17 a destroyed one, is skipped, since a dialog cannot
        // be attached to its window; isDestroyed does not exist before API 17.
        if (context instanceof Activity) {
            boolean flag;
            Activity activity = (Activity) context;
            if (activity == null || activity.isFinishing()) {
                flag = true;
            } else if (17 <= Build.VERSION.SDK_INT) {
                flag = activity.isDestroyed();
            } else {
                flag = false;
            }
            if (flag) {
                Log.d("UniSDK Alerter", "warning, return alert");
                return;
            }
        }
        try {
            if (dialog != null) {
                dialog.setCancelable(false);

                // Views are reused across calls, so each branch sets visibility explicitly rather
                // than relying on the layout default.
                if (TextUtils.isEmpty(title)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(title);
                    titleView.setVisibility(View.VISIBLE);
                }

                CharSequence messageContent = TextFormatter.format(message);
                TextFormatter.applyTo(messageContent, messageView);

                if (TextUtils.isEmpty(checkStr)) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setText(checkStr);
                    // Replaces any listener set by an earlier call; a null checkBoxListener makes
                    // toggling a no-op.
                    checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (checkBoxListener != null) {
                                checkBoxListener.onClick(isChecked);
                            }
                        }
                    });
                    checkBox.setVisibility(View.VISIBLE);
                }

                // The divider is shown with the positive button and hidden when either button is
                // absent; because the negative branch runs second, it stays visible only when both
                // labels are non-empty.
                if (TextUtils.isEmpty(positiveStr)) {
                    positiveButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                } else {
                    positiveButton.setText(positiveStr);
                    positiveButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (positiveListener != null) {
                                // The listener runs before dismiss, so it still receives the live
                                // dialog reference.
                                positiveListener.onClick(Alerter2.this.dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                            Alerter2.this.dismiss();
                        }
                    });
                    positiveButton.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                }
                
                if (TextUtils.isEmpty(negativeStr)) {
                    negativeButton.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                } else {
                    negativeButton.setText(negativeStr);
                    negativeButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (negativeListener != null) {
                                negativeListener.onClick(Alerter2.this.dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                            Alerter2.this.dismiss();
                        }
                    });
                    negativeButton.setVisibility(View.VISIBLE);
                }

                dialog.show();
            } else {
                Log.d("UniSDK Alerter", "mDialog null");
            }
        } catch (WindowManager.BadTokenException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }
    }

    /**
     * A second call does nothing, as the field is already null; cancel also fires any cancel
     * listener set on the dialog.
     */
    public final void dismiss() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }
}
