/*
 * Dismisses the held dialog on every click that reaches onSingleClick, with no conditions checked.
 */
package meltefen;

import android.view.View;

public class DismissClickListener extends DebouncedClickListener {
    public final EffectDialog dialog;

    public DismissClickListener(EffectDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onSingleClick(final View view) {
        this.dialog.dismiss();
    }
}
