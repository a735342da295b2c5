package com.netease.loginapi;

import com.netease.loginapi.httpexecutor.protocol.StatusLine;

/** A response read from an open connection, which close() releases. */
public abstract class ConnectionResponse extends AbstractHttpMessage implements HttpResponse {
    public StatusLine statusLine;

    public abstract void close();
}
