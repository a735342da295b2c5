/*
 * Carries everything a page needs: its action type, the class that BasePage.create instantiates,
 * its name, a phone that controls back button visibility, the result callback and a title.
 */
package com.netease.mobile.link.fragment;

import com.netease.mobile.link.ActionType2;
import com.netease.mobile.link.LinkCallback;

public final class PageInfo {
    public ActionType2 actionType;
    public String pageClass;
    public String pageName;
    public String phone;
    public LinkCallback callback;
    public String title;

    public PageInfo(ActionType2 actionType, String pageName, String phone, LinkCallback callback) {
        this.actionType = actionType;
        this.pageName = pageName;
        // pageClass is set equal to pageName, so callers must pass a fully qualified class name,
        // as handleVerifyResult does with Class.getName(). title is not set here and stays null.
        this.pageClass = pageName;
        this.phone = phone;
        this.callback = callback;
    }
}
