/*
 * Wraps a UserCredentialsInternal that describes who the SDK acts for. Each Build subclass creates
 * the internal object with its own LoginType: TOKEN, COOKIE or ACCOUNT. Its chained setters then
 * fill in the fields for that type. build() hands back a UserCredentials around that same object.
 * initWithToken and initWithAccountId are shortcuts for the token and account builders.
 */
package com.netease.epay.sdk.core;

import com.netease.epay.sdk.base.core.UserCredentialsInternal;
import com.netease.epay.sdk.base.core.UserCredentialsInternal.LoginType;

/**
 * Who the SDK acts for: a login id with token and key, a cookie, or an outer account id.
 */
public class UserCredentials {
    /**
     * Package-private so that EpayHelper.initUser, in the same package, can put this object on the
     * SDK's data bus.
     */
    final UserCredentialsInternal internal;

    /**
     * Private, so instances come only from Build.build().
     */
    private UserCredentials(UserCredentialsInternal internal) {
        this.internal = internal;
    }

    /**
     * Arguments are stored as given, null included. For example, initWithToken("id", null, "k")
     * leaves loginToken null.
     */
    public static UserCredentials initWithToken(String loginId, String loginToken, String loginKey) {
        return new BuildLoginId().loginId(loginId).loginToken(loginToken).loginKey(loginKey).build();
    }

    public static UserCredentials initWithAccountId(String outerAccountId) {
        return new BuildAccount().outerAccountId(outerAccountId).build();
    }

    public abstract static class Build {
        final UserCredentialsInternal user;

        Build(LoginType type) {
            user = new UserCredentialsInternal(type);
        }

        /**
         * No copy is made: setters called on the builder after build() change credentials already
         * handed out. Each further build() call returns another wrapper around the same object.
         */
        public UserCredentials build() {
            return new UserCredentials(user);
        }
    }

    public static class BuildLoginId extends Build {
        public BuildLoginId() {
            super(LoginType.TOKEN);
        }

        public BuildLoginId loginId(String loginId) {
            user.loginId = loginId;
            return this;
        }

        public BuildLoginId loginToken(String loginToken) {
            user.loginToken = loginToken;
            return this;
        }

        public BuildLoginId loginKey(String loginKey) {
            user.loginKey = loginKey;
            return this;
        }
    }

    public static class BuildCookie extends Build {
        public BuildCookie() {
            super(LoginType.COOKIE);
        }

        public BuildCookie cookie(String cookie) {
            user.cookie = cookie;
            return this;
        }

        public BuildCookie cookieType(String cookieType) {
            user.cookieType = cookieType;
            return this;
        }
    }

    public static class BuildAccount extends Build {
        public BuildAccount() {
            super(LoginType.ACCOUNT);
        }

        public BuildAccount outerAccountId(String outerAccountId) {
            user.outerAccountId = outerAccountId;
            return this;
        }
    }
}
