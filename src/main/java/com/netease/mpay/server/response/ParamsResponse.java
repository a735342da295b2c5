/*
 * Key-value parameters; the constructor stores the given HashMap itself, so later changes to that
 * map show here.
 */
package com.netease.mpay.server.response;

import java.util.HashMap;
import java.util.Map;

public class ParamsResponse extends BaseResponse {
    public Map<String, String> params;

    public ParamsResponse(HashMap<String, String> params) {
        this.params = params;
    }
}
