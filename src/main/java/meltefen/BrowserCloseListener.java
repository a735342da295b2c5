/*
 * Click listener with an empty onClick; it does not keep the fragment given to its constructor.
 */
package meltefen;

import android.view.View;

import com.netease.ccrlsdk.live.fragment.BrowserDialogFragment;

public class BrowserCloseListener implements View.OnClickListener {
    public BrowserCloseListener(BrowserDialogFragment dialogFragment) {
    }

    public void onClick(View view) {
    }
}
