/*
 * Request body whose bytes come from content(), run through the compressor when asked. It is never
 * chunked, so the length must be known before writing.
 */
package com.netease.loginapi;

import java.io.IOException;
import java.io.OutputStream;

/** A body sent as is, or through the compressor when compressed is set. */
public abstract class CompressibleRequestBody implements RequestBody {
    public interface Compressor {
        byte[] compress(byte[] data) throws IOException;
    }

    public Compressor compressor;
    public boolean compressed;
    /** The Content-Encoding header of the compressed body. */
    public HttpHeader header;

    protected abstract byte[] content() throws IOException;

    /**
     * Recomputes content and compression on every call, so getContentLength and write each do the
     * work. The declared length matches the written body only if content returns the same bytes
     * each time.
     */
    private byte[] bytes() throws IOException {
        byte[] data = content();
        // Compression needs both the flag and a compressor.
        return compressed && compressor != null ? compressor.compress(data) : data;
    }

    @Override
    public HttpHeader getContentEncodingHeader() {
        return compressed ? header : null;
    }

    @Override
    public long getContentLength() {
        try {
            return bytes().length;
        } catch (IOException e) {
            // -1 reports an unknown length when content or compression fails.
            return -1;
        }
    }

    @Override
    public boolean isChunked() {
        return false;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        out.write(bytes());
        out.flush();
    }
}
