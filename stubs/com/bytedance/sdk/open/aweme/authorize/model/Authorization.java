// Stand-in for the Douyin open SDK (not on Maven Central): the authorization request and its answer (type 2).
package com.bytedance.sdk.open.aweme.authorize.model;

import com.bytedance.sdk.open.aweme.common.model.BaseResp;

public class Authorization {
    public static final int TYPE = 2;

    public static class Request {
        public String scope;
        public String state;
    }

    public static class Response extends BaseResp {
        public String authCode;
        public String state;
        public String grantedPermissions;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
