/*
 * Popup account list for UserLoginPage with two modes, normal and delete. In normal mode, tapping
 * an account row selects that account and closes the popup, and the trailing accountless item
 * offers another login or entry into delete mode. In delete mode the footer is popped off, rows
 * are disabled and delete icons appear. The popup reads and changes the owner's userList and
 * selectedHolder directly, and opens or closes itself through the owner's toggleUserList.
 */
package com.netease.mpay.view.login2;

import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.R;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.view.widget.ShadowPopupList;
import com.netease.mpay.widget.SafeClickListener;

import java.util.ArrayList;

class UserListPopup extends ShadowPopupList<UserLoginPage.UserItem> {

    final UserLoginPage owner;
    /**
     * True while in delete mode; each bind reads it to pick the row behaviour.
     */
    boolean extended = false;

    UserListPopup(UserLoginPage owner, ArrayList<UserLoginPage.UserItem> data, int containerId, int listId, int itemLayout, int itemHeight, int separatorHeight,
                  int maxShowingItemsCount, int heightDimension, ItemHeightConfig itemHeightConfig, final ShadowPopupList.ItemSpacing itemSpacing,
                  View anchor, int margin, int hMargin, int shadowId) {
        super(data, containerId, listId, itemLayout, itemHeight, separatorHeight, maxShowingItemsCount, heightDimension, itemHeightConfig, itemSpacing, anchor, margin, hMargin, shadowId);

        this.owner = owner;
    }

    // Delete mode drops the add/delete footer item; leaving it puts the footer back.
    private void setExpandedState(boolean expand) {
        // The flag is updated even when the owner has no list, so a later bind follows the
        // requested mode.
        if (owner.userList != null) {
            if (expand) {
                owner.userList.popLastItem(owner.activity, expand);
            } else {
                owner.userList.appendItem(owner.activity, new UserLoginPage.UserItem(), expand);
            }
            // Outside touch is turned off on entering delete mode and back on when leaving it.
            owner.userList.setOutsideTouchable(!expand);
        }
        this.extended = expand;
    }

    @Override
    public void onDataChanged() {
        // Any data change leaves delete mode, which puts the footer back, then closes the popup
        // and redraws the selected row from its current account.
        setExpandedState(false);
        owner.toggleUserList(false);
        if (owner.selectedHolder != null) {
            owner.selectedHolder.refreshViews();
        }
    }

    @Override
    public void onHeaderBound(View header) {
        // Tapping the header leaves delete mode but keeps the popup open.
        header.setOnClickListener(new SafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                setExpandedState(false);
            }
        }.enableCustomListener());
    }

    @Override
    public void onBindItem(View itemView, final UserLoginPage.UserItem item, int position) {
        // A null item returns early, so the row keeps its earlier views and listener.
        if (item == null)
            return;
        View userView = itemView.findViewById(R.id.netease_mpay__login_user_item);
        View addView = itemView.findViewById(R.id.netease_mpay__login_user_item_add);
        // Accountless items render as the add/delete footer, but only outside delete mode.
        if (item.isAddButton() && !extended) {
            userView.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
            View loginButton = addView;

            SafeClickListener startLoginClick = new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    owner.toggleUserList(false);
                    owner.callbacks.onOtherLogin();
                }
            }.enableCustomListener();
            SafeClickListener deleteClick = new SafeClickListener() {
                @Override
                protected void onSafeClick(View view) {
                    setExpandedState(true);
                }
            }.enableCustomListener();

            // The container, icon and text each get the same listener, so a tap anywhere on the
            // add or delete area triggers it.
            loginButton.findViewById(R.id.netease_mpay__add_user).setOnClickListener(startLoginClick);
            loginButton.findViewById(R.id.netease_mpay__add_user_icon).setOnClickListener(startLoginClick);
            loginButton.findViewById(R.id.netease_mpay__add_user_text).setOnClickListener(startLoginClick);
            loginButton.findViewById(R.id.netease_mpay__delete_user).setOnClickListener(deleteClick);
            loginButton.findViewById(R.id.netease_mpay__delete_user_icon).setOnClickListener(deleteClick);
            loginButton.findViewById(R.id.netease_mpay__delete_user_text).setOnClickListener(deleteClick);
        } else {
            Account currentAccount = owner.selectedHolder.getAccount();
            // A row counts as current when its uid equals the uid of the selected holder's
            // account; bindDelete then shows the delete icon only in delete mode.
            UserLoginPage.UserItemHolder holder = owner.new UserItemHolder(userView, item.account, item.selected,
                    currentAccount != null && TextUtils.equals(currentAccount.uid, item.account.uid));
            holder.bindDelete(position, extended);
            addView.setVisibility(View.GONE);
            userView.setVisibility(View.VISIBLE);
            // Outside delete mode, a row tap rebinds the selected holder to this account and
            // closes the popup. The early return keeps the click listener just set.
            if (!extended) {
                itemView.setEnabled(true);
                itemView.setClickable(true);
                itemView.setOnClickListener(new SafeClickListener() {
                    @Override
                    protected void onSafeClick(View view) {
                        owner.selectedHolder.bind(item.account, item.selected);
                        owner.toggleUserList(false);
                    }
                }.enableCustomListener());

                return;
            } else {
                itemView.setEnabled(false);
            }
        }
        // Reached by the footer and by rows in delete mode: clicks on the row itself are cleared,
        // leaving only the inner footer or delete controls active.
        itemView.setClickable(false);
        itemView.setOnClickListener(null);
    }

}
