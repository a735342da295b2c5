/*
 * Navigates between pages by putting a new LinkFragment into the activity's content container for
 * each PageInfo. show hides or removes the previous fragment and adds the new one. It then records
 * the new fragment and info as current and caches the info by page name. LinkFragment reads that
 * current info when it builds its view. refresh re-shows a cached info looked up with the current
 * info's phone.
 */
package com.netease.mobile.link.fragment;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.netease.mobile.link.R;
import com.netease.mobile.link.fragment.view.WebPage;
import com.netease.mobile.link.util.DeviceUtil;

import java.util.HashMap;

public final class PageSwitcher {
    private Fragment currentFragment;
    PageInfo currentInfo;
    /**
     * Written in show with the page name as key.
     */
    private final HashMap<String, PageInfo> infoCache;
    private Activity activity;

    public PageSwitcher(Activity activity) {
        this.activity = activity;
        this.infoCache = new HashMap<>();
    }

    public final void refresh() {
        if (this.currentInfo == null) {
            return;
        }
        // show ignores a cached info whose page name matches the current one.
        PageInfo pageInfo = this.infoCache.get(this.currentInfo.phone);
        if (pageInfo != null) {
            show(pageInfo);
        }
    }

    public final synchronized void show(PageInfo pageInfo) {
        // Ignored when the activity is gone, the info is null, or the page name equals the current
        // one. So showing two PageInfo built from the same page class in a row leaves the first on
        // screen.
        if (!DeviceUtil.isActivityGone(this.activity) && pageInfo != null && (this.currentInfo == null || !TextUtils.equals(this.currentInfo.pageName, pageInfo.pageName))) {
            DeviceUtil.hideKeyboard(this.activity);
            FragmentTransaction beginTransaction = ((FragmentActivity) this.activity).getSupportFragmentManager().beginTransaction();
            LinkFragment.Args args = new LinkFragment.Args();
            args.switcher = this;
            LinkFragment linkFragment = new LinkFragment();
            linkFragment.switcher = args.switcher;
            // The previous fragment is hidden, except for a WebPage, which is removed.
            if (!(this.currentFragment == null || this.currentFragment == linkFragment)) {
                // A null current phone removes the previous fragment whatever its class.
                if (this.currentInfo.phone == null) {
                    beginTransaction.remove(this.currentFragment);
                } else {
                    PageInfo pageInfo2 = this.currentInfo;
                    if (!WebPage.class.getName().equals(pageInfo2.pageClass)) {
                        beginTransaction.hide(this.currentFragment);
                    } else {
                        beginTransaction.remove(this.currentFragment);
                    }
                }
            }
            if (linkFragment.isAdded()) {
                beginTransaction.show(linkFragment).commitAllowingStateLoss();
                if (linkFragment.page != null) {
                    linkFragment.page.refresh();
                }
            } else {
                beginTransaction.add(R.id.fl_mobile_link__content, linkFragment);
                // Allows the commit after the activity state is saved, at the cost of losing it if
                // that state is restored.
                beginTransaction.commitAllowingStateLoss();
            }
            this.currentFragment = linkFragment;
            // Set after the commit; the new fragment's onCreateView runs later and reads this
            // value.
            this.currentInfo = pageInfo;
            this.infoCache.put(this.currentInfo.pageName, this.currentInfo);
        }
    }
}
