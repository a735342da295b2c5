/*
 * Lets a connection reach a server through an address while still presenting the real domain:
 * applyTo sets the Host header and, for secure HTTPS connections, installs a TlsSocketFactory and
 * a hostname verifier that checks certificates against that domain.
 */
package com.netease.mpay.widget.net;

import android.text.TextUtils;

import java.net.HttpURLConnection;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class HostConfig {
    public boolean secure;
    public String ip;
    // 用来在请求头里设置真正的域名
    public String host;
    // 替换在请求URL里的IP地址
    public String address;

    public HostConfig(boolean secure, String ip, String host, String address) {
        this.secure = secure;
        this.ip = ip;
        this.host = host;
        this.address = address;
    }

    /**
     * Drops any port by keeping the text before the first colon, e.g. "host:8443" gives "host";
     * null or empty input gives null.
     */
    private String extractHostname(String url) {
        if (!TextUtils.isEmpty(url)) {
            return url.split(":")[0];
        }
        return null;
    }

    public void applyTo(HttpURLConnection conn) {
        conn.setRequestProperty("host", host);

        if (secure && conn instanceof HttpsURLConnection) {
            HttpsURLConnection secureConn = (HttpsURLConnection) conn;
            secureConn.setSSLSocketFactory(new TlsSocketFactory(secureConn));
            secureConn.setHostnameVerifier(new HostnameVerifier() {

                @Override
                public boolean verify(String hostname, SSLSession session) {
                    HostnameVerifier hv = HttpsURLConnection.getDefaultHostnameVerifier();
                    // A hostname equal to the host part of address is swapped for host before the
                    // default verification; any other hostname is checked as it is.
                    if (TextUtils.equals(hostname, extractHostname(address))) {
                        return hv.verify(host, session);
                    }
                    return hv.verify(hostname, session);
                }
            });
        }
    }
}
