package com.netease.ccrlsdk.live.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import meltefen.AppDialogFragmentManager;
import meltefen.DialogClickListener;
import meltefen.KeyboardUtil;
import meltefen.LiveTaskHolder;

import com.netease.cc.common.ui.ProgressDialog;
import com.netease.ccrecordlivesdk.R;

/**
 * The SDK screens shown as dialogs over the game: the layout of getLayoutId, the common title bar
 * (back closes the dialog, close ends the SDK), a spinner, and the SDK's list of open dialogs.
 */
public abstract class BaseSDKDialogFragment extends DialogFragment {
    public static final String TAG_PROGRESS = "SDKDialogProgress";

    public View rootView;
    public View topBackButton;

    public abstract int getLayoutId();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.dialog_tran);
        AppDialogFragmentManager.instance.addDialogFragment(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppDialogFragmentManager.instance.removeDialogFragment(this);
    }

    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    /** The title bar: its text, back (closeAndDismiss) and close (handleClose). */
    public void initTopBar(String title) {
        topBackButton = findViewById(R.id.ccrlsdk_btn_topback);
        TextView titleView = (TextView) findViewById(R.id.ccrlsdk_text_toptitle);
        View closeButton = findViewById(R.id.ccrlsdk_btn_topother);
        if (titleView != null) {
            titleView.setText(title);
        }
        DialogClickListener listener = new DialogClickListener(this);
        if (topBackButton != null) {
            topBackButton.setOnClickListener(listener);
        }
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }

    /** Back: closes this dialog only. */
    public void closeAndDismiss() {
        onBeforeDismiss();
        dismissAllowingStateLoss();
    }

    public void closeDialog() {
        closeAndDismiss();
    }

    /** Close: every SDK dialog goes and the SDK session ends. */
    public void handleClose() {
        onCloseRequested();
        LiveTaskHolder.stopLive();
    }

    /** Before the dialog goes: the keyboard it opened goes with it. */
    public void onBeforeDismiss() {
        KeyboardUtil.hideKeyboard(getActivity());
    }

    public void onCloseRequested() {
        onBeforeDismiss();
        AppDialogFragmentManager.instance.dismissAllDialogFragments();
    }

    public boolean isActivityAlive() {
        Activity activity = getActivity();
        return activity != null && !activity.isFinishing() && !activity.isDestroyed() && isAdded();
    }

    public void showLoading(String message) {
        showLoadingWithTheme(message, 0);
    }

    /** Shows the spinner once; a style other than 0 themes its dialog. */
    public void showLoadingWithTheme(String message, int style) {
        FragmentManager fm = getFragmentManager();
        if (!isActivityAlive() || fm.findFragmentByTag(TAG_PROGRESS) != null) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog();
        if (style != 0) {
            dialog.setStyle(STYLE_NO_TITLE, style);
        }
        fm.beginTransaction().add(dialog, TAG_PROGRESS).commitAllowingStateLoss();
    }

    public void dismissLoading() {
        FragmentManager fm = getFragmentManager();
        Fragment dialog = fm == null ? null : fm.findFragmentByTag(TAG_PROGRESS);
        if (dialog != null) {
            fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }
}
