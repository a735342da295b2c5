package com.netease.epay.sdk.base.util;

/** A page that sends the user back to an earlier step for some result codes (fix the card ...). */
public interface RedirectHandler {
    void handleRedirect(String resultCode, String message);

    boolean isRedirectOccur(String code);
}
