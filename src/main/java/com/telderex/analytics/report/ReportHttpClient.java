/*
 * Posts a JSON string to a URL with OkHttp and returns the response body, or null on an IO error,
 * a non-success status or a body read failure. Two static clients are built lazily: a base client
 * with a one-connection pool, a hostname verifier and 6 s timeouts, and for https URLs an SSL
 * client derived from it. The SSL client's TLS context uses trustManagers, which hands server
 * checks to the platform's default trust manager. post calls initClient first so that client
 * exists before sslClient is derived from it.
 */
package com.telderex.analytics.report;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * HTTP请求辅助类
 */
public class ReportHttpClient {

    public static volatile OkHttpClient client;

    /**
     * Built from client with newBuilder, so it shares the base client's pool, timeouts and
     * hostname verifier.
     */
    public static volatile OkHttpClient sslClient;

    public static String post(String url, String json) {
        OkHttpClient reportHttpClient;
        // The prefix test is case-sensitive, so a URL starting "HTTPS" takes the plain-client
        // branch.
        if(url.startsWith("https")) {
            initClient();
            reportHttpClient = client;

            if(sslClient == null) {
                try {
                    SSLContext sslContext = SSLContext.getInstance("TLS");
                    sslContext.init(null, trustManagers, new SecureRandom());
                    sslClient = reportHttpClient.newBuilder()
                            .sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager) trustManagers[0])
                            .build();
                } catch (Exception e) {
                    // On failure the stack trace is printed and sslClient stays null, so setup is
                    // tried again on the next https call.
                    e.printStackTrace();
                }
            }
            reportHttpClient = sslClient;
        } else {
            initClient();
            reportHttpClient = client;
        }
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        // The body is sent as UTF-8, following the charset in the media type.
        RequestBody requestBody = RequestBody.create(JSON, json);
        Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        Response response = null;
        try {
            response = reportHttpClient.newCall(request).execute();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String responseBody = null;
        // isSuccessful covers status 200 to 299; a success with an empty body returns "" rather
        // than null, which callers treat as success.
        if (response != null && response.isSuccessful()) {
            try {
                if(response.body() != null) {
                    responseBody = response.body().string();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Closing releases the connection even when the body was never read, as on an error
        // status.
        if (null != response) {
            response.close();
        }
        return responseBody;
    }

    public static void initClient() {
        if(client == null) {
            // Hostnames are checked by the platform's default HttpsURLConnection verifier.
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };
            // ConnectionPool(1, 20 ms) keeps at most one idle connection and evicts it after 20
            // ms, so posts spaced further apart open a new connection; a connect or read past 6000
            // ms throws IOException, which post turns into null.
            client = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(1,20, TimeUnit.MILLISECONDS))
                    .hostnameVerifier(hostnameVerifier)
                    .readTimeout(6000, TimeUnit.MILLISECONDS)
                    .connectTimeout(6000, TimeUnit.MILLISECONDS)
                    .build();
        }
    }

    /**
     * This single X509TrustManager sits at index 0, which post casts when building the SSL socket
     * factory.
     */
    public static TrustManager[] trustManagers = new TrustManager[] { new X509TrustManager() {
        @Override
        public void checkClientTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) {
            // This client never presents client certificates to a peer, so this method is not
            // expected to run and throws if it does.
            throw new IllegalStateException("Should never be called");
        }

        @Override
        public void checkServerTrusted(java.security.cert.X509Certificate[] x509Certificates, String s) throws CertificateException {
            // Validate the server chain against the platform's trusted certificates
            systemTrustManager().checkServerTrusted(x509Certificates, s);
        }


        @Override
        public java.security.cert.X509Certificate[] getAcceptedIssuers() {
            // If the platform trust manager cannot be obtained, an empty issuer array is returned.
            try {
                return systemTrustManager().getAcceptedIssuers();
            } catch (CertificateException e) {
                return new java.security.cert.X509Certificate[0];
            }
        }
    } };

    /**
     * Each call builds a new TrustManagerFactory with the default algorithm and a null KeyStore,
     * which loads the platform's default trusted certificates, and returns the first
     * X509TrustManager found. Security errors become a CertificateException, so checkServerTrusted
     * reports them as a certificate failure.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager trustManager : factory.getTrustManagers()) {
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No X509TrustManager available");
    }
}
