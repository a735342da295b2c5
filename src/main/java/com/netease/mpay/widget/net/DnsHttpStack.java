/*
 * Performs HTTP requests with HttpURLConnection and can swap the URL for an IP-based one, taken
 * from a per-request override or from HttpDnsManager; HostConfig then applies its settings to the
 * connection. On API 21 and later, requests marked for the mobile network are routed through a
 * cellular Network obtained with requestNetwork. The callback for that network is kept in two
 * fields until onFinished unregisters it. interceptRequest reuses openConnection to answer loads
 * for hosts in IP mode, and isHostAllowed moves a host between the manager's IP and local states.
 * setCookie looks its argument up as a host, initialises the manager, and refreshes it in the
 * background if that host has not been fetched.
 */
package com.netease.mpay.widget.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Build;
import android.webkit.WebResourceResponse;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.ExecutorHolder;
import com.netease.mpay.widget.ResultWaiter;
import com.netease.mpay.widget.httpdns.DnsHostInfo;
import com.netease.mpay.widget.httpdns.HttpDnsManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DnsHttpStack extends HttpClientBase {

    /**
     * Both fields are set by openNetworkConnection and cleared by onFinished. A later mobile
     * request replaces them before onFinished runs.
     */
    private ConnectivityManager connectivityManager = null;
    private ConnectivityManager.NetworkCallback networkCallback = null;

    // Opens a connection over the cellular network, waiting up to 5 seconds for it.
    private HttpURLConnection openNetworkConnection(Context context, String pUrl) {
        // host holds the full URL, which may already have had the IP substituted, and it is passed
        // to new URL unchanged.
        final String host = pUrl;
        final ResultWaiter<HttpURLConnection> waiter = new ResultWaiter<HttpURLConnection>().setTimeout(5000L);
        // Asks for an unrestricted, internet-capable network that uses cellular transport and
        // excludes Wi-Fi.
        final NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addCapability(NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED)
                .removeTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
                .build();
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                super.onAvailable(network);
                HttpURLConnection urlConnection = null;
                try {
                    urlConnection = (HttpURLConnection) network.openConnection(new URL(host));
                } catch (Exception e) {
                    Logger2.logException(e);
                }
                // setResult runs whether or not opening succeeded, so a failure releases the
                // waiter with null instead of letting it run out the timeout.
                waiter.setResult(urlConnection);
            }

            @Override
            public void onLosing(Network network, int maxMsToLive) {
                super.onLosing(network, maxMsToLive);
                // Losing or losing-soon callbacks and an unavailable network all release the
                // waiter with no connection.
                waiter.setResult(null);
            }

            @Override
            public void onLost(Network network) {
                super.onLost(network);
                waiter.setResult(null);
            }

            @Override
            public void onUnavailable() {
                super.onUnavailable();
                waiter.setResult(null);
            }
        };
        try {
            connectivityManager.requestNetwork(request, networkCallback);
        } catch (Exception e) {
            Logger2.logException(e);
            // A null return makes openConnection throw AbortException.
            return null;
        }
        // Blocks the calling thread until a callback sets a result or the timeout set above
        // expires.
        waiter.await();
        return waiter.getResult();
    }

    @Override
    protected ResponseData openConnection(HttpRequest request) throws IOException {
        ResponseData response = null;
        HttpRequest.RequestBody2 requestBody = request.buildRequestBody();
        HostConfig hostConfig = null;
        // A per-request dnsOverride takes precedence; the manager is asked only when the request
        // is enabled for it.
        if (null != request.dnsOverride) {
            hostConfig = new HostConfig(request.dnsOverride.ipOnly, requestBody.url, request.dnsOverride.host, request.dnsOverride.ip);
        } else if (request.enabled) {
            hostConfig = HttpDnsManager.getInstance().resolve(requestBody.url);
        }
        if (null != hostConfig) {
            // The ip value replaces the whole URL string, and the code below uses it directly as a
            // full URL.
            requestBody.url = hostConfig.ip;
        }
        Logger2.log("\n\nfetch: " + requestBody.url);

        URL url;
        HttpURLConnection connection = null;
        // Mobile-network requests never fall back to the default network. Below API 21, without a
        // context, or when no cellular connection arrives, AbortException is thrown.
        if (request.isMobileNetwork()) {
            if (supportsMultiNetwork() && null != context) {
                connection = openNetworkConnection(context, requestBody.url);
            }
            if (connection == null) {
                throw new AbortException();
            }
        } else {
            url = new URL(requestBody.url);
            connection = (HttpURLConnection) url.openConnection();
        }

        if (null != hostConfig) {
            // applyTo runs on the unconnected connection, before the method, timeouts and headers
            // are set.
            hostConfig.applyTo(connection);
        }

        connection.setRequestProperty("Accept-Charset", "UTF-8");
        connection.setConnectTimeout(request.connectTimeout);
        connection.setReadTimeout(request.readTimeout);
        connection.setUseCaches(false);
        connection.setDoInput(true);

        // Method codes other than 0 and 1 leave HttpURLConnection's default method, GET, in place.
        if (request.method == 0) {
            connection.setRequestMethod("GET");
        } else if (1 == request.method) {
            connection.setRequestMethod("POST");
        }

        if (request.headers != null && request.headers.size() > 0) {
            for (String title : request.headers.keySet()) {
                try {
                    // A header that HttpURLConnection rejects is logged and skipped, and the
                    // request still goes ahead.
                    connection.addRequestProperty(title, request.headers.get(title));
                } catch (IllegalArgumentException e) {
                    Logger2.logException(e);
                }
            }
        }
        // Any non-null body is written, including an empty one. getOutputStream connects, so all
        // request properties must be set before this point.
        if (null != requestBody.body) {
            Logger2.log("\n\nfetch: post_data: " + requestBody.body.length + " bytes");
            connection.setDoOutput(true);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(requestBody.body);
            wr.close();
        }

        response = new ResponseData();
        // getResponseCode sends the request if it has not been sent yet and blocks until the
        // status line arrives.
        response.statusCode = connection.getResponseCode();
        response.message = connection.getResponseMessage();
        Logger2.log(String.format("fetch resp: code = %d, reason = %s", response.statusCode, response.message));
        if (response.statusCode == -1) {
            // -1 is returned by getResponseCode() if the response
            // code could not be retrieved.
            // Signal to the caller that something was wrong with the
            // connection.
            throw new IOException("Could not retrieve response code from HttpUrlConnection.");
        }

        response.headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // getHeaderField returns a single value per name, so repeated headers collapse to one.
            response.headers.put(entry.getKey(), connection.getHeaderField(entry.getKey()));
        }
        try {
            // This uses the same split as the Apache stack: "text/html; charset=utf-8" gives
            // "text/html" and "charset=utf-8". A null content type throws here, and the exception
            // is only logged.
            String[] contentType = connection.getContentType().split(";");
            if (contentType.length > 0) {
                response.mimeType = contentType[0].trim();
            }
            if (contentType.length > 1) {
                response.charset = contentType[1].trim();
            }
        } catch (Exception e) {
            Logger2.logException(e);
        }
        try {
            // getInputStream throws IOException for error statuses (400 and above), so the error
            // stream, which may be null, becomes the body instead.
            response.content = connection.getInputStream();
        } catch (IOException ex) {
            response.content = connection.getErrorStream();
        }
        return response;
    }

    /**
     * The result is the manager's answer. A host in IP mode moves to its next IP, or switches to
     * local DNS once no IPs are left. A local host whose info does not need a refresh switches to
     * IP. A host with no info, or info that needs a refresh, fetches IPs and uses them.
     */
    @Override
    public boolean isHostAllowed(String pSrc) {
        Logger2.log(String.format("switchDnsMode: %s", pSrc));
        DnsHostInfo dnsHostInfo = HttpDnsManager.getInstance().getHostInfo(pSrc);
        if (null != dnsHostInfo && dnsHostInfo.useIp) {
            if (dnsHostInfo.hasNextIp()) {
                Logger2.log("switchDnsMode: -> use next ip");
                return HttpDnsManager.getInstance().useNextIp(context, pSrc);
            } else {
                Logger2.log("switchDnsMode: -> ip to local");
                return HttpDnsManager.getInstance().switchToLocal(context, pSrc);
            }
        } else if (null != dnsHostInfo && !dnsHostInfo.needsRefresh()) {
            Logger2.log("switchDnsMode: -> local to ip");
            return HttpDnsManager.getInstance().switchToIp(context, pSrc);
        } else {
            Logger2.log("switchDnsMode: -> fetch & use ip");
            return HttpDnsManager.getInstance().fetchAndUseIp(context, pSrc, true);
        }
    }

    @Override
    public WebResourceResponse interceptRequest(HttpRequest request) {
        WebResourceResponse resp = null;
        ResponseData response = null;
        try {
            // Only requests that are enabled for DNS and whose host is in IP mode are answered;
            // all others get null.
            if (request.enabled) {
                DnsHostInfo host = HttpDnsManager.getInstance().getHostInfo(request.url);
                if (null != host && host.useIp) {
                    response = openConnection(request);
                    // The constructor that takes status, reason and headers exists only from API
                    // 21. Older versions get only the MIME type, encoding and stream.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        resp = new WebResourceResponse(response.mimeType,
                                response.charset,
                                response.statusCode,
                                response.message,
                                response.headers,
                                response.content);
                    } else {
                        resp = new WebResourceResponse(response.mimeType,
                                response.charset,
                                response.content);
                    }
                }
            }
        } catch (IOException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
            // If building the WebResourceResponse throws, the stream that was already opened is
            // closed here.
            if (null != response && null != response.content) {
                try {
                    response.content.close();
                } catch (IOException ignored) {
                }
            }
        }
        return resp;
    }

    @Override
    protected void onFinished() {
        if (null != connectivityManager && null != networkCallback) {
            // Unregistering is guarded by API 21, the same level at which requestNetwork is used.
            // Both fields are cleared either way.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                try {
                    connectivityManager.unregisterNetworkCallback(networkCallback);
                } catch (Exception e) {
                    Logger2.logException(e);
                }
            }
        }
        connectivityManager = null;
        networkCallback = null;
    }

    @Override
    public boolean isHostDenied(String pSrc) {
        DnsHostInfo host = HttpDnsManager.getInstance().getHostInfo(pSrc);
        // A host is denied exactly when it is in IP mode, the same test interceptRequest uses.
        return null != host && host.useIp;
    }

    public boolean supportsMultiNetwork() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    @Override
    protected void setCookie(String cookie) {
        Logger2.log(String.format("initHttpDns: %s", cookie));
        // init runs before the lookup. The refresh runs on the shared executor, so this call does
        // not block.
        HttpDnsManager.getInstance().init(context);
        DnsHostInfo info = HttpDnsManager.getInstance().getHostInfo(cookie);
        if (null == info || !info.fetched) {
            ExecutorHolder.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    HttpDnsManager.getInstance().refresh(context);
                }
            });
        }
    }

}
