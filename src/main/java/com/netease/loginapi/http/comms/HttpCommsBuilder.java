/*
 * Collects one call's HTTP options through chained setters and then performs the call. read
 * resolves a leading-slash path against URSdk.host and passes this builder to a new URSHttpComms.
 * Readers consult the builder during parsing: JSONReader, for one, checks isAccepted and
 * getWanted. AsyncCommsBuilder extends this class to run the same read off the calling thread.
 */
package com.netease.loginapi.http.comms;

import com.netease.loginapi.BasicHeader;
import com.netease.loginapi.CompressibleRequestBody;
import com.netease.loginapi.HttpHeader;
import com.netease.loginapi.HttpMethod;
import com.netease.loginapi.URSdk;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.impl.URSHttpComms;

import java.util.ArrayList;
import java.util.List;

/**
 * One call's HTTP settings: the API it is for, extra headers, the answer codes accepted (200 by
 * default), the reader and the wanted response type. A path starting with "/" goes to the service
 * host.
 */
public class HttpCommsBuilder {
    private final URSAPIBuilder ursBuilder;
    private final List<HttpHeader> headers = new ArrayList<>();
    /**
     * The API code set by from(); it stays 0 until set.
     */
    private int from;
    private int[] acceptCodes = {200};
    private ResponseReader reader;
    private CompressibleRequestBody.Compressor compress;
    private Class<?> wanted;

    public HttpCommsBuilder(URSAPIBuilder ursBuilder) {
        this.ursBuilder = ursBuilder;
    }

    public HttpCommsBuilder from(int apiCode) {
        from = apiCode;
        return this;
    }

    public int getFrom() {
        return from;
    }

    public URSAPIBuilder getURSAPIBuilder() {
        return ursBuilder;
    }

    public HttpCommsBuilder addHeader(String name, String value) {
        headers.add(new BasicHeader(name, value));
        return this;
    }

    public List<HttpHeader> getHeaders() {
        return headers;
    }

    /**
     * Replaces the list rather than adding to it, so accepting 201 as well needs
     * setAcceptCode(200, 201). An empty call accepts no code at all.
     */
    public HttpCommsBuilder setAcceptCode(int... codes) {
        acceptCodes = codes;
        return this;
    }

    public boolean isAccepted(int code) {
        for (int c : acceptCodes) {
            if (c == code) {
                return true;
            }
        }
        return false;
    }

    public HttpCommsBuilder setResponseReader(ResponseReader reader) {
        this.reader = reader;
        return this;
    }

    public ResponseReader getReader() {
        return reader;
    }

    public CompressibleRequestBody.Compressor getCompress() {
        return compress;
    }

    public HttpCommsBuilder want(Class<?> type) {
        wanted = type;
        return this;
    }

    public Class<?> getWanted() {
        return wanted;
    }

    public static String resolve(String url) {
        return url.startsWith("/") ? "https://" + URSdk.host + url : url;
    }

    /**
     * Each call creates a new URSHttpComms, so only what this builder holds carries over between
     * reads.
     */
    public <T> T read(HttpMethod method, String url, Object params) throws URSException {
        return new URSHttpComms(this).read(method, resolve(url), params);
    }
}
