package com.netease.loginapi;

import java.util.List;

/**
 * Exposes a message's headers.
 */
public interface HasHeaders {

    /**
     * Returns all the headers
     */
    List<HttpHeader> getHeaders();

}
