package com.netease.mpay.storage.dao;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.netease.mpay.LoginManager;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.ConfigLoader;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.storage.base.ExtraPreferenceCache;
import com.netease.mpay.storage.base.PrefsStore;
import com.netease.mpay.widget.WidgetUtils;

import java.util.ArrayList;

/**
 * The accounts logged in on this device for one game, most recent first, each kept encrypted, and
 * the account last made current under a login key.
 */
public class AccountRepository extends ExtraPreferenceCache {

    public AccountRepository(Context context, String storeKey) {
        super(context, storeKey);
    }

    public ArrayList<Account> all() {
        ArrayList<Account> accounts = new ArrayList<Account>();
        int count = getInt("accounts", 0);
        for (int i = 0; i < count; i++) {
            Account account = new ConfigLoader<Account>() {
                @Override
                public Account create(LoadParams params) {
                    return new Account();
                }
            }.loadFromPreference(context, storeKey, getString("account." + i), null, true);
            if (account != null) {
                accounts.add(account);
            }
        }
        return accounts;
    }

    /**
     * The stored accounts as a list, at most limit of them (all when limit is not positive); the
     * most recent one is the last used.
     */
    public AccountList list(int limit) {
        ArrayList<Account> accounts = all();
        if (limit > 0 && accounts.size() > limit) {
            accounts = new ArrayList<Account>(accounts.subList(0, limit));
        }
        return new AccountList(accounts, accounts.isEmpty() ? null : accounts.get(0).uid);
    }

    /**
     * The account with this login name, or null.
     */
    public Account find(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for (Account account : all()) {
            if (TextUtils.equals(account.name, name)) {
                return account;
            }
        }
        return null;
    }

    /**
     * The account with this user id or, when none has it, the account current under this login
     * key (callers pass either); null when neither.
     */
    public Account findAccount(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        for (Account account : all()) {
            if (TextUtils.equals(account.uid, uid)) {
                return account;
            }
        }
        return findByName(uid);
    }

    /**
     * The account last made current under this login key, or null.
     */
    public Account findByName(String key) {
        return find(getString("current." + key));
    }

    public ArrayList<Account> listByType(int loginType) {
        ArrayList<Account> result = new ArrayList<Account>();
        for (Account account : all()) {
            if (account.loginType == loginType) {
                result.add(account);
            }
        }
        return result;
    }

    /**
     * Puts the account first, in place of a stored one of the same name; with current it becomes
     * the account of the login key.
     */
    public void save(Account account, final String key, final boolean current) {
        ArrayList<Account> accounts = all();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(accounts.get(i).name, account.name)) {
                accounts.remove(i);
            }
        }
        accounts.add(0, account);
        write(accounts, current ? key : null, account.name);
    }

    /**
     * The account of uid acted (an action such as "pay"): it becomes the most recent of the list.
     * Nothing is recorded for an account that is not stored.
     */
    public void recordAction(String uid, String action, int loginType, String name) {
        Account account = findAccount(uid);
        if (account != null && account.loginType == loginType && TextUtils.equals(account.name, name)) {
            save(account, null, false);
        }
    }

    /**
     * Keeps only the first limit accounts (all of them when limit is not positive) and returns
     * what is kept.
     */
    public ArrayList<Account> limitTo(int limit) {
        ArrayList<Account> accounts = all();
        if (limit <= 0 || accounts.size() <= limit) {
            return accounts;
        }
        ArrayList<Account> kept = new ArrayList<Account>(accounts.subList(0, limit));
        write(kept, null, null);
        return kept;
    }

    /**
     * Removes the accounts of this name or bound to this mobile number and returns them.
     */
    public ArrayList<Account> remove(String name, String mobile) {
        ArrayList<Account> accounts = all();
        ArrayList<Account> removed = new ArrayList<Account>();
        for (int i = accounts.size() - 1; i >= 0; i--) {
            Account account = accounts.get(i);
            if (TextUtils.equals(account.name, name) || (!TextUtils.isEmpty(mobile) && TextUtils.equals(account.mobile, mobile))) {
                removed.add(0, accounts.remove(i));
            }
        }
        write(accounts, null, null);
        return removed;
    }

    /**
     * Keeps the accounts of this name or mobile number listed but forgets their session token.
     */
    public void removeEntry(String name, String mobile) {
        ArrayList<Account> accounts = all();
        for (Account account : accounts) {
            if (TextUtils.equals(account.name, name) || (!TextUtils.isEmpty(mobile) && TextUtils.equals(account.mobile, mobile))) {
                account.token = null;
            }
        }
        write(accounts, null, null);
    }

    /**
     * Keeps no more accounts than the login config lists.
     */
    public void refresh(Context context, LoginConfig config) {
        ArrayList<Account> accounts = all();
        if (config != null && config.accountLimit > 0 && accounts.size() > config.accountLimit) {
            write(new ArrayList<Account>(accounts.subList(0, config.accountLimit)), null, null);
        }
    }

    private void write(final ArrayList<Account> accounts, final String currentKey, final String currentName) {
        final int oldCount = getInt("accounts", 0);
        applyEdit(new PrefsStore.EditorAction() {
            @Override
            public void edit(SharedPreferences.Editor editor) {
                for (int i = accounts.size(); i < oldCount; i++) {
                    editor.remove("account." + i);
                }
                for (int i = 0; i < accounts.size(); i++) {
                    editor.putString("account." + i, WidgetUtils.bytesToHex(encrypt(accounts.get(i).toBytes())));
                }
                editor.putInt("accounts", accounts.size());
                if (currentKey != null) {
                    editor.putString("current." + currentKey, currentName);
                }
            }
        });
        // payconfirm confirms the PC orders of the accounts stored here
        LoginManager.getInstance().updateAccountList(accounts);
    }
}
