/*
 * Queues HTTP GET, form POST and multipart upload requests built from Request2 and runs each one
 * on an AsyncTask worker. The static helpers fill a Request2 and hand it to addRequest, which
 * posts a RequestRunnable to a main-thread Handler. That runnable starts an HttpTask, whose
 * doInBackground picks doGet, doPost or doUpload by method and passes the code and body to the
 * optional callback. Init must run before any request is made, and after Release requests are
 * dropped silently, because both depend on the shared mainHandler guarded by lock.
 */
package com.netease.cc.newlive.utils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;

public class HttpUtils {

    /**
     * Performs one Request2 on a background thread; the task result is always null, so every
     * outcome reaches the caller only through the request's callback.
     */
    public static class HttpTask extends AsyncTask<String, Integer, Integer> {

        private Request2 request = null;

        public HttpTask(Request2 request) {
            this.request = request;
        }

        /**
         * Reads the body only on 200 and concatenates lines with no separator, so a body made of
         * lines "a" and "b" arrives as "ab". Returns the HTTP status whenever a response arrives,
         * -1 on timeout and -2 on any other failure such as a malformed URL; for a non-200 status
         * the buffer stays empty.
         */
        int doGet(String url, StringBuffer response) {
            HttpURLConnection conn = null;
            int responseCode = -1;
            try {
                URL u = new URL(url);
                conn = (HttpURLConnection) u.openConnection();
                conn.setConnectTimeout(5000);
                conn.setReadTimeout(5000);
                // getResponseCode opens the connection and sends the request implicitly; the two
                // 5-second limits above apply separately to connecting and to each read.
                responseCode = conn.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = conn.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String s;
                    while ((s = br.readLine()) != null) {
                        response.append(s);
                    }
                    br.close();
                }
                return responseCode;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                responseCode = -1;
            } catch (Exception e) {
                e.printStackTrace();
                responseCode = -2;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            return responseCode;
        }

        /**
         * On 200, reads the reply as UTF-8 with "\r\n" after every line, so lines "a" and "b" give
         * "a\r\nb\r\n". Returns the status code, -1 for a timeout or malformed URL (those catches
         * fall through to the end), -2 for an unsupported charset and -3 for any other I/O
         * failure. The three specific catches must stay before IOException, since all of them are
         * its subclasses.
         */
        int doPost(String url, String[] params, StringBuffer response) {
            HttpURLConnection httpConnection = null;
            try {
                URLConnection conn = new URL(url).openConnection();
                httpConnection = (HttpURLConnection) conn;
                httpConnection.setRequestMethod("POST");
                httpConnection.setDoOutput(true);
                httpConnection.setDoInput(true);
                httpConnection.setUseCaches(false);
                httpConnection.setInstanceFollowRedirects(true);
                // These run before connect(), so they apply while the connection is being
                // opened.
                httpConnection.setConnectTimeout(20 * 1000);
                httpConnection.setReadTimeout(20 * 1000);
                httpConnection.connect();
                // A null, empty or odd-length array sends no body at all; {"a","1","b"} is dropped
                // whole rather than paired partially.
                if (params != null && params.length > 0 && params.length % 2 == 0) {
                    OutputStream out = conn.getOutputStream();
                    String paramStr = "";
                    for (int i = 0; i < params.length; i += 2) {
                        // The separator is added only for pairs that are kept. For example,
                        // {"a","1","b",""} gives "a=1".
                        String key = params[i];
                        String value = params[i + 1];
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            paramStr += paramStr.isEmpty() ? "" : "&";
                            // Keys and values are inserted as given, without URL encoding.
                            paramStr += key + "=" + value;
                        }
                    }
                    // getBytes() with no argument encodes with the platform default charset.
                    out.write(paramStr.getBytes());
                    out.close();
                }

                int responseCode = ((HttpURLConnection) conn).getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    InputStream is = httpConnection.getInputStream();
                    BufferedReader br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
                    String s;
                    while ((s = br.readLine()) != null) {
                        response.append(s);
                        response.append("\r\n");
                    }
                    br.close();
                }
                return responseCode;
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return -2;
            } catch (IOException e) {
                e.printStackTrace();
                return -3;
            } finally {
                if (httpConnection != null) {
                    httpConnection.disconnect();
                }
            }
            return -1;
        }

        /**
         * Sends one multipart/form-data POST holding an "auth" field and the file's bytes, and
         * only logs the outcome. Nothing is returned, so doInBackground reports code 0 and an
         * empty response for uploads. With a null file the connection is configured, but no
         * request is written or read.
         */
        void doUpload(String urlStr, File file, int auth1, int auth2) {
            HttpURLConnection conn = null;
            DataOutputStream dos = null;
            /** 换行 */
            final String LINE_END = "\r\n";
            // A random UUID serves as the multipart boundary, which makes it very unlikely to
            // occur inside the file content.
            String BOUNDARY = UUID.randomUUID().toString();

            try {
                URL url = new URL(urlStr);
                conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(5000);
                conn.setConnectTimeout(5000);
                /** 允许输入流 */
                conn.setDoInput(true);
                /** 允许输出流 */
                conn.setDoOutput(true);
                /** 不允许使用缓存 */
                conn.setUseCaches(false);
                /** 请求方式 */
                conn.setRequestMethod("POST");
                /** 设置编码 */
                conn.setRequestProperty("Charset", "utf-8");
                conn.setRequestProperty("connection", "keep-alive");
                conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);

                if (null != file) {
                    /** 请求体的头部信息 */
                    OutputStream os = conn.getOutputStream();
                    dos = new DataOutputStream(os);
                    StringBuffer strBuf = new StringBuffer();
                    strBuf.append("--").append(BOUNDARY).append(LINE_END);
                    strBuf.append("Content-Disposition: form-data; name=\"auth\"" + LINE_END).append(LINE_END);
                    // The auth field joins both numbers with a hyphen; for example, 12 and 345
                    // give "12-345".
                    strBuf.append(auth1 + "-" + auth2).append(LINE_END);

                    strBuf.append("--").append(BOUNDARY).append(LINE_END);
                    strBuf.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"" + LINE_END);
                    strBuf.append("Content-Type: application/octet-stream; charset=utf-8" + LINE_END);
                    strBuf.append(LINE_END);

                    dos.write(strBuf.toString().getBytes());

                    InputStream is = new FileInputStream(file);
                    try {
                        // The file is copied in 1024-byte chunks; len limits each write to the
                        // bytes actually read, since the last read may fill less of the buffer.
                        byte[] bytes = new byte[1024];
                        int len;
                        while ((len = is.read(bytes)) != -1) {
                            dos.write(bytes, 0, len);
                        }
                    } finally {
                        is.close();
                    }
                    // The CRLF ends the file part, and the boundary with a trailing "--" closes
                    // the multipart body; both must follow the last file byte.
                    dos.write(LINE_END.getBytes());
                    byte[] end_data = ("--" + BOUNDARY + "--" + LINE_END).getBytes();
                    dos.write(end_data);
                    dos.flush();

                    final int responseCode = conn.getResponseCode();
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                        StringBuffer sb = new StringBuffer();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            sb.append(line);
                        }
                        LogUtil.LOGF("HttpUtils", "upload file suc " + url + " " + sb.toString());
                    } else {
                        LogUtil.LOGF("HttpUtils", "upload file suc " + url + " " + responseCode);
                        Log.e("HttpUtils", "upload file error " + responseCode);
                    }

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (conn != null) {
                        conn.disconnect();
                    }
                    if (dos != null) {
                        dos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected Integer doInBackground(String... params) {
            if (request != null) {
                int code = 0;
                StringBuffer response = new StringBuffer();
                if (request.method == Request2.RequestMethod.GET) {
                    code = doGet(request.url, response);
                } else if (request.method == Request2.RequestMethod.POST) {
                    code = doPost(request.url, request.params, response);
                } else if (request.method == Request2.RequestMethod.UPLOAD_FILE) {
                    doUpload(request.url, request.file, request.authPart1, request.authPart2);
                }

                if (request.callback != null) {
                    request.callback.onResult(code, response.toString());
                }
            }
            return null;
        }
    }

    /**
     * Runs on the main looper through addRequest, so AsyncTask.execute is called from the main
     * thread, as AsyncTask requires.
     */
    public static class RequestRunnable implements Runnable {

        Request2 request = null;

        public RequestRunnable(Request2 request) {
            this.request = request;
        }

        @Override
        public void run() {
            new HttpTask(request).execute();
        }
    }

    /**
     * Holder for one request; method defaults to GET, and params, file and the two auth parts are
     * read only by the method that uses them.
     */
    public static class Request2 {
        public interface ResponseCallback {
            void onResult(int code, String resposne);
        }

        enum RequestMethod {
            GET,
            POST,
            UPLOAD_FILE,
        }

        RequestMethod method = RequestMethod.GET;
        String url;
        String[] params;
        ResponseCallback callback;
        File file;
        int authPart1;
        int authPart2;
    }

    /**
     * Handler bound to the main looper; it is null before Init and after Release, and while null
     * addRequest drops every request.
     */
    private static Handler mainHandler = null;

    /**
     * Calling it again keeps the existing Handler rather than creating a new one.
     */
    public static void Init() {
        synchronized (lock) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
    }

    public static void Release() {
        synchronized (lock) {
            mainHandler = null;
        }
    }

    /**
     * Picks the host from AppConfig2.debugMode and appends the current time in milliseconds as t.
     * The content is inserted unencoded. Locale.US keeps %d as ASCII digits.
     */
    public static String formatStatUrl(String content) {
        String url;
        if (AppConfig2.debugMode) {
            url = "https://vquery.dev.cc.163.com";
        } else {
            url = "https://statlog.cc.netease.com/query";
        }
        return String.format(Locale.US, "%s?type=video&t=%d&content=%s", url, System.currentTimeMillis(), content);
    }

    /**
     * Fire-and-forget GET: there is no callback, so the status and body are discarded.
     */
    public static void httpGet(String url) {
        Request2 request = new Request2();
        request.method = Request2.RequestMethod.GET;
        request.url = url;
        request.params = null;
        request.callback = null;
        addRequest(request);
    }

    public static void httpGet(String url, Request2.ResponseCallback callback) {
        Request2 request = new Request2();
        request.method = Request2.RequestMethod.GET;
        request.url = url;
        request.params = null;
        request.callback = callback;
        addRequest(request);
    }

    /**
     * POST without a callback; the response and the status code are discarded.
     */
    public static void httpPost(String url, String[] params) {
        Request2 request = new Request2();
        request.method = Request2.RequestMethod.POST;
        request.url = url;
        request.params = params;
        request.callback = null;
        addRequest(request);
    }

    /**
     * Form-encodes text as UTF-8, so "a b&c" becomes "a+b%26c"; returns "" if the charset lookup
     * fails.
     */
    public static String encoderUtf8(String text) {
        String encode = "";
        try {
            encode = URLEncoder.encode(text, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encode;
    }

    /**
     * Queues a multipart upload with no callback, so success or failure shows only in the logs.
     */
    public static void uploadImage(String url, File imageTempFile, int auth1, int auth2) {
        Request2 request = new Request2();
        request.method = Request2.RequestMethod.UPLOAD_FILE;
        request.url = url;
        request.params = null;
        request.callback = null;
        request.file = imageTempFile;
        request.authPart1 = auth1;
        request.authPart2 = auth2;
        addRequest(request);
    }

    /**
     * Copies mainHandler to a local first, so a concurrent Release cannot null it between the
     * check and the post. Without Init the request is lost silently.
     */
    public static void addRequest(Request2 request) {
        Handler handler = mainHandler;
        if (handler != null) {
            handler.post(new RequestRunnable(request));
        }
    }

    /**
     * Guards the writes to mainHandler in Init and Release; as a static field it is initialized
     * before any of those methods can run.
     */
    private static Object lock = new Object();

}
