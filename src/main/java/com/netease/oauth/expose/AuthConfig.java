/*
 * Holds one channel's app key, secret and scope for a third-party login, and each concrete
 * subclass names its channel through getAuthChannel. The nested enum maps integer codes back to
 * channel constants.
 */
package com.netease.oauth.expose;

import java.lang.reflect.Field;

public abstract class AuthConfig {

    public String appKey;
    public String appSecrect;
    public String scope;

    public AuthConfig(String appKey, String appSecrect, String scope) {
        this.appKey = appKey;
        this.appSecrect = appSecrect;
        this.scope = scope;
    }

    public abstract AuthChannel getAuthChannel();

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecrect() {
        return appSecrect;
    }

    public String getScope() {
        return scope;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setAppSecrect(String appSecrect) {
        this.appSecrect = appSecrect;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public enum AuthChannel {
        UNKNOWN(-1),
        WEIXIN(13),
        QQ(1),
        QQ_UNIONID(29),
        SINAWEIBO(3),
        ALIPAY(0),
        ALIPAY_V2(103);

        public int code;

        AuthChannel(int code) {
            this.code = code;
        }

        /**
         * Scans the enum's declared fields by reflection and returns the first constant whose code
         * matches, so from(103) gives ALIPAY_V2. An unmatched code such as 2, or any reflection
         * failure, gives UNKNOWN.
         */
        public static AuthChannel from(int code) {
            try {
                Field[] fs = AuthChannel.class.getDeclaredFields();
                for (Field f : fs) {
                    // The type filter keeps only fields typed as AuthChannel, which leaves out the
                    // int field code.
                    if (AuthChannel.class.isAssignableFrom(f.getType())) {
                        AuthChannel at = (AuthChannel) f.get(null);
                        if (at != null && at.code == code) {
                            return at;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
            return UNKNOWN;
        }
    }
}
