// Stand-in for the MoWang (mostone) open SDK: the authorization request and its answer (code 0 with an auth code, -2 cancelled).
package com.mostone.open.sdk.model;

public class BeanMAuth {
    public static class Req {
    }

    public static class Resp {
        public int resCode;
        public String authCode;
    }
}
