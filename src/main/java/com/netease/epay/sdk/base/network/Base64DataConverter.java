/*
 * Turns JSON request parameters into a signed form body and turns signed server responses back
 * into plain JSON text. convertRequest Base64-encodes the parameters and signs them with an MD5
 * keyed by a secret taken from the sessionId or a default constant. convert reads msg and sign
 * from the response, decodes msg and checks sign only for successful results. Most failures in
 * convert return a substitute error JSON string rather than throwing. getParameter splits a query
 * string into decoded key/value pairs.
 */
package com.netease.epay.sdk.base.network;

import android.text.TextUtils;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import com.netease.epay.sdk.base.core.BaseConstants;
import com.netease.epay.sdk.base.crypto.Base64Wrapper;
import com.netease.epay.sdk.base.util.DigestUtil;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkBase64;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;

import org.json.JSONException;
import org.json.JSONObject;

public class Base64DataConverter {

    private static final MediaType FORM_MEDIA_TYPE =
            MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    /**
     * Only msg is URL-encoded, because Base64 text can contain '+', '/' and '=', which would be
     * misread inside a form body.
     */
    private static String buildFormBody(String url, String msg, String sign) {
        StringBuffer sb = new StringBuffer();
        sb.append("sign=").append(sign).append("&msg=");
        try {
            sb.append(URLEncoder.encode(msg, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            ExceptionUtil.handleException(e, "EP0144_P");
            sb.append("UnsupportedEncodingException");
        }
        return sb.toString();
    }

    @SneakyThrows
    public static String convert(String url, Response response) {
        String result;
        // The whole body is read at once; @SneakyThrows lets an IOException escape without a
        // throws clause.
        result = new String(response.body().bytes(), "utf-8");

        // msg stays null if the JSON cannot be parsed, while optString gives "" for a missing key,
        // so the check below covers both cases.
        String msg = null;
        String sign = "";
        try {
            JSONObject jObj = new JSONObject(result);
            msg = jObj.optString("msg");
            sign = jObj.optString("sign");
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0140_P");
            LogUtil.e("error network response:" + result);
        }
        if (msg == null || msg.length() == 0) {
            ExceptionUtil.uploadSentry("EP0141_P");
            // A missing msg is the only case here that throws, and the message carries the url and
            // the raw body.
            throw new IOException("FC0004:" + url + ":" + result);
        } else {//只对有msg的进行sign校验
            try {
                byte[] tmp = Base64Wrapper.decode(msg);
                result = new String(tmp, "utf-8");
                JSONObject jObj = new JSONObject(result);
                // Secret order: the sessionId from the request tag's reqParams comes first, then
                // the decoded response's own sessionId. For device_regist.htm with no tagged
                // params, the default constant is kept.
                String secret = BaseConstants.SECRET_CODE;

                //先默认用reqParams的sessionId来求secret，如果没有，再默认用resResult的sessionId求secret
                if (response.request() != null && response.request().tag() != null
                        && response.request().tag() instanceof EpayNetRequest
                        && ((EpayNetRequest) response.request().tag()).reqParams != null) {
                    secret = DigestUtil.getFlexibleSecret(((EpayNetRequest) response.request().tag()).reqParams.optString("sessionId"));
                } else if (url != null && !url.contains("device_regist.htm")) //device_regist为特殊情况，不需要解析sessionId
                    secret = DigestUtil.getFlexibleSecret(jObj.optString("sessionId"));

                // Any other operationResp is returned decoded without a sign check. On a mismatch,
                // the decoded body is swapped for an FC0006 error JSON.
                if ("000000".equals(jObj.optString("operationResp"))) {
                    //只对operationResp为000000正常的时候做签名校验
                    if (!sign.equals(DigestUtil.getMd5WithSecret(msg, secret))) {
                        result = String.format("{\"operationResp\":\"%s\",\"detailMsg\":\"%s\"}", "FC0006", "服务端返回签名错误");
                    }
                }
            } catch (Exception e) {
                // Any failure in Base64 decoding, JSON parsing or hashing becomes an FC0004 error
                // JSON, so callers still get parseable text.
                ExceptionUtil.handleException(e, "EP0143_P");
                result = String.format("{\"operationResp\":\"%s\",\"detailMsg\":\"%s\"}", "FC0004", "服务器返回数据有误");
            }
        }
        if (response.request().tag() != null) {
            LogUtil.dMax("==================Response==================",
                    "url:" + response.request().tag() + "\n body:" + result + "\n"
                            + response.headers());
        }
        return result;
    }

    @SneakyThrows
    public static RequestBody convertRequest(String url, JSONObject reqParam) {
        // The sign is taken over the Base64 text rather than the raw JSON, which matches convert's
        // check against the received msg string.
        String msg = SdkBase64.encode(reqParam.toString().getBytes("utf-8"));

        String sessionId = reqParam.optString("sessionId");
        String secret = BaseConstants.SECRET_CODE;
        // A missing or empty sessionId keeps the default constant.
        if (!TextUtils.isEmpty(sessionId)) {
            secret = DigestUtil.getFlexibleSecret(sessionId);
        }
        String sign = DigestUtil.getMd5WithSecret(msg, secret);
        String requestBody = buildFormBody(url, msg, sign);
        return RequestBody.create(FORM_MEDIA_TYPE, requestBody.getBytes("utf-8"));
    }

    /**
     * Returns null for null or empty input, but an empty map when no pair has '='. It splits at
     * the first '=', so "k=x=y" maps k to "x=y". Later duplicates overwrite earlier ones:
     * "a=1&b&a=2" gives {a=2}. A decoding error stops the loop, and the pairs read so far are
     * kept.
     */
    public static Map<String, String> getParameter(String queryString) {
        if (TextUtils.isEmpty(queryString))
            return null;

        Map<String, String> map = new HashMap<String, String>();
        String query;
        try {
            query = queryString;
            String[] strArray = query.split("&");
            for (int index = 0; index < strArray.length; index++) {
                String pairString = strArray[index];
                int eq = pairString.indexOf("=");
                if (eq < 0)
                    continue;
                map.put(URLDecoder.decode(pairString.substring(0, eq), "utf-8"),
                        URLDecoder.decode(pairString.substring(eq + 1), "utf-8"));
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0145_P");
        }
        return map;
    }
}
