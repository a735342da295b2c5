/*
 * Holds what one page needs: action, page class to instantiate, phone that governs the back
 * button, and callback.
 */
package com.netease.mobile.link.fragment;

import com.netease.mobile.link.ActionType2;
import com.netease.mobile.link.LinkCallback;

public final class PageInfo {
    public ActionType2 account;
    public String pageClass;
    public String pageName;
    public String phone;
    public LinkCallback options;
    public String title;

    public PageInfo(ActionType2 actionType2, String str, String str2, LinkCallback linkCallback) {
        this.account = actionType2;
        this.pageName = str;
        // One string serves as both class name and page name, so PageSwitcher's duplicate check
        // compares page classes.
        this.pageClass = str;
        this.phone = str2;
        this.options = linkCallback;
    }
}
