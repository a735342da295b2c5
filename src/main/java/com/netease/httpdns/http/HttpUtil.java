/*
 * Sends HTTP requests for the DNS service and returns the response body wrapped in an
 * NAHttpEntity, or null on any failure. httpRequestWithGet first uses a custom IHttpRequest from
 * the service options when one is configured, and otherwise falls through to the private
 * httpRequest, which does the work with HttpURLConnection. Failures go to the optional
 * RequestStatusListener with the HTTP status, or with -1 and the exception text. A separate helper
 * finds the device's first non-loopback IPv4 address.
 */
package com.netease.httpdns.http;

import android.text.TextUtils;

import com.netease.httpdns.HttpDnsService;
import com.netease.httpdns.configuration.DnsOptions;
import com.netease.httpdns.listener.RequestStatusListener;
import com.netease.httpdns.log.DNSLog;
import com.netease.httpdns.module.NAHttpEntity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * HttpDns服务请求 - http请求接口
 */
public class HttpUtil {

    // 网络请求相关
    private static final String GET = "GET";
    private static final String POST = "POST";
    private static final String HTTPS = "https";
    /**
     * Passed to the listener when an exception is thrown, because no HTTP status exists in that
     * case.
     */
    private static final int ERROR_CODE = -1;               // 错误码
    private static final int REQUEST_SUCCESS = 200;         // 请求成功

    public static final String HOST = "Host";
    public static final String GZIP = "gzip";
    /**
     * For every HTTPS request, this fixed name is given to both the hostname verifier and the SNI
     * socket factory, whatever host the URL itself names.
     */
    public static final String HOST_ADDRESS = "httpdns.service.example"; // Httpdns域名，用于https验证
    private static final String JSON_HEADER = "application/json";
    private static final String HEADER_CONTENT_TYPE = "Content-Type";

    /**
     * 发送Get请求
     */
    public static NAHttpEntity httpRequestWithGet(String url, Map<String, String> params, RequestStatusListener listener) {

        // A configured custom transport takes precedence, and the built-in HttpURLConnection path
        // below is then skipped entirely.
        IHttpRequest httpRequest = HttpDnsService.getInstance().getOptions().getHttpRequest();
        if (httpRequest != null) {
            NAHttpEntity naHttpEntity = httpRequest.doHttpWithGet(url, params);
            // A null entity from the custom transport returns null without notifying the listener.
            if (naHttpEntity == null) {
                return null;
            }
            // An empty body is treated like a non-200 status: the listener gets the entity's code
            // but no message, and the caller gets null.
            if (TextUtils.isEmpty(naHttpEntity.getResponse()) || REQUEST_SUCCESS != naHttpEntity.getResponseCode()) {
                if (listener != null) {
                    listener.requestFailed(url, naHttpEntity.getResponseCode(), null);
                }
                return null;
            }
            return naHttpEntity;
        }

        // The callers' map (Host, X-SDK-VERSION) goes as request headers; no query string is built.
        return httpRequest(url, GET, null, null, params, listener);
    }

    /**
     * 发送Get或Post请求
     */
    private static NAHttpEntity httpRequest(String url, String requestMethod, JSONObject requestData, Map<String, String> param,
                                            Map<String, String> headers, RequestStatusListener listener) {

        // A null or empty URL returns null without a listener callback.
        if (TextUtils.isEmpty(url)) {
            return null;
        }

        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        BufferedReader reader = null;
        NAHttpEntity naHttpEntity = null;

        try {
            String requestUrl = url;
            // A query string is only built for GET with a non-empty param map; httpRequestWithGet
            // passes null here, so its URL is used unchanged.
            if (isNeedUrlAppendParams(requestMethod) && isGetRequestParamLegal(param)) {
                requestUrl = getUrl(url, param);
            }

            URL postUrl = new URL(requestUrl);
            DNSLog.i("httpRequest : " + postUrl);

            httpURLConnection = (HttpURLConnection) postUrl.openConnection();
            httpURLConnection.setRequestMethod(requestMethod);

            // Headers must be set before getOutputStream or getResponseCode connects, since
            // HttpURLConnection rejects request properties once connected.
            if (null != headers) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    httpURLConnection.setRequestProperty(entry.getKey(),entry.getValue());
                }
            }

            // A body is written only for POST (a case-sensitive match, unlike the case-insensitive
            // GET check) with a non-empty JSONObject.
            if (isNeedRequestParams(requestMethod) && isPostRequestParamLegal(requestData)) {
                byte[] params = requestData.toString().getBytes();
                httpURLConnection.addRequestProperty(HEADER_CONTENT_TYPE, JSON_HEADER);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);
                OutputStream outputStream = httpURLConnection.getOutputStream();
                outputStream.write(params);
                outputStream.close();
            }

            DnsOptions options = HttpDnsService.getInstance().getOptions();
            // Falls back to 12000 ms when options are missing; the same value serves as both the
            // connect and the read timeout.
            int timeout = (options == null ? 12000 : options.getHttpTimeOut());
            httpURLConnection.setConnectTimeout(timeout);
            httpURLConnection.setReadTimeout(timeout);
            httpURLConnection.setUseCaches(false);

            // https安全检查
            if (url.contains(HTTPS)) {
                ((HttpsURLConnection) httpURLConnection).setHostnameVerifier(new TrustHostnameVerifier(HttpUtil.HOST_ADDRESS));
                ((HttpsURLConnection) httpURLConnection).setSSLSocketFactory(new SDKSNISocketFactory(HttpUtil.HOST_ADDRESS));
            }

            // getResponseCode performs the connection, so all setup above must come first; any
            // status other than 200, even 204, is reported and yields null.
            int responseCode = httpURLConnection.getResponseCode();
            if (responseCode != REQUEST_SUCCESS) {
                if (listener != null) {
                    listener.requestFailed(url, responseCode, null);
                }
                return null;
            }

            // The body is gunzipped only when Content-Encoding equals "gzip" exactly, since
            // TextUtils.equals is case-sensitive.
            if (TextUtils.equals(GZIP, httpURLConnection.getContentEncoding())) {
                inputStream = new GZIPInputStream(httpURLConnection.getInputStream());
            } else {
                inputStream = httpURLConnection.getInputStream();
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();
            String line;
            // readLine strips line terminators, so lines are joined with no separator: "a\nb"
            // becomes "ab".
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
            String response = builder.toString();
            // The entity records the URL as passed in, not the one with the query appended.
            naHttpEntity = new NAHttpEntity(url, response, responseCode);
        } catch (Exception e) {
            DNSLog.e("HttpRequestError : " + e.toString());
            if (listener != null) {
                listener.requestFailed(url, ERROR_CODE, e.toString());
            }
            naHttpEntity = null;
        } finally {
            // Disconnecting and closing the stream use separate try blocks, so a failure in one
            // does not skip the other.
            try {
                if (httpURLConnection != null) {
                    httpURLConnection.disconnect();
                }
            } catch (Exception e) {
                DNSLog.e("http connection close failed!");
            }

            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                DNSLog.e("http input stream close failed!");
            }
        }

        return naHttpEntity;
    }

    /**
     * 获取IpAddress
     */
    public static String getIpAddressString() {
        // Walks interfaces and their addresses in enumeration order and returns the first IPv4
        // address that is not loopback; it returns "" when none is found or a SocketException
        // occurs.
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress() ) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        return "";
    }

    private static boolean isNeedRequestParams(String method) {
        return POST.equals(method);
    }

    private static boolean isNeedUrlAppendParams(String method) {
        return GET.equalsIgnoreCase(method);
    }

    /**
     * Appends "?" and then "key=value&" for each pair whose key and value are both non-empty, then
     * drops the last character: {a:"1", b:""} on "u" gives "u?a=1&" and then "u?a=1". If every
     * pair is skipped, only the "?" is removed. Values are appended without URL encoding.
     */
    private static String getUrl(String url, Map<String, String> param) {
        StringBuilder analysisUrl = new StringBuilder(url);
        analysisUrl.append("?");
        for (String key : param.keySet()) {
            String parameter = param.get(key);
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(parameter)) {
                continue;
            }
            analysisUrl.append(key);
            analysisUrl.append("=");
            analysisUrl.append(param.get(key));
            analysisUrl.append("&");
        }
        return analysisUrl.toString().substring(0, analysisUrl.toString().length()-1);
    }

    private static boolean isGetRequestParamLegal(Map<String, String> param) {
        return !(param == null || param.size() == 0);
    }

    private static boolean isPostRequestParamLegal(JSONObject requestData) {
        return !(requestData == null || requestData.length() == 0);
    }
}
