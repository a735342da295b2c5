/*
 * When the dialog appears, plays the owning EffectDialog's animation using the effect type stored
 * on that dialog.
 */
package meltefen;

import android.content.DialogInterface;

public class DialogShowListener2 implements DialogInterface.OnShowListener {

    public final EffectDialog owner;

    public DialogShowListener2(EffectDialog instance) {
        owner = instance;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        EffectDialog.applyEffect(owner, EffectDialog.getEffectsType(owner));
    }
}
