/*
 * A mail-registered account: a UrsUser marked EMAIL that also carries its ssn.
 */
package com.netease.loginapi.expose.vo;

public class URSMailAccount extends UrsUser {
    public String ssn;

    public URSMailAccount() {
        accountType = LoginOptions.AccountType.EMAIL;
    }

    public String getSSN() {
        return ssn;
    }
}
