/*
 * Contract for a request target that supplies its host and path separately.
 */
package com.netease.mpay.widget.net;

public interface Endpoint {
    String getHost();
    String getPath();
}
