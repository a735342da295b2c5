package com.netease.mpay;

import java.util.Map;

/**
 * The game's callback for MpayApi.getCredentials: the third-party login's credentials by name, or
 * why there are none.
 */
public interface GetCredentialsCallback {
    void onSuccess(Map<String, String> credentials);

    void onFail(GetCredentialsErrCode errCode);
}
