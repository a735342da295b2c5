/*
 * Fragment that hosts a single BasePage. PageSwitcher sets its switcher before adding it, and
 * onCreateView builds the page from the switcher's current PageInfo. onResume reports the page's
 * tracking name, and onHiddenChanged updates its back button. Without a switcher, as when the
 * system recreates the fragment, it returns no view.
 */
package com.netease.mobile.link.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.netease.mobile.link.MobileLinkActivity;
import com.netease.mobile.link.widget.EventTracker;

public final class LinkFragment extends Fragment {
    private Activity activity;
    BasePage page;
    PageSwitcher switcher;

    /**
     * Carrier that PageSwitcher.show uses to hand itself to the new fragment.
     */
    public static final class Args {
        PageSwitcher switcher;
    }

    @Override
    public final void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Assumes the host context is an Activity; the cast throws otherwise.
        this.activity = (Activity) context;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        if (this.switcher == null) {
            return null;
        }
        // currentInfo is read here rather than passed in. PageSwitcher sets it right after
        // committing, and because a commit runs later on the main thread, the new info is already
        // in place when this runs.
        PageInfo pageInfo = this.switcher.currentInfo;
        PageSwitcher pageSwitcher = this.switcher;
        this.page = BasePage.create(this.activity, pageInfo, pageSwitcher);
        if (this.page == null) {
            this.activity.finish();
            return null;
        }
        BasePage basePage = this.page;
        return basePage.createView(this.activity.getLayoutInflater(), viewGroup);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public final void onHiddenChanged(boolean z) {
        super.onHiddenChanged(z);
        BasePage basePage = this.page;
        // Acts only when the fragment becomes visible again (z false), re-applying the empty-phone
        // rule for the back button.
        if (basePage != null && !z) {
            basePage.updateBackButton();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (this.page != null) {
            this.page.onShow();
            String pageName = this.page.getPageName();
            // The activity receives the name even when it is empty, but tracking below skips empty
            // names.
            if (this.activity instanceof MobileLinkActivity) {
                ((MobileLinkActivity) this.activity).setPageName(pageName);
            }
            if (!TextUtils.isEmpty(pageName)) {
                EventTracker.getInstance().getAgent().logPageSwitch(this.activity, pageName);
            }
        }
    }
}
