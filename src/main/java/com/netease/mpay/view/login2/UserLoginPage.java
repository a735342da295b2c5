/*
 * Shows the saved-account login page. render puts the chosen account in a header row, sends it to
 * callbacks.onLogin when login is tapped, and lets the header toggle a popup listing every saved
 * account plus a trailing add/delete footer. userList and selectedHolder are shared state: both
 * exist only when render found accounts, and both are cleared when a deletion empties the popup,
 * so every handler null-checks them. The paused flag is set by hide and cleared by show, and while
 * it is set setContentVisible leaves the page content alone. onResume closes the popup and
 * rebuilds everything from initData, which also replaces both fields.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.view.widget.BasePopupList;
import com.netease.mpay.view.widget.ShadowPopupList;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;
import java.util.List;

public class UserLoginPage extends BaseLoginView<UserLoginPage.UserLoginParams, UserLoginPage.UserLoginCallback> {

    /**
     * Null when there were no accounts at render time or after the last account was deleted.
     */
    ShadowPopupList<UserItem> userList;
    /**
     * Drives the header row. Login reads its account, and deleting the shown account rebinds it.
     */
    UserItemHolder selectedHolder;

    private boolean paused = false;

    public UserLoginPage(Activity activity, UserLoginParams initData, UserLoginCallback callbacks) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_with_user), initData, callbacks);
    }

    /**
     * Leaves the list untouched when there are no saved accounts, so render's size check decides
     * whether the account UI is set up.
     */
    private void collectAccounts(List<Account> accounts) {
        if (hasAccounts()) {
            accounts.addAll(initData.accountList.accounts);
        }
    }

    // Shows or hides the account popup; the page content is hidden while the popup is open.
    void toggleUserList(boolean on) {
        if (userList == null)
            return;
        // When opening, the content is hidden only after the popup reports it is shown. If the
        // popup is already open, the content is hidden right away.
        if (on) {
            if (!userList.isShowing()) {
                userList.show(activity, new BasePopupList.ShowCallback() {
                    @Override
                    public void onShown() {
                        setContentVisible(false);
                    }
                });
            } else {
                setContentVisible(false);
            }
        } else {
            if (userList.isShowing()) {
                userList.dismiss();
            }
            // Closing always restores the content, even when the popup was already dismissed.
            setContentVisible(true);
        }
    }

    private void setContentVisible(boolean visible) {
        // While paused, requests are ignored, so the visibility from before hide stays as it was.
        if (paused)
            return;
        rootView.findViewById(R.id.netease_mpay__login_with_user_content).setVisibility((visible ? View.VISIBLE : View.GONE));
    }

    private boolean hasAccounts() {
        // True only when every link in the chain is non-null and the list holds at least one
        // account.
        if (initData != null && initData.accountList != null && initData.accountList.accounts != null && initData.accountList.accounts.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    void render() {
        View otherView = rootView.findViewById(R.id.netease_mpay__login_with_other);
        // A null initData or a false showOtherLogin hides the other-login entry.
        if (initData != null && initData.showOtherLogin) {
            otherView.setVisibility(View.VISIBLE);
            otherView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    callbacks.onOtherLogin();
                }
            }.enableCustomListener());
        } else {
            otherView.setVisibility(View.GONE);
        }

        List<Account> accounts = new ArrayList<Account>();
        collectAccounts(accounts);
        if (accounts.size() > 0) {
            // Without a preselected account, the first saved account is shown.
            Account selectedAccount = initData.account;
            if (selectedAccount == null) {
                selectedAccount = accounts.get(0);
            }
            String currentAccountName = initData.accountList != null ? initData.accountList.getCurrentUid() : "";

            View accountItemView = rootView.findViewById(R.id.netease_mpay__login_user_item);
            // The header is built with currentUser set to true, so it uses the tagged name view.
            // Its regular tag depends only on whether the uid matches the current uid.
            selectedHolder = new UserItemHolder(accountItemView, selectedAccount, TextUtils.equals(selectedAccount.uid, currentAccountName), true);
            // The header shows the list icon, never the delete icon.
            selectedHolder.showIcons();
            accountItemView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    if (userList != null) {
                        // Each tap flips the popup, based on whether it is showing at that moment.
                        toggleUserList(!userList.isShowing());
                    }
                }
            }.enableCustomListener());

            View loginView = rootView.findViewById(R.id.netease_mpay__login);
            loginView.setOnClickListener(new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    // After the last account is deleted, selectedHolder is null and login does
                    // nothing.
                    if (selectedHolder != null) {
                        callbacks.onLogin(selectedHolder.getAccount());
                    }
                }
            }.enableCustomListener());

            final ArrayList<UserItem> userItems = new ArrayList<UserItem>();
            for (Account account : accounts) {
                // Only items whose uid matches the current uid are flagged as selected. With uids
                // a, b and current uid b, only the second item is flagged.
                userItems.add(new UserItem(account, TextUtils.equals(currentAccountName, account.uid)));
            }
            // trailing entry without an account is the add/delete footer
            userItems.add(new UserItem());
            // Each render builds a new popup and drops the old reference. onResume closes the old
            // popup first. The popup is anchored to the header row.
            userList = new UserListPopup(
                    this,
                    userItems,
                    R.layout.netease_mpay__popup_user_list,
                    R.id.netease_mpay__user_list,
                    R.layout.netease_mpay__login_user_list_item,
                    R.dimen.netease_mpay__list_item_01_tall_height,
                    R.dimen.netease_mpay__line_05_height,
                    3,
                    Activity.RESULT_OK,
                    new ShadowPopupList.ItemHeightConfig(R.dimen.netease_mpay__list_item_01_dwarf_height),
                    new ShadowPopupList.ItemSpacing(R.id.netease_mpay__footer_view, R.dimen.netease_mpay__list_item_01_dwarf_height,
                            R.id.netease_mpay__footer_view_divider, R.dimen.netease_mpay__line_05_height),
                    accountItemView,
                    R.dimen.netease_mpay__space_1,
                    R.dimen.netease_mpay__space_0, R.id.netease_mpay__user_list_shadow
            );
        }

    }

    @Override
    public void hide() {
        // The popup is dismissed directly rather than through toggleUserList, so content
        // visibility is not touched. paused then blocks any later changes until show.
        if (userList != null) {
            userList.dismiss();
        }
        paused = true;
        super.hide();
    }

    @Override
    public void show() {
        // Clearing paused first lets visibility changes made during or after super.show take
        // effect.
        paused = false;
        super.show();
    }

    @Override
    public void onResume() {
        // The old popup must be closed and the content restored before render replaces userList.
        // Otherwise the old popup could no longer be reached.
        toggleUserList(false);
        render();
    }

    /**
     * Inputs for render. account may be null, in which case the first saved account is shown.
     */
    public static class UserLoginParams {
        Account account;
        AccountList accountList;
        boolean showOtherLogin;

        public UserLoginParams(Account account, AccountList accountList, boolean showOtherLogin) {
            this.account = account;
            this.accountList = accountList;
            this.showOtherLogin = showOtherLogin;
        }
    }

    /**
     * An item with no account is the footer entry. isAddButton tells it apart from account rows.
     */
    static class UserItem {
        Account account;
        boolean selected;

        UserItem() {
            account = null;
            selected = false;
        }

        UserItem(Account account, boolean selected) {
            this.account = account;
            this.selected = selected;
        }

        boolean isAddButton() {
            return account == null;
        }
    }

    /**
     * Binds one account row's views. The same holder can be rebound to another account with bind,
     * which the delete flow does for the header.
     */
    class UserItemHolder {
        Account account;
        boolean selected;
        View regularTag;
        ImageView avatar;
        TextView nameText;
        ImageView timeLogo;
        TextView timeText;
        View timeRow;
        View userIcon;
        View deleteIcon;
        ImageView deletionMark;

        boolean currentUser;

        UserItemHolder(View view, Account account, boolean selected, boolean currentUser) {
            this.selected = selected;
            this.currentUser = currentUser;

            regularTag = view.findViewById(R.id.netease_mpay__tag_regular_user);

            View itemContent = view.findViewById(R.id.netease_mpay__login_user_item_content);
            avatar = itemContent.findViewById(R.id.netease_mpay__login_user_avatar);
            // The tagged and untagged name views are mutually exclusive. Exactly one is shown and
            // kept in nameText.
            if (selected || currentUser) {
                nameText = itemContent.findViewById(R.id.netease_mpay__login_username_with_tag);
                itemContent.findViewById(R.id.netease_mpay__login_username).setVisibility(View.GONE);
            } else {
                nameText = itemContent.findViewById(R.id.netease_mpay__login_username);
                itemContent.findViewById(R.id.netease_mpay__login_username_with_tag).setVisibility(View.GONE);
            }
            nameText.setVisibility(View.VISIBLE);
            timeRow = itemContent.findViewById(R.id.netease_mpay__login_time);
            timeLogo = timeRow.findViewById(R.id.netease_mpay__login_time_logo);
            timeText = timeRow.findViewById(R.id.netease_mpay__login_time_text);

            userIcon = itemContent.findViewById(R.id.netease_mpay__icon_list_user);
            deleteIcon = itemContent.findViewById(R.id.netease_mpay__icon_delete_user);
            deletionMark = itemContent.findViewById(R.id.netease_mpay__login_account_deletion);

            // Runs after every view reference is found, because refreshViews uses them all.
            bind(account, selected);
        }

        void showIcons() {
            userIcon.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.GONE);
        }

        /**
         * position is the popup index captured at bind time. The list icon is hidden whether or
         * not delete is offered.
         */
        void bindDelete(final int position, boolean showUserDelete) {
            userIcon.setVisibility(View.GONE);
            if (showUserDelete) {
                deleteIcon.setVisibility(View.VISIBLE);
                SafeClickListener userItemClickListener = new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View view) {
                        // The cancel listener does nothing, so cancelling only closes the dialog.
                        callbacks.showDeleteDialog(
                                PluginHelper.getString(activity, R.string.netease_mpay__warnning_delete_user),
                                PluginHelper.getString(activity, R.string.netease_mpay__confirm_delete),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (userList == null) {
                                            return;
                                        }
                                        // A null result, or a removed item with no account such as
                                        // the footer, ends the handler without notifying
                                        // callbacks.
                                        UserItem removedUser = userList.removeItemAt(activity, position);
                                        if (removedUser == null || removedUser.account == null) {
                                            return;
                                        }
                                        // the shown account was removed: show the first remaining one instead
                                        if (currentUser) {
                                            // Item 0 can be the footer once no accounts remain.
                                            // The null-account check then leaves the header
                                            // unchanged.
                                            UserItem replacedUser = userList.getItem(0);
                                            if (replacedUser != null && replacedUser.account != null) {
                                                selectedHolder.bind(replacedUser.account, replacedUser.selected);
                                            }
                                        }
                                        // Once the popup reports no items, both fields are
                                        // dropped, so later header and login taps do nothing.
                                        if (userList.getItemCount() <= 0) {
                                            userList.dismiss();
                                            userList = null;
                                            selectedHolder = null;
                                        }
                                        // Callbacks hear of the deletion only after the local list
                                        // and the header have been updated.
                                        callbacks.onAccountDeleted(removedUser.account);
                                    }
                                },
                                PluginHelper.getString(activity, R.string.netease_mpay__cancel),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }, true);
                    }
                }.enableCustomListener();
                deleteIcon.setOnClickListener(userItemClickListener);
            } else {
                deleteIcon.setVisibility(View.GONE);
            }
        }

        void bind(Account account, boolean selected) {
            this.account = account;
            this.selected = selected;
            refreshViews();
        }

        /**
         * Every view is rewritten from account and selected, so rebinding leaves nothing from the
         * earlier account behind.
         */
        void refreshViews() {
            regularTag.setVisibility(selected ? View.VISIBLE : View.GONE);
            nameText.setText(account.getNickname(false));

            timeLogo.setImageDrawable(PluginHelper.getDrawable(R.drawable.netease_mpay__img_icon_logintime));
            String time = account.getLastLoginTime(activity);
            // An empty or null last-login time hides the whole time row instead of showing an
            // empty label.
            if (TextUtils.isEmpty(time)) {
                timeRow.setVisibility(View.GONE);
            } else {
                timeText.setText(PluginHelper.getFormattedString(activity, R.string.netease_mpay__last_login_time, time));
                timeRow.setVisibility(View.VISIBLE);
            }

            // The login type is passed as the second argument.
            callbacks.loadAvatar(this.avatar, this.account.loginType);

            // The deletion mark follows the account's pendingDeletion flag.
            deletionMark.setVisibility(this.account.pendingDeletion ? View.VISIBLE : View.GONE);
        }

        Account getAccount() {
            return account;
        }

    }

    public interface UserLoginCallback extends LoginErrorListener {
        void onLogin(Account account);

        void onOtherLogin();

        /**
         * allowAutoDismiss is passed as true by the delete flow.
         */
        void showDeleteDialog(String message, String confirmText, DialogInterface.OnClickListener confirmClick, String cancelText,
                              DialogInterface.OnClickListener cancelClick, boolean allowAutoDismiss);

        /**
         * Called after the account has left the popup, with the removed account.
         */
        void onAccountDeleted(Account account);

        /**
         * Called with the account's login type, whose channel icon is the avatar.
         */
        void loadAvatar(ImageView view, int gender);

    }

}
