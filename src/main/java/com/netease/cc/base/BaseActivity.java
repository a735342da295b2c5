package com.netease.cc.base;

import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.cc.common.log.CLog;
import com.netease.cc.common.ui.ProgressDialog;
import com.netease.ccrecordlivesdk.R;

import meltefen.AppActivityManager;

/**
 * Base of the SDK's screens: listed with AppActivityManager while they live, the common title bar
 * (back arrow, title, close button) and a full-screen waiting spinner.
 */
public class BaseActivity extends FragmentActivity {
    public static final String TAG_PROGRESS = "BaseActivityProgress";

    public View titleBarView;
    public View backView;
    public TextView titleTextView;
    public View closeView;

    /** Each screen stays listed while it lives, so closing the SDK finishes all of them. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppActivityManager.instance.addActivity(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppActivityManager.instance.removeActivity(this);
    }

    /** Finds the title bar of the layout set before, shows the title and wires back and close. */
    public void initTitle(String title) {
        titleBarView = findViewById(R.id.layout_common_top);
        backView = findViewById(R.id.ccrlsdk_btn_topback);
        titleTextView = findViewById(R.id.ccrlsdk_text_toptitle);
        closeView = findViewById(R.id.ccrlsdk_btn_topother);
        if (titleTextView != null) {
            titleTextView.setText(title);
        }
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTopBack();
                }
            });
        }
        if (closeView != null) {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCloseAct();
                }
            });
        }
    }

    public void setTitleText(String title) {
        initTitle(title);
    }

    /** The title bar's back arrow. */
    public void onTopBack() {
        hideSoftInput();
        finish();
    }

    /** The title bar's close button. */
    public void onCloseAct() {
        CLog.i("BaseActivity", "onCloseAct");
        closeAct();
    }

    public void closeAct() {
        hideSoftInput();
        finish();
    }

    /** Runs after the system back key has been handled. */
    public void afterBackPressed() {
        hideSoftInput();
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (focus != null && imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public boolean isActivityActive() {
        return !isFinishing() && !isDestroyed();
    }

    public void showProgressDialog(String message) {
        showProgressDialog(message, 0);
    }

    /** Shows the spinner once; style 0 keeps the dialog's own full-screen theme. */
    public void showProgressDialog(String message, int style) {
        FragmentManager fm = getFragmentManager();
        if (!isActivityActive() || fm.findFragmentByTag(TAG_PROGRESS) != null) {
            return;
        }
        ProgressDialog dialog = new ProgressDialog();
        if (style != 0) {
            dialog.setStyle(ProgressDialog.STYLE_NO_TITLE, style);
        }
        fm.beginTransaction().add(dialog, TAG_PROGRESS).commitAllowingStateLoss();
    }

    public void dismissProgressDialog() {
        FragmentManager fm = getFragmentManager();
        android.app.Fragment dialog = fm.findFragmentByTag(TAG_PROGRESS);
        if (dialog != null) {
            fm.beginTransaction().remove(dialog).commitAllowingStateLoss();
        }
    }

    public void showLoadingDialog(String message) {
        showProgressDialog(message);
    }

    public void dismissLoadingDialog() {
        dismissProgressDialog();
    }

    public void showLoading(String message) {
        showProgressDialog(message);
    }

    public void dismissLoading() {
        dismissProgressDialog();
    }
}
