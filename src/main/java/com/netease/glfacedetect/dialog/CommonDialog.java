/*
 * Builds a centered, wrap-content dialog from one fixed layout, looks up its views once, and
 * exposes setters that fill a title, a content area and up to two bottom buttons whose shared
 * divider is shown or hidden with the right button. The buildAsAlerter overloads combine those
 * setters into one-button prompts or two-button choices, and also set outside-touch cancellation
 * and the cancel listener. The which field records the button picked through the default left
 * handlers and is reset to WHICH_NONE on every show. Calling show(true) adds a one-shot layout
 * listener that gives the window a fixed size when the root view measured zero width or height.
 */
package com.netease.glfacedetect.dialog;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.utils.DisplayUtil;

public class CommonDialog extends SafeAppCompatDialog {
    /**
     * Values for which; inside this class only WHICH_LEFT is ever written, by the default
     * left-button handlers, while any other value must come through setWhich.
     */
    public static final int WHICH_NONE = -1;
    public static final int WHICH_LEFT = 0;
    public static final int WHICH_RIGHT = 1;

    /**
     * Reset to WHICH_NONE at the start of every show, so after a dismiss getWhich reports
     * WHICH_LEFT only if a default left handler closed this showing.
     */
    private int which = WHICH_NONE;

    /**
     * Set only by show(boolean) and never cleared here, so once true it also applies to later
     * plain show() calls.
     */
    private boolean reCalculator = false;

    private Context mContext;
    //内容
    private TextView tvContent;
    //标题
    private TextView tvTitle;
    //左边按钮
    private TextView tvLeft;
    //右边的按钮
    private TextView tvRight;
    //右边的按钮的布局
    private View layoutRight;
    //左边的按钮的布局
    private View layoutLeft;
    //分割线
    private View divider;
    //中间Layout
    private View layoutMain;
    //底部布局
    private View layoutAction;
    //分割线
    private View vDivider;
    //内容布局
    private ViewGroup llContent;

    private ImageView ivClose;

    public CommonDialog(Context context) {
        super(context, R.style.gl_facedetect_easy_dialog_style);
        // The layout must be set before the findViewById lookups below, because they search the
        // inflated content view.
        setContentView(R.layout.gl_facedetect_dialog_common);
        mContext = context;
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER);
            dialogWindow.setWindowAnimations(R.style.gl_facedetect_bottomDialogStyle);
            // The attributes object is edited and then written back with setAttributes so the
            // wrap-content size takes effect on the window.
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            //更新config
            dialogWindow.setAttributes(lp);
        }
        // Outside-touch cancelling is on by default; every buildAsAlerter overload overrides it
        // with its outsideCancel argument.
        setCanceledOnTouchOutside(true);
        tvContent = findViewById(R.id.tv_content);
        tvTitle = findViewById(R.id.tv_title);
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);
        layoutRight = findViewById(R.id.layout_right);
        layoutLeft = findViewById(R.id.layout_left);
        divider = findViewById(R.id.divider);
        layoutMain = findViewById(R.id.layout_main);
        vDivider = findViewById(R.id.v_divider);
        layoutAction = findViewById(R.id.layout_action);
        llContent = findViewById(R.id.ll_content);
        ivClose = findViewById(R.id.iv_close);
    }

    public int getWhich() {
        return which;
    }

    public void setWhich(int which) {
        this.which = which;
    }


    public void setContent(int strRes) {
        // The resource id is resolved through the Context passed to the constructor.
        setContent(mContext.getString(strRes));
    }

    public void setContent(CharSequence msg) {
        tvContent.setText(msg);
        // Visibility is forced on so the text appears even if the layout or an earlier call hid
        // the view.
        tvContent.setVisibility(View.VISIBLE);
    }

    public void setContentSingLine() {
        tvContent.setSingleLine();
    }


    public void setContent(View view) {
        // Every child of the content container is removed first, so repeated calls leave only the
        // most recently supplied view.
        llContent.removeAllViews();
        llContent.addView(view);
    }

    public void setContentTextSize(int size) {
        tvContent.setTextSize(size);
    }

    public void setContentAction(CharSequence msg, int colorRes, View.OnClickListener listener) {
        tvContent.setOnClickListener(listener);
        tvContent.setText(msg);
        tvContent.setVisibility(View.VISIBLE);
        // colorRes is a color resource id, not a color value; it is resolved through
        // Resources.getColor before being applied.
        tvContent.setTextColor(getContext().getResources().getColor(colorRes));
    }

    public void setLeftAction(int strRes, View.OnClickListener listener) {
        setLeftAction(mContext.getString(strRes), listener);
    }

    public void setLeftAction(CharSequence msg, View.OnClickListener listener) {
        // With a null listener the default handler stores WHICH_LEFT and dismisses; a caller's
        // listener replaces that handler and does neither, so it must dismiss itself if needed.
        layoutLeft.setVisibility(View.VISIBLE);
        if (listener == null)
            layoutLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    which = WHICH_LEFT;
                    dismiss();
                }
            });
        else layoutLeft.setOnClickListener(listener);
        tvLeft.setText(msg);
        // Hiding the divider here means a right button must be set after the left one to bring it
        // back; the two-button builders keep that order.
        divider.setVisibility(View.GONE);
    }

    //使用简单的样式,底部一个按钮
    public void setSimpleAction(CharSequence msg, View.OnClickListener listener) {
        // Delegates with the primary text color, then hides the middle section and the vertical
        // divider and resizes the action bar to 315 by 45 dp, leaving a dialog made of the single
        // button bar.
        setSingleAction(msg, R.color.gl_facedetect_textColorPrimary, listener);
        layoutMain.setVisibility(View.GONE);
        vDivider.setVisibility(View.GONE);
        ViewGroup.LayoutParams lp = layoutAction.getLayoutParams();
        lp.width = DisplayUtil.dip2px(getContext(), 315);
        lp.height = DisplayUtil.dip2px(getContext(), 45);
        layoutAction.setLayoutParams(lp);
    }

    public void setSingleAction(int strRes, int colorRes, View.OnClickListener listener) {
        setSingleAction(mContext.getString(strRes), colorRes, listener);
    }

    public void setSingleAction(CharSequence msg, int colorRes, View.OnClickListener listener) {
        // Same handler rule as setLeftAction: only a null listener gets the default that records
        // WHICH_LEFT and dismisses.
        layoutLeft.setVisibility(View.VISIBLE);
        if (listener == null) {
            layoutLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    which = WHICH_LEFT;
                    dismiss();
                }
            });
        } else {
            layoutLeft.setOnClickListener(listener);
        }
        tvLeft.setText(msg);
        tvLeft.setTextColor(getContext().getResources().getColor(colorRes));
        divider.setVisibility(View.GONE);
    }

    public void setRightAction(int strRes, View.OnClickListener listener) {
        setRightAction(mContext.getString(strRes), listener);
    }

    public void setRightAction(CharSequence msg, View.OnClickListener listener) {
        layoutRight.setVisibility(View.VISIBLE);
        // Unlike the left button there is no default handler; the given listener, even null, is
        // installed as is.
        layoutRight.setOnClickListener(listener);
        tvRight.setText(msg);
        // A visible right button needs the divider between the two buttons, so it is turned back
        // on here.
        divider.setVisibility(View.VISIBLE);
    }

    public void hideRightAction() {
        // Hides both the button and the divider unconditionally, whereas hideRight only does so
        // when the button is not already GONE.
        layoutRight.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
    }

    public void showRightAction() {
        layoutRight.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
    }

    public void setRightAction(CharSequence msg, int colorRes, View.OnClickListener listener) {
        layoutRight.setVisibility(View.VISIBLE);
        layoutRight.setOnClickListener(listener);
        tvRight.setText(msg);
        tvRight.setTextColor(getContext().getResources().getColor(colorRes));
        divider.setVisibility(View.VISIBLE);
    }

    public void setRightAction(int strRes, int colorRes, View.OnClickListener listener) {
        setRightAction(mContext.getString(strRes), colorRes, listener);
    }

    @Override
    public void setTitle(int strRes) {
        tvTitle.setText(strRes);
        tvTitle.setVisibility(View.VISIBLE);
    }

    @Override
    public void setTitle(CharSequence msg) {
        tvTitle.setText(msg);
        tvTitle.setVisibility(View.VISIBLE);
    }

    public void setTitleTextSize(int size) {
        tvTitle.setTextSize(size);
    }

    public void hideRight() {
        // When the right button is already GONE the divider is left as it is.
        if (layoutRight.getVisibility() != View.GONE) {
            layoutRight.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    public void hideLeft() {
        if (layoutLeft.getVisibility() != View.GONE) {
            // The divider is hidden even if the right button stays visible.
            layoutLeft.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        }
    }

    public void hideTitle() {
        if (tvTitle.getVisibility() != View.GONE) {
            tvTitle.setVisibility(View.GONE);
        }
    }

    public void setCloseIconVisible(boolean visible) {
        ivClose.setVisibility(visible ? View.VISIBLE : View.GONE);
        // The dismiss listener is installed whether or not the icon is made visible.
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommonDialog.this.dismiss();
            }
        });
    }

    /**
     * 作为提示窗
     */
    public void buildAsAlerter(CharSequence title, CharSequence msg, String btnText, boolean outsideCancel) {
        buildAsAlerter(title, msg, btnText, null, outsideCancel);
    }

    /**
     * One-button prompt with a title; a null l gets a handler that only dismisses, so which stays
     * WHICH_NONE, unlike the default in setLeftAction.
     */
    public void buildAsAlerter(CharSequence title, CharSequence msg, String btnText,
                               View.OnClickListener l, boolean outsideCancel) {
        setTitle(title);
        setContent(msg);
        if (l == null) {
            setLeftAction(btnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog.this.dismiss();
                }
            });
        } else {
            setLeftAction(btnText, l);
        }

        hideRight();
        setCanceledOnTouchOutside(outsideCancel);
        // Any cancel listener set earlier is removed.
        setOnCancelListener(null);
    }

    public void buildAsAlerter(CharSequence msg, String btnText, boolean outsideCancel) {
        buildAsAlerter(msg, btnText, outsideCancel, null);
    }

    public void buildAsAlerter(CharSequence msg, CharSequence btnText,
                               boolean outsideCancel, View.OnClickListener l) {
        buildAsAlerter(msg, btnText, outsideCancel, l, null);
    }

    /**
     * 作为提示窗
     */
    public void buildAsAlerter(CharSequence msg, CharSequence btnText,
                               boolean outsideCancel, View.OnClickListener l, OnCancelListener cancelListener) {
        // Same one-button prompt without a title; the cancel listener is replaced by
        // cancelListener, which may be null.
        setContent(msg);
        hideTitle();
        if (l == null) {
            setLeftAction(btnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog.this.dismiss();
                }
            });
        } else {
            setLeftAction(btnText, l);
        }

        hideRight();
        setCanceledOnTouchOutside(outsideCancel);
        setOnCancelListener(cancelListener);
    }

    public void buildAsAlerter(CharSequence msg, CharSequence btnText,
                               CharSequence btnRightText, boolean outsideCancel, View.OnClickListener l) {

        buildAsAlerter(msg, btnText, null, btnRightText, l, outsideCancel);
    }

    /**
     * Two-button prompt without a title; the left default only dismisses, lr is installed as
     * given, and any earlier cancel listener is removed.
     */
    public void buildAsAlerter(CharSequence msg, CharSequence btnText,
                               View.OnClickListener l, CharSequence btnRightText,
                               final View.OnClickListener lr, boolean outsideCancel) {
        setContent(msg);
        hideTitle();
        if (l == null) {
            setLeftAction(btnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog.this.dismiss();
                }
            });
        } else {
            setLeftAction(btnText, l);
        }
        setRightAction(btnRightText, lr);
        setCanceledOnTouchOutside(outsideCancel);
        setOnCancelListener(null);
    }

    /**
     * Same as the previous overload, except that the right button text also gets the color
     * resource btnRightColorRes.
     */
    public void buildAsAlerter(CharSequence msg, CharSequence btnText,
                               View.OnClickListener l, CharSequence btnRightText, int btnRightColorRes,
                               final View.OnClickListener lr, boolean outsideCancel) {
        setContent(msg);
        hideTitle();
        if (l == null) {
            setLeftAction(btnText, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonDialog.this.dismiss();
                }
            });
        } else {
            setLeftAction(btnText, l);
        }
        setRightAction(btnRightText, btnRightColorRes, lr);
        setCanceledOnTouchOutside(outsideCancel);
        setOnCancelListener(null);
    }

    public void buildAsAlerter(CharSequence msg, CharSequence btnText,
                               View.OnClickListener l, CharSequence btnRightText,
                               final View.OnClickListener lr, boolean outsideCancel,
                               OnCancelListener cancelListener) {
        setContent(msg);
        hideTitle();
        // Here l goes straight to setLeftAction, so a null l gets the default that records
        // WHICH_LEFT before dismissing, unlike the other untitled overloads.
        setLeftAction(btnText, l);
        setRightAction(btnRightText, lr);
        setCanceledOnTouchOutside(outsideCancel);
        setOnCancelListener(cancelListener);
    }

    /**
     * 作为选择窗
     */
    public void buildAsAlerter(CharSequence title, CharSequence msg,
                               CharSequence btnText, View.OnClickListener l,
                               CharSequence btnRightText, View.OnClickListener lr, boolean outsideCancel) {
        buildAsAlerter(title, msg, btnText, l, btnRightText, lr, outsideCancel, null);
    }

    /**
     * Titled two-button choice; a null l again falls back to the WHICH_LEFT default inside
     * setLeftAction.
     */
    public void buildAsAlerter(CharSequence title, CharSequence msg,
                               CharSequence btnText, final View.OnClickListener l,
                               CharSequence btnRightText, final View.OnClickListener lr,
                               boolean outsideCancel, OnCancelListener cancelListener) {
        setTitle(title);
        setContent(msg);
        setLeftAction(btnText, l);
        setRightAction(btnRightText, lr);
        setCanceledOnTouchOutside(outsideCancel);
        // The cancel listener is only replaced when one is given; with null, a listener set
        // earlier stays in place.
        if (cancelListener != null)
            setOnCancelListener(cancelListener);
    }

    @Override
    public void show() {
        // Reset before the dialog appears so a previous showing's choice is not reported again.
        which = WHICH_NONE;
        super.show();
        // The listener goes on the root view after super.show, so it runs on the first layout of
        // the shown window.
        if (reCalculator && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            tvContent.getRootView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    try {
                        // The listener removes itself first, so the size check runs once per show
                        // call even if later steps throw.
                        tvContent.getRootView().removeOnLayoutChangeListener(this);
                        // A size is forced only when the root measured zero width or height. With
                        // title and content both visible the height is 45.5 + 33 + 16 = 94.5 dp
                        // plus the main layout's top and bottom padding in pixels, and the width
                        // is 305 dp.
                        if (tvContent.getRootView().getMeasuredHeight() == 0 || tvContent.getRootView().getMeasuredWidth() == 0) {
                            Window dialogWindow = getWindow();
                            if (dialogWindow != null) {
                                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                                lp.width = DisplayUtil.dip2px(getContext(), 305);
                                int height = DisplayUtil.dip2px(getContext(), 45.5f) + layoutMain.getPaddingTop() + layoutMain.getPaddingBottom();
                                if (tvTitle != null && tvTitle.getVisibility() == View.VISIBLE) {
                                    height += DisplayUtil.dip2px(getContext(), 33);
                                }
                                if (tvContent != null && tvContent.getVisibility() == View.VISIBLE) {
                                    height += DisplayUtil.dip2px(getContext(), 16);
                                }
                                lp.height = height;
                                //更新config
                                dialogWindow.setAttributes(lp);
                            }
                        }
                    } catch (Exception e) {
                        // Any failure here is only printed; the window keeps whatever size it
                        // already had.
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    public void show(boolean recalculate) {
        // The flag persists after this call, so later show() calls recalculate too until
        // show(false) is called.
        reCalculator = recalculate;
        show();
    }
}
