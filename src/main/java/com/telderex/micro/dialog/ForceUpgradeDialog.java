/*
 * Shows a full-screen, borderless upgrade prompt with a single button. Before setDownloadFinished
 * is called, the button asks the host to start a download; afterwards it asks the host to install
 * the downloaded file. The host drives the state: it calls updateProgress as the download
 * advances, which swaps the message for a circular percentage, and then setDownloadFinished with
 * the APK path. Button taps go to the UpgradeAction, which must be set before the first tap. Both
 * the button background and the progress colour come from the configured theme colour.
 */
package com.telderex.micro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.telderex.micro.R;
import com.telderex.micro.config.PreferenceConfigCenter;
import com.telderex.micro.view.YikeCircleProgress;

import java.util.Objects;

public class ForceUpgradeDialog implements View.OnClickListener, DialogInterface.OnDismissListener {
    private Context mContext;
    protected Dialog mDialog;
    protected View mDecorView;
    private YikeCircleProgress mCircleProgress;
    private TextView mUpgradeText;
    private TextView mPositiveButton;

    /**
     * Receiver of button taps; onClick dereferences it without a null check.
     */
    private UpgradeAction mUpgradeAction;
    private String mApkPath;
    /**
     * False until setDownloadFinished runs; it decides whether a tap requests a download or an
     * install.
     */
    private boolean mIsDownloadFinished;
    private boolean hasRequestDownload;

    public void setUpgradeAction(UpgradeAction upgradeAction) {
        this.mUpgradeAction = upgradeAction;
    }

    public ForceUpgradeDialog(Context context) {
        this.mContext = context;

        mDialog = new Dialog(context);
        mDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // An empty ColorDrawable replaces the default window background so only the layout's own
        // drawing shows. With a dim amount of 0, the content behind the dialog stays undimmed.
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable());
        mDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mDialog.getWindow().setDimAmount(0);
        mDialog.setCanceledOnTouchOutside(true);
        mDialog.setCancelable(true);
        mDialog.setContentView(R.layout.yike_dialog_forceupgrade_layout);
        mDialog.setOnDismissListener(this);

        setDialogTheme(mDialog);

        mDecorView = Objects.requireNonNull(mDialog.getWindow()).getDecorView();

        mPositiveButton = mDecorView.findViewById(R.id.first);
        // The drawable is cast to GradientDrawable so its fill can be recoloured. The cast throws
        // unless the resource is a shape drawable.
        GradientDrawable background = (GradientDrawable) getContext().getResources().getDrawable(R.drawable.yike_ic_forcel_upgrade_bg);
        background.setColor(PreferenceConfigCenter.getThemeColor(getContext()));
        mPositiveButton.setBackground(background);
        mPositiveButton.setOnClickListener(this);

        mCircleProgress = mDecorView.findViewById(R.id.circle_progress);
        mCircleProgress.setSuffixText("%");
        mCircleProgress.setFinishedColor(PreferenceConfigCenter.getThemeColor(getContext()));
        mUpgradeText = mDecorView.findViewById(R.id.message);
    }

    public Context getContext() {
        return mContext;
    }


    public void show() {
        // The context is cast to Activity, so the dialog must be built with an Activity. Showing
        // is skipped while that activity is finishing or destroyed, or when the dialog is already
        // visible.
        if (((Activity) mContext).isDestroyed() || ((Activity) mContext).isFinishing() || mDialog.isShowing()) {
            return;
        }
        mDialog.show();
    }

    /**
     * Hides the message text and shows the circle, passing the value straight through with the "%"
     * suffix set in the constructor.
     */
    public void updateProgress(int progress) {
        mCircleProgress.setVisibility(View.VISIBLE);
        mCircleProgress.setProgress(progress);
        mUpgradeText.setVisibility(View.GONE);
        mPositiveButton.setText(R.string.yike_dialog_btn_forceupgrade);
    }

    public void setDownloadFinished(String apkPath) {
        mIsDownloadFinished = true;
        mPositiveButton.setEnabled(true);
        mApkPath = apkPath;
        mPositiveButton.setText(R.string.yike_dialog_btn_force_install);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.first) {
            if (!mIsDownloadFinished) {
                mUpgradeAction.onRequestDownload();
            } else {
                mUpgradeAction.onRequestUpgrade(mApkPath);
            }
        }
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public interface UpgradeAction {
        void onRequestUpgrade(String apkPath);

        void onRequestDownload();
    }

    private void setDialogTheme(Dialog dialog) {
        // Stops the dialog window from taking input focus, then applies immersive full-screen
        // flags to its decor view.
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.getWindow().getDecorView().setSystemUiVisibility(getSystemUiVisibility());
        googlePEdges(dialog.getWindow());
    }

    private static void googlePEdges(Window window) {
        WindowManager.LayoutParams lp;
        // Display-cutout modes exist only from API 28. Short-edges mode lets the window extend
        // into a cutout on the short screen edges; older versions are left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    private static int getSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
