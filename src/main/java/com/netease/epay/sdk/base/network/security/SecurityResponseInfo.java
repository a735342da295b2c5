/*
 * Holds a secured reply, mapped by Gson from the fields d, t, n, c and s. The interceptor calls
 * isOk first and calls toOriginString only if it passes, to recover the plain JSON body.
 */
package com.netease.epay.sdk.base.network.security;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import okio.Buffer;
import okio.GzipSource;
import okio.Okio;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.security.channel.SecurityChannel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * 安全通道回应
 */
public class SecurityResponseInfo {

    @SerializedName("d")
    private String data;
    @SerializedName("t")
    public long timestamp;
    @SerializedName("n")
    private String nonce;
    @SerializedName("c")
    private String code;
    @SerializedName("s")
    private String signature;

    /**
     * Reads the whole gzip stream as UTF-8 text.
     */
    private String gunzip(byte[] cipherData) throws IOException {
        GzipSource source = new GzipSource(new Buffer().write(cipherData));
        String raw = Okio.buffer(source).readUtf8();
        source.close();
        return raw;
    }

    public String getCode() {
        return code;
    }

    /**
     * Recomputes the signature from the data (empty bytes when absent), session id, time, server
     * nonce, code and the nonce sent with the request. The reply passes only if the base64 of that
     * result equals s and the code is 000000.
     */
    public boolean isOk(final String sessionId, final String sourceNonce) {
        if (TextUtils.isEmpty(signature))
            return false;
        byte[] bData = SecurityChannel.respSig(TextUtils.isEmpty(data) ? "".getBytes() : data.getBytes(), sessionId, timestamp, nonce, code, sourceNonce);
        String s = SecurityInterceptor.encodeBase64(bData);
        return signature.equals(s) && "000000".equals(code);
    }

    /**
     * Decrypts the base64 data with the request's symmetric key and gunzips it. It then encodes
     * msg back to base64, the form it had before securityRequest decoded it on the request side.
     */
    public String toOriginString(final String sessionId, final String sourceNonce, byte[] bKey) throws IOException {
        byte[] bData = SecurityChannel.decrypt(SecurityInterceptor.decodeBase64(data), sessionId, timestamp, nonce, sourceNonce, bKey);
        String raw = gunzip(bData);
        JsonObject jo = SdkGson.parse(raw);
        if (jo == null) {
            throw new SecurityChannelException("FC0011", "Parse response unzip data failed(NOT JSON)!");
        }
        String msg = jo.get("msg").getAsString();
        jo.addProperty("msg", SecurityInterceptor.encodeBase64(msg.getBytes(StandardCharsets.UTF_8)));
        return jo.toString();
    }
}
