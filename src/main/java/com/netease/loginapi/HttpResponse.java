package com.netease.loginapi;

import java.io.IOException;
import java.io.InputStream;

/** What the server answered: status, headers and body. */
public interface HttpResponse extends HttpMessage {
    InputStream getContent() throws IOException;
}
