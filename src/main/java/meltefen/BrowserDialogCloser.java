/*
 * Live listener whose perform dismisses the browser dialog with dismissAllowingStateLoss, which
 * still dismisses after the host has saved its state instead of throwing.
 */
package meltefen;

import com.netease.ccrlsdk.live.fragment.BrowserDialogFragment;

public class BrowserDialogCloser extends NoopLiveListener {
    public final BrowserDialogFragment fragment;

    public BrowserDialogCloser(BrowserDialogFragment dialogFragment) {
        this.fragment = dialogFragment;
    }

    @Override
    public void perform() {
        this.fragment.dismissAllowingStateLoss();
    }
}
