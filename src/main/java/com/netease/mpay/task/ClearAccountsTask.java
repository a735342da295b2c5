/*
 * With clearPassword only the stored entry is removed and accountList stays empty; otherwise the
 * accounts returned by remove are kept for the background step. That step returns early if a
 * removed normal account still has a type 1 namesake in the store, and otherwise sends a logout
 * for the given account when it has a name and mobile.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.text.TextUtils;

import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.UrlBuilder;
import com.netease.mpay.server.request.LogoutRequest;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.storage.dao.AccountRepository;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.task.base.Request2;

import java.util.ArrayList;

/**
 * Removes a local account in the constructor, then in the background logs it out on the server.
 */
public class ClearAccountsTask extends Request2<Void> {
    /**
     * Filled only when clearPassword is false; it starts empty, so a null or unnamed account
     * leaves nothing to check.
     */
    private ArrayList<Account> accountList;
    private Account account;

    public ClearAccountsTask(Activity context, String appId, String key, final Account account, boolean clearPassword) {
        super(context, appId, key, null);
        // Runs with no progress shown.
        super.setNoProgress();

        this.account = account;
        accountList = new ArrayList<Account>();

        if (account != null && !TextUtils.isEmpty(account.name)) {
            AccountRepository accounts = new AccountStore(context, this.appId).accounts();
            String accountName = account.name;
            String mobile = account.mobile;
            if (clearPassword) {
                accounts.removeEntry(accountName, mobile);
            } else {
                accountList = accounts.remove(accountName, mobile);
            }
        }

    }

    @Override
    protected Object runInBackground(TaskContext handle) throws ServerError {
        return unbindAccounts(handle);
    }

    protected Void unbindAccounts(final TaskContext iContext) throws ServerError {
        for (Account item : accountList) {
            // Removed accounts without a name or mobile are skipped.
            if (TextUtils.isEmpty(item.name) || TextUtils.isEmpty(item.mobile)) {
                continue;
            }

            if (1 == item.loginType) {
                ArrayList<Account> normalAccounts = iContext.session.accounts().listByType(1);
                boolean found = false;
                for (Account n : normalAccounts) {
                    if (TextUtils.equals(item.name, n.name)) {
                        found = true;
                        break;
                    }
                }
                // 本地仍有同名帐号时直接结束，不再清理和登出
                if (found) {
                    // Returning here ends the whole method, so the logout below is not sent.
                    return null;
                }
            }

            // its session token left the store with the account (the constructor removed it)
        }

        // The logout needs both name and mobile; token and uid come from the account given to the
        // constructor.
        if (account != null && !TextUtils.isEmpty(account.name)
                && !TextUtils.isEmpty(account.mobile)) {
            new UrlBuilder<Void>(context, appId, key)
                    .send(new LogoutRequest(appId, iContext.getDevice().deviceId, iContext.getDevice().secret, account.token, account.uid));
        }
        return null;
    }


}
