/*
 * A keyboard check task that reacts to the soft keyboard going away by having the presenter
 * dismiss the listener's editor, so hiding the keyboard also closes the floating editor.
 */
package com.netease.mpay.view.widget;

import com.netease.mpay.Logger2;

class SoftInputGoneTask extends FloatEditorPresenter.KeyboardCheckTask {
    final KeyboardLayoutListener layoutListener;

    SoftInputGoneTask(KeyboardLayoutListener layoutListener, FloatEditor dialog) {
        super(dialog);

        this.layoutListener = layoutListener;
    }

    @Override
    void onKeyboardGone() {
        Logger2.log("FEPresentController: onSoftInputMethodGone");
        // Dismissing through the presenter removes the watcher and its layout listener together
        // with the dialog.
        FloatEditorPresenter.getInstance().dismiss(layoutListener.editor);
    }
}
