/*
 * Decides, for each OkHttp request, whether to send it through an encrypted security channel, and
 * if so wraps the request, sends it, and verifies and decrypts the reply. A server config supplies
 * the URL list (or "*") and an on/off flag. Failures add the URL to an exclusion set, and a
 * SecurityException also raises a failure counter. Later checks in shouldSecure turn either state
 * into resetSecurity, which clears the list, disables the channel and records a version:time value
 * in shared preferences. Only requests tagged with an EpayNetRequest are considered.
 */
package com.netease.epay.sdk.base.network.security;

import android.app.Application;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import androidx.core.util.Pair;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import com.netease.epay.sdk.base.core.SdkConfig;
import com.netease.epay.sdk.base.network.EpayNetRequest;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.base.util.SharedPreferencesUtil;
import com.netease.epay.sdk.security.channel.SecurityChannel;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Interceptor for Security Channel.
 */
public class SecurityInterceptor implements Interceptor {

    public static final String PROP_SECURITY_LIST = "security";
    public static final String PROP_USE_SECURITY = "useSecurity";
    /**
     * Removing the prefix turns "android7.10.11" into "7.10.11", so the expected response header
     * value below becomes "v2/7.10.11/3".
     */
    public static final String SDK_VERSION = "android7.10.11".replace("android", "");
    public static final String SECURITY_HEADER_KEY = "X-Epay-Security";
    public static final String SECURITY_HEADER_VAL = "v2/" + SDK_VERSION + "/3";
    public static final String HEADER_CONTENT_LENGTH = "Content-Length";

    /**
     * Copy-on-write collections and atomic holders let intercept threads read this state while
     * config updates replace it.
     */
    private final List<String> securityList = new CopyOnWriteArrayList<>();
    private final AtomicBoolean enabled = new AtomicBoolean(true);
    private final AtomicInteger failureCount;
    private final Set<String> excludedUrls;
    private final Application application;

    public SecurityInterceptor(Application application) {
        this.application = application;
        // The channel is initialised with env 0 for test URLs and 1 otherwise.
        int env = SdkConfig.isTestUrl() ? 0 : 1;
        SecurityChannel.init(SDK_VERSION, env);
        excludedUrls = new CopyOnWriteArraySet<>();
        // Seeding one entry makes the set start at size 1, which the size check in shouldSecure
        // relies on.
        excludedUrls.add("query_config.data");
        failureCount = new AtomicInteger(0);
    }

    private void applyConfig(JsonObject jo) {
        try {
            Type listType = new TypeToken<ArrayList<String>>() {
            }.getType();
            // "security" must be a JSON string array and "useSecurity" a boolean primitive. A
            // missing or malformed field throws into the catch, which resets the whole channel. A
            // null list leaves the current list in place.
            ArrayList<String> sl = SdkGson.getGson().fromJson(jo.get(PROP_SECURITY_LIST), listType);
            setSecurityList(sl);
            enabled.set(jo.getAsJsonPrimitive(PROP_USE_SECURITY).getAsBoolean());
        } catch (Exception ignored) {
            resetSecurity();
        }
    }

    /**
     * A reply counts as an error only if it parses to a JSON object holding both "c" and "t".
     * Unparseable text gives false.
     */
    private boolean isErrorBody(String rp) {
        JsonObject jsonObject = SdkGson.parse(rp);
        if (jsonObject == null) {
            return false;
        }
        return jsonObject.has("c") && jsonObject.has("t");
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.tag() instanceof EpayNetRequest
                && this.shouldSecure((EpayNetRequest) request.tag())) {
            return this.proceedSecurely(request, (EpayNetRequest) request.tag(), chain);
        } else {
            return chain.proceed(request);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled.set(enabled);
    }

    /**
     * Null is ignored and keeps the current entries. Otherwise the list is replaced wholesale, not
     * merged.
     */
    public void setSecurityList(List<String> securityList) {
        if (securityList == null) {
            return;
        }
        this.securityList.clear();
        this.securityList.addAll(securityList);
    }

    /**
     * A null config is treated as an instruction to switch the channel off.
     */
    public void updateByConfig(JsonObject src) {
        if (src == null) {
            resetSecurity();
        } else {
            applyConfig(src);
        }
    }

    private void resetSecurity() {
        securityList.clear();
        enabled.set(false);
        // Stored as, for example, "7.10.11:<current millis>".
        String value = SDK_VERSION + ':' + System.currentTimeMillis();
        SharedPreferencesUtil.writeString(application, "epaysdk_security_channel", value);
    }

    private boolean shouldSecure(EpayNetRequest epayReq) {
        // Devices below API 18 are never secured.
        if (Build.VERSION.SDK_INT < 18) {
            return false;
        }
        if (!enabled.get()) {
            return false;
        }
        // A single recorded SecurityException is enough. Because the reset also sets enabled to
        // false, later calls stop at the check above.
        if (failureCount.intValue() >= 1) {
            resetSecurity();
            return false;
        }
        String url = epayReq.url;
        if (securityList.isEmpty()) {
            return false;
        }
        if (excludedUrls.contains(url)) {
            return false;
        }
        // The set starts with one seeded entry, so once any URL has been excluded its size is 2.
        // The next eligible request for a URL not in the set then resets the channel.
        if (excludedUrls.size() > 1) {
            resetSecurity();
            return false;
        }
        // "*" secures every URL that passed the checks above.
        if (securityList.contains("*")) {
            return true;
        }
        return securityList.contains(url);
    }

    private Response proceedSecurely(Request request, EpayNetRequest epayReq, Chain chain) throws IOException {
        String url = epayReq.url;
        JSONObject reqParams = epayReq.reqParams;
        String sessionId = null;
        // optString yields an empty string when "sessionId" is absent. The value stays null only
        // when there are no params.
        if (reqParams != null) {
            sessionId = reqParams.optString("sessionId");
        }
        try {
            long timestamp = SecurityChannel.getT();
            String nonce = SecurityChannel.getN();
            byte[] symmetricKey = SecurityChannel.genSymmetricEncryptKey();
            Pair<Request, String> securityReq = SecurityRequestInfo.securityRequest(request, sessionId, nonce, timestamp, symmetricKey);
            // If the request cannot be wrapped, it goes out unencrypted and its URL is excluded
            // from future securing.
            if (securityReq == null || securityReq.first == null) {
                excludedUrls.add(url);
                return chain.proceed(request);
            }
            Response response = chain.proceed(securityReq.first);
            ResponseBody body = response.body();
            if (body == null) {
                excludedUrls.add(url);
                return response;
            }
            // string() consumes the body stream, so every path after this must return a rebuilt
            // response.
            String rp = body.string();
            final String secureHeader = response.header(SECURITY_HEADER_KEY);
            // Without the exact header the server answered in plain form. The text is passed
            // through unchanged, and the URL is excluded only if it looks like an error body.
            if (!SECURITY_HEADER_VAL.equals(secureHeader)) {
                if (isErrorBody(rp)) {
                    excludedUrls.add(url);
                }
                return buildResponse(response, body, rp);
            }
            SecurityResponseInfo sri = SdkGson.toObject(rp, SecurityResponseInfo.class);
            if (sri == null) {
                ExceptionUtil.uploadSentry("EP0137_P");
                excludedUrls.add(url);
                throw new SecurityChannelException("FC0011", "sce empty response");
            }
            // Verification uses the same sessionId and nonce that were sent with this request.
            if (!sri.isOk(sessionId, nonce)) {
                ExceptionUtil.uploadSentry("EP0138_P");
                excludedUrls.add(url);
                throw new SecurityChannelException("FC0011", String.format("sce verify failed(%s)", sri.getCode()));
            }
            // Decrypts with the symmetric key generated for this request, so the key must not be
            // regenerated between send and read.
            rp = sri.toOriginString(sessionId, nonce, symmetricKey);
            return buildResponse(response, body, rp);
        } catch (SecurityException e) {
            ExceptionUtil.handleException(e, "EP0139");
            excludedUrls.add(url);
            failureCount.incrementAndGet();
            throw new SecurityChannelException("FC0011", e.getMessage());
        }
    }

    /**
     * Content-Length is overwritten so it matches the rebuilt body rather than the encrypted
     * original.
     */
    private Response buildResponse(Response response, ResponseBody src, String rawBody) {
        ResponseBody body = ResponseBody.create(src.contentType(), rawBody);
        return response.newBuilder()
                .header(HEADER_CONTENT_LENGTH, String.valueOf(body.contentLength()))
                .body(body).build();
    }

    /**
     * Null or empty input gives null rather than an empty string. NO_WRAP keeps the output on one
     * line.
     */
    static String encodeBase64(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    static byte[] decodeBase64(String b64) {
        if (TextUtils.isEmpty(b64)) {
            return null;
        }
        return Base64.decode(b64, Base64.NO_WRAP);
    }
}
