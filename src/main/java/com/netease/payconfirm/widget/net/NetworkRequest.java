/*
 * Builds the final request URL and body from parameter lists, then hands the transfer to a
 * subclass's sendRequest, such as HttpConnector. For method 1, getParams go into the query string
 * and postParams become a UTF-8 body. For method 0, both lists are merged into the query string
 * and no body is sent, and any other method is rejected. Once the call returns, the URL, body,
 * status and response text are logged under the QA tag.
 */
package com.netease.payconfirm.widget.net;

import android.text.TextUtils;

import com.netease.payconfirm.widget.log.Logger2;
import com.netease.payconfirm.widget.net.NetworkClient.HttpException;
import com.netease.payconfirm.widget.net.NetworkClient.HttpResult;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class NetworkRequest {
    public final HttpResult send(int requestMethod, String url, HashMap<String, String> additionalHeaders, ArrayList<NameValuePair> getParams, ArrayList<NameValuePair> postParams) throws HttpException {
        // A null or empty url fails with code 4 before any connection is attempted.
        if(TextUtils.isEmpty(url)) {
            throw new HttpException(4, "the host is null!!!");
        } else {
            StringBuilder completeURL = new StringBuilder(url);
            byte[] postBody = null;
            String query;
            if(requestMethod == 1) {
                query = HttpParams.toQueryString(getParams);
                if(!TextUtils.isEmpty(query)) {
                    completeURL.append(url.contains("?")?"&":"?").append(query);
                }

                // A null or empty postParams leaves postBody null, so HttpConnector never opens an
                // output stream.
                if(postParams != null && postParams.size() > 0) {
                    try {
                        postBody = HttpParams.toQueryString(postParams, "UTF-8").getBytes("UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        throw new HttpException(1, e.getMessage());
                    }
                }
            } else {
                if(requestMethod != 0) {
                    throw new HttpException(5, requestMethod + " is not a valid request method");
                }

                if(postParams == null) {
                    postParams = new ArrayList<>();
                } else {
                    // The list is copied so that addAll does not modify the caller's list. The
                    // merged order puts postParams first, followed by getParams.
                    postParams = new ArrayList<>(postParams);
                }

                // GET sends all parameters in the query string
                if(getParams != null) {
                    postParams.addAll(getParams);
                }
                query = HttpParams.toQueryString(postParams);
                if(!TextUtils.isEmpty(query)) {
                    completeURL.append(url.contains("?")?"&":"?").append(query);
                }
            }

            String requestUrl = completeURL.toString();
            HttpResult result = this.sendRequest(requestMethod, requestUrl, additionalHeaders, postBody);
            // This line is reached only if sendRequest did not throw. The body is appended to the
            // URL purely for display in the log.
            String logText = "\n\n" + requestUrl;
            if(requestUrl.contains("?")) {
                logText = logText + (null != postBody?"&" + new String(postBody):"");
            } else {
                logText = logText + (null != postBody?"?" + new String(postBody):"");
            }

            Logger2.log("QA", logText + "\n" + result.responseCode + " : " + new String(result.body) + "\n\n");
            return result;
        }
    }

    /**
     * Implementations receive the complete URL with its query string attached, plus a body only
     * for method 1 with parameters. They report failures as HttpException.
     */
    protected abstract HttpResult sendRequest(int requestMethod, String completeURL, HashMap<String, String> additionalHeaders, byte[] postBody) throws HttpException;
}
