package com.netease.mpay.server.response;

import com.netease.mpay.config.model.Account;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The accounts known for a game (most recent first) with the one logged in last, or the accounts
 * the server relates to a mobile number.
 */
public class AccountList extends BaseResponse {
    public ArrayList<Account> accounts = new ArrayList<Account>();
    public String lastUid;
    public ArrayList<RelatedAccount> items = new ArrayList<RelatedAccount>();
    /** For the accounts related to a mobile number: the ticket that logs the number in, and the help text. */
    public String ticket;
    public String guideText;

    public AccountList() {
    }

    public AccountList(ArrayList<Account> accounts, String lastUid) {
        this.accounts = accounts;
        this.lastUid = lastUid;
    }

    public String getCurrentUid() {
        return lastUid;
    }

    /**
     * An account tied to a mobile number: its login name, login type and the server's relation id.
     */
    public static class RelatedAccount implements Serializable {
        public String accountName;
        public int loginType;
        public String accountId;

        public RelatedAccount(String accountName, int loginType, String accountId) {
            this.accountName = accountName;
            this.loginType = loginType;
            this.accountId = accountId;
        }
    }
}
