/*
 * Base for anti-addiction requests. It keeps a base URL, forms the full URL as base plus path,
 * signs the method and URL path with HMAC-SHA256 keyed by the API key, and turns HTTP results into
 * response objects. Subclasses supply the parameters, headers and JSON parsing. A non-2xx status
 * or malformed JSON becomes a ServerError for the caller's retry logic.
 */
package com.netease.mpay.aas.origin.request;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.server.request.BaseRequest;
import com.netease.mpay.widget.net.Endpoint;
import com.netease.mpay.widget.net.HttpStackFactory;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class BaseAasRequest<AASResponse> extends BaseRequest<AASResponse> {
    protected String baseUrl;

    protected String token;

    public BaseAasRequest(String srt, String token, int method, String uri) {
        super(method, uri);
        srt = !TextUtils.isEmpty(srt) && srt.endsWith("/") ? srt.substring(0, srt.length() - 1) : srt;
        this.baseUrl = srt;
        this.token = token;
    }

    /**
     * Returns lowercase hex with two characters per byte, so a 32-byte HMAC-SHA256 gives 64
     * characters. Any failure, such as a missing algorithm, is rethrown unchecked.
     */
    public static String hmacSha256Hex(byte[] value, byte[] key) {
        try {
            SecretKeySpec signingKey = new SecretKeySpec(key, "HmacSHA256");
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(signingKey);
            byte[] rawHmac = mac.doFinal(value);

            // hexArray
            final byte[] hexArray = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
                    'e', 'f'};

            // bytesToHex
            byte[] hexChars = new byte[rawHmac.length * 2];
            for (int j = 0; j < rawHmac.length; j++) {
                // Masking turns the signed byte into 0 to 255 so that both nibble indexes stay
                // within 0 to 15; byte -1 becomes 255, written as "ff".
                int v = rawHmac[j] & 0xFF;
                hexChars[j * 2] = hexArray[v >>> 4];
                hexChars[j * 2 + 1] = hexArray[v & 0x0F];
            }
            return new String(hexChars);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected String buildSignHeader() {
        try {
            StringBuffer sb = new StringBuffer();
            if (method == 0) {
                sb.append("GET");
            } else if (1 == method) {
                sb.append("POST");
            }
            String url = getUrl();
            URL u = new URL(url);
            String host = u.getHost();
            try {
                // If nothing after the host contains a "/", indexOf gives -1 and substring throws.
                // The catch then signs the method name alone.
                String url_path = url.substring(url.indexOf(host) + host.length());
                int i = url_path.indexOf("/");
                url_path = i != 0 ? url_path.substring(i) : url_path;
                sb.append(url_path);
            } catch (Exception ignore) {
            }
            Logger2.log("X-Client-Sign:" + sb.toString());
            return hmacSha256Hex(sb.toString().getBytes("utf-8"), AntiAddiction.getInstance().getApiKey().getBytes("utf-8"));
        } catch (UnsupportedEncodingException | MalformedURLException e) {
            Logger2.logException(e);
        } catch (Throwable e) {
            Logger2.logException(e);
        }
        return null;
    }

    /**
     * Query parameters baked into the path, as in ClientQueryRequest, become part of both the URL
     * and the signature.
     */
    public final String getUrl() {
        return this.baseUrl + path;
    }

    /**
     * The activity and game id are not used; the URL depends only on baseUrl and path.
     */
    public final String buildUrl(Activity activity, String gameId) {
        return getUrl();
    }

    /**
     * The request's parameters (sent as the form or, for GET, in the URL).
     */
    public abstract ArrayList<Endpoint> getParams(Context context);

    @Override
    public ArrayList<Endpoint> buildParams(Context context) {
        return getParams(context);
    }

    /**
     * The answer's JSON as the request's response object.
     */
    protected abstract Object parseResponseObject(Context context, JSONObject json);

    /**
     * The answer of the anti-addiction server: a JSON body parsed into the response, or a server
     * error with the HTTP status for any other status than 2xx.
     */
    public Object parseResult(Context context, HttpStackFactory.HttpResult result) throws ServerError {
        // A null body is read as empty text, so the error message and the JSON parse both see "".
        String body = result.body == null ? "" : new String(result.body);
        if (result.statusCode < 200 || result.statusCode >= 300) {
            throw new ServerError(result.statusCode, body);
        }
        try {
            // An empty 2xx body parses as an empty object, so subclasses' opt reads yield 0 or "".
            // Malformed JSON becomes UnknownServerException carrying the raw body.
            return parseResponseObject(context, TextUtils.isEmpty(body) ? new JSONObject() : new JSONObject(body));
        } catch (JSONException e) {
            throw new ServerError.UnknownServerException().setErrorMessage(body);
        }
    }
}
