package com.netease.mobsec.device;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/** A report's bytes: its JSON, UTF-8. */
final class Codec {
    byte[] encode(JSONObject report) {
        return report.toString().getBytes(StandardCharsets.UTF_8);
    }
}
