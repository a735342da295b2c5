/*
 * Click handler for a dialog's cancel control: it reports a negative result to the optional
 * callback, then closes the dialog.
 */
package meltefen;

import android.view.View;

public final class CancelClickListener implements View.OnClickListener {
    public final DialogCallback listener;
    public final EffectDialog dialog;

    public CancelClickListener(DialogCallback listener, EffectDialog dialog) {
        this.listener = listener;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onResult(false);
        }
        // The dialog closes even when no callback was given.
        dialog.dismiss();
    }

}
