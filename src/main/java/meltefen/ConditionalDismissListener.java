package meltefen;

import android.view.View;

/**
 * Dismisses the dialog only when it is both cancelable and cancel-on-touch-outside.
 */
public class ConditionalDismissListener extends DebouncedClickListener {
    public final DismissableDialog dialog;

    public ConditionalDismissListener(DismissableDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(final View view) {
        if (DismissableDialog.isCancelable(this.dialog) && DismissableDialog.isCancelOnTouchOutside(this.dialog)) {
            this.dialog.dismiss();
        }
    }
}
