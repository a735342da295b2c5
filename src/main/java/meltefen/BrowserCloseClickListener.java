/*
 * Logs each tap on the close button and dismisses the browser dialog fragment passed in at
 * construction.
 */
package meltefen;

import android.view.View;

import com.netease.cc.common.log.CLog;
import com.netease.ccrlsdk.live.fragment.BrowserDialogFragment;

/**
 * Close button handler; it dismisses the browser dialog.
 */
public class BrowserCloseClickListener implements View.OnClickListener {
    public final BrowserDialogFragment fragment;

    public BrowserCloseClickListener(BrowserDialogFragment dialogFragment) {
        this.fragment = dialogFragment;
    }

    public void onClick(View view) {
        CLog.i("BrowserDialogFragment", "mBtnCloseClickListener click doExit");
        // Dismissing with state loss allowed still closes the dialog after the host has saved its
        // instance state, where a plain dismiss would throw.
        this.fragment.dismissAllowingStateLoss();
    }
}
