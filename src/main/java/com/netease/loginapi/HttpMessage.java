/*
 * Header operations of an HTTP message: add, list all, or find the first by name.
 */
package com.netease.loginapi;

import java.util.List;

public interface HttpMessage {
    void addHeader(String name, String value);

    List<HttpHeader> getAllHeaders();

    HttpHeader getFirstHeader(String name);
}
