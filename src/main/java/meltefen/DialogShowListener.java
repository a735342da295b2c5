/*
 * Once the dialog becomes visible, plays its show effect, reading the effect type from the same
 * dialog so that each dialog animates with its own setting.
 */
package meltefen;

import android.content.DialogInterface;

public class DialogShowListener implements DialogInterface.OnShowListener {

    public final EffectDialog dialog;

    public DialogShowListener(EffectDialog dismissableDialog) {
        this.dialog = dismissableDialog;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        EffectDialog.applyEffect(this.dialog, EffectDialog.getEffectsType(this.dialog));
    }
}
