// Stand-in for the separate real-name SDK (the maker's, not shipped with the game; LoginManager looks for it by class and uses none without it): a verification's answer (status -2 none, -1 failed, 0 not verified, 1 verified).
package com.netease.mpay.realname;

public class VerifyResult {
    public final int status;

    public VerifyResult(int status) {
        this.status = status;
    }
}
