/*
 * Turns a plain form request into a secured one. securityRequest reads the body and parses it into
 * parameters, rewrites msg from base64 to text, and gzips the JSON. It encrypts that with a
 * symmetric key supplied by the caller and wraps the key with SecurityChannel.asymmetricEncrypt.
 * It then signs the result and sends the fields d, t, n, k, s, and sid when present, as a new form
 * body. An instance only holds these values while the form is built.
 */
package com.netease.epay.sdk.base.network.security;

import android.text.TextUtils;

import androidx.core.util.Pair;

import com.google.gson.JsonObject;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.Buffer;
import okio.GzipSink;
import com.netease.epay.sdk.base.network.Base64DataConverter;
import com.netease.epay.sdk.security.channel.SecurityChannel;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.zip.Deflater;

public class SecurityRequestInfo {

    protected SecurityRequestInfo() {
    }

    /**
     * d 请求数据内容
     */
    public String data;
    /**
     * sessionId
     */
    public String sessionId;
    /**
     * s 签名
     */
    public String signature;
    /**
     * t 时间戳
     */
    public long timestamp;
    /**
     * k key
     */
    public String key;
    /**
     * n 随机数
     */
    public String nonce;

    /**
     * Compresses at the highest level; the sink is closed before reading, so the gzip trailer is
     * part of the result.
     */
    static byte[] gzipCompress(byte[] src) throws IOException {
        Buffer result = new Buffer();
        GzipSink zos = new GzipSink(result);
        zos.deflater().setLevel(Deflater.BEST_COMPRESSION);

        Buffer temp = new Buffer();
        zos.write(temp.write(src), src.length);
        zos.close();
        byte[] data = result.readByteArray();
        zos.close();
        return data;
    }

    /**
     * Security http request.
     */
    public static Pair<Request, String> securityRequest(Request req, String sessionId, String nonce, long t, byte[] bKey) throws IOException {
        // Returns null when the request has no body or no parameters, which makes the interceptor
        // send the original request. msg must be present and valid base64 for the steps below.
        RequestBody rb = req.body();
        if (rb == null) {
            return null;
        }
        Buffer buffer = new Buffer();
        rb.writeTo(buffer);
        Map<String, String> params = Base64DataConverter.getParameter(buffer.readUtf8());
        if (params == null || params.isEmpty()) {
            return null;
        }

        JsonObject jo = new JsonObject();
        for (Map.Entry<String, String> e : params.entrySet()) {
            jo.addProperty(e.getKey(), e.getValue());
        }
        // msg is decoded to UTF-8 text before compression; SecurityResponseInfo.toOriginString
        // encodes the reply's msg back to base64.
        String msg = jo.get("msg").getAsString();
        jo.addProperty("msg", new String(SecurityInterceptor.decodeBase64(msg), StandardCharsets.UTF_8));
        final String strParams = jo.toString();
        byte[] bParams = gzipCompress(strParams.getBytes(StandardCharsets.UTF_8));

        SecurityRequestInfo sri = new SecurityRequestInfo();
        // The same symmetric key later decrypts the reply, which is why the interceptor keeps it
        // for toOriginString.
        byte[] bData = SecurityChannel.encrypt(bParams, sessionId, t, nonce, bKey);
        byte[] bPubKey = SecurityChannel.asymmetricEncrypt(bKey);
        sri.data = SecurityInterceptor.encodeBase64(bData);
        sri.sessionId = sessionId;
        sri.timestamp = t;
        sri.key = SecurityInterceptor.encodeBase64(bPubKey);
        // The signature covers the base64 data text together with the session id, time, nonce and
        // base64 wrapped key, so key must be set first.
        byte[] bSig = SecurityChannel.reqSig(sri.getData().getBytes(), sessionId, t, nonce, sri.key);
        sri.signature = SecurityInterceptor.encodeBase64(bSig);
        sri.nonce = nonce;

        Request.Builder builder = req.newBuilder();
        builder.header(SecurityInterceptor.SECURITY_HEADER_KEY, SecurityInterceptor.SECURITY_HEADER_VAL);
        FormBody.Builder fb = new FormBody.Builder()
                .add("d", sri.getData())
                .add("t", Long.toString(sri.timestamp))
                .add("n", sri.getNonce())
                .add("k", sri.getKey())
                .add("s", sri.getSignature());
        // sid is sent only when the session id is non-empty.
        if (!TextUtils.isEmpty(sessionId)) {
            fb.add("sid", sessionId);
        }
        RequestBody fbr = fb.build();
        // The body was replaced, so Content-Length is set to the new form's length; the method
        // stays that of the original request.
        builder.header(SecurityInterceptor.HEADER_CONTENT_LENGTH, Long.toString(fbr.contentLength()));
        // The second value is the readable summary from toString.
        return new Pair<>(builder.method(req.method(), fbr).build(), sri.toString());
    }

    /**
     * Every getter except getKey turns null or empty into an empty string, so a missing value is
     * sent as an empty field.
     */
    public String getData() {
        return TextUtils.isEmpty(data) ? "" : data;
    }

    public String getKey() {
        return key;
    }

    public String getNonce() {
        return TextUtils.isEmpty(nonce) ? "" : nonce;
    }

    public String getSignature() {
        return TextUtils.isEmpty(signature) ? "" : signature;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * The summary leaves out the key.
     */
    @Override
    public String toString() {
        return "SRI{" +
                "d='" + data + '\'' +
                ", t=" + timestamp +
                ", n='" + nonce + '\'' +
                ", sid='" + sessionId + '\'' +
                ", s='" + signature + '\'' +
                '}';
    }
}
