/*
 * Runs HTTP requests and file downloads through whatever connection a subclass opens in
 * openConnection, and turns each failure into a NetException whose number depends on the exception
 * type. request either reads the whole body into an HttpResult or streams it line by line to a
 * listener callback, and it logs timing and status through reportRequest. Both paths require no
 * network check to fail first. Afterwards they close the response stream and call onFinished,
 * whether the call succeeded or failed. init must run first so that the shared static context is
 * set for the network checks and the stats events.
 */
package com.netease.mpay.widget.net;

import android.content.Context;
import android.os.SystemClock;
import android.webkit.WebResourceResponse;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.NetworkUtils2;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.util.Calendar;
import java.util.HashMap;

import javax.net.ssl.SSLException;

public abstract class HttpClientBase {
    /**
     * Shared by every subclass instance; written by init and read by the network availability
     * checks and by reportRequest.
     */
    protected static Context context;

    /**
     * Raw result of openConnection; request and download close content themselves in their finally
     * blocks.
     */
    protected class ResponseData {
        public int statusCode;
        public InputStream content;
        public HashMap<String, String> headers;
        public String message;
        public String charset;
        public String mimeType;
    }

    /**
     * Has an empty message; both request paths turn it into error code 10.
     */
    protected final class AbortException extends IOException {

        public AbortException() {
            super("");
        }
    }

    protected abstract void setCookie(String cookie);

    public abstract boolean isHostAllowed(String host);

    public abstract boolean isHostDenied(String host);

    public abstract WebResourceResponse interceptRequest(HttpRequest request);

    protected abstract void onFinished();

    protected abstract ResponseData openConnection(HttpRequest request) throws IOException;


    /**
     * Elapsed time comes from the monotonic clock, so it matches the SystemClock.elapsedRealtime()
     * start value taken in request; code is the status, or a negative failure marker, or 0.
     */
    private void reportRequest(String url, long startTime, int code) {
        long endTime = SystemClock.elapsedRealtime();

        HashMap<String, Object> params = new HashMap<>();
        params.put("url", url);
        params.put("response_time", endTime - startTime);
        params.put("status", code);
        params.put("http_dns", isHostDenied(url));

        StatsTracker.getInstance().logEvent(context, "server_api", params);
    }


    /**
     * A null context leaves any earlier static context in place, while the cookie is set either
     * way. The application context is preferred so the static field holds no short-lived
     * component.
     */
    public final void init(Context context, String cookie) {
        if (context != null) {
            this.context = context.getApplicationContext();
            if (this.context == null) {
                this.context = context;
            }
        }
        setCookie(cookie);
    }

    /**
     * Names the stack requests go through, for the network test's report.
     */
    public String getDescription() {
        return getClass().getSimpleName();
    }

    public String toText(BaseRequest request) {
        String urlStr = request.buildUrl();

        return urlStr;
    }

    /**
     * Asks a public NTP server for the time; any failure falls back to the device clock, so this
     * never throws.
     */
    public long getServerTime() {
        try {
            long time = new NtpClient().queryTime("ntp1.aliyun.com");
            Logger2.log("NTP Server " + time);
            return time;
        } catch (Exception e) {
            Logger2.log(e);
        }
        long time = System.currentTimeMillis();
        Logger2.log("NTP Error, Local Time " + time);
        return time;
    }

    /**
     * Writes the response body to toFile in 4 KB chunks. It maps exceptions to the same
     * NetException codes as request, but sends no stats report.
     */
    public final void download(HttpRequest request, File toFile) throws NetException {
        Logger2.log("downloadUrl : " + (request != null ? request.url : "unknown"));

        if (!NetworkUtils2.isNetworkAvailable(context)) {
            throw new NetException(11, "");
        }

        ResponseData resp = null;
        FileOutputStream fos = null;
        try {
            resp = openConnection(request);
            // A status outside 200..299 becomes an IOException and so surfaces as code 3; for
            // example, 404 gives code 3.
            if (resp.statusCode < 200 || resp.statusCode >= 300) {
                throw new IOException("HTTP status " + resp.statusCode);
            }
            // An existing regular file is removed before writing; a directory at that path makes
            // the FileOutputStream constructor throw, which also gives code 3.
            if (toFile.exists() && toFile.isFile()) {
                toFile.delete();
            }
            fos = new FileOutputStream(toFile);
            byte[] buffer = new byte[4096];
            int bytesRead;
            while ((bytesRead = resp.content.read(buffer)) != -1) {
                fos.write(buffer, 0, bytesRead);
            }
        } catch (SSLException e) {
            // a local clock far from the server time gives a different error code
            boolean isDateValid = true;
            try {
                Calendar now = Calendar.getInstance();
                // Difference between server time and the local clock; if the time lookup itself
                // throws, isDateValid stays true.
                long mili = HttpStackFactory.getStack().getServerTime() - now.getTimeInMillis();
                isDateValid = Math.abs(mili) < 6 * 3600 * 1000;
            } catch (Exception ex) {
            }
            // The limit is 6 hours, which is 21,600,000 ms. A clock 7 hours off (25,200,000 ms)
            // gives 8, and one 1 hour off gives 6.
            throw new NetException(isDateValid ? 6 : 8, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            throw new NetException(1, e.getMessage());
        } catch (AbortException e) {
            throw new NetException(10, e.getMessage());
        } catch (ProtocolException e) {
            throw new NetException(4, e.getMessage());
        } catch (IllegalAccessError e) {
            throw new NetException(3, e.getMessage());
        } catch (NullPointerException e) {
            throw new NetException(9, e.getMessage());
        } catch (IOException e) {
            throw new NetException(3, e.getMessage());
        } catch (IllegalStateException e) {
            throw new NetException(2, e.getMessage());
        } catch (Exception e) {
            throw new NetException(2, e.getMessage());
        } finally {
            // Runs on success and on every failure, so the connection stream is closed and
            // onFinished is called each time.
            if (resp != null && resp.content != null) {
                try {
                    resp.content.close();
                } catch (Exception e) {
                    Logger2.log(e);
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    Logger2.log(e);
                }
            }
            onFinished();
        }
    }


    /**
     * Moves the requests for the url's host to another address of it; false when the stack knows
     * none, so the caller gives up.
     */
    public boolean switchHost(String url) {
        return false;
    }

    /**
     * Returns the status and headers, plus the body when no listener is attached. The finally
     * block reports the outcome and releases the connection.
     */
    public final HttpStackFactory.HttpResult request(HttpRequest request) throws NetException {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            Logger2.log("\n\nresp.content : error -  NO_NETWORK_ERROR");

            throw new NetException(11, "");
        }

        long startTime = SystemClock.elapsedRealtime();
        // Stays 0 for failures that set no marker. Success sets the HTTP status; connect, timeout
        // and SSL failures set -1, -2 and -3.
        int code = 0;

        ResponseData resp = null;
        // The specific IOException subclasses must be caught before IOException, or they would all
        // collapse into code 3 and lose their stats markers.
        try {
            resp = openConnection(request);
            HttpStackFactory.HttpResult rd = new HttpStackFactory.HttpResult();
            rd.statusCode = resp.statusCode;
            rd.headers = resp.headers;
            // With no listener attached, the full body is buffered and logged. With a listener
            // attached and a callback set, the body goes to the callback instead and rd.body stays
            // unset.
            if (request.listener.attached == false) {
                rd.body = Utils.readFully(resp.content);

                Logger2.log("\n\nresp.content : " + new String(rd.body));
            } else if (request.listener.attached && request.listener.callback != null) {
                if (resp.content != null) {
                    BufferedReader stream = new BufferedReader(new InputStreamReader(resp.content));
                    // Reads one line per pass until the callback reports cancellation, the stream
                    // ends, or a read fails.
                    while (!request.listener.callback.isCancelled()) {
                        String inChunk = null;
                        try {
                            inChunk = stream.readLine();
                            Logger2.log("\n\nresp.content.inChunk : " + (inChunk != null ? inChunk : "break off"));
                        } catch (IOException e) {
                            // A read failure ends streaming through onFinish, without throwing out
                            // of request.
                            request.listener.callback.onFinish();
                            Logger2.log(e);
                            break;
                        } catch (Exception e) {
                            request.listener.callback.onFinish();
                            Logger2.log(e);
                            break;
                        }
                        // End of stream: onStart is called once and the loop stops.
                        if (inChunk == null) {
                            request.listener.callback.onStart();
                            break;
                        }

                        // Each line read goes to the callback together with the response status
                        // code.
                        request.listener.callback.onError(resp.statusCode, inChunk);
                    }

                } else {
                    request.listener.callback.onFinish();
                }
            }
            // The finally block still runs after this return, so reportRequest sees the real
            // status.
            code = rd.statusCode;
            return rd;
        } catch (SSLException e) {
            code = -3;

            Logger2.log(e);

            // a local clock far from the server time gives a different error code
            boolean isDateValid = true;
            try {
                Calendar now = Calendar.getInstance();
                long mili = HttpStackFactory.getStack().getServerTime() - now.getTimeInMillis();
                isDateValid = Math.abs(mili) < 6 * 3600 * 1000;
            } catch (Exception ex) {
            }
            // Same clock check as in download: more than 6 hours off from server time gives 8
            // instead of 6.
            throw new NetException(isDateValid ? 6 : 8, e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Logger2.log(e);

            throw new NetException(1, e.getMessage());
        } catch (AbortException e) {
            Logger2.log(e);

            throw new NetException(10, e.getMessage());
        } catch (ProtocolException e) {
            Logger2.log(e);

            throw new NetException(4, e.getMessage());
        } catch (IllegalAccessError e) {
            Logger2.log(e);

            throw new NetException(3, e.getMessage());
        } catch (NullPointerException e) {
            Logger2.log(e);

            throw new NetException(9, e.getMessage());
        } catch (ConnectException e) {
            code = -1;

            Logger2.log(e);

            throw new NetException(3, e.getMessage());
        } catch (SocketTimeoutException e) {
            code = -2;

            Logger2.log(e);

            throw new NetException(3, e.getMessage());
        } catch (IOException e) {
            Logger2.log(e);

            throw new NetException(3, e.getMessage());
        } catch (IllegalStateException e) {
            Logger2.log(e);

            throw new NetException(2, e.getMessage());
        } catch(Exception e) {
            Logger2.log(e);

            throw new NetException(2, e.getMessage());
        } finally {
            // Runs on every exit path, so each request is reported exactly once with its start
            // time and final code.
            reportRequest(request.url, startTime, code);

            if (resp != null && resp.content != null) {
                try {
                    resp.content.close();
                } catch (Exception e) {

                    Logger2.log(e);

                }
            }
            onFinished();
        }
    }
}
