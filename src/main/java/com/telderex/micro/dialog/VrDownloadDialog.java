/*
 * Wraps a full-screen, non-cancelable Dialog that hosts a QueueDownloadProgressBar and a message
 * line. The host drives the display through thin pass-through methods such as
 * showDownloadProgress, showDownloadComplete and showInstalled, which all delegate to the progress
 * bar. In the other direction, an inner listener turns the progress bar's events into
 * ActionListener calls for install, local APK, restart and clear requests. The dialog's own
 * dismiss callback is forwarded to an optional listener. Both listeners may be set at any time and
 * are null-checked on every use.
 */
package com.telderex.micro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.view.QueueDownloadProgressBar;

import java.util.Objects;

public class VrDownloadDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private Context mContext;
    protected Dialog mDialog;
    protected View mDecorView;
    private View mContentView;
    /**
     * Container inside the decor view. Child views are looked up within it, and it is handed to
     * the progress bar as its root view.
     */
    private ViewGroup mContentViewContainer;
    private TextView mMessageView;
    protected QueueDownloadProgressBar mDownloadProgressBar;
    private ActionListener mActionListener;
    private DialogInterface.OnDismissListener mOnDismissListener;

    public VrDownloadDialog(Context context) {
        this.mContext = context;
        mDialog = new Dialog(context);
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.getWindow().setDimAmount(0);
        // Neither the back key nor an outside tap closes the dialog, so it goes away only through
        // dismiss().
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(R.layout.yike_dialog_download);
        mDialog.setOnDismissListener(this);

        setDialogTheme(mDialog);
        mDecorView = Objects.requireNonNull(mDialog.getWindow()).getDecorView();
        mContentViewContainer = mDecorView.findViewById(R.id.contentView);
        mMessageView = mContentViewContainer.findViewById(R.id.message);
        mDownloadProgressBar = mContentViewContainer.findViewById(R.id.download_progress_layout);
        // mDownloadListener is set by a field initializer, which Java runs before the constructor
        // body, so it is already non-null here.
        mDownloadProgressBar.setListener(mDownloadListener);
        mDownloadProgressBar.setRootView(mContentViewContainer);
    }

    public Context getContext() {
        return mContext;
    }


    public void show() {
        // Requires an Activity context because of the cast. If the activity is finishing or
        // destroyed, or the dialog is already visible, the call does nothing.
        if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing() || mDialog.isShowing()) {
            return;
        }
        mDialog.show();
    }

    @Override
    public void onClick(View v) {

    }

    public void setMessage(CharSequence chars) {
        mMessageView.setText(chars);
    }


    public void showDownloadProgress(float percent) {
        mDownloadProgressBar.setPercent(percent);
    }

    public void onRefreshUI(int height, Bundle mAppInfoMap) {
        mDownloadProgressBar.onRefreshUI(height, mAppInfoMap);
    }

    public void showDownloadComplete() {
        mDownloadProgressBar.showDownloadComplete();
    }

    public void showInstalled() {
        mDownloadProgressBar.showInstalled();
    }

    public void showResComplete() {
        mDownloadProgressBar.showResComplete();
    }

    public void showGoClear() {
        mDownloadProgressBar.showGoClear();
    }

    public void themeUpdate() {
        mDownloadProgressBar.themeUpdate();
    }

    public void setOnActionListener(ActionListener listener) {
        this.mActionListener = listener;
    }

    /**
     * Dismisses only while showing, so a second call in a row does nothing.
     */
    public void dismiss() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.mOnDismissListener = listener;
    }

    /**
     * Registered as the Dialog's own dismiss listener in the constructor; it relays to the host's
     * listener only if one was set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (mOnDismissListener != null) {
            mOnDismissListener.onDismiss(dialog);
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public interface ActionListener {

        void onRequestInstall();

        void onRequestLocalApk();

        void onRequestRestartApp();

        void onGoClear();
    }


    /**
     * Bridges progress bar events to mActionListener. Each event is dropped when no ActionListener
     * is set, and pause and resume events are ignored.
     */
    private QueueDownloadProgressBar.Listener mDownloadListener = new QueueDownloadProgressBar.Listener() {
        @Override
        public void onToInstall() {
            if (mActionListener != null) {
                mActionListener.onRequestInstall();
            }
        }

        @Override
        public void onToLocalApk() {
            if (mActionListener != null) {
                mActionListener.onRequestLocalApk();
            }
        }

        @Override
        public void onRestart() {
            if (mActionListener != null) {
                mActionListener.onRequestRestartApp();
            }
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onResume() {

        }

        @Override
        public void onGoClear() {
            if (mActionListener != null) {
                mActionListener.onGoClear();
            }
        }
    };


    //-----------start theme manage
    private void setDialogTheme(Dialog dialog) {
        // Hides the navigation and status bars using sticky immersive mode, then lets the window
        // draw into a display cutout. Unlike setting the not-focusable flag, this leaves the
        // window able to take focus.
        dialog.getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        googlePEdges(dialog.getWindow());
    }

    /**
     * On API 28 and later, sets short-edges cutout mode on the given window; below that, the
     * window is left as it is.
     */
    public static void googlePEdges(Window window) {
        WindowManager.LayoutParams lp;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    public static int getSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

}
