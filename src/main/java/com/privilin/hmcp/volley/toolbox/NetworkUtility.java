/*
 * Turns a Volley HttpResponse into its whole body, either from bytes it already holds or by
 * copying its stream through a pooled buffer.
 */
package com.privilin.hmcp.volley.toolbox;

import com.android.volley.ServerError;
import com.android.volley.toolbox.ByteArrayPool;
import com.android.volley.toolbox.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads an HTTP answer's body.
 */
public class NetworkUtility {

    private static final int BUFFER_SIZE = 4096;

    /**
     * The whole body; a body-less answer is a {@link ServerError}.
     */
    public static byte[] responseToBytes(HttpResponse response, ByteArrayPool pool) throws IOException, ServerError {
        // A response that already holds its body in memory is returned without reading any stream.
        byte[] content = response.getContentBytes();
        if (content != null) {
            return content;
        }
        InputStream in = response.getContent();
        if (in == null) {
            throw new ServerError();
        }
        // The pool may hand back a larger buffer; the loop fills whatever size it gets.
        byte[] buffer = pool != null ? pool.getBuf(BUFFER_SIZE) : new byte[BUFFER_SIZE];
        try {
            // An unknown (negative) length is clamped to 0, since ByteArrayOutputStream rejects a
            // negative size.
            ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(response.getContentLength(), 0));
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            // The stream is closed and the buffer returned even when a read throws, so the pool
            // does not lose buffers.
            in.close();
            if (pool != null) {
                pool.returnBuf(buffer);
            }
        }
    }
}
