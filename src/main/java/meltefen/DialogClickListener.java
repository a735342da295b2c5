/*
 * Routes clicks from a BaseSDKDialogFragment's top bar: the back button's id calls
 * closeAndDismiss, the other top button's id calls handleClose, and a click from any other view id
 * does nothing.
 */
package meltefen;

import android.view.View;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.live.fragment.BaseSDKDialogFragment;

public class DialogClickListener implements View.OnClickListener {
    public final BaseSDKDialogFragment fragment;

    public DialogClickListener(BaseSDKDialogFragment baseSDKDialogFragment) {
        this.fragment = baseSDKDialogFragment;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ccrlsdk_btn_topback) {
            this.fragment.closeAndDismiss();
        } else if (view.getId() == R.id.ccrlsdk_btn_topother) {
            this.fragment.handleClose();
        }
    }
}
