/*
 * Dismisses the dialog on a click only when it is both cancelable and set to cancel on outside
 * touch; otherwise the click has no effect.
 */
package meltefen;

import android.view.View;

public class ConditionalDismissListener extends DebouncedClickListener {
    public final EffectDialog dialog;

    public ConditionalDismissListener(EffectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(final View view) {
        if (EffectDialog.isCancelable(this.dialog) && EffectDialog.isCancelOnTouchOutside(this.dialog)) {
            this.dialog.dismiss();
        }
    }
}
