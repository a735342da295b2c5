package com.netease.epay.sdk.router.biz;

import org.json.JSONObject;

/**
 * Reads the business a URL asks for and its parameters.
 */
public interface IBizParser {
    String parseBiz();

    JSONObject parseBizParams();
}
