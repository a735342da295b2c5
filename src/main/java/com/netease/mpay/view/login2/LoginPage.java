/*
 * Renders the saved-account login page and reports the user's choices to a LoginListener. render()
 * sets the title, hands the root view to the listener and shows or hides the "login with other"
 * entry. When the session holds accounts, it builds a UserViewHolder for the chosen account and a
 * popup list of every account. Clicking a popup row rebinds that holder, and the login button
 * reports whatever account the holder shows. onResume() calls render() again, which builds a fresh
 * holder and popup each time.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.BaseAccountPresenter;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.view.widget.BasePopupList;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The first type argument is the initial data the page renders from; the second receives every
 * user action.
 */
public class LoginPage extends BaseLoginView<LoginPage.LoginData, LoginPage.LoginListener> {

    public LoginPage(Activity context, LoginData data, LoginListener listener) {
        // The page does not inflate a layout; it binds to a view that the activity already
        // contains.
        super(context, context.findViewById(R.id.netease_mpay__out_auth_login), data, listener);
    }

    private boolean active = false;

    /**
     * Field initializers run after the super constructor returns, so rootView is already set when
     * these lookups execute.
     */
    private TextView scanCodeTitle = rootView.findViewById(R.id.netease_mpay__login_scancode_title);
    private View loginWithOtherView = rootView.findViewById(R.id.netease_mpay__login_with_other);
    private View checkboxContent = rootView.findViewById(R.id.netease_mpay__qrcode_login_checkbox_content);

    /**
     * Stays null until a render finds at least one account; every use of it checks for null first.
     */
    private BasePopupList<UserItem> userPopup;
    private UserViewHolder userHolder;

    /**
     * Shows the popup only when it is hidden and dismisses it only when it is showing, so repeated
     * calls with the same flag do nothing. It also does nothing before the popup exists.
     */
    private void toggleUserList(final boolean show) {
        if (userPopup == null) return;
        if (show) {
            if (!userPopup.isShowing()) {
                userPopup.show(activity, new BasePopupList.ShowCallback() {
                    @Override
                    public void onShown() {

                    }
                });
            }
        } else {
            if (userPopup.isShowing()) {
                userPopup.dismiss();
            }
        }
    }

    /**
     * Rebuilds all bindings from initData; it runs on each onResume() as well as on first use.
     */
    @Override
    void render() {
        scanCodeTitle.setText(initData.title);

        // The listener gets the root view before any other binding, so it can attach its own views
        // to it.
        callbacks.bindRoot(rootView);

        // The alternative-login entry is hidden when there is no data or auto-login is disabled;
        // otherwise its click goes to onOtherLogin().
        if (initData == null || initData.autoLoginDisabled == true) {
            loginWithOtherView.setVisibility(View.GONE);
        } else {
            loginWithOtherView.setVisibility(View.VISIBLE);
            loginWithOtherView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    callbacks.onOtherLogin();
                }
            }.enableCustomListener());
        }

        // When the checkbox block is visible, the title gets spacing_15 above and spacing_6 below.
        // The cast assumes the title's parent is a LinearLayout.
        if (checkboxContent.getVisibility() == View.VISIBLE) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) scanCodeTitle.getLayoutParams();
            lp.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__spacing_15);
            lp.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__spacing_6);

            scanCodeTitle.setLayoutParams(lp);
        }

        // The list stays empty when there is no data or the session has no accounts, and then none
        // of the account UI below is bound.
        List<Account> accountList = new ArrayList<Account>();
        if (initData != null && BaseAccountPresenter.hasAccounts(initData.session)) {
            accountList.addAll(initData.session.accounts);
        }
        if (accountList.size() > 0) {
            // An explicit account in LoginData wins; otherwise the first session account is shown.
            Account initAccount = initData.account;
            if (initAccount == null) initAccount = accountList.get(0);

            // The session's current uid decides which accounts are flagged as selected, both here
            // and in the popup items.
            String currentUser = "";
            if (initData.session != null) {
                currentUser = initData.session.getCurrentUid();
            }

            View userViewRoot = rootView.findViewById(R.id.netease_mpay__login_user_item);
            // The last argument is true, so the holder always uses the tagged username view. Its
            // selected flag is true only when the initial account is the session's current user.
            userHolder = new UserViewHolder(userViewRoot, initAccount, TextUtils.equals(initAccount.uid, currentUser), true);
            // With auto-login disabled or only one account, no list icon is shown and this code
            // sets no click handler on the user row.
            if (initData.autoLoginDisabled == true || accountList.size() <= 1) {

            } else {
                userHolder.showListIcon();
                userViewRoot.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View v) {
                        if (userPopup != null) {
                            toggleUserList(!userPopup.isShowing());
                        }
                    }
                }.enableCustomListener());
            }

            // Reports the holder's account at click time, so a row picked from the popup is the
            // one that logs in.
            rootView.findViewById(R.id.netease_mpay__login).setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    callbacks.onAccountSelected(userHolder.getAccount());
                }
            }.enableCustomListener());

            // Each item's selected flag marks the session's current user, not the account the
            // holder currently shows.
            ArrayList<UserItem> userData = new ArrayList<>();
            for (Account account : accountList) {
                userData.add(new UserItem(account, TextUtils.equals(currentUser, account.uid)));
            }

            // A new popup is built over the current account list on every render.
            userPopup = new BasePopupList<UserItem>(
                    userData,
                    R.layout.netease_mpay__popup_user_list,
                    R.id.netease_mpay__user_list,
                    R.layout.netease_mpay__login_user_list_item,
                    R.dimen.netease_mpay__list_item_01_tall_height,
                    R.dimen.netease_mpay__line_05_height,
                    3,
                    -1,
                    userViewRoot,
                    R.dimen.netease_mpay__space_1,
                    R.dimen.netease_mpay__space_0,
                    R.id.netease_mpay__user_list_shadow) {

                // Closes the list and refreshes the holder so the shown row matches the changed
                // data.
                @Override
                public void onDataChanged() {
                    toggleUserList(false);
                    if (userHolder != null) {
                        userHolder.updateView();
                    }
                }

                @Override
                public void onBindItem(View itemView, final UserItem item, int position) {
                    if (item == null) return;
                    View userItemRoot = itemView.findViewById(R.id.netease_mpay__login_user_item);
                    View addItemRoot = itemView.findViewById(R.id.netease_mpay__login_user_item_add);

                    // The tag is shown on the row whose uid matches the holder's current account.
                    // The constructed holder only binds the row's views and is not kept.
                    Account currentUser = userHolder.getAccount();
                    new UserViewHolder(userItemRoot, item.account, item.selected, currentUser != null && TextUtils.equals(currentUser.uid, item.account.uid));
                    // Rows reuse the user-item layout; the "add" entry is always hidden in this
                    // list.
                    addItemRoot.setVisibility(View.GONE);
                    userItemRoot.setVisibility(View.VISIBLE);

                    itemView.setEnabled(true);
                    itemView.setClickable(true);
                    itemView.setOnClickListener(new SafeClickListener() {
                        @Override
                        protected void onSafeClick(View v) {
                            // The clicked account becomes the holder's account, keeping that
                            // item's selected flag, and then the list closes.
                            userHolder.bindAccount(item.account, item.selected);
                            toggleUserList(false);
                        }
                    }.enableCustomListener());
                }
            };
        }
    }

    /**
     * The popup is dismissed before the page hides so it does not stay open over a hidden page.
     */
    @Override
    public void hide() {
        if (userPopup != null)
            userPopup.dismiss();
        active = true;
        super.hide();
    }

    @Override
    public void show() {
        active = false;
        super.show();
    }

    /**
     * Pairs an account with whether it is the session's current user.
     */
    private static class UserItem {
        Account account = null;
        boolean selected = false;

        UserItem() {

        }

        UserItem(Account account, boolean selected) {
            this.account = account;
            this.selected = selected;
        }
    }

    /**
     * Binds one account to one user row. It is an inner class so it can reach activity and
     * callbacks.
     */
    private class UserViewHolder {
        View itemView;
        ImageView avatarView;
        TextView usernameView;
        ImageView timeIconView;
        TextView timeTextView;
        View listIconView;
        View deleteIconView;
        ImageView deleteAccountView;
        View timeView;

        Account account;
        boolean selected = false;
        boolean showTag = false;

        UserViewHolder(View itemView, Account account, boolean selected, boolean showTag) {
            this.selected = selected;
            this.showTag = showTag;

            // itemView is the regular-user tag inside the row, not the row itself; updateView()
            // shows it only for a selected account.
            this.itemView = itemView.findViewById(R.id.netease_mpay__tag_regular_user);
            View contentView = itemView.findViewById(R.id.netease_mpay__login_user_item_content);
            avatarView = contentView.findViewById(R.id.netease_mpay__login_user_avatar);
            View usernameHidden;
            // Which username view is visible is fixed here from selected or showTag. A later
            // bindAccount() changes the text but does not switch views.
            if (selected || showTag) {
                usernameHidden = contentView.findViewById(R.id.netease_mpay__login_username);
                usernameView = contentView.findViewById(R.id.netease_mpay__login_username_with_tag);
            } else {
                usernameHidden = contentView.findViewById(R.id.netease_mpay__login_username_with_tag);
                usernameView = contentView.findViewById(R.id.netease_mpay__login_username);
            }
            usernameHidden.setVisibility(View.GONE);
            usernameView.setVisibility(View.VISIBLE);
            timeView = contentView.findViewById(R.id.netease_mpay__login_time);
            timeIconView = timeView.findViewById(R.id.netease_mpay__login_time_logo);
            timeTextView = timeView.findViewById(R.id.netease_mpay__login_time_text);
            listIconView = contentView.findViewById(R.id.netease_mpay__icon_list_user);
            deleteIconView = contentView.findViewById(R.id.netease_mpay__icon_delete_user);
            deleteAccountView = contentView.findViewById(R.id.netease_mpay__login_account_deletion);

            bindAccount(account, selected);
        }

        /**
         * Used when the row opens the account list: the list arrow is shown and the delete icon is
         * hidden.
         */
        void showListIcon() {
            listIconView.setVisibility(View.VISIBLE);
            deleteIconView.setVisibility(View.GONE);
        }

        void bindAccount(Account account, boolean selected) {
            this.account = account;
            this.selected = selected;

            updateView();
        }

        /**
         * Rereads every field from account, so account must be non-null. The time row is hidden
         * when getLastLoginTime() returns an empty or null string.
         */
        void updateView() {
            itemView.setVisibility(selected ? View.VISIBLE : View.GONE);
            usernameView.setText(account.name);
            timeIconView.setImageDrawable(PluginHelper.getDrawable(R.drawable.netease_mpay__img_icon_logintime));
            String time = account.getLastLoginTime(activity);
            if (TextUtils.isEmpty(time)) {
                timeView.setVisibility(View.GONE);
            } else {
                timeTextView.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__last_login_time, time));
                timeView.setVisibility(View.VISIBLE);
            }
            // The listener chooses the avatar from the account's login type.
            callbacks.setIconResource(avatarView, account.loginType);
            // Accounts marked pendingDeletion show the deletion marker.
            deleteAccountView.setVisibility(account.pendingDeletion ? View.VISIBLE : View.GONE);
        }

        Account getAccount() {
            return account;
        }
    }

    /**
     * Receives the page's actions and supplies the avatar image for a login type.
     */
    public interface LoginListener extends LoginErrorListener {
        void onOtherLogin();

        void setIconResource(ImageView imageView, int avatar);

        void onAccountSelected(Account account);

        void bindRoot(View qrcodeLoginView);
    }

    /**
     * account may be null, in which case render() shows the first session account.
     */
    public static class LoginData {
        Account account;
        String title;
        public AccountList session;
        boolean autoLoginDisabled;

        public LoginData(Account account, AccountList session, String title, boolean autoLoginDisabled) {
            this.account = account;
            this.session = session;
            this.title = title;
            this.autoLoginDisabled = autoLoginDisabled;
        }
    }

    /**
     * Re-rendering on resume rebuilds the holder and popup from initData.
     */
    @Override
    public void onResume() {
        render();
    }
}
