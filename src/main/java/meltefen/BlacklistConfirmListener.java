/*
 * Dismisses the relogin dialog the tip's owner holds and clears that reference when the tip's
 * confirm button is clicked.
 */
package meltefen;

import android.view.View;

/**
 * Closes the refused-registration tip.
 */
public class BlacklistConfirmListener implements View.OnClickListener {
    public final BlacklistTipRunnable tip;

    public BlacklistConfirmListener(BlacklistTipRunnable tip) {
        this.tip = tip;
    }

    @Override
    public void onClick(View v) {
        if (tip.owner.reloginRequestHandler != null) {
            tip.owner.reloginRequestHandler.dismiss();
            // Clearing the field makes a second click do nothing.
            tip.owner.reloginRequestHandler = null;
        }
    }
}
