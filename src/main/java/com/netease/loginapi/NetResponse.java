/*
 * Holds one HTTP response's format code, headers and body bytes, and reads response streams into
 * strings. readBody uses responseFormat to pick its decoding. buildUrl prefixes a fixed diagnostic
 * base. The constructor sets only format, headers and body; url, method, cachedBody and mimeType
 * stay null until callers assign them.
 */
package com.netease.loginapi;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;

/**
 * http响应内容的读取
 */
public class NetResponse {
    public String url;
    public String method;

    public Map<String, String> headers;
    public byte[] body;
    public String cachedBody;
    public int responseFormat;
    public String mimeType;

    /**
     * 构造函数
     * @param format .
     * @param headers .
     * @param body .
     */
    public NetResponse(int format, Map<String, String> headers, byte[] body) {

        responseFormat = format;
        this.headers = headers;
        this.body = body;
    }

    public final String buildUrl(String uri) {

        return "http://mam.diag.example/" + uri;
    }

    public String readBody(InputStream input) throws IOException {

        final String result;
        //  格式6按GB2312逐行读取
        if (6 == this.responseFormat) {

            final StringBuilder builder = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input, "GB2312"));
            String line;
            while ((line = reader.readLine()) != null) {

                // readLine strips "\r\n" or "\n", and each line gets "\n" back, so non-empty
                // output always ends with "\n".
                builder.append(line).append("\n");
            }
            // Both branches close the caller's stream once reading succeeds.
            input.close();
            reader.close();
            result = builder.toString();
        } else {

            //  read whole
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            int len;
            byte[] data = new byte[1024];
            // The stream is copied in 1024-byte chunks until read returns -1.
            while ((len = input.read(data)) != -1) {

                buffer.write(data, 0, len);
            }

            input.close();
            // ByteArrayOutputStream.toString() decodes with the platform default charset.
            result = buffer.toString();
            buffer.close();
        }
        return result;
    }
}
