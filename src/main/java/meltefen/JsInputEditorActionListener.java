/*
 * Submits the JS input dialog when the keyboard's send action fires.
 */
package meltefen;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.netease.ccrlsdk.web.js.JsInputDialogFragment;

public class JsInputEditorActionListener implements TextView.OnEditorActionListener {

    public final JsInputDialogFragment fragment;

    public JsInputEditorActionListener(JsInputDialogFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            JsInputDialogFragment.submitInput(fragment);
        }

        // Returns true for every action, so the editor treats all of them as handled, not only
        // send.
        return true;
    }
}
