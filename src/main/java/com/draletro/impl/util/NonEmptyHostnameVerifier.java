/*
 * Accepts a hostname only when it is non-empty and the default HttpsURLConnection verifier also
 * accepts it for the session; a null or empty name fails before the default check runs.
 */
package com.draletro.impl.util;

import android.text.TextUtils;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/*
 * host校验规则，host非空且通过系统默认校验
 */
public final class NonEmptyHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return !TextUtils.isEmpty(hostname)
                && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
    }
}
