/*
 * readText drains the body into a UTF-8 string. read parses that string, creates the wanted
 * subclass through reflection (URSBaseResponse when none is set) and fills it before checking the
 * code.
 */
package com.netease.loginapi.http.reader;

import com.netease.loginapi.HttpResponse;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.http.ResponseReader;
import com.netease.loginapi.http.comms.HttpCommsBuilder;
import com.netease.loginapi.library.URSBaseResponse;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * Reads the JSON answer into the wanted response type; a code the call does not accept becomes
 * the service's URSException, carrying what the answer exposes for a failure.
 */
public class JSONReader implements ResponseReader {
    public static String readText(HttpResponse response) throws Exception {
        InputStream in = response.getContent();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        // A null content stream gives an empty string, which the JSONObject constructor then
        // rejects.
        while (in != null && (n = in.read(buf)) > 0) {
            bytes.write(buf, 0, n);
        }
        // Decoding once, after all bytes are in, keeps a multi-byte UTF-8 character that spans two
        // 4096-byte reads intact.
        return bytes.toString("UTF-8");
    }

    @Override
    public Object read(HttpCommsBuilder builder, HttpResponse response) throws Exception {
        JSONObject json = new JSONObject(readText(response));
        Class<?> wanted = builder.getWanted() == null ? URSBaseResponse.class : builder.getWanted();
        // The wanted type needs a no-argument constructor and must extend URSBaseResponse;
        // otherwise this throws a reflective exception or a ClassCastException.
        URSBaseResponse result = (URSBaseResponse) wanted.getDeclaredConstructor().newInstance();
        result.fill(json);
        if (!builder.isAccepted(result.getCode())) {
            throw URSException.ofServer(result.getCode(), result.getMessage(), result.getExposedData(false));
        }
        return result;
    }
}
