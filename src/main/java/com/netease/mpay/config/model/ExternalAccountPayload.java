package com.netease.mpay.config.model;

import com.netease.mpay.server.response.LoginStateResponse;

/**
 * The account of a login by another account system (login type 6).
 */
public class ExternalAccountPayload extends MobileBasePayload {

    /**
     * What an external login hands to the account it saves: the login answer, the user's id in the
     * other system, the name it shows and the channel id of that system.
     */
    public static class Params extends BaseParams {
        public final String uid;
        public final String displayUsername;
        public final String channelId;

        public Params(LoginStateResponse loginInfo, String uid, String displayUsername, String channelId) {
            super(loginInfo);
            this.uid = uid;
            this.displayUsername = displayUsername;
            this.channelId = channelId;
        }
    }
}
