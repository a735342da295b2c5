/*
 * An ordered, growable list of headers with lookup by name, ignoring case: first match, last match
 * or all matches.
 */
package com.netease.loginapi;

import java.util.ArrayList;
import java.util.List;

/** A message's headers in order; names compare without case. */
public class HeaderGroup {
    public final List<HttpHeader> headers = new ArrayList<>(16);

    public void addHeader(HttpHeader header) {
        // Null headers are dropped, so the list holds no null entries.
        if (header != null) {
            headers.add(header);
        }
    }

    public HttpHeader getFirstHeader(String name) {
        for (HttpHeader header : headers) {
            // Headers with a null name never match, and neither does a null query name, since
            // equalsIgnoreCase(null) is false.
            if (header.getName() != null && header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public HttpHeader getLastHeader(String name) {
        // Scans from the end, so a repeated header yields its latest value.
        for (int i = headers.size() - 1; i >= 0; i--) {
            HttpHeader header = headers.get(i);
            if (header.getName() != null && header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public List<HttpHeader> getHeaders(String name) {
        List<HttpHeader> found = new ArrayList<>();
        for (HttpHeader header : headers) {
            if (header.getName() != null && header.getName().equalsIgnoreCase(name)) {
                found.add(header);
            }
        }
        // A new list, empty when nothing matches, never null.
        return found;
    }
}
