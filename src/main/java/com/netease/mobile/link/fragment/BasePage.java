/*
 * Base class for pages that a PageSwitcher shows. create builds a page by reflection from
 * PageInfo.pageClass, then fills in the activity, switcher and info fields; if anything fails it
 * logs and returns null. createView inflates a shared frame with back and close buttons, inflates
 * the subclass layout into the frame's content area, and passes it to bindView. createView reads
 * info, so a page must come from create, or have its fields set, before createView runs.
 */
package com.netease.mobile.link.fragment;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mobile.link.R;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.widget.SafeClickListener;

public abstract class BasePage {
    public Activity activity;
    public PageInfo info;
    public PageSwitcher switcher;
    private View backButton;
    private View closeButton;

    public static BasePage create(Activity activity, PageInfo pageInfo, PageSwitcher pageSwitcher) {
        try {
            // newInstance needs a public no-argument constructor. A missing class, a failed
            // constructor, or a class that is not a BasePage (the cast fails) all end up in the
            // catch.
            BasePage basePage = (BasePage) Class.forName(pageInfo.pageClass).newInstance();
            basePage.activity = activity;
            basePage.switcher = pageSwitcher;
            basePage.info = pageInfo;
            return basePage;
        } catch (Exception e) {
            Logger2.log(e);
            return null;
        }
    }

    /**
     * The back button asks the switcher to refresh, and close goes to onClose.
     */
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View inflate = layoutInflater.inflate(R.layout.mobile_link__fragment_layout, viewGroup, false);
        this.backButton = inflate.findViewById(R.id.iv_mobile_link__back);
        this.backButton.setOnClickListener(new SafeClickListener() {
            @Override
            public final void onCustomClick() {
                BasePage.this.switcher.refresh();
            }
        }.enableDelegate());
        if (TextUtils.isEmpty(this.info.phone)) {
            // A page with an empty phone has no back target.
            this.backButton.setVisibility(View.GONE);
        }
        this.closeButton = inflate.findViewById(R.id.iv_mobile_link__close);
        this.closeButton.setOnClickListener(new SafeClickListener() {
            @Override
            public final void onCustomClick() {
                BasePage.this.onClose();
            }
        }.enableDelegate());
        // Because attachToRoot is true, inflate returns the content container rather than the
        // subclass layout's root. bindView therefore receives that container and finds its
        // children by id inside it.
        bindView(layoutInflater.inflate(getLayoutRes(), (ViewGroup) inflate.findViewById(R.id.fl_mobile_link__fragment_content), true));
        return inflate;
    }

    public void onShow() {
    }

    protected abstract void bindView(View view);

    /**
     * Subclasses may override refresh; this base version only re-applies the back button rule.
     */
    public void refresh() {
        updateBackButton();
    }

    /**
     * backButton is null until createView runs, so an earlier call does nothing.
     */
    final void updateBackButton() {
        if (this.backButton != null) {
            // The same empty-phone rule as createView.
            this.backButton.setVisibility(TextUtils.isEmpty(this.info.phone) ? View.GONE : View.VISIBLE);
        }
    }

    public abstract String getPageName();

    /**
     * By default closing reports a cancel through the page's callback. Subclasses can override
     * this.
     */
    protected void onClose() {
        this.info.callback.onCancel();
    }

    protected abstract int getLayoutRes();
}
