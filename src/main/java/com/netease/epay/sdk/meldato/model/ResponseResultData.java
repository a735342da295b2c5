package com.netease.epay.sdk.meldato.model;

import org.json.JSONObject;

/**
 * What a failed password-free payment says to do next.
 */
public class ResponseResultData {
    /** Pay through the usual cashier instead. */
    public boolean routeToDefaultCashier;
    public JSONObject repeatCallInfo;
}
