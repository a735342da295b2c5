package com.netease.mpay.codescanner;

/**
 * The scanned-login checks: auth types whose expired login can't be renewed from the scan (a web
 * page's game auth), so the scan ends with "no user" instead of offering a new login.
 */
class SmsVerifyFragment {
    static final String[] FILTERED_AUTH_TYPES = {"game_auth"};
}
