/*
 * Forces RQRAuth as the target type, then reuses JSONReader's parsing and code check.
 */
package com.netease.loginapi.impl.reader;

import com.netease.loginapi.http.comms.HttpCommsBuilder;
import com.netease.loginapi.http.reader.JSONReader;
import com.netease.loginapi.HttpResponse;
import com.netease.loginapi.library.vo.export.RQRAuth;

/** The QR pre-authorisation's answer, whatever the type the call wants. */
public class QRAuthResponseReader extends JSONReader {
    @Override
    public Object read(HttpCommsBuilder builder, HttpResponse response) throws Exception {
        // Overwrites whatever type the builder asked for, and the builder keeps RQRAuth after this
        // read.
        builder.want(RQRAuth.class);
        return super.read(builder, response);
    }
}
