/*
 * Wraps a payment option so that a click runs a handler chosen once, at construction, from the
 * option's type and its useable status. A card marked QUICKPAY_PLATFORM_NOT_SUPPORT_PAYGATE gets a
 * re-sign handler. A balance option gets an install, upgrade or web-page handler, depending on its
 * status. Any other option or status gets no handler, so its clicks are ignored.
 */
package app.pay;

import android.text.TextUtils;
import android.view.View;

import com.netease.epay.sdk.base.model.Card;
import com.netease.epay.sdk.base.model.IPayChooser;
import com.netease.epay.sdk.base_pay.model.BalanceInfo;

public class ChooserClickListener implements View.OnClickListener {
    protected IPayChooser chooser;
    private View.OnClickListener clickListener;

    public ChooserClickListener(IPayChooser chooser) {
        this.chooser = chooser;
        // Chosen only here, so a later change to the chooser's status does not change what a click
        // does.
        clickListener = createClickListener(chooser);
    }

    private View.OnClickListener createClickListener(IPayChooser chooser) {
        if (chooser instanceof Card) {
            final Card card = (Card) chooser;
            if (TextUtils.equals(card.useable, "QUICKPAY_PLATFORM_NOT_SUPPORT_PAYGATE")) {
                return new CardResignClickListener(card);
            }
        } else if (chooser instanceof BalanceInfo) {
            final BalanceInfo info = (BalanceInfo) chooser;
            final String status = info.useable;
            if (TextUtils.equals("NEED_INSTALL_CERTIFICATE", status)) {
                return new BalanceResolveClick(info);
            } else if (TextUtils.equals("NEED_UPGRADE", status)) {
                return new BalanceImproveClick(info);
            } else if (TextUtils.equals("NEED_CERTIFICATE", status)) {
                return new WebViewClickListener(info.certificateUrl);
            }
        }
        // A null result is what makes onClick do nothing.
        return null;
    }

    @Override
    public void onClick(View v) {
        if (clickListener == null) {
            return;
        }
        clickListener.onClick(v);
    }
}
