/*
 * Mutable per-request HTTP settings. The constructor fills the defaults: no cache, a 5000 ms read
 * timeout, a 3000 ms connect timeout, "utf-8", redirects followed, retry on, quiet logging.
 * headers stays null until the first addHeader call creates it, so readers must handle a null
 * list. interceptor is left unset.
 */
package com.netease.loginapi;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Http Request Configuration
 */
@SuppressWarnings("unused")
public class RequestConfig {

    //  ---------------------------------------------------------------------------------
    //                                Http Head
    //  ---------------------------------------------------------------------------------
    public List<HttpHeader> headers; //  付加再http request的字段

    //  ---------------------------------------------------------------------------------
    //                                Http Flag
    //  ---------------------------------------------------------------------------------
    public boolean cacheEnabled;
    public int readTimeoutMs;
    public int connectTimeoutMs;
    public String charsetName;
    public boolean followRedirects;
    public boolean retryOnFailure;
    public boolean verbose;

    //  ---------------------------------------------------------------------------------
    //                               Http auxiliary
    //  ---------------------------------------------------------------------------------
    public IRequestConfigSql interceptor;


    public RequestConfig() {
        this.cacheEnabled = false;
        // TimeUnit converts 5 seconds to 5000 ms, then the value is narrowed to int.
        this.readTimeoutMs = (int) TimeUnit.SECONDS.toMillis(5);
        this.connectTimeoutMs = (int) TimeUnit.SECONDS.toMillis(3);
        this.charsetName = "utf-8";
        this.followRedirects = true;
        this.retryOnFailure = true;
        this.verbose = false;
    }

    public RequestConfig addHeader(String name, String value) {
        // The list is created lazily with room for 5. Duplicate names are allowed and kept in
        // insertion order.
        if (null == this.headers) {
            this.headers = new ArrayList<>(5);
        }
        this.headers.add(new BasicHeader(name, value));
        // Returning this allows chaining, e.g. new
        // RequestConfig().addHeader("a","1").addHeader("b","2").
        return this;
    }

}
