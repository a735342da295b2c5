/*
 * Checked exception whose message embeds the JSON object that was found to lack data.
 */
package com.netease.cc.common.rx2.exception;

import org.json.JSONObject;

public class DataNullException extends Exception {

    public JSONObject response;

    public DataNullException(JSONObject data) {
        super("object:" + data + " doest have data");
    }
}
