/*
 * Empty abstract base whose type parameter names the builder subclass itself.
 */
package com.netease.payconfirm.request.task;

public abstract class RequestBuilder<S extends RequestBuilder> {
    protected RequestBuilder() {
    }
}
