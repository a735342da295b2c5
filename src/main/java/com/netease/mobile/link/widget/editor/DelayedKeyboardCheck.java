/*
 * Keyboard check whose hook, fired once the soft keyboard is seen closing, dismisses the dialog of
 * its owning layout listener through the shared controller.
 */
package com.netease.mobile.link.widget.editor;

import com.netease.mobile.link.log.Logger2;

final class DelayedKeyboardCheck extends PresentController.KeyboardCheck {
    final GlobalLayoutListener listener;

    DelayedKeyboardCheck(final GlobalLayoutListener listener,
                         final EditorDialog dialog) {
        super(dialog);
        this.listener = listener;
    }

    @Override
    final void onSoftInputGone() {
        Logger2.log("FEPresentController: onSoftInputMethodGone");
        PresentController.getInstance().dismiss(listener.dialog);
    }
}
