/*
 * Presents a non-cancelable, full-screen user agreement page in a WebView, with Accept and Reject
 * buttons. The layout is chosen from the orientation and dark flags given at construction, and
 * setUrl loads the page. Accepting records the agreement in shared preferences, enables event data
 * collection and notifies the callback. Rejecting first asks for confirmation: Cancel reopens this
 * dialog, and OK reports the rejection.
 */
package com.telderex.micro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralmevex.common.utils.ActivityUtils;
import com.telderex.micro.R;
import com.telderex.micro.dialog.base.VrAlertDialog;
import com.telderex.micro.interfaces.ProtocolCallback;
import com.telderex.sdk.EventTrack;
import com.telderex.utils.SharedPrefs;

public class UserProtocolDialog extends Dialog implements View.OnClickListener {
    /**
     * Preference key that is written as true once the user accepts.
     */
    public static final String YIKE_USER_PROTOCOL = "yike_user_protocol";
    private final boolean isDark;
    private final boolean isLandscape;
    private Context mContext;
    private ProtocolCallback mCallback;
    private WebView mWebView;

    public UserProtocolDialog(Context context, boolean isDark, boolean isLandscape) {
        this(context, R.style.YiKeCommonDialogStyle, isDark, isLandscape);
    }

    public UserProtocolDialog(Context context, int themeResId, boolean isDark, boolean isLandscape) {
        super(context, themeResId);
        mContext = context;
        this.isDark = isDark;
        this.isLandscape = isLandscape;
        init(context);
    }


    private void init(Context context) {
        ActivityUtils.initSystemUi(this);
        setCancelable(false);
        // The dark or light choice applies only in landscape; portrait always uses a single
        // layout.
        if (isLandscape){
            if (isDark){
                setContentView(R.layout.yike_dialog_privacy_protocol_dark);
            }else {
                setContentView(R.layout.yike_dialog_privacy_protocol_light);
            }
        }else {
            setContentView(R.layout.yike_dialog_privacy_protocol_port);
        }
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;

        mWebView = findViewById(R.id.wv_protocol);
        // A colour of 0 is fully transparent, so the dialog's layout shows through behind the
        // page.
        mWebView.setBackgroundColor(0);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        TextView tvReject = findViewById(R.id.tv_reject);
        TextView tvAccept = findViewById(R.id.tv_accept);
        tvReject.setOnClickListener(this);
        tvAccept.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismisses before handling either button. This is why the reject path shows this dialog
        // again when the confirmation is cancelled.
        dismiss();
        if (v.getId() == R.id.tv_reject) {
            VrAlertDialog vrAlertDialog = new VrAlertDialog(mContext);
            vrAlertDialog.setMessage(mContext.getString(R.string.yike_reject_user_protocol_confirm));
            vrAlertDialog.setNegativeButton(mContext.getString(R.string.yike_dialog_button_cancel), (dialog, which) -> {
                this.show();
            });
            vrAlertDialog.setPositiveButton(mContext.getString(R.string.yike_dialog_button_ok), (dialog, which) -> {
                if (mCallback != null) {
                    mCallback.onClickReject();
                }

            });
            vrAlertDialog.show();
        } else if (v.getId() == R.id.tv_accept) {
            // The flag is stored before data collection is enabled and before the callback, so it
            // is already set when onClickAccept runs.
            SharedPrefs.putBoolean(YIKE_USER_PROTOCOL, true);
            EventTrack.enableDataCollect();
            if (mCallback != null) {
                mCallback.onClickAccept();
            }
        }
    }

    public void setCallback(ProtocolCallback protocolCallback) {
        this.mCallback = protocolCallback;
    }

    /**
     * Does nothing if the WebView was not found in the layout.
     */
    public void setUrl(String url) {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }
}
