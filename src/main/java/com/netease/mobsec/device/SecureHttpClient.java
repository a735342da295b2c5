/*
 * Sends a byte payload over a direct connection that ignores any proxy setting and returns the
 * response body as text. The constructor clamps the timeout once, and post uses that value for
 * both connecting and reading. post writes the whole body in fixed-length mode and accepts only
 * status 200. It turns the body into a string using a charset name obtained from decode, and it
 * disconnects on every path. The request method, one request header and the TLS protocol name are
 * also produced at runtime by decode.
 */
package com.netease.mobsec.device;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class SecureHttpClient {
    public final Context context;
    public final String token;
    public final int timeoutMillis;

    public SecureHttpClient(Context context, String token, int timeoutMillis) {
        this.context = context;
        this.token = token;
        // Clamps the timeout to the range 500 to 10000 ms. For example, 300 becomes 500, 20000
        // becomes 10000 and 2000 is kept as it is.
        this.timeoutMillis = timeoutMillis < 500 ? 500 : (timeoutMillis >= 10000 ? 10000 : timeoutMillis);
    }

    public String post(byte[] data, String remote) throws ResponseCodeException, IOException, KeyManagementException, NoSuchAlgorithmException {
        String result = null;
        HttpURLConnection conn = null;
        try {
            // With Proxy.NO_PROXY the connection goes straight to the host, even when system proxy
            // settings exist.
            conn = (HttpURLConnection) (new URL(remote)).openConnection(Proxy.NO_PROXY);
            if (conn instanceof HttpsURLConnection) {
                // HTTPS connections get a fresh SSLContext whose protocol name comes from decode.
                // Passing null key and trust managers to init selects the platform defaults.
                SSLContext sslcontext = SSLContext.getInstance(decode(new char[] {}, ""));
                sslcontext.init(null, null, new SecureRandom());
                ((HttpsURLConnection)conn).setSSLSocketFactory(sslcontext.getSocketFactory());
            }


            String method = decode(new char[] {}, "");
            conn.setRequestMethod(method);

            conn.setRequestProperty(decode(new char[] {}, ""), decode(new char[] {}, ""));

            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(timeoutMillis);
            conn.setUseCaches(false);
            // The body length is declared up front as data.length, so exactly that many bytes must
            // be written. A null data throws NullPointerException here.
            conn.setFixedLengthStreamingMode(data.length);
            DataOutputStream writer = new DataOutputStream(conn.getOutputStream());
            writer.write(data);
            writer.flush();
            writer.close();
            int code = conn.getResponseCode();
            // Any status other than 200 throws ResponseCodeException, including other 2xx codes,
            // and the finally block still disconnects.
            if (code != 200) throw new ResponseCodeException();

            InputStream in = conn.getInputStream();
            String encoding = decode(new char[] {}, "");
            // The result stays null when the stream is null, when the charset name is blank, or
            // when that charset is unsupported, because that exception is swallowed.
            if (in != null && !isNullOrWhiteSpace(encoding)) {
                try {
                    byte[] content = SecurityUtils.readAll(in);
                    result = new String(content, encoding);
                } catch (UnsupportedEncodingException ignored) {
                }
            }
        } finally {
            // conn is null only when building the URL or opening the connection threw.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Returns true for null, for the empty string and for text made only of Character.isWhitespace
     * characters. For example, " \t" gives true and " a" gives false.
     */
    private static boolean isNullOrWhiteSpace(String value) {
        if (value == null) return true;
        final int len = value.length();
        for (int i = 0; i < len; i++) {
            char c = value.charAt(i);
            if (!Character.isWhitespace(c)) return false;
        }
        return true;
    }

    /**
     * Carries no status code or message, so callers learn only that the status was not 200.
     */
    public static class ResponseCodeException extends Exception {

    }

    // Decodes the obfuscated characters in place with the given key.
    public static String decode(char[] en, String f) {
        // The caller's array is overwritten and then returned as a String. Key characters are
        // reused cyclically through i % n.
        char[] c = en, d = f.toCharArray();
        for (int i = 0, m = c.length, n = d.length; i < m; ++i) {
            // A character above 255 is only XORed with the low byte of its key character, because
            // & binds tighter than ^.
            if (c[i] > 255) {
                c[i] = (char) ((c[i] ^ 255 & d[i % n]) & 65535);
                continue;
            }
            // Rotates the byte right by one bit. For example, 0x03 becomes 0x81.
            int k = (c[i] >> 1 | c[i] << 7) & 255 & 255;
            k = (k + i & 255) ^ i;
            k = (k + 187) & 255;
            // The shifted parts never overlap, so this XOR acts as another right rotation by one
            // bit.
            k = (k >> 1 & 255 ^ k << 7 & 255) & 255;
            k = (k - 69) & 255;
            // Rotates the byte right by three bits. The final XOR with the key character is then
            // cut to 8 bits.
            k = (k >> 3 & 255 | k << 5 & 255) & 255;
            k = k & 255 ^ d[i % n];
            c[i] = (char) (k & 255 & 255);
        }
        return new String(c);
    }

}
