package com.netease.mpay;

import android.app.Activity;
import android.widget.ListAdapter;

import com.netease.mpay.config.model.ToggleConfig;
import com.netease.mpay.config.model.UserCenterInfo;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.view.widget.LoginOptionAdapter;

import java.util.ArrayList;

/**
 * Builds the user centre's entry grid: one option per entry, its icon from the entry's address
 * (the default user-centre icon where it has none), with the "new" mark while the entry's toggle
 * is active and enabled. Tapping a marked entry turns its toggle off for the account, so the
 * mark stays off until the server gives a newer version. The grid's column count is the page's
 * to set; the options do not depend on it.
 */
public class EntryAdapter {

    public interface EntryClickListener {
        void onEntryClick(UserCenterInfo.Entry entry);
    }

    private final Activity activity;
    private final String appId;
    private final String uid;
    private final UserCenterInfo userCenter;
    private final ToggleConfig toggles;
    private final EntryClickListener listener;

    public EntryAdapter(Activity activity, String appId, String uid, UserCenterInfo userCenter, ToggleConfig toggles, int columns, EntryClickListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.uid = uid;
        this.userCenter = userCenter;
        this.toggles = toggles == null ? new ToggleConfig() : toggles;
        this.listener = listener;
    }

    public ListAdapter build() {
        ArrayList<LoginOptionAdapter.OptionItem> options = new ArrayList<LoginOptionAdapter.OptionItem>();
        for (UserCenterInfo.Entry entry : userCenter.entries) {
            ToggleConfig.Toggle toggle = toggles.getToggle(entry.id);
            boolean marked = toggle != null && toggle.active && toggle.enabled;
            options.add(new LoginOptionAdapter.OptionItem<UserCenterInfo.Entry>(new LoginOptionAdapter.OptionInfo(entry.title, true,
                    entry.iconUrl, entry.iconUrl, R.drawable.netease_mpay__img_uc_defaulticon, marked, null, null), entry));
        }
        return new LoginOptionAdapter(activity, appId, 0, options, new LoginOptionAdapter.OptionSelectListener<UserCenterInfo.Entry>() {
            @Override
            public void onOptionSelected(boolean showBadge, UserCenterInfo.Entry entry) {
                if (showBadge) {
                    toggles.disableToggle(entry.id);
                    new AccountStore(activity, appId).getConfigStore().saveToggles(uid, toggles);
                }
                listener.onEntryClick(entry);
            }
        });
    }
}
