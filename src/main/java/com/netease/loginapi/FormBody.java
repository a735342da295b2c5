/*
 * A form-encoded request body whose bytes are built afresh from the field list on each content()
 * call.
 */
package com.netease.loginapi;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.List;

/** application/x-www-form-urlencoded fields. */
public class FormBody extends CompressibleRequestBody {
    public final List<FieldInfo> fields;
    public final String charset;

    public FormBody(List<FieldInfo> fields, String charset) {
        this.fields = fields;
        // A null charset falls back to utf-8; the same charset encodes the fields, turns the text
        // into bytes and is named in the header.
        this.charset = charset == null ? "utf-8" : charset;
    }

    @Override
    protected byte[] content() throws IOException {
        StringBuilder sb = new StringBuilder();
        for (FieldInfo field : fields) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            // For example, the field "a b" = "x&y" becomes "a+b=x%26y"; null values go as empty,
            // and an empty list gives no bytes.
            sb.append(URLEncoder.encode(field.getName(), charset)).append('=')
                    .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), charset));
        }
        return sb.toString().getBytes(charset);
    }

    @Override
    public HttpHeader getContentTypeHeader() {
        return new BasicHeader("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
    }
}
