/*
 * Reads the batch-posting settings for usage events from a remote JSON config.
 */
package com.netease.epay.sdk.datac.config;

import com.netease.epay.sdk.base.qconfig.IConfigFromJson;

import org.json.JSONObject;

/** Batch posting of usage events, from the remote config "NEP_Batch_Hubble_Config". */
public class DataCollectConfig implements IConfigFromJson {
    public int size = 6;
    public boolean enableBatchHubblePost;

    @Override
    public IConfigFromJson json(JSONObject jsonObject) {
        // A missing "size" keeps the current value, 6 on a fresh object. A missing flag turns
        // batching off, since optBoolean defaults to false.
        size = jsonObject.optInt("size", size);
        enableBatchHubblePost = jsonObject.optBoolean("enableBatchHubblePost");
        return this;
    }
}
