/*
 * Routes clicks in the JS input dialog by view id. The content area and the cancel text dismiss
 * the fragment, the confirm text submits the input, and any other id is ignored.
 */
package meltefen;

import android.view.View;

import com.netease.ccrecordlivesdk.R;
import com.netease.ccrlsdk.web.js.JsInputDialogFragment;

public class JsInputDialogClickListener extends DebouncedClickListener {

    public final JsInputDialogFragment fragment;

    public JsInputDialogClickListener(JsInputDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSingleClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.fl_content) {
            fragment.dismiss();
        } else if (viewId == R.id.text_confirm) {
            JsInputDialogFragment.submitInput(fragment);
        } else if (viewId == R.id.text_cancel) {
            fragment.dismiss();
        }
    }
}
