package meltefen;

import android.content.DialogInterface;

public class DialogShowListener2 implements DialogInterface.OnShowListener {

    public final MessageDialog owner;

    public DialogShowListener2(MessageDialog instance) {
        owner = instance;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        MessageDialog.applyEffect(owner, MessageDialog.getEffectsType(owner));
    }
}
