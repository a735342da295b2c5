/*
 * Sends JSON bodies by HTTPS POST and turns the replies into result objects. postHttps wraps each
 * call in an HttpTask, so postHttpsInternal runs off the main thread and the callback receives a
 * GLResp that holds either the response text or a GLCommError. setHeader adds timeouts and the
 * device and token headers to each connection, and is2String reads the body. transform later
 * parses a GLResp into a GLResult, using a Processor to build the typed payload from the result
 * field.
 */
package com.netease.glfacedetect.http;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.Settings;
import android.text.TextUtils;

import com.netease.glfacedetect.http.result.GLCommError;
import com.netease.glfacedetect.http.result.GLProtoResult;
import com.netease.glfacedetect.http.result.GLResp;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.http.result.JsonOrgUtils;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;
import com.netease.glfacedetect.video.utils.DLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class HttpUtils {

    public static final String TAG = "http";

    /**
     * 连接超时时间
     */
    private static final int CONNECT_TIME_OUT_DEFAULT = 15000;

    /**
     * 读取超时时间
     */
    private static final int READ_TIME_OUT_DEFAULT = 30000;

    /**
     * https post 请求
     *
     * @param url      请求地址
     * @param param    Map参数
     * @param callback https 请求回调
     */
    public static void postHttps(String url, Map<String, Object> param, HttpCallback callback) {
        // The map is serialized to JSON text and sent through the string overload.
        JSONObject json = JsonOrgUtils.map2Json(param);
        postHttps(url, json.toString(), callback);
    }

    /**
     * Returns at once, and the result reaches callback later through HttpTask.onPostExecute.
     */
    public static void postHttps(String url, String param, HttpCallback callback) {
        //采用异步请求，在回调中分发结果
        new HttpTask(url, param, callback).execute();
    }

    private static GLResp postHttpsInternal(String url, String param) {
        // An empty URL and a malformed URL both yield url_malformed without opening a connection.
        // An empty URL gets a new NullPointerException as its cause.
        if (TextUtils.isEmpty(url)) {
            return new GLResp(GLCommError.url_malformed(new NullPointerException()));
        }
        try {
            // The URL is parsed here only to report bad syntax apart from network failures, and it
            // is parsed again below.
            new URL(url);
        } catch (MalformedURLException e) {
            return new GLResp(GLCommError.url_malformed(e));
        }
        HttpsURLConnection httpsURLConnection = null;
        try {
            URL url1 = new URL(url);
            DLog.d(TAG, " url : " + url);
            // Because of this cast, a plain http URL fails with ClassCastException, which the
            // catch below reports as a network error.
            httpsURLConnection = (HttpsURLConnection) url1.openConnection();
            httpsURLConnection.setRequestMethod("POST");
            httpsURLConnection.setDoOutput(true);
            httpsURLConnection.setDoInput(true);

            httpsURLConnection.setUseCaches(false);

            setHeader(httpsURLConnection);

            httpsURLConnection.connect();
            // 往服务器里面发送数据
            if (!TextUtils.isEmpty(param)) {
                DLog.d(TAG, " param : " + param);
                // The body is written as UTF-8, and closing the writer flushes it before the
                // response is read. An empty param sends no body.
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(httpsURLConnection.getOutputStream(), "UTF-8"));
                bw.write(param);
                bw.close();
            }

            DLog.d(TAG, " response code : " + httpsURLConnection.getResponseCode() + " msg : " + httpsURLConnection.getResponseMessage());
            // Only 200 counts as success. Any other code, including other 2xx codes, becomes
            // http_not_ok carrying that code.
            if (httpsURLConnection.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                InputStream in = httpsURLConnection.getInputStream();
                String result = is2String(in);
                // is2String returns null when reading fails. Throwing here sends that case into
                // the catch, where it is reported as a network error.
                if (result == null) {
                    throw new IOException("fail to read response");
                }
                DLog.d(TAG, " result : " + result);
                return new GLResp(result);
            }
            return new GLResp(GLCommError.http_not_ok(httpsURLConnection.getResponseCode()));
        } catch (Throwable e) {
            DLog.e(TAG, e.toString());
            if (e instanceof UnknownHostException) {
                return new GLResp(GLCommError.network(e));
            } else if (e instanceof SocketTimeoutException) {
                return new GLResp(GLCommError.timeout(e));
            } else {
                return new GLResp(GLCommError.network(e));
            }
        } finally {
            // Runs on every path, including the returns from inside the try, and releases the
            // connection.
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }
    }

    /**
     * Lines are joined with no separator and the whole text is trimmed, so "a\nb " becomes "ab".
     * Returns null if reading or decoding throws.
     */
    public static String is2String(InputStream in) {

        String result = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        String line;
        try {
            br = new BufferedReader(new InputStreamReader(in, "utf-8"));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            result = result.trim();
        } catch (Exception e) {
            DLog.e(TAG, e.toString());
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    DLog.e(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the same constant string when no context is registered or the lookup throws.
     */
    public static String getAndroidID() {
        Context context = GLFaceDetectProfile.getContext();
        if (context == null) {
            return "0000000000";
        }
        try {
            return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            DLog.e(TAG, "fail to get android id");
            return "0000000000";
        }
    }

    private static void setHeader(HttpsURLConnection httpsURLConnection) {
        if (httpsURLConnection == null) {
            return;
        }
        //设置 连接超时 和 读取超时
        httpsURLConnection.setConnectTimeout(CONNECT_TIME_OUT_DEFAULT);
        httpsURLConnection.setReadTimeout(READ_TIME_OUT_DEFAULT);

        // HashMap iteration order is unspecified, so headers are set and logged in no fixed order.
        // Cer-Token is added only when a non-empty token is set.
        Map<String, String> map = new HashMap<>();
        map.put("Content-Type", "application/json");
        map.put("Cer-ClientType", "50");
        map.put("Cer-Device", getAndroidID());
        if (!TextUtils.isEmpty(GLFaceDetectProfile.getToken())) {
            map.put("Cer-Token", GLFaceDetectProfile.getToken());
        }
        map.put("Cer-Version", "1.1");

        DLog.d(TAG, " header :");
        for (Map.Entry<String, String> entry : map.entrySet()) {
            httpsURLConnection.setRequestProperty(entry.getKey(), entry.getValue());
            // token 不写入日志
            String logValue = "Cer-Token".equals(entry.getKey()) ? "***" : entry.getValue();
            // Only the log shows the masked token; the real value was already set on the
            // connection above.
            DLog.d(TAG, " " + entry.getKey() + " : " + logValue);
        }
    }

    /**
     * Receives the response once HttpTask finishes; it is invoked from onPostExecute.
     */
    public interface HttpCallback {
        /**
         * 回调数据结果
         *
         * @param protoResult 请求结果
         */
        void onResult(GLResp protoResult);
    }

    /**
     * Turns the text of the result field into the caller's payload type. Exceptions it throws are
     * caught in transform.
     */
    public interface Processor<T> {
        T handle(String response);
    }

    /**
     * A non-empty proto is parsed and wrapped in GLProtoResult. The processor runs only when that
     * result reports success, the JSON parsed, a result key exists and processor is non-null. A
     * missing piece or a processor exception gives a GLResult with no payload. An empty proto
     * means the request failed, so the comm error is wrapped instead.
     */
    public static <T> GLResult<T> transform(GLResp result, Processor<T> processor) {
        GLProtoResult protoResult;
        if (!TextUtils.isEmpty(result.getProto())) {
            //先拿到 json 数据
            JSONObject object = JsonOrgUtils.createJsonObject(result.getProto());
            //构建返回对象
            protoResult = new GLProtoResult(object);
            //如果成功，继续解析内容
            if (protoResult.isSuccess() && object != null) {
                try {
                    if (object.has("result") && processor != null) {
                        String resultString = JsonOrgUtils.getString(object, "result");
                        if (resultString != null) {
                            T t = processor.handle(resultString);
                            return new GLResult<>(protoResult, t);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            protoResult = new GLProtoResult(result.getCommError());
        }
        return new GLResult<>(protoResult);
    }

    /**
     * Https请求 异步Task
     */
    public static class HttpTask extends AsyncTask<Void, Void, GLResp> {

        /**
         * Set once in the constructor and read in doInBackground on the worker thread.
         */
        String url;
        String param;
        HttpCallback httpCallback;

        public HttpTask(String url, String param, HttpCallback callback) {
            super();
            this.url = url;
            this.param = param;
            this.httpCallback = callback;
        }

        @Override
        protected GLResp doInBackground(Void... voids) {
            // Runs on the background thread. postHttpsInternal reports failures inside the GLResp
            // rather than throwing them.
            return postHttpsInternal(url, param);
        }

        @Override
        protected void onPostExecute(GLResp result) {
            // A null callback is allowed, and the result is then dropped.
            if (httpCallback != null) {
                httpCallback.onResult(result);
            }
        }
    }
}
