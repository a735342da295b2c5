/*
 * Base DialogFragment that shapes the SDK's dialogs. onCreate picks a full-screen or regular style
 * and makes the dialog non-cancelable. onCreateDialog sends back-key releases to
 * onDialogBackPressed. onViewCreated gives non-full-screen, non-loading fragments a dialog
 * background, then updateViews applies light or dark theming. Pausing hides the keyboard of the
 * focused child, destroying calls UIDispatcher.cancelAll with this fragment, and show and
 * dismissAllowingStateLoss are guarded against duplicate tags and a gone or finishing host.
 */
package com.netease.epay.sdk.base.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.R;
import com.netease.epay.sdk.base.theme.LightDarkSupport;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.base.util.UIDispatcher;

public class SdkFragment extends DialogFragment {

    /**
     * Needs the dialog to exist, so call it from onStart or later; otherwise getDialog() is null
     * and getWindow throws. The window is pinned to the bottom at full width and content height,
     * and the empty ColorDrawable replaces the theme's window background.
     */
    protected void initDialogConfig() {
        Window dialogWindow = this.getDialog().getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        lp.windowAnimations = R.style.epaysdk_dialog_universal;
        dialogWindow.setAttributes(lp);
        dialogWindow.setBackgroundDrawable(new ColorDrawable());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.v("FragmentLifecycle #onCreate fragment: %s", this.getClass().getCanonicalName());
        // setStyle has to run here, before onCreateDialog builds the dialog, or the theme is not
        // applied. Because the dialog is non-cancelable, the back key and outside touches do not
        // dismiss it.
        if (this instanceof IFullScreenFragment) {
            setStyle(STYLE_NO_TITLE, R.style.epaysdk_full_screen_dialog);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.epaysdk_dialog);
        }
        setCancelable(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Only ACTION_UP is forwarded, so one back press calls onDialogBackPressed once; a true
        // result consumes the key.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                return onDialogBackPressed();
            }
            return false;
        });
        return dialog;
    }

    /**
     * Returns false by default, so the press is not consumed and, with the dialog non-cancelable,
     * it stays open; subclasses override this to react to back.
     */
    protected boolean onDialogBackPressed() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UIDispatcher.cancelAll(this);
    }

    @Override
    public void dismissAllowingStateLoss() {
        // Skips dismissal when there is no host or the host is finishing. For an SdkActivity host
        // it also checks isDestroyed; other activities get no such check.
        if (getActivity() == null) return;
        if (getActivity().isFinishing()) {
            return;
        }
        if (getActivity() instanceof SdkActivity) {
            if (!((SdkActivity)getActivity()).isDestroyed()) {
                super.dismissAllowingStateLoss();
            }
        } else {
            super.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPause() {
        // getFocusedChild returns only the direct child holding focus, or null when nothing is
        // focused, and hideSoftInput ignores null.
        if (getView() instanceof ViewGroup) hideSoftInput(((ViewGroup)getView()).getFocusedChild());
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            // Full-screen and loading fragments keep the background from their own layout.
            if (!(this instanceof IFullScreenFragment) && !(this instanceof LoadingFragment)) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    view.setBackground(getResources().getDrawable(R.drawable.epaysdk_bg_dialog_center));
                } else {
                    //noinspection deprecation
                    view.setBackgroundDrawable(getResources().getDrawable(R.drawable.epaysdk_bg_dialog_center));
                }

                view.setContentDescription("epaysdk_alert_bg|GradientDrawable");
            }
            updateViews(view);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The window exists by onStart, so forcing both dimensions to MATCH_PARENT here makes
        // these dialogs fill the screen.
        if (this instanceof IFullScreenDialogFragment && getDialog() != null) {
            if (getDialog().getWindow() != null) {
                getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
        }
    }

    public void updateViews(View containerView){
        // A null argument falls back to the root view, which is itself null before onCreateView or
        // after the view is destroyed.
        if (containerView == null) {
            containerView = getView();
        }
        LightDarkSupport.setLightOrDarkMode(getContext(), containerView);
    }

    /**
     * 针对dialogFragment,隐藏输入框
     */
    protected void hideSoftInput(View v){
        if(getActivity() == null || v == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean result = false;
        int count=0;
        // Retries until hideSoftInputFromWindow reports success, at most six attempts (count 0
        // through 5).
        while(!result && count<=5)
        {
            result = imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            count++;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // With no fragment, or a non-DialogFragment, under the tag, this instance is shown
        // normally. An existing dialog that is hidden and not being removed is re-shown, and this
        // instance is never added.
        Fragment dialog = manager.findFragmentByTag(tag);
        if (!(dialog instanceof DialogFragment)) {
            super.show(manager, tag);
            return;
        }
        DialogFragment df = (DialogFragment) dialog;
        if (df.getDialog() == null
                || !df.getDialog().isShowing() || df.isRemoving()) {
            // A hidden dialog already registered under this tag is shown again; when it has no
            // dialog or is being removed, this one is shown instead. If it is still showing,
            // nothing happens.
            if (df.getDialog() != null && !df.isRemoving()) {
                df.getDialog().show();
            } else {
                super.show(manager, tag);
            }
        }
    }

    protected void forceShowKeyboard(final View view) {
        // Runs 100 ms later on the view's handler, then focuses the view and asks LogicUtil to
        // show the keyboard for it.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.requestFocus();
                LogicUtil.showSoftInput(view, true);
            }
        }, 100);
    }

    /** A view of the fragment's layout by id. */
    protected View findV(int id) {
        // Returns null instead of throwing when the view is not created yet or has been destroyed.
        return getView() == null ? null : getView().findViewById(id);
    }
}
