package com.netease.epay.sdk.base_pay.listener;

/** A pay method with a link in its list row (to fix what stops it); 0 for none. */
public interface PayChooserLinkListener {
    int getLinkTextRes();
}
