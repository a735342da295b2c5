/*
 * Holds the server's answer about an account's binding state. The has* helpers tell callers which
 * data actually came back.
 */
package com.netease.epay.sdk.bindurs.model;

import com.netease.epay.sdk.base.model.SignAgreementInfo;

import java.util.List;

public class BindAccountInfo {

    /**
     * 是否已绑定账号
     */
    public boolean bindUrsAccountFlag;
    /**
     * 已绑定的账号
     */
    public String bindUrsAccount;
    public List<PayAccount> payAccounts;
    public MobileAccountInfo mobileInfo;
    public String sdkDegradeForm;
    public List<SignAgreementInfo> registerAgreements;
    public List<SignAgreementInfo> bindAccountAgreements;

    public boolean hasDegradeForm() {
        // True only for a non-null, non-empty string; "" counts as no degrade form.
        return sdkDegradeForm != null && sdkDegradeForm.length() != 0;
    }

    public boolean hasMobileAccount() {
        return mobileInfo != null;
    }

    public boolean hasPayAccounts() {
        // True only when the list exists and holds at least one account.
        return payAccounts != null && !payAccounts.isEmpty();
    }
}
