/*
 * Builds and shows the SDK's message dialogs, scrolling text dialogs, list dialogs and queued
 * toast-style alerters for one context. Every show path casts that context to Activity and swaps
 * it for PluginHelper's proxy activity before inflating anything. The many createDialog overloads
 * fill in defaults and funnel into the nine-argument one, which wires the buttons, cancel handling
 * and the single-button background. The dismissOnClick, useAppTheme and event-key fields are
 * shared by every dialog this instance builds. When a message or list dialog cannot be shown, one
 * of the caller's callbacks is fired instead, so the caller's flow still continues.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager.BadTokenException;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.R;
import com.netease.mpay.SdkSupportUtils;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.widget.toast.ToastItem;
import com.netease.mpay.widget.toast.ToastManager;

/**
 * 游戏窗口的提示框
 */
@SuppressWarnings("javadoc")
public class Alerters {

    /**
     * Every show path casts this to Activity, so it must be an Activity for anything to appear; in
     * the dialog paths a failed cast is caught like any other show failure.
     */
    private Context context;
    /**
     * Read at click time by every button and list-item listener; when false, clicks still run the
     * callbacks but leave the dialog open for the caller to dismiss.
     */
    private boolean dismissOnClick;
    /**
     * Passed to SdkSupportUtils.createTransparentDialog and to the single-button background call;
     * it starts true and can only be turned off, through disableAppTheme.
     */
    private boolean useAppTheme;

    /**
     *
     * @param context 上下文
     */
    public Alerters(Context context) {
        // Defaults to dismissing the dialog after any button or list-item click.
        this(context, true);
    }

    /**
     *
     * @param context 上下文
     * @param dismissOnClick 点击后窗口消失
     */
    public Alerters(Context context, boolean dismissOnClick) {
        this.context = context;
        this.dismissOnClick = dismissOnClick;
        this.useAppTheme = true;
    }

    /**
     * Message text goes through AASProxy rather than TextView.setText, so createDialog's message
     * shows whatever that proxy writes into the view.
     */
    private void setTextWithReplace(Activity activity, TextView view, String text) {
        AASProxy.getInstance().setNtSdkStringWithReplaceH22(activity, view, text);
    }

    /**
     * Any missing text, an empty first text, or a negative resource id makes this return without
     * showing anything.
     */
    private void showLayoutTextDialog(String title, String[] texts, int layout, int containerId, int titleId, int textId) {
        if (texts == null || texts.length < 1 || TextUtils.isEmpty(texts[0]) || layout < 0 || containerId < 0 || titleId < 0 || textId < 0) {
            return;
        }

        if (context == null || (context instanceof Activity && UiUtils.isActivityAlive((Activity) context)))
            return;
        try {
            // The cast runs inside the try, so a non-Activity context ends in the generic catch
            // and nothing is shown.
            Activity activity = PluginHelper.getProxyActivity((Activity) context);
            final Dialog dlg = SdkSupportUtils.createTransparentDialog(activity, useAppTheme);
            // Unlike createDialog, this dialog can always be closed with the back key or by a
            // touch outside it.
            dlg.setCanceledOnTouchOutside(true);
            dlg.setCancelable(true);
            dlg.setContentView(layout);

            // The window takes the width and height declared on the container's layout params, so
            // the layout file decides the dialog size; if the container is missing or has no
            // params, the window keeps its default size.
            LinearLayout layout_containter = dlg
                    .findViewById(containerId);
            LayoutParams lp = layout_containter != null ? layout_containter.getLayoutParams() : null;
            if (lp != null) {
                dlg.getWindow().setLayout(lp.width, lp.height);
            }
            TextView titleview = ((TextView) dlg
                    .findViewById(titleId));
            // A null or empty title hides the title view entirely rather than leaving a blank row.
            if (TextUtils.isEmpty(title)) {
                titleview.setVisibility(View.GONE);
            } else {
                titleview.setText(title);
                titleview.setVisibility(View.VISIBLE);
            }

            // Each text is followed by a blank line, so {"A", "B"} becomes "A\n\nB\n\n", trailing
            // blank line included; a null entry after the first is appended as the string "null".
            StringBuffer sb = new StringBuffer();
            for (String t : texts) {
                sb.append(t);
                sb.append("\n\n");
            }

            TextView text = (TextView) dlg
                    .findViewById(textId);
            // ScrollingMovementMethod lets the text view scroll by itself when the joined texts
            // are taller than the window size set above.
            text.setMovementMethod(new ScrollingMovementMethod());
            text.setText(sb.toString());
            dlg.show();
        } catch (BadTokenException | IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * A message with one button that closes it.
     */
    public Dialog createDialog(String msg, String posText) {
        // Passes null for the negative text, so only the positive button shows, spanning the row,
        // and the back key can still close the dialog.
        return this.createDialog(msg, posText, null, null, null, true);
    }

    /**
     * 创建消息框
     *
     * @param msg 提示消息
     * @param posText 确定按钮文案，若为<code>null</code>则隐藏其按钮
     * @param onPosBtnClick 用户点击确定按钮后的回调
     * @param negText 取消按钮文案，若为<code>null</code>则隐藏其按钮
     * @param onNegBtnClick 用户点击取消按钮后的回调。
     * @param cancelable 是否可取消，若为true，则可被返回键取消。
     * @return 新创建的提示框，若为<code>null</code>表示提示框创建失败

     */
    public Dialog createDialog(String msg,
                                   String posText,
                                   final OnClickListener onPosBtnClick,
                                   String negText,
                                   final OnClickListener onNegBtnClick,
                                   boolean cancelable) {
        return this.createDialog(msg, posText, onPosBtnClick, negText, onNegBtnClick, cancelable, null);
    }

    /**
     * 创建消息框
     *
     * @param msg 提示消息
     * @param posText 确定按钮文案，若为<code>null</code>则隐藏其按钮
     * @param onPosBtnClick 用户点击确定按钮后的回调
     * @param negText 取消按钮文案，若为<code>null</code>则隐藏其按钮
     * @param onNegBtnClick 用户点击取消按钮后的回调。
     * @param cancelable 是否可取消，若为true，则可被返回键取消。
     * @param onCancel  用户取消提示框后的回调
     * @return 新创建的提示框，若为<code>null</code>表示提示框创建失败
     */
    public Dialog createDialog(String msg,
                                String posText,
                                final OnClickListener onPosBtnClick,
                                String negText,
                                final OnClickListener onNegBtnClick,
                                boolean cancelable,
                                final CancelListener onCancel) {
        return this.createDialog(msg, posText, onPosBtnClick, negText, onNegBtnClick, cancelable, onCancel, null);
    }

    /**
     * 创建消息框
     *
     * @param msg 提示消息
     * @param posText 确定按钮文案，若为<code>null</code>则隐藏其按钮
     * @param onPosBtnClick 用户点击确定按钮后的回调
     * @param negText 取消按钮文案，若为<code>null</code>则隐藏其按钮
     * @param onNegBtnClick 用户点击取消按钮后的回调。
     * @param cancelable 是否可取消，若为true，则可被返回键取消。
     * @param onCancel  用户取消提示框后的回调
     * @param custom_layout_res_id 自定义layout id
     * @return 新创建的提示框，若为<code>null</code>表示提示框创建失败
     */
    public Dialog createDialog(String msg,
                                final String posText,
                                final OnClickListener onPosBtnClick,
                                String negText,
                                final OnClickListener onNegBtnClick,
                                boolean cancelable,
                                final CancelListener onCancel,
                                Integer custom_layout_res_id) {
        // The empty title leaves the layout's own title text in place, because the full overload
        // sets the title only when it is non-empty.
        return this.createDialog("", msg, posText, onPosBtnClick, negText, onNegBtnClick, cancelable, onCancel, custom_layout_res_id);
    }

    /**
     * 创建消息框
     *
     * @param title 提示消息标题
     * @param msg 提示消息
     * @param posText 确定按钮文案，若为<code>null</code>则隐藏其按钮
     * @param onPosBtnClick 用户点击确定按钮后的回调
     * @param negText 取消按钮文案，若为<code>null</code>则隐藏其按钮
     * @param onNegBtnClick 用户点击取消按钮后的回调。
     * @param cancelable 是否可取消，若为true，则可被返回键取消。
     * @param onCancel  用户取消提示框后的回调
     * @param custom_layout_res_id 自定义layout id
     * @return 新创建的提示框，若为<code>null</code>表示提示框创建失败
     */
    public Dialog createDialog(String title,
                                String msg,
                                final String posText,
                                final OnClickListener onPosBtnClick,
                                String negText,
                                final OnClickListener onNegBtnClick,
                                boolean cancelable,
                                final CancelListener onCancel,
                                Integer custom_layout_res_id) {

        // Set when nothing can be shown; an empty message always skips the dialog and goes
        // straight to the fallback callbacks below.
        boolean cancelledBeforeShow = false;
        if (TextUtils.isEmpty(msg)) {
            cancelledBeforeShow = true;
        } else if (context == null || (context instanceof Activity && UiUtils.isActivityAlive((Activity) context))) {
            cancelledBeforeShow = true;
        }
        if (!cancelledBeforeShow) {
            try {
                // Any exception from the cast onward, including a BadTokenException from show(),
                // lands in the catches and then falls through to the fallback callbacks, so the
                // method returns null instead of a dialog.
                Activity activity = PluginHelper.getProxyActivity((Activity) context);
                final Dialog dialog = SdkSupportUtils.createTransparentDialog(activity, useAppTheme);
                dialog.setCancelable(cancelable);
                // A caller-supplied layout must carry the same alert ids; a missing button makes a
                // later call throw, and that is caught and treated as a failed show.
                dialog.setContentView(custom_layout_res_id != null ? custom_layout_res_id : R.layout.netease_mpay__login_alert_dialog);

                TextView t = dialog.findViewById(R.id.netease_mpay__alert_title);
                // The title view is optional here: a layout without it, or an empty title, keeps
                // the layout's default text.
                if (t != null && !TextUtils.isEmpty(title))
                    t.setText(title);

                TextView messageView = dialog.findViewById(R.id.netease_mpay__alert_message);
                setTextWithReplace(activity, messageView, msg);

                final Button buttonPos = dialog.findViewById(R.id.netease_mpay__alert_positive);
                if (posText != null) {
                    buttonPos.setText(posText);
                    // On click the caller's callback runs first, receiving this still-showing
                    // dialog, then the click is logged, then the dialog is dismissed if
                    // dismissOnClick is set.
                    buttonPos.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            if (onPosBtnClick != null) {
                                onPosBtnClick.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                            // Event keys are read when the button is clicked, not when the dialog
                            // is built, so setEventKeys can still change what this dialog logs;
                            // with no parent key set, nothing is logged.
                            if (!TextUtils.isEmpty(eventKey)) {
                                StatsTracker.getInstance().logButtonClick(context, eventKey, positiveEvent);
                            }
                            if (dismissOnClick)
                                dialog.dismiss();
                        }
                    });
                } else {
                    // A null text hides the button and the divider between the buttons; an empty
                    // string still shows a button with no label.
                    buttonPos.setVisibility(View.GONE);
                    dialog.findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
                }

                final Button buttonNeg = dialog.findViewById(R.id.netease_mpay__alert_negative);
                if (negText != null) {
                    buttonNeg.setText(negText);
                    buttonNeg.setOnClickListener(new SafeClickListener() {
                        @Override
                        public void onSafeClick(View view) {
                            if (onNegBtnClick != null) {
                                onNegBtnClick.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                            if (!TextUtils.isEmpty(eventKey)) {
                                StatsTracker.getInstance().logButtonClick(context, eventKey, negativeEvent);
                            }
                            if (dismissOnClick)
                                dialog.dismiss();
                        }
                    });
                } else {
                    buttonNeg.setVisibility(View.GONE);
                    dialog.findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
                }

                // Only a cancelable dialog reports the back key through onCancel; a button click
                // that dismisses does not reach it, since dismiss() does not fire the cancel
                // listener.
                if (cancelable && onCancel != null) {
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface arg0) {
                            onCancel.onCancel();
                        }
                    });
                }

                View btnDivider = dialog.findViewById(R.id.netease_mpay__alert_btn_divider);
                // When exactly one button is visible it takes the btn_02 background; for example,
                // a null posText with negText "Cancel" restyles the negative button.
                if (posText == null) {
                    btnDivider.setVisibility(View.GONE);
                    UiUtils.setBackgroundResourceOrDrawable(context, buttonNeg, R.drawable.netease_mpay__btn_02, useAppTheme);
                } else if (negText == null) {
                    btnDivider.setVisibility(View.GONE);
                    UiUtils.setBackgroundResourceOrDrawable(context, buttonPos, R.drawable.netease_mpay__btn_02, useAppTheme);
                }

                dialog.show();
                return dialog;
            } catch (BadTokenException | IllegalArgumentException e) {
                Logger2.logException(e);
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }

        // Fallback when no dialog was shown: only the first non-null of onCancel, the negative
        // listener, then the positive listener is called, with a null dialog, so callers must not
        // rely on the DialogInterface argument.
        if (onCancel != null) {
            onCancel.onCancel();
        } else if (onNegBtnClick != null) {
            onNegBtnClick.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        } else if (onPosBtnClick != null) {
            onPosBtnClick.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
        return null;
    }

    public void disableAppTheme(){
        // Affects only dialogs built after this call; dialogs already showing keep the theme they
        // were created with.
        useAppTheme = false;
    }
    /**
     * 显示高度可变的非模态窗口
     * @param text 提示文案
     */
    public void showAlerter(final String text) {
             showAlerter(text, 0, 0);
    }

    /**
     * 显示高度可变的非模态窗口
     * @param text 提示文案
     * @param xOffset 显示的X偏移量
     * @param yOffset 显示的Y偏移量
     */
    public void showAlerter(final String text, final int xOffset, final int yOffset) {
        // A null or empty text shows nothing and notifies no one.
        if (!TextUtils.isEmpty(text)) {
            final Activity activity = PluginHelper.getProxyActivity((Activity) context);
            // A new ToastManager is created for each call, and the item's view is inflated from
            // the proxy activity captured here only when getView is asked for it.
            new ToastManager(activity).enqueue(new ToastItem() {
                @Override
                public int getXOffset() {
                    return xOffset;
                }

                @Override
                public int getYOffset() {
                    return yOffset;
                }

                @Override
                public View getView() {
                    View view = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__widget_alerter_window, null, false);
                    TextView textView = view.findViewById(R.id.netease_mpay__widget_alert_window_text);
                    textView.setText(text);
                    return view;
                }
            });
        }
    }

    /**
     * 显示有确定接口的消息框，没有回调。
     * @param msg 提示消息
     * @param posText 按钮文案
     */
    public void showAlert(String msg, String posText) {
        createDialog(msg, posText, null, null, null, true);
    }

    /**
     * 显示有确定按钮的消息框
     * @param msg 消息
     * @param posText 确定按钮文案
     * @param onPosBtnClick 点击事件
     */
    public void showAlert(String msg, String posText, OnClickListener onPosBtnClick) {
        createDialog(msg, posText, onPosBtnClick, null, null, true);
    }

    /**
     * 设置日志上报时所针对的主对象、正、负按钮EventKey
     * @param parentEvent 主对象EventKey
     * @param positiveEvent 确定按钮EventKey
     * @param negativeEvent 取消按钮EventKey
     */
    public void setEventKeys(String parentEvent, String positiveEvent, String negativeEvent) {
        // Stored for later clicks on any dialog from this instance, including dialogs already on
        // screen; an empty parentEvent turns the click logging off.
        this.eventKey = parentEvent;
        this.positiveEvent = positiveEvent;
        this.negativeEvent = negativeEvent;
    }

    private String eventKey;
    private String positiveEvent;
    private String negativeEvent;

    /**
     *  带标题的文本提示框
     * @param title  标题
     * @param texts 提示语
     */
    public void showTextDialog(String title, String[] texts) {
        // Uses the netease_mpay__login_popup_dialog layout, with its
        // netease_mpay__login_alert_dialog view sizing the window and the text_container view
        // holding the joined texts.
        showLayoutTextDialog(title, texts, R.layout.netease_mpay__login_popup_dialog, R.id.netease_mpay__login_alert_dialog, R.id.netease_mpay__alert_title, R.id.netease_mpay__text_container);
    }

    /**
     * 显示带有列表的提示框
     * @param strings 列表数据
     * @param onItemClick 点击事件
     */
    public void showListDialog(final String[] strings, final OnClickListener onItemClick) {
        // Reports a click on index 0 with a null dialog instead of showing, so a caller sees index
        // 0 rather than an error; a failed show below reports the same way.
        if (strings == null || strings.length <= 0 || context == null || (context instanceof Activity && UiUtils.isActivityAlive((Activity) context))) {
            if (onItemClick != null) {
                onItemClick.onClick(null, 0);
            }
            return;
        }
        try {
            final Activity activity = PluginHelper.getProxyActivity((Activity) context);
            final Dialog dialog = SdkSupportUtils.createTransparentDialog(activity, useAppTheme);
            dialog.setContentView(R.layout.netease_mpay__login_alert_dialog_list);

            LinearLayout listLayout = dialog.findViewById(R.id.netease_mpay__alert_list);
            // Each row captures its own index, so tapping the third row calls onItemClick with
            // this dialog and index 2 before the optional dismiss.
            for (int i = 0; i < strings.length; i++) {
                final View view = LayoutInflater.from(activity).inflate(R.layout.netease_mpay__login_alert_dialog_list_item, null, false);
                TextView text = view.findViewById(R.id.netease_mpay__alert_list_item_text);
                text.setText(strings[i]);
                final int index = i;
                view.setOnClickListener(new SafeClickListener() {
                    @Override
                    public void onSafeClick(final View view) {
                        onItemClick.onClick(dialog, index);
                        if (dismissOnClick)
                            dialog.dismiss();
                    }
                });
                listLayout.addView(view);
            }
            // The cancel button only dismisses, and only when dismissOnClick is set; it never
            // calls onItemClick.
            Button cancel = dialog.findViewById(R.id.netease_mpay__alert_cancel);
            cancel.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View view) {
                    if (dismissOnClick)
                        dialog.dismiss();
                }
            });
            dialog.show();
        } catch (BadTokenException | IllegalArgumentException e) {
            Logger2.logException(e);
            if (onItemClick != null) {
                onItemClick.onClick(null, 0);
            }
        } catch (Exception e) {
            Logger2.logException(e);
            if (onItemClick != null) {
                onItemClick.onClick(null, 0);
            }
        }
    }

    /**
     * 可取消的提示框
     *
     * @param text 显示内容
     * @param buttonText 按钮文字
     */
    public void showCancelableAlert(String text, String buttonText) {
        // Goes through showDialogWhenForeground, so the alert may be deferred until this activity
        // resumes.
        showDialogWhenForeground(text, buttonText, null, null, null, /* cancelable= */ true);
    }

    /**
     * 提示框或者回调
     * textString为空时,直接触发回调
     *
     * @param textString 显示内容
     * @param buttonText 按钮文字
     * @param onPosBtnClick 确定按钮的回调
     */
    public void showAlertOrCallback(String textString, String buttonText, OnClickListener onPosBtnClick) {
        // Empty text skips the dialog and fires the positive callback at once with a null dialog;
        // otherwise the dialog cannot be closed with the back key, and a failed show also ends in
        // the positive callback.
        if (TextUtils.isEmpty(textString)) {
            if (onPosBtnClick != null) {
                onPosBtnClick.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        } else {
            createDialog(textString, buttonText, onPosBtnClick, null, null, /* cancelable= */ false);
        }
    }

    /**
     * 条件决定是否在显示对话框,当前Activity活动时才显示本对话框
     *
     * @param msg 提示消息
     * @param posText 确定按钮文案，若为<code>null</code>则隐藏其按钮
     * @param onPosBtnClick 用户点击确定按钮后的回调
     * @param negText 取消按钮文案，若为<code>null</code>则隐藏其按钮
     * @param onNegBtnClick 用户点击取消按钮后的回调。
     * @param cancelable 是否可取消，若为true，则可被返回键取消。
     */
    public void showDialogWhenForeground(
            final String msg,
            final String posText,
            final OnClickListener onPosBtnClick,
            final String negText,
            final OnClickListener onNegBtnClick,
            final boolean cancelable) {
        // Only an Activity context can wait: when ActivityTracker reports a different current
        // activity, the dialog is deferred to the next resume of this context.
        if (context instanceof Activity) {
            final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            if (activity != context) {
                Logger2.log("Alerters: showDialog wait for foreground");
                ActivityTracker.getInstance().addCallback((Activity) context, new ActivityTracker.ResumeCallback() {
                    @Override
                    public void onResumed() {
                        Logger2.log("Alerters: to foreground, showDialog");
                        // The callback removes itself before showing, so a later resume does not
                        // build a second copy of the dialog.
                        ActivityTracker.getInstance().removeCallback((Activity) context);
                        createDialog(msg, posText, onPosBtnClick, negText, onNegBtnClick, cancelable, null);
                    }
                });
                return;
            }
        }
        Logger2.log("Alerters: showDialog direct");
        // Non-Activity contexts and an activity already in the foreground show at once; with no
        // CancelListener, a failed show falls back to the negative listener, then the positive
        // one.
        createDialog(msg, posText, onPosBtnClick, negText, onNegBtnClick, cancelable, null);
    }
    /**
     * 不可取消的提示框
     *
     * @param text 显示内容
     * @param buttonText 按钮文字
     */
    public void showNonCancelableAlert(String text, String buttonText) {
        // No callbacks and no back-key cancel: the only way out is the button, and it dismisses
        // only while dismissOnClick is true.
        createDialog(text, buttonText, null, null, null, /* cancelable= */ false);
    }

    /**
     * 监听消息框消失
     */
    public interface CancelListener {
        /**
         * Called when the back key cancels a cancelable dialog, or in place of showing when
         * createDialog fails.
         */
        void onCancel();
    }
}
