/*
 * Holds the server's code and subcode, which AasRequestTask reads to pick its handlers.
 */
package com.netease.mpay.aas.origin.request;

import com.netease.mpay.server.response.BaseResponse;

public class AasStatusResponse extends BaseResponse {
    public int code;
    public int subcode;
}
