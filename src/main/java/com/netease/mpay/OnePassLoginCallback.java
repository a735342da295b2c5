/*
 * Receives the one-pass prefetch result started by ViewListener.onCancel. It stores whether the
 * prefetch passed on the presenter, then looks up the common-config entry for the returned
 * channel. With an entry, a token and a channel it switches the view to the mobile channel using
 * the entry's title and URL. Otherwise it shows the one-pass failure message.
 */
package com.netease.mpay;

import android.text.TextUtils;

import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.task.QuickLoginPrefetchTask;

class OnePassLoginCallback implements QuickLoginPrefetchTask.PrefetchCallback {
    final ViewListener owner;

    OnePassLoginCallback(ViewListener owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(boolean isPassSuccess, String accessToken, String loginChannel) {
        owner.presenter.isOnePassLogin = isPassSuccess;
        CommonConfig.EntryInfo entryInfo = new CommonConfigStore(owner.presenter.activity).getCommonConfig().getOnePassEntry(loginChannel);
        if (entryInfo == null || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(loginChannel)) {
            owner.presenter.toast(PluginHelper.getString(owner.presenter.activity, R.string.netease_mpay__one_pass_login_fail_switch_other_login));
        } else {
            owner.presenter.loginView.switchToMobileChannel(accessToken, entryInfo.title, entryInfo.url);
        }
    }
}
