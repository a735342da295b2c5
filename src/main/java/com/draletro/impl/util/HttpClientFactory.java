/*
 * Shares one OkHttpClient, created lazily with double-checked locking on a volatile field, with
 * 10-second connect and read timeouts and a pool keeping up to five idle connections for 10
 * seconds. getClient returns it directly for non-https URLs. For URLs starting with "https" it
 * returns a derived client whose SSLContext uses the platform's default X509 trust manager, and
 * falls back to the shared client if that setup throws. trustManagers likewise defers server
 * checks to the default trust manager.
 */
package com.draletro.impl.util;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;

/*
  OkHttpClient工厂类，全局复用一个OkHttpClient对象
  单例增加双重检查机制确保多线程安全性
 */
public final class HttpClientFactory {
 /**
  * Server checks go to a freshly built platform default manager on every call, while client checks
  * throw, so this array only fits the client side of TLS.
  */
 public static final TrustManager[] trustManagers = new TrustManager[]{new X509TrustManager() {
  @Override
  public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
   throw new IllegalStateException("Should never be called");
  }

  @Override
  public void checkServerTrusted(X509Certificate[] certs, String s) throws CertificateException {
   defaultTrustManager().checkServerTrusted(certs, s);
  }

  @Override
  public X509Certificate[] getAcceptedIssuers() {
   return new X509Certificate[0];
  }
 }};

 /**
  * Returns the first X509TrustManager of a new default factory; setup errors are rethrown as
  * CertificateException so checkServerTrusted keeps its declared exception type.
  */
 private static X509TrustManager defaultTrustManager() throws CertificateException {
  try {
   TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
   factory.init((KeyStore) null);
   for (TrustManager tm : factory.getTrustManagers()) {
    if (tm instanceof X509TrustManager) {
     return (X509TrustManager) tm;
    }
   }
  } catch (GeneralSecurityException e) {
   throw new CertificateException(e);
  }
  throw new CertificateException("No X509TrustManager available");
 }

 // HttpClientFactory单例
 public static volatile HttpClientFactory instance;

 // OkHttpClient全局复用一个，最底层socket复用
 public final OkHttpClient client;

 /**
  * 初始化OkHttpClient，设置超时和连接池
  */
 public HttpClientFactory() {
  client = new OkHttpClient().newBuilder()
  .connectTimeout(10, TimeUnit.SECONDS)
  .readTimeout(10, TimeUnit.SECONDS)
  .connectionPool(new ConnectionPool(5, 10, TimeUnit.SECONDS))
  .build();
 }

 /**
  * 根据URL返回对应的复用的OkHttpClient对象
  */
 public static OkHttpClient getClient(String url) {
  if (instance == null) {
   synchronized (HttpClientFactory.class) {
    if (instance == null) {
     // Because instance is volatile, threads that skip the lock see a fully constructed object.
     instance = new HttpClientFactory();
    }
   }
  }
  HttpClientFactory client = instance;
  if (url.startsWith("https")) {
   try {
    // 使用系统默认的证书校验
    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trustManagerFactory.init((KeyStore) null);
    // Index 0 is cast straight to X509TrustManager; a ClassCastException here is caught below and
    // the shared client is returned.
    X509TrustManager trustManager = (X509TrustManager)trustManagerFactory.getTrustManagers()[0];
    SSLContext sslContext = SSLContext.getInstance("TLS");
    sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
    // newBuilder shares the base client's connection pool and thread pools, but each https request
    // still builds a new client and SSLContext.
    return client.client.newBuilder()
    .sslSocketFactory(sslContext.getSocketFactory(), trustManager)
    .build();
   } catch (Exception e) {
    e.printStackTrace();
   }
  }
  return client.client;
 }
}
