/*
 * Keeps a message's headers in one HeaderGroup and sends every add, lookup, replace and remove
 * through it; getAllHeaders and the list mutators work directly on the group's backing list.
 */
package com.netease.loginapi;

import java.util.List;

public abstract class AbstractHttpMessage implements HttpMessage {

    public HeaderGroup headerGroup = new HeaderGroup();

    public void addHeader(HttpHeader header) {
        this.headerGroup.addHeader(header);
    }

    @Override
    public void addHeader(String name, String value) {
        this.headerGroup.addHeader(new BasicHeader(name, value));
    }

    @Override
    public List<HttpHeader> getAllHeaders() {
        // Returns the group's own list, not a copy, so edits by the caller change this message's
        // headers.
        return this.headerGroup.headers;
    }

    @Override
    public HttpHeader getFirstHeader(String name) {
        return headerGroup.getFirstHeader(name);
    }

    public List<HttpHeader> getHeaders(String name) {
        return this.headerGroup.getHeaders(name);
    }

    public HttpHeader getLastHeader(String name) {
        return headerGroup.getLastHeader(name);
    }

    /**
     * List.remove matches by equals, so an equal header with the same name and value also counts;
     * only the first match is removed.
     */
    public void removeHeader(HttpHeader header) {
        if (header != null) {
            this.headerGroup.headers.remove(header);
        }
    }

    /**
     * Null just empties the headers; otherwise the old ones are replaced by the given list's
     * elements in order.
     */
    public void setHeaders(List<HttpHeader> headers) {
        this.headerGroup.headers.clear();
        if (headers != null) {
            this.headerGroup.headers.addAll(headers);
        }
    }
}
