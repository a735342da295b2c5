/*
 * Lets a failed request retry through an HTTPDNS-resolved address, once per host. initHttpDns must
 * run first to set the initialized flag. switchDnsMode then grants one switch per host, recorded
 * in a process-wide set. resolveDnsResult blocks until the proxy answers and turns the host into a
 * ResolveDnsResult, the kind of value UrlRequest.send uses to reach an address while keeping the
 * host name.
 */
package com.netease.ntunisdk.core.httpdns;

import android.content.Context;
import android.net.Uri;

import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.httpdns.HttpDNSProxy;
import com.netease.ntunisdk.httpdns.HttpDnsCallBack;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Second try for a host whose request failed: the host is resolved through HTTPDNS
 * (HttpDNSProxy) and the retry goes to that address. Each host is switched once.
 */
public final class HttpDnsAgent {
    /**
     * Hosts that already got their switch. The set is never cleared, so a later failure on the
     * same host is not switched again while the process lives.
     */
    private static final Set<String> SWITCHED = new HashSet<String>();
    private static volatile boolean initialized;

    private HttpDnsAgent() {
    }

    public static void initHttpDns(Context context, String apiKey) {
        if (context != null) {
            HttpDNSProxy.getInstance().init(context.getApplicationContext());
            // The flag is set only when a non-null context is given; until then switchDnsMode
            // answers false.
            initialized = true;
        }
    }

    public static synchronized boolean switchDnsMode(Context context, String url) {
        String host = Uri.parse(url).getHost();
        // The add runs last, so a host is recorded only when the agent is initialized and the URL
        // has a host. add returns false for a host already present, so a second call with the same
        // host answers false.
        return initialized && host != null && SWITCHED.add(host);
    }

    /** Blocks until HTTPDNS answers (at most its 10 s timeout); null when it found no address. */
    public static ResolveDnsResult resolveDnsResult(String url) {
        final String host = Uri.parse(url).getHost();
        final ResolveDnsResult[] found = new ResolveDnsResult[1];
        final CountDownLatch done = new CountDownLatch(1);
        try {
            // httpdnsonly asks for the HTTPDNS answer alone; only httpdnsips is read below.
            JSONObject param = new JSONObject().put("domain", host).put("httpdnsonly", "true");
            HttpDNSProxy.getInstance().httpdns(param, new HttpDnsCallBack() {
                @Override
                public void onResult(int code, JSONObject result) {
                    JSONObject httpdnsIps = result.optJSONObject("httpdnsips");
                    JSONArray ips = httpdnsIps == null ? null : httpdnsIps.optJSONArray("ips");
                    // Only the first listed IP is kept. A non-zero code or an empty or missing
                    // list leaves found[0] null.
                    if (code == 0 && ips != null && ips.length() > 0) {
                        found[0] = new ResolveDnsResult(host, ips.optString(0));
                    }
                    // Counted down on every answer, success or not, so the waiting thread wakes at
                    // once instead of waiting out the timeout.
                    done.countDown();
                }
            });
            // The await result is not checked: if it times out, found[0] is still null and null is
            // returned.
            done.await(15, TimeUnit.SECONDS);
        } catch (Exception e) {
            // A JSON or interrupt failure reports no address, the same as an empty answer.
            return null;
        }
        return found[0];
    }
}
