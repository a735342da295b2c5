package com.netease.epay.sdk.base_card.biz;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.model.QueryBankFormInfo;
import com.netease.epay.sdk.base.util.AppUtils;
import com.netease.epay.sdk.base_card.model.SupportBankCard;
import com.netease.epay.sdk.base_card.presenter.CardBankDetailPresenter;
import com.netease.epay.sdk.base_card.ui.CardBankDetailFragment;

/**
 * China Merchants Bank cards are bound in the bank's own app when it is installed: the bank's
 * link (query_bank_form.htm, "BANK_APP") opens it, and the page checks again when it comes back.
 */
public class AddCardOpenLogic {
    static final String CMB_PACKAGE = "cmb.pb";
    static final String CMB_BANK_ID = "CMB";
    private final CardBankDetailFragment host;
    private final CardBankDetailPresenter presenter;
    private boolean openedOuterApp;

    public AddCardOpenLogic(CardBankDetailFragment host, CardBankDetailPresenter presenter) {
        this.host = host;
        this.presenter = presenter;
    }

    public static boolean isCMBAppInstalled(Context context) {
        return AppUtils.isPackageInstalled(CMB_PACKAGE, context);
    }

    public boolean isTargetBank(SupportBankCard card) {
        return card != null && CMB_BANK_ID.equals(card.bankId) && host.getActivity() != null
                && isCMBAppInstalled(host.getActivity());
    }

    public void openOuterApp() {
        presenter.queryBankForm("BANK_APP", new NetCallback<QueryBankFormInfo>() {
            @Override
            public void success(FragmentActivity activity, QueryBankFormInfo data) {
                if (data != null && data.bankForm != null) {
                    openedOuterApp = AppUtils.openOuterApp(activity, data.bankForm, false);
                }
            }
        });
    }

    /** Back from the bank's app: the bank's form is asked for again, to see how binding went. */
    public void hostResume() {
        if (openedOuterApp) {
            openedOuterApp = false;
            presenter.go2BankForm();
        }
    }
}
