/*
 * Builds the account-picker login screen. create() returns a RelatedAccountsPage when more than
 * one related account is supplied and a SingleAccountLoginView otherwise. render() fills the
 * shared title and help icon, then hands off to the subclass's renderFooter(). Subclasses call
 * bindAccount() for each account row; it asks the callbacks to load the avatar, sets the display
 * name and new-user tag, and routes row clicks to onAccountSelected. AccountLoginData holds the
 * title text, new-user flag, help text and related accounts that both variants use.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PhoneUtils;
import com.netease.mpay.R;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.server.response.AccountList;

import java.util.ArrayList;

public abstract class AccountLoginView<InitData extends AccountLoginView.AccountLoginData,
        ViewInterface extends AccountLoginView.AccountLoginActions>
        extends BaseLoginView<InitData, ViewInterface>{

    /**
     * The host supplies these callbacks. Error text reaches the host through onMessage, inherited
     * from LoginErrorListener.
     */
    public interface AccountLoginActions extends LoginErrorListener {
        void onAccountSelected(String userName);
        void onHelpClick();
        void loadAvatar(ImageView imageView, int accountType);
    }

    public static class AccountLoginData {
        protected ArrayList<AccountList.RelatedAccount> accounts;
        String title;
        boolean isNewUser;
        String helpText;

        public AccountLoginData(String title,
                                boolean isNewUser,
                                String helpText,
                                ArrayList<AccountList.RelatedAccount> accounts) {
            this.title = title;
            this.isNewUser = isNewUser;
            this.helpText = helpText;
            this.accounts = accounts;
        }

        /**
         * Chooses the title by account count, using the same test as create(). A null list, or a
         * list with 0 or 1 entries, gives the confirm-mobile title; 2 or more entries give the
         * select-account title.
         */
        int getTitleRes() {
            return null != accounts && accounts.size() > 1
                ? R.string.netease_mpay__select_account_login
                : R.string.netease_mpay__confirm_mobile_login;
        }
    }

    public AccountLoginView(Activity activity, View rootView, InitData initData, ViewInterface callbacks) {
        super(activity, rootView, initData, callbacks);
    }

    /**
     * initData must be non-null. A null accounts list falls through to the single-account view.
     * For example, a list of 3 gives RelatedAccountsPage and a list of 1 gives
     * SingleAccountLoginView.
     */
    public static AccountLoginView create(Activity activity, AccountLoginData initData, AccountLoginActions callbacks) {
        if(null != initData.accounts && initData.accounts.size() > 1) {
            return new RelatedAccountsPage(activity, initData, callbacks);
        } else {
            return new SingleAccountLoginView(activity, initData, callbacks);
        }
    }

    @Override
    void render() {
        TextView title = activity.findViewById(R.id.netease_mpay__login_title);
        title.setText(initData.getTitleRes());

        // The help icon is hidden when helpText is null or empty, so onHelpClick can only fire
        // when help text was given.
        View helpIcon = activity.findViewById(R.id.netease_mpay__icon_help);
        if(TextUtils.isEmpty(initData.helpText)) {
            helpIcon.setVisibility(View.GONE);
        } else {
            helpIcon.setVisibility(View.VISIBLE);
            helpIcon.setOnClickListener(new SafeClickListener() {
                @Override
                public void onSafeClick(View v) {
                    callbacks.onHelpClick();
                }
            });
        }
        // Runs last, so the subclass binds its rows after the shared header is set up.
        renderFooter();
    }

    abstract void renderFooter();

    /**
     * accountId is the value onAccountSelected receives on click. A null id, which the
     * single-account mobile row passes, reaches the callback as null. isTrackExposed is not read
     * in this method.
     */
    protected void bindAccount(View accountRoot, int accountType, String accountName, boolean isTagVisible, String accountId, boolean isTrackExposed) {
        ImageView avatar = accountRoot.findViewById(R.id.netease_mpay__login_user_avatar);
        callbacks.loadAvatar(avatar, accountType);

        TextView username = accountRoot.findViewById(R.id.netease_mpay__login_username);
        // Only account type 7 names go through phone formatting; names of other types are shown
        // unchanged.
        username.setText(7 == accountType ? PhoneUtils.formatDisplayPhone(accountName) : accountName);

        accountRoot.findViewById(R.id.netease_mpay__tag_new_user).setVisibility(isTagVisible ? View.VISIBLE : View.GONE);
        accountRoot.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                callbacks.onAccountSelected(accountId);
            }
        }.enableCustomListener());
        // Registers the row for click tracking under a label derived from accountType.
        StatsTracker.getInstance().trackViewClick(accountRoot, StatsTracker.idToString(accountType));
    }
}
