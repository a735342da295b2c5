/*
 * Builds the list on the related-accounts screen: one row for the current account, then one row
 * per entry in initData.accounts, shown in a shadowed ListView. Each row is a RelatedListItem that
 * carries exactly one of the two kinds, and the binder checks which field is set to choose the
 * arguments for bindAccount. The list is measured for its row count before the adapter holder
 * attaches the rows.
 */
package com.netease.mpay.view.login2;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.netease.mpay.R;
import com.netease.mpay.server.response.AccountList;
import com.netease.mpay.view.widget.BasePopupList;
import com.netease.mpay.widget.ListViewHelper;
import com.netease.mpay.widget.shadow.ShadowLayout;

import java.util.ArrayList;

class RelatedAccountsPage extends AccountLoginView<AccountLoginView.AccountLoginData, AccountLoginView.AccountLoginActions> {
    RelatedAccountsPage(Activity activity, AccountLoginView.AccountLoginData data, AccountLoginView.AccountLoginActions actions) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_mobile_multiple_related), data, actions);
    }

    @Override
    void renderFooter() {
        ListView list = rootView.findViewById(R.id.netease_mpay__user_list);

        // Current-account rows pass the fixed value 7, a null account id and their own isCurrent
        // flag. Related rows pass their own login type and id, and are never marked current.
        ListViewHelper.ItemBinders.ItemBinder<RelatedListItem> binder = new ListViewHelper.ItemBinders.ItemBinder<RelatedListItem>() {
            @Override
            public void bindItem(View view, RelatedListItem item, int position) {
                if (item.currentAccount != null) {
                    RelatedAccountsPage.this.bindAccount(view, 7, item.currentAccount.accountName, item.currentAccount.isCurrent, null, true);
                } else {
                    RelatedAccountsPage.this.bindAccount(view, item.relatedAccount.loginType, item.relatedAccount.accountName, false, item.relatedAccount.accountId, true);
                }
            }
        };

        // the current account comes first, followed by the related ones
        ArrayList<RelatedListItem> items = new ArrayList<RelatedListItem>();
        // The current row takes its name from initData.title and its isCurrent flag from
        // initData.isNewUser, so it always sits at position 0.
        items.add(new RelatedListItem(new CurrentAccount(initData.title, initData.isNewUser)));
        // Related rows keep the order of initData.accounts.
        for (AccountList.RelatedAccount a : initData.accounts) {
            items.add(new RelatedListItem(a));
        }

        ShadowLayout vh = rootView.findViewById(R.id.netease_mpay__user_list_shadow);
        vh.setShadowRadius(activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay__shadow_list_user_landscape_radius));

        // The count passed includes the current-account row, so two related accounts give 3.
        BasePopupList.measureList(activity, vh, list, items.size(), R.dimen.netease_mpay__list_item_03_height, R.dimen.netease_mpay__line_05_height, 3);
        // The holder binds the adapter to the list in its constructor, so the instance does not
        // need to be kept.
        new ListViewHelper.ListAdapterHolder<RelatedListItem>(activity, list, items, R.layout.netease_mpay__login_related_item, binder);
    }

    private class CurrentAccount {
        String accountName;
        boolean isCurrent;

        CurrentAccount(String name, boolean isCurrent) {
            this.accountName = name;
            this.isCurrent = isCurrent;
        }
    }

    /**
     * Exactly one field is non-null. The binder treats a null currentAccount as meaning
     * relatedAccount is set.
     */
    private class RelatedListItem {
        AccountList.RelatedAccount relatedAccount;
        CurrentAccount currentAccount;

        RelatedListItem(AccountList.RelatedAccount related) {
            this.relatedAccount = related;
            this.currentAccount = null;
        }

        RelatedListItem(CurrentAccount current) {
            this.currentAccount = current;
            this.relatedAccount = null;
        }
    }
}
