/*
 * Performs blocking HTTP calls with OkHttp: JSON POSTs, GETs and a multipart file PUT. One lazily
 * built OkHttpClient is kept in a static volatile field. Each postRequest or getRequest derives a
 * fresh client from it with an SSL socket factory whose trust manager defers to the platform's
 * default X509 trust manager. The *Body methods wrap those calls and return the response text on a
 * 2xx status, or null otherwise. putFile builds its own client with SSLSocketClient settings and
 * longer timeouts. Every call executes synchronously on the calling thread.
 */
package com.ralmevex.common.utils;

import com.ralmevex.common.utils.ssl.SSLSocketClient;

import java.io.File;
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
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * okhttp 网络请求类 提供post请求,未完成异步处理
 */

public class OkHttpRequest {
    /**
     * Shared base client, built lazily by ensureBaseOkHttpClient; volatile so that a client built
     * on one thread is seen by others.
     */
    private static volatile OkHttpClient mHttpClient;
    /**
     * Both timeouts are in milliseconds for the base client; putFile uses its own 60-second
     * values.
     */
    private static final int CONNECTION_TIMEOUT = 6000;
    private static final int READ_TIMEOUT = 6000;
    /**
     * An array because SSLContext.init takes one; performAndroidTlsHack also casts element 0 to
     * X509TrustManager for OkHttp.
     */
    private static TrustManager[] trustManager = new TrustManager[] { new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] arg0, String arg1) {
            // Only a server verifies client certificates, so this path throws instead of deciding.
            throw new IllegalStateException("Should never be called");
        }

        @Override
        public void checkServerTrusted(X509Certificate[] arg0,
                                       String arg1) throws CertificateException {
            // Looks up the default trust manager on every server check, so validation follows the
            // platform trust store and failures surface as CertificateException.
            getDefaultTrustManager().checkServerTrusted(arg0, arg1);
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    } };

    // system trust store used to validate server certificates
    private static X509TrustManager getDefaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore selects the system default trust store.
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            // Wraps setup failures so callers handle only CertificateException.
            throw new CertificateException(e);
        }
        // Reached when the factory yields no X509 trust manager.
        throw new CertificateException("No default X509TrustManager");
    }


    private static OkHttpClient getOkHttpTlsClient() {
        ensureBaseOkHttpClient();
        // Returns a new client on each call; newBuilder shares the base client's connection pool
        // and dispatcher.
        return performAndroidTlsHack(mHttpClient);
    }

    public OkHttpClient getOkHttpClient() {
        ensureBaseOkHttpClient();
        return mHttpClient;
    }

    private static void ensureBaseOkHttpClient() {
        if (mHttpClient == null) {
            HostnameVerifier hostnameVerifier = new HostnameVerifier() {
                @Override
                public boolean verify(String s, SSLSession sslSession) {
                    // Delegates to the platform's default verifier, so the host must match the
                    // server certificate.
                    return HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
                }
            };

            // ConnectionPool(0, 1 ms) keeps no idle connections, so connections are not reused
            // across calls.
            mHttpClient = new OkHttpClient.Builder()
                    .connectionPool(new ConnectionPool(0, 1,
                            TimeUnit.MILLISECONDS))
                    .hostnameVerifier(hostnameVerifier)
                    .readTimeout(READ_TIMEOUT, TimeUnit.MILLISECONDS)
                    .connectTimeout(CONNECTION_TIMEOUT,
                            TimeUnit.MILLISECONDS).build();
        }
    }

    private static OkHttpClient performAndroidTlsHack(OkHttpClient client) {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // No key managers are passed, so no client certificate is offered; the custom trust
            // manager decides server trust.
            sc.init(null, trustManager, new SecureRandom());

            return client.newBuilder()
                    .sslSocketFactory(sc.getSocketFactory(),
                            (X509TrustManager) trustManager[0]).build();
        } catch (Exception e) {
            // On any failure, the base client with OkHttp's default TLS setup is used instead.
            e.printStackTrace();
            return client;
        }
    }

    public static Response postRequest(String url, String bodyStr) {
        OkHttpClient okHttpTlsClient = getOkHttpTlsClient();
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), bodyStr);

        Request request = new Request.Builder().url(url).post(body).build();
        Response response = null;
        try {
            // A network failure yields null rather than an exception; a non-null response stays
            // open until the caller closes it or reads its body.
            response = okHttpTlsClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static Response getRequest(String url) {
        OkHttpClient okHttpTlsClient = getOkHttpTlsClient();

        Request request = new Request.Builder().url(url).get().build();
        Response response = null;
        try {
            response = okHttpTlsClient.newCall(request).execute();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return response;
    }

    public static String postRequestBody(String url, String bodyStr) {
        String bodyResult = null;
        // The response is closed when it is unsuccessful.
        Response response = postRequest(url, bodyStr);
        if (response != null && response.isSuccessful()) {
            try {
                if (response.body() != null) {
                    // string() reads the whole body and closes it, so no separate close is needed;
                    // an IOException while reading leaves null.
                    bodyResult = response.body().string();
                } else {
                    bodyResult = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (response != null) {
            response.close();
        }
        return bodyResult;
    }

    public static String getRequestBody(String url) {
        String bodyResult = null;
        Response response = getRequest(url);
        // Same handling as postRequestBody: text on a 2xx status, null on failure, on a non-2xx
        // status or on a read error.
        if (response != null && response.isSuccessful()) {
            try {
                if (response.body() != null) {
                    bodyResult = response.body().string();
                } else {
                    bodyResult = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (response != null) {
            response.close();
        }
        return bodyResult;
    }

    /**
     * 上传图片文件
     */
    public static String putFile(String url, String filePath)
            throws IOException {
        // A separate client per upload, with 60-second timeouts and no retry on connection
        // failure, using SSLSocketClient's socket factory, trust manager and hostname verifier
        // rather than the shared client's.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectionPool(new ConnectionPool(0, 1, TimeUnit.MILLISECONDS))
                .readTimeout(60 * 1000l, TimeUnit.MILLISECONDS)
                .connectTimeout(60 * 1000l, TimeUnit.MILLISECONDS)
                .writeTimeout(60 * 1000L, TimeUnit.MILLISECONDS)
                .sslSocketFactory(SSLSocketClient.getSSLSocketFactory(),
                        SSLSocketClient.getX509TrustManager())
                .hostnameVerifier(SSLSocketClient.getHostnameVerifier())
                .retryOnConnectionFailure(false)
                .build();
        // The file is not checked here; a missing file surfaces as an IOException when the body is
        // written during execute.
        File file = new File(filePath);
        RequestBody requestBody = RequestBody
                .create(MediaType.parse("image/*; charset=utf-8"), file);
        //上传文件
        MultipartBody mBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), requestBody)
                .build();

        // Unlike the other requests, an IOException here propagates to the caller.
        Response response = client.newCall(new Request.Builder().put(mBody)
                .url(url).build()).execute();
        String s = null;
        // Returns the body text only on a 2xx status; otherwise the response is closed and null is
        // returned.
        if (response != null) {
            if (response.isSuccessful()) {
                if (response.body() != null) {
                    s = response.body().string();
                }
            } else {
                response.close();
            }
        }
        return s;
    }

}
