package meltefen;

import android.content.DialogInterface;

/**
 * Applies the dialog's configured effect when it is shown.
 */
public class DialogShowListener implements DialogInterface.OnShowListener {

    public final DismissableDialog dialog;

    public DialogShowListener(DismissableDialog dismissableDialog) {
        this.dialog = dismissableDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        DismissableDialog.applyEffect(this.dialog, DismissableDialog.getEffectsType(this.dialog));
    }
}
