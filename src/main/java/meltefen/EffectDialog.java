/*
 * Builds a centered, animated dialog from one inflated layout, holding a title, a message or a
 * custom view, and up to three buttons. It is configured through chained setters that return the
 * dialog. show() first picks rounded backgrounds and separators from which buttons are visible, so
 * button texts must be set before showing. dismiss() hides all three buttons again, so a reused
 * dialog needs its texts set anew. The theme is chosen before construction from whether the host
 * activity reserves a status bar. While its window is attached, the dialog is registered with
 * ResourceHelper and can close itself on an event when dismissOnEvent is set.
 */
package meltefen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Spanned;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.cc.common.log.CLog;
import com.netease.cc.utils.anim.EffectsType;
import com.netease.ccrecordlivesdk.R;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * EffectDialog 动画效果的Dialog
 */
public class EffectDialog extends Dialog implements DialogInterface {

    public View closeButton;
    public RelativeLayout dialogLayout;
    public LinearLayout titleLayout;
    public LinearLayout contentLayout;
    public FrameLayout customLayout;
    public View customBottomLine;
    public TextView messageView;
    public TextView titleView;
    public Button positiveButton;
    public Button negativeButton;
    public Button middleButton;
    public View separatorLine1;
    public View separatorLine2;

    // 动画持续的时间
    public int duration = 250;

    /**
     * This is read only through getEffectsType; startAnimation takes its type as an argument.
     */
    public EffectsType effectsType = EffectsType.SlideBottom;

    /**
     * These fields mirror the flags passed to setCancelable and setCanceledOnTouchOutside so the
     * static getters can read them back. Set them through setCancelableFlag and
     * setCancelOnTouchOutsideFlag to keep both in step.
     */
    public boolean cancelable = true;
    public boolean cancelOnTouchOutside = true;
    /**
     * 为true时，收到事件后关闭对话框
     */
    public boolean dismissOnEvent = false;
    public BackPressListener listener;

    public View titleSpace;

    /**
     * This is static because it runs inside the super() call of the constructor. A positive top
     * edge of the activity's visible frame means a status bar takes space, which gives
     * dialog_tran. With no activity, or a frame that starts at 0, dialog_tran_no_statusBar is
     * used.
     */
    private static int resolveTheme(Context context) {
        // 是否透明状态栏
        Activity activity;
        if (context instanceof Activity) {
            activity = (Activity) context;
        } else {
            // This is the fallback for contexts that are not an activity. The null check below
            // covers the case where no current activity exists.
            activity = AppContextHolder.getCurrentActivity();
        }

        boolean isWindowTransparentStatus = false;
        if (activity != null) {
            Rect rectangle = new Rect();
            Window window = activity.getWindow();
            window.getDecorView()
                    .getWindowVisibleDisplayFrame(rectangle);
            if (rectangle.top > 0) {
                isWindowTransparentStatus = true;
            }
        }

        return isWindowTransparentStatus ? R.style.dialog_tran : R.style.dialog_tran_no_statusBar;
    }

    public EffectDialog(Context context) {
        super(context, resolveTheme(context));

        View view = View.inflate(context, R.layout.ccrlsdk_layout_effect_dialog, null);

        titleView = view.findViewById(R.id.text_dialog_title);
        TextView tvMessageTitle = view.findViewById(R.id.text_dialog_message_title);
        messageView = view.findViewById(R.id.text_dialog_message);
        closeButton = view.findViewById(R.id.iv_btn_close);
        LinearLayout layoutButton = view.findViewById(R.id.layout_btn);
        positiveButton = view.findViewById(R.id.btn_dialog_positive);
        negativeButton = view.findViewById(R.id.btn_dialog_negative);
        middleButton = view.findViewById(R.id.btn_dialog_middle);
        separatorLine1 = view.findViewById(R.id.separator1);
        separatorLine2 = view.findViewById(R.id.separator2);
        dialogLayout = view.findViewById(R.id.layout_dialog);
        titleLayout = view.findViewById(R.id.layout_dialog_title);
        contentLayout = view.findViewById(R.id.layout_dialog_content);
        customLayout = view.findViewById(R.id.layout_dialog_custom);
        LinearLayout mShowDialogLayout = view.findViewById(R.id.layout_show_dialog);
        FrameLayout mCustomBottomLayout = view.findViewById(R.id.layout_dialog_custom_bottom);
        customBottomLine = view.findViewById(R.id.layout_dialog_custom_bottom_line);

        titleSpace = view.findViewById(R.id.title_space);

        // The content view is set before dialogLayout's layout params are read and cast to
        // FrameLayout params.
        setContentView(view);

        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) dialogLayout.getLayoutParams();
        // The width is the shorter screen side, so the dialog keeps its portrait width in
        // landscape. For a 1080 by 1920 screen it is 1080 in both orientations.
        params.width = Math.min(DeviceInfo.getScreenWidth(getContext()), DeviceInfo.getScreenHeight(getContext()));
        params.gravity = Gravity.CENTER;
        dialogLayout.setLayoutParams(params);

        setOnShowListener(new DialogShowListener(this));
        dialogLayout.setOnClickListener(new ConditionalDismissListener(this));
        closeButton.setOnClickListener(new DismissClickListener(this));
    }

    /**
     * A null view is ignored. Otherwise any earlier custom view is removed so only one is shown,
     * and the message area and title spacing are hidden.
     */
    public EffectDialog setCustomView(View view) {
        if (view != null) {
            contentLayout.setVisibility(View.GONE);
            if (customLayout.getChildCount() > 0) {
                customLayout.removeAllViews();
            }
            customLayout.addView(view);
            if (titleSpace != null) {
                titleSpace.setVisibility(View.GONE);
            }
        }
        return this;
    }

    /**
     * fullscreen custom view
     */
    public EffectDialog setCustomViewFull(View view) {
        contentLayout.setVisibility(View.GONE);
        if (customLayout.getChildCount() > 0) {
            customLayout.removeAllViews();
        }
        customLayout.addView(view);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) customLayout.getLayoutParams();
        params.setMargins(0, 0, 0, 0);
        customBottomLine.setVisibility(View.GONE);

        if (titleSpace != null) {
            titleSpace.setVisibility(View.GONE);
        }


        return this;
    }

    public boolean hasCustomView() {
        if (customLayout != null && customLayout.getChildCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    public TextView getMessageView() {
        return messageView;
    }

    /**
     * Call this after setCustomView, because hasCustomView is checked at this moment and the title
     * spacing shows only when there is neither a title nor a custom view. A null title hides the
     * title bar, keeps the old title text and darkens the message to #333333. A title lightens the
     * message to #666666.
     */
    public EffectDialog setDialogTitle(CharSequence title) {
        titleLayout.setVisibility(title == null ? View.GONE : View.VISIBLE);
        if (titleSpace != null) {
            //隐藏了content view，需要进行适配，title的底部空白，样式有变化
            titleSpace.setVisibility(title == null && !hasCustomView() ? View.VISIBLE : View.GONE);
        }
        if (title != null) {
            if (messageView != null) {
                messageView.setTextColor(StringUtil.parseColorSafe("#666666"));
            }
        } else {
            if (messageView != null) {
                messageView.setTextColor(StringUtil.parseColorSafe("#333333"));
            }
        }
        if (title != null) {
            titleView.setText(title);
        }
        return this;
    }

    public EffectDialog setCallback(BackPressListener listener) {
        this.listener = listener;
        return this;
    }

    public EffectDialog setSpannedMessage(Spanned text) {
        contentLayout.setVisibility(text == null ? View.GONE : View.VISIBLE);
        if (text != null) {
            messageView.setText(text);
        }
        return this;
    }

    public EffectDialog setMessage(CharSequence text) {
        // A null message hides the whole content area. Any non-null text shows it, even empty
        // text.
        contentLayout.setVisibility(text == null ? View.GONE : View.VISIBLE);
        if (text != null) {
            messageView.setText(text);
        }
        return this;
    }

    public EffectDialog setPositiveButtonText(CharSequence text) {
        // This only ever shows the button. Blank or null text leaves its visibility as it was,
        // unlike setNegativeButtonText, which hides the button on blank text.
        if (text != null && !StringUtil.isBlankOrNull(text.toString())) {
            positiveButton.setVisibility(View.VISIBLE);
            positiveButton.setText(text);
        }
        return this;
    }

    public EffectDialog setNegativeButtonText(CharSequence text) {
        if (text == null || StringUtil.isBlankOrNull(text.toString())) {
            negativeButton.setVisibility(View.GONE);
        } else {
            negativeButton.setVisibility(View.VISIBLE);
            negativeButton.setText(text);
        }
        return this;
    }

    public EffectDialog setPositiveButtonListener(View.OnClickListener onClickListener) {
        positiveButton.setOnClickListener(onClickListener);
        return this;
    }

    public EffectDialog setNegativeButtonListener(View.OnClickListener onClickListener) {
        negativeButton.setOnClickListener(onClickListener);
        return this;
    }

    /**
     * A null type does nothing. Otherwise the duration is made non-negative before the animator
     * runs on dialogLayout.
     */
    public final void startAnimation(EffectsType type) {
        if (type == null) {
            return;
        }

        AnimationBase bas = type.getAnimator();
        bas.animDuration = Math.abs(duration);
        bas.animate(dialogLayout);
    }


    @Override
    public void onBackPressed() {
        // The listener must also implement BackPressCallback. Its onCancel runs before the default
        // back handling.
        if (listener != null) {
            ((BackPressCallback) listener).onCancel();
        }
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // The window fills the screen while dialogLayout stays centered at the width set in the
        // constructor.
        WindowManager.LayoutParams layout = getWindow().getAttributes();
        layout.height = WindowManager.LayoutParams.MATCH_PARENT;
        layout.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layout);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // This is paired with unregister in onDetachedFromWindow, so registration lasts only while
        // the dialog's window is attached.
        ResourceHelper.register(this);
    }

    public interface BackPressListener {
    }


    @Override
    public void onDetachedFromWindow() {
        ResourceHelper.unregister(this);
        super.onDetachedFromWindow();
    }

    /**
     * The event is delivered on the main thread, where dismiss can touch views. Any
     * DefaultBundleParams event closes the dialog only when dismissOnEvent is true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final DefaultBundleParams bean) {
        if (dismissOnEvent) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // The buttons are hidden after closing, so a dialog shown again displays only the buttons
        // whose text is set again.
        super.dismiss();
        positiveButton.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        middleButton.setVisibility(View.GONE);
    }

    public EffectDialog setPositiveTextColor() {
        positiveButton.setTextColor(getContext().getResources().getColor(R.color.color_0093fb));
        return this;
    }

    public EffectDialog setNegativeTextColor() {
        negativeButton.setTextColor(getContext().getResources().getColor(R.color.color_0093fb));
        return this;
    }

    public final void applyButtonBackgrounds() {
        Resources r = getContext().getResources(); // cache resource
        // Each background follows the button's position. A lone visible button gets the both-sides
        // drawable, an edge button the left- or right-sided one, and a middle button between two
        // others the plain one. For example, with positive and negative visible and middle gone,
        // positive gets _l and separator1 is shown, negative gets _r, and separator2 takes the
        // middle button's GONE.
        if (positiveButton.getVisibility() == View.VISIBLE) {
            if (middleButton.getVisibility() == View.VISIBLE
                    || negativeButton.getVisibility() == View.VISIBLE) {
                separatorLine1.setVisibility(View.VISIBLE);
                CcUtils.setViewBackground(positiveButton, r.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_l));
            } else {
                CcUtils.setViewBackground(positiveButton, r.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_lr));
            }
        }
        if (middleButton.getVisibility() == View.VISIBLE) {
            if (positiveButton.getVisibility() != View.VISIBLE
                    && negativeButton.getVisibility() != View.VISIBLE) {
                CcUtils.setViewBackground(middleButton, r.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_lr));
            } else if (positiveButton.getVisibility() == View.VISIBLE
                    && negativeButton.getVisibility() == View.VISIBLE) {
                CcUtils.setViewBackground(middleButton, r.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog));
            } else if (positiveButton.getVisibility() == View.VISIBLE) {
                CcUtils.setViewBackground(middleButton, r.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_r));
            } else if (negativeButton.getVisibility() == View.VISIBLE) {
                CcUtils.setViewBackground(middleButton, r.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_l));
            }
        }
        if (negativeButton.getVisibility() == View.VISIBLE) {
            if (positiveButton.getVisibility() == View.VISIBLE
                    || middleButton.getVisibility() == View.VISIBLE) {
                // The second separator copies the middle button's visibility, so it appears only
                // when the middle button is visible.
                separatorLine2.setVisibility(middleButton.getVisibility());
                CcUtils.setViewBackground(negativeButton, r.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_r));
            } else {
                CcUtils.setViewBackground(negativeButton, r.getDrawable(R.drawable.ccrlsdk_selector_btn_effect_dialog_lr));
            }
        }
    }

    @Override
    public void show() {

        // Any exception from choosing backgrounds or from showing is logged and swallowed, so the
        // dialog may simply not appear.
        try {
            applyButtonBackgrounds();
            super.show();
        } catch (Exception e) {
            CLog.e("NiftyDialogBuilder", e);
        }

    }

    public EffectDialog setCancelableFlag(boolean cancelableFlag) {
        this.cancelable = cancelableFlag;
        setCancelable(cancelableFlag);
        return this;
    }

    public EffectDialog setCancelOnTouchOutsideFlag(boolean cancelOnTouchOutsideFlag) {
        this.cancelOnTouchOutside = cancelOnTouchOutsideFlag;
        setCanceledOnTouchOutside(cancelOnTouchOutsideFlag);
        return this;
    }

    /**
     * These static accessors take the dialog as an argument and act on or read its fields
     * directly.
     */
    public static void applyEffect(EffectDialog dialog, EffectsType type) {
        dialog.startAnimation(type);
    }

    public static EffectsType getEffectsType(EffectDialog dialog) {
        return dialog.effectsType;
    }

    public static boolean isCancelable(EffectDialog dialog) {
        return dialog.cancelable;
    }

    public static boolean isCancelOnTouchOutside(EffectDialog dialog) {
        return dialog.cancelOnTouchOutside;
    }

}
