/*
 * Shows a dialog that switches between a spinner with an optional message and a status view with
 * an image and text. The loading and status methods set mState and the content, and return the
 * dialog so calls can be chained. Setters that run before the layout is inflated keep their values
 * in fields, and initView applies them once onCreate has built the views. setVisibility then shows
 * one of the two layouts according to mState, and showAndDismissLater can show the dialog and
 * schedule its dismissal.
 */
package com.netease.glfacedetect.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.utils.DisplayUtil;

/**
 * 具有加载动画和状态文本的 dialog
 */
public class LoadingDialog extends SafeAppCompatDialog {

    private static final int STATE_LOADING = 0;
    private static final int STATE_STATUS = 1;

    /**
     * Holds STATE_LOADING or STATE_STATUS. STATE_LOADING is 0, so a dialog whose loading and
     * status methods were never called still opens on the loading layout.
     */
    private int mState;

    //loading
    private LinearLayout mLoadingLayout;
    private ProgressBar mPbProgress;
    private TextView mTvLoadingText;
    // status
    private RelativeLayout mStatusLayout;
    private ImageView mIvStatusImage;
    private TextView mTvStatusText;

    /**
     * Values kept only while the views do not exist yet, and initView applies each one that is not
     * null. mStatusImg is boxed so that null can mean no image was set.
     */
    private CharSequence mMessage;
    private String mStatusText;
    private Integer mStatusImg;

    /**
     * Uses the library's loading dialog style as the theme.
     */
    protected LoadingDialog(Context context) {
        this(context, R.style.gl_facedetect_loadingDialog);
    }

    protected LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are inflated and pending content is applied before super.onCreate runs. From then
        // on mLoadingLayout is non-null, so the setters write to the views directly instead of
        // storing values.
        loadLayout();
        initView();

        super.onCreate(savedInstanceState);
    }

    private void loadLayout() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.loading_gl_facedetect_layout, null);
        //loading
        mLoadingLayout = view.findViewById(R.id.ll_loading);
        mPbProgress = view.findViewById(R.id.pb_loading);
        mTvLoadingText = view.findViewById(R.id.tv_message);
        //status
        mStatusLayout = view.findViewById(R.id.rl_status);
        mIvStatusImage = view.findViewById(R.id.iv_status);
        mTvStatusText = view.findViewById(R.id.tv_status);

        int max = DisplayUtil.dip2px(getContext(), 77.5f);
        int min = DisplayUtil.dip2px(getContext(), 50);

        setContentView(view);
    }

    /**
     * Applies values stored by setters that ran before inflation. For example, loading(ctx,
     * "Wait") called before show() stores "Wait" in mMessage, and here that text reaches
     * mTvLoadingText.
     */
    private void initView() {
        if (mMessage != null) {
            setMessage(mMessage);
        }
        if (mStatusText != null) {
            setStatusText(mStatusText);
        }
        if (mStatusImg != null) {
            setStatusImg(mStatusImg);
        }

        setVisibility();
    }

    /**
     * Any state other than STATE_STATUS counts as loading. This needs the inflated views, so every
     * caller checks mLoadingLayout first.
     */
    private void setVisibility() {
        if (mState == STATE_STATUS) {
            mLoadingLayout.setVisibility(View.GONE);
            mStatusLayout.setVisibility(View.VISIBLE);
        } else {
            mLoadingLayout.setVisibility(View.VISIBLE);
            mStatusLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 显示加载内容
     */
    public LoadingDialog loading(Context context) {
        return loading(context, null, false);
    }

    /**
     * 显示加载内容
     */
    public LoadingDialog loading(Context context, CharSequence message) {
        return loading(context, message, false);
    }

    /**
     * 显示加载内容
     */
    public LoadingDialog loading(Context context, CharSequence message, boolean cancelable) {
        return loading(context, message, cancelable, false, null);
    }

    /**
     * 显示加载内容
     */
    public LoadingDialog loading(Context context, CharSequence message, boolean cancelable, boolean cancelTouchOutside) {
        return loading(context, message, cancelable, cancelTouchOutside, null);
    }

    /**
     * 显示加载内容
     */
    public LoadingDialog loading(Context context, CharSequence message, boolean cancelable, boolean cancelTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        //进行 loading 内容
        mState = STATE_LOADING;
        // Unlike the status methods, this does not call setVisibility. A dialog that is already
        // showing status stays on the status view until switchState is called, while a dialog not
        // yet created picks up the state in initView.
        setMessage(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelTouchOutside);
        setOnCancelListener(cancelListener);
        return this;
    }

    /**
     * 显示状态内容
     *
     * @param message 显示标题
     */
    public LoadingDialog status(int statusImg, CharSequence message) {
        // message must be non-null because toString is called on it. An empty message hides the
        // status text view.
        mState = STATE_STATUS;
        setStatusImg(statusImg);
        setStatusText(message.toString());
        // Before onCreate the views do not exist, and initView applies the state later.
        if (mLoadingLayout != null) {
            setVisibility();
        }
        return this;
    }

    /**
     * 显示状态内容
     *
     * @param message 显示标题
     */
    public LoadingDialog status(int statusImg, CharSequence message, boolean cancelable, boolean cancelTouchOutside, DialogInterface.OnCancelListener cancelListener) {
        //进行 status 内容
        mState = STATE_STATUS;

        setStatusImg(statusImg);
        setStatusText(message.toString());
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelTouchOutside);
        setOnCancelListener(cancelListener);

        //如果加载过了，则切换显示
        if (mLoadingLayout != null) {
            setVisibility();
        }
        return this;
    }

    /**
     * 切换显示内容
     */
    public void switchState() {
        // Applies the current mState to the layouts, for example after loading() on a dialog that
        // is already showing status. It does nothing before inflation.
        if (mLoadingLayout != null) {
            setVisibility();
        }
    }

    /**
     * 创建窗口，并在2s后自动关闭
     */
    public LoadingDialog showAndDismissLater() {
        return showAndDismissLater(2000);
    }

    /**
     * 创建窗口，并在delay后自动关闭
     */
    public LoadingDialog showAndDismissLater(long delay) {
        // This relies on show() having run onCreate, so that mLoadingLayout is set. Posting
        // through that view runs the dismissal on the view's thread after delay milliseconds.
        if (!isShowing()) {
            show();
        }
        mLoadingLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog may have been dismissed in the meantime, so it is dismissed only if
                // still showing. If it was shown again within the delay, this pending task still
                // dismisses it.
                if (LoadingDialog.this.isShowing()) {
                    LoadingDialog.this.dismiss();
                }
            }
        }, delay);
        return this;
    }

    public void setMessage(CharSequence message) {
        // Checks mPbProgress rather than mLoadingLayout; loadLayout assigns both together, so
        // either one means the views exist. A null or empty message hides the text view.
        if (mPbProgress != null) {
            if (TextUtils.isEmpty(message)) {
                mTvLoadingText.setVisibility(View.GONE);
            } else {
                mTvLoadingText.setVisibility(View.VISIBLE);
                mTvLoadingText.setText(message);
            }
        } else {
            mMessage = message;
        }
    }

    /**
     * Before inflation the resource id is only stored, and initView applies it later.
     */
    public void setStatusImg(int statusImg) {
        if (mLoadingLayout != null) {
            mIvStatusImage.setImageResource(statusImg);
        } else {
            mStatusImg = statusImg;
        }
    }

    /**
     * A null or empty text hides the view instead of showing a blank line.
     */
    public void setStatusText(String statusText) {
        if (mLoadingLayout != null) {
            if (TextUtils.isEmpty(statusText)) {
                mTvStatusText.setVisibility(View.GONE);
            } else {
                mTvStatusText.setVisibility(View.VISIBLE);
                mTvStatusText.setText(statusText);
            }
        } else {
            mStatusText = statusText;
        }
    }
}
