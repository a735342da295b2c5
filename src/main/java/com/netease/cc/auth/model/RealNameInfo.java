package com.netease.cc.auth.model;

import com.netease.cc.utils.JsonModel;

/**
 * The account's real-name state as the server reports it: status 0 not verified, 1 verifying,
 * 2 verified, 3 failed; isAdult 1 for an adult.
 */
public class RealNameInfo extends JsonModel {
    public static final int STATUS_NOT_AUTH = 0;
    public static final int STATUS_VERIFYING = 1;
    public static final int STATUS_PASSED = 2;
    public static final int STATUS_FAILED = 3;

    public int uid;
    public int status;
    public int isAdult;

    /** The status to keep: anything the client does not know counts as not verified. */
    public int updateStatus() {
        if (status < STATUS_NOT_AUTH || status > STATUS_FAILED) {
            status = STATUS_NOT_AUTH;
        }
        return status;
    }

    /** True while the user still has to verify (never verified or failed): the wallet data applies. */
    public boolean isAuthNotInitialOrAuthFailed() {
        return status == STATUS_NOT_AUTH || status == STATUS_FAILED;
    }
}
