/*
 * Holds the skin attributes parsed for one inflated view and applies each to it. The view is
 * created through the provider only when needed.
 */
package com.netease.mobile.link.skin;

import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AttrGroup {
    public List<SkinAttr>  attrs;
    public View            view;

    public AttrGroup() {
        this.attrs = new ArrayList<SkinAttr>();
    }

    public final void apply(final SkinLayoutFactory.ViewProvider provider) {
        // Returning before creating the view means a group without attributes never builds one.
        if (this.attrs.isEmpty()) {
            return;
        }

        SkinAttr attr = null;
        // The view is created at most once; if createView2 yields null, each attribute receives
        // null and must handle it.
        if (this.view == null) {
            this.view = provider.createView2();
        }

        Iterator<SkinAttr> iterator = this.attrs.iterator();
        while (iterator.hasNext()) {
            attr = iterator.next();
            attr.apply(this.view);
        }
    }
}
