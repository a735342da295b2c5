/*
 * Confirm-button handler that reports a true result to a DialogCallback, if one was given, and
 * then dismisses the EffectDialog.
 */
package meltefen;

import android.view.View;

public final class ConfirmClickListener implements View.OnClickListener {
    public final DialogCallback callback;
    public final EffectDialog dialog;

    public ConfirmClickListener(DialogCallback callback, EffectDialog dialog) {
        this.callback = callback;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        DialogCallback cb = this.callback;
        // The callback may be null; the dialog is dismissed in both cases.
        if (cb != null) {
            cb.onResult(true);
        }

        this.dialog.dismiss();
    }
}
