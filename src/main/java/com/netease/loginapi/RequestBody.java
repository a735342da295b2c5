package com.netease.loginapi;

import java.io.IOException;
import java.io.OutputStream;

/** A POST body and the headers that describe it. */
public interface RequestBody {
    HttpHeader getContentTypeHeader();

    HttpHeader getContentEncodingHeader();

    long getContentLength();

    boolean isChunked();

    void write(OutputStream out) throws IOException;
}
