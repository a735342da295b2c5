/*
 * A holder whose fields are filled from outside. toJSON writes every instance field by reflection,
 * so a new field is included with no other change. Unset times appear as 0, while unset text and a
 * null ipList are left out.
 */
package com.netease.epay.sdk.base.npm;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * One request's network timings (ms since the epoch, 0 when the step did not happen) and sizes.
 */
public class NpmInfo {
    public String url;
    public long callStart;
    public long callEnd;
    public long callFailed;
    public String callFailIOException;
    public long dnsStart;
    public long dnsEnd;
    public String domainName;
    public List<String> ipList;
    public long connectStart;
    public long connectEnd;
    public long connectFailed;
    public String connectFailIOException;
    public long secureConnectStart;
    public long secureConnectEnd;
    public long connectionAcquired;
    public long connectionReleased;
    public String inetSocketAddress;
    public String proxy;
    public String protocol;
    public long requestHeadersStart;
    public long requestHeadersEnd;
    public long requestBodyStart;
    public long requestBodyEnd;
    public long responseHeadersStart;
    public long responseHeadersEnd;
    public long responseBodyStart;
    public long responseBodyEnd;
    public long upwardHeadersSize;
    public long upwardBodySize;
    public long downwardHeadersSize;
    public long downwardBodySize;

    /** Every field set, as JSON text. */
    public String toJSON() {
        JSONObject json = new JSONObject();
        // Declared fields are only this class's own, so any static field is skipped below.
        for (Field f : NpmInfo.class.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers())) {
                continue;
            }
            try {
                Object value = f.get(this);
                // ipList is wrapped as a JSONArray so it is written as an array rather than as
                // text.
                if (value instanceof List) {
                    value = new JSONArray((List<?>) value);
                }
                // Long fields are boxed and never null, so they are always written, 0 included.
                if (value != null) {
                    json.put(f.getName(), value);
                }
            } catch (IllegalAccessException | JSONException e) {
                // fields are public
            }
        }
        // A field whose read or put fails is skipped; the others are still written.
        return json.toString();
    }
}
