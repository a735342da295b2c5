/*
 * Builds and shows a centered, non-cancelable dialog with a title, a tag-parsed rich-text message
 * and up to two buttons. The static showSimpleDialog and showDialog methods each create an Alerter
 * and call buildDialog. The dialog field holds the shown dialog until its dismiss listener clears
 * it, so obtainDialog is non-null only while the dialog is open. When the dialog cannot be shown,
 * the caller's negative listener runs, or else the positive one, with a null dialog, so callers
 * still get a result. Two static helpers switch a window between full-screen with cutout use and
 * normal mode with visible system bars.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;

/**
 * 弹窗工具
 */

public class Alerter {
    private final Context context;
    private final String title;
    /**
     * Read at click time. When false, a button with a listener calls it and leaves the dialog
     * open; a button with no listener still dismisses.
     */
    private boolean autoDismissOnClick = true;
    private String trackCategory;
    private String trackAction;
    private String trackLabel;

    /**
     * Null before buildDialog succeeds and again after the dialog is dismissed.
     */
    private Dialog dialog;

    public Alerter(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /**
     * A null window is ignored. The full-screen path lets content extend into a display cutout on
     * short edges from API 28, then hides the system UI; the other path restores the default
     * cutout mode and shows the navigation bar.
     */
    public static void setFullScreen(Window window, boolean isFullScreen) {
        if (window == null) {
            return;
        }
        if (isFullScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //P以上
                final WindowManager.LayoutParams attr = window.getAttributes();
                attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(attr);
            }
            AasUtils.hideSystemUi(window);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { //P以上
                final WindowManager.LayoutParams attr = window.getAttributes();
                attr.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(attr);
            }
            showNavigationBar(window);
        }
    }

    /**
     * Both branches set SYSTEM_UI_FLAG_VISIBLE; on API 11 and below nothing is changed. Unlike
     * setFullScreen, a null window is not checked here.
     */
    public static void showNavigationBar(Window win) {
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = win.getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            win.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * 显示简单弹窗
     *
     * @param context                  context
     * @param title                    标题
     * @param content                  内容
     * @param actionName               按钮
     * @param clickListener            点击监听器
     */
    public static void showSimpleDialog(Context context, String title, String content, String actionName, DialogInterface.OnClickListener clickListener) {
        // The negative title is null, so the dialog has one button and no divider. The Alerter is
        // not returned, so auto-dismiss stays on.
        Alerter dialogShower = new Alerter(context, title);
        dialogShower.buildDialog(new DefaultDialogIds(), content, null, actionName, clickListener, null, null);

    }

    /**
     * 显示弹窗, 内容支持标签解析
     * @param context context
     * @param title 标题
     * @param content 内容
     * @param spanClickListener 文字点击监听器
     * @param actionName 确认按钮
     * @param clickListener 确认点击监听器
     * @param nagtiveActName 取消按钮
     * @param nagtiveClicker 取消点击监听器
     * @return Alerter 实例
     */
    public static Alerter showDialog(Context context, String title, String content, NtSdkTagParser.OnSpanClickListener spanClickListener, String actionName, DialogInterface.OnClickListener clickListener, String nagtiveActName, DialogInterface.OnClickListener nagtiveClicker) {
        Alerter dialogShower = new Alerter(context, title);
        dialogShower.buildDialog(new DefaultDialogIds(), content, spanClickListener, actionName, clickListener, nagtiveActName, nagtiveClicker);
        return dialogShower;
    }

    /**
     * 显示带两个按钮的弹窗
     * @param context context
     * @param title 标题
     * @param content 内容
     * @param actionName 确认按钮
     * @param clickListener 确认点击监听器
     * @param name 取消按钮
     * @param cancelListener 取消点击监听器
     * @return Alerter 实例
     */
    public static Alerter showDialog(Context context, String title, String content, String actionName, DialogInterface.OnClickListener clickListener, String name, DialogInterface.OnClickListener cancelListener) {
        // Same dialog without a span click listener, so tags in the content are rendered but their
        // clicks go to a null listener.
        return showDialog(context, title, content, null, actionName, clickListener, name, cancelListener);
    }

    private Dialog buildDialog(AasDialogIds dlgIds, String info, NtSdkTagParser.OnSpanClickListener spanClickListener, String acntitle, final DialogInterface.OnClickListener onClickListener, String nacntitle, final DialogInterface.OnClickListener nagtiveClicker) {
        // Fallback when nothing can be shown: the negative listener wins over the positive one.
        // For example, an empty content with both listeners calls only the negative one, as
        // onClick(null, BUTTON_NEGATIVE).
        if (TextUtils.isEmpty(info) || context == null || context instanceof Activity && AasUtils.isActivityDead((Activity) context)) {
            if (nagtiveClicker != null) {
                nagtiveClicker.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (onClickListener != null) {
                onClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            return null;
        }
        try{
            final Dialog dialog = new SafeDialog(context);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Stored before show(), so obtainDialog returns this dialog as soon as showDialog
            // returns.
            this.dialog = dialog;
            
            // Clearing the field on dismiss keeps obtainDialog from returning a closed dialog.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                    Alerter.this.dialog = null;
                }

            });
            // The dialog is shown first; its background, gravity and content view are then applied
            // to the visible window.
            dialog.show();
            AntiAddictionPlugin.getPluginManager().playSound(2);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            // The back key and outside touches do nothing, so only the buttons can close the
            // dialog.
            dialog.setCancelable(false);//点击不可消失
            dialog.setContentView(dlgIds.getLayoutId());//绑定布局

            TextView titleTextView = dialog.findViewById(dlgIds.getTitleId());
            // A null or empty title hides the title view entirely.
            if (TextUtils.isEmpty(title)) {
                titleTextView.setVisibility(View.GONE);
            } else {
                titleTextView.setText(title);
                titleTextView.setVisibility(View.VISIBLE);
            }


            TextView tvMessage = dialog.findViewById(dlgIds.getMessageId());
            // Lets a long message scroll inside the TextView.
            tvMessage.setMovementMethod(new ScrollingMovementMethod());
            NtSdkTagParser.RichTextView richTextView = new NtSdkTagParser.RichTextView(tvMessage, spanClickListener);
            NtSdkTagParser.OnColorReplacement onColorReplacement;
            onColorReplacement = NtSdkColorReplaceFactory.replace2H22(context);
            // The content is split into tagged segments, which are written into tvMessage with the
            // context's color replacement. Span clicks go to spanClickListener.
            NtSdkTagParser.setNtSdkStrings2TextView(NtSdkTagParser.parseNtSdkTags(info), onColorReplacement, richTextView);

            Button positiveButton = ((Button) dialog.findViewById(dlgIds.getPositiveButtonId()));
            Button negativeButton = dialog.findViewById(dlgIds.getNegativeButtonId());

            // setBackgroundTintMode exists only from API 21, so older devices keep the default
            // tint.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                positiveButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
                negativeButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
            }

            // Only null hides the button; an empty string still shows it with no text.
            if (acntitle != null) {
                positiveButton.setText(acntitle);
                positiveButton.setOnClickListener(new ActionClickListener() {
                    @Override
                    public void onActionClick(View v) {
                        // The caller's listener runs before the dismiss, and it receives the live
                        // dialog.
                        if (onClickListener != null) {
                            onClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            if (!autoDismissOnClick) {
                                return;
                            }
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                // Any missing button also hides the divider.
                positiveButton.setVisibility(View.GONE);
                dialog.findViewById(dlgIds.getDividerId()).setVisibility(View.GONE);
            }

            if (nacntitle != null) {
                negativeButton.setText(nacntitle);
                negativeButton.setOnClickListener(new ActionClickListener() {
                    @Override
                    public void onActionClick(View v) {
                        if (nagtiveClicker != null) {
                            nagtiveClicker.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            if (!autoDismissOnClick) {
                                return;
                            }
                        }
                        dialog.dismiss();
                    }
                });
            } else {
                negativeButton.setVisibility(View.GONE);
                dialog.findViewById(dlgIds.getDividerId()).setVisibility(View.GONE);
            }
            View scrollView = dialog.findViewById(dlgIds.getDividerId());
            // The divider stays visible only when both buttons are present. For example, "OK" with
            // a null negative title shows one full-width positive button and no divider.
            if (acntitle == null || nacntitle == null) {
                scrollView.setVisibility(View.GONE);
            }

            return dialog;

        }catch(WindowManager.BadTokenException|IllegalArgumentException e){
            AasLog.logException(e);
        }catch(Exception e){
        	AasLog.logException(e);
        }
        // Reached only after an exception. If it was thrown after show(), the dialog may still be
        // on screen and held in the field while the listener runs.
        if (nagtiveClicker != null) {
            nagtiveClicker.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        } else if (onClickListener != null) {
            onClickListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
        return null;
        
    }

    /**
     * Null if the build failed or the dialog has been dismissed.
     */
    public Dialog obtainDialog() {
        return dialog;
    }

    /**
     * Returns this for chaining. The flag is read when a button is clicked, so it can be set after
     * showDialog has returned.
     */
    public Alerter setAutoDismissOnClick(boolean autoDismissOnClick) {
        this.autoDismissOnClick = autoDismissOnClick;
        return this;
    }

    public void setDialogTrackInfo(String category, String action, String label) {
         this.trackCategory = category;
         this.trackAction = action;
         this.trackLabel = label;
    }
}
