/*
 * Device SDK entry point. initV2 checks its arguments, the running package and the environment,
 * then sets up a reporter, native code and an HTTP client; on API 28 and above it also starts two
 * background tasks. getToken returns a cached token while it is fresh, or else calls fetchToken.
 * fetchToken has native code build a request from deviceUuid and deviceKey, posts it, and hands
 * the server's data back to native code to produce the token. State lives in static volatile
 * fields shared by all callers.
 */
package com.netease.mobsec.device;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.mobsec.xs.network.Result;
import com.netease.mobsec.xs.poly.NativeBridge;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK主类，所有接口均通过该类提供
 */
public class NTESCSDevice {
    /**
     * 内部进行回调的主线程
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 内部负责执行异步任务的线程池
     */
    public static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * 等待预热完成的闭锁，Android P(API 28)及以上版本启用
     */
    public static final CountDownLatch initLatch = new CountDownLatch(2);
    /**
     * 预热得到的UUID
     */
    public static volatile String deviceUuid = null;
    /**
     * 预热得到的设备数据
     */
    public static volatile String deviceKey = null;
    /**
     * 是否为Android P(API 28)及以上版本
     */
    public static final boolean isAndroidPOrAbove = android.os.Build.VERSION.SDK_INT >= 28;
    /**
     * 内部缓存的token
     */
    public static volatile String token = null;
    /**
     * token的时间戳
     */
    public static volatile long tokenTime = 0;
    /**
     * token的缓存时间，单位：分钟
     */
    public static volatile int cacheTime = 0;

    /**
     * 单例模式
     */
    public static class InstanceHolder {
        /**
         * Holder idiom: the instance is created once, on the first get(), by class initialization.
         */
        public static final NTESCSDevice instance = new NTESCSDevice();
    }

    /**
     * 内置客户端
     */
    public SecureHttpClient client;
    /**
     * 标识是否已初始化
     */
    public volatile boolean initialized = false;

    /**
     * 获取单例实例
     *
     * @return 单例
     */
    public static NTESCSDevice get() {
        return InstanceHolder.instance;
    }

    /**
     * 必须在使用前调用此方法，否则其他接口无效
     *
     * @param context 上下文
     * @param appKey  应用Key
     * @return 是否初始化成功
     */
    @Deprecated
    public boolean init(Context context, String appKey) {
        // The older overloads reduce the result code to a boolean that is true only for 200.
        return initV2(context, appKey, "", null) == 200;
    }

    /**
     * 必须在使用前调用此方法，否则其他接口无效
     *
     * @param context    上下文
     * @param appKey     应用Key
     * @param externData 外部数据
     * @return 是否初始化成功
     */
    @Deprecated
    public boolean init(Context context, String appKey, String externData) {
        return initV2(context, appKey, externData, null) == 200;
    }

    /**
     * 必须在使用前调用此方法，否则其他接口无效
     *
     * @param context    上下文
     * @param appKey     应用Key
     * @param externData 外部数据
     * @param config     配置
     * @return 是否初始化成功
     */
    @Deprecated
    public boolean init(Context context, String appKey, String externData, NTESCSConfig config) {
        return initV2(context, appKey, externData, config) == 200;
    }

    /**
     * 同 {@link #initV2(Context, String, String, NTESCSConfig)}，使用空的外部数据和默认配置
     *
     * @param context 上下文
     * @param appKey  应用Key
     * @return 结果码
     */
    public int initV2(Context context, String appKey) {
        return initV2(context, appKey, "", null);
    }

    /**
     * 同 {@link #initV2(Context, String, String, NTESCSConfig)}，使用默认配置
     *
     * @param context    上下文
     * @param appKey     应用Key
     * @param externData 外部数据
     * @return 结果码
     */
    public int initV2(Context context, String appKey, String externData) {
        return initV2(context, appKey, externData, null);
    }

    /**
     * 1、完成内部对象的构造和初始化<br/>
     * 2、Android P(API 28)及以上版本同时启动预热<br/>
     * 3、必须在使用前调用此方法，否则其他接口无效
     *
     * @param context    上下文
     * @param appKey     应用Key
     * @param externData 外部数据
     * @param config     配置，为null时使用默认配置
     * @return <ul>
     * <li>200 初始化成功</li>
     * <li>1007 缺少参数</li>
     * <li>1008 包名校验或环境检查未通过</li>
     * <li>1009 URL问题</li>
     * <li>1010 上报组件初始化失败</li>
     * <li>1011 初始化失败</li>
     * </ul>
     */
    public int initV2(Context context, String appKey, String externData, NTESCSConfig config) {
        // 检查前置参数合法性
        if (context == null || TextUtils.isEmpty(appKey)) {
            // A null context or empty appKey fails with 1007 before any other check.
            return 1007;
        }
        // 验证当前包名是否与读取到的名称一致
        String packageName;
        // First source of the package name is the trimmed first line of a file; a missing file,
        // empty content or read error leaves it null.
        try {
            File file = new File(SecurityUtils.decodeName(new char[]{},
                    ""));
            BufferedReader br = new BufferedReader(new FileReader(file));
            packageName = br.readLine().trim();
            br.close();
        } catch (Exception e) {
            packageName = null;
        }
        // Fallback source: a static no-argument method found by reflection and invoked with a null
        // receiver.
        if (packageName == null) {
            try {
                Method method = Class.forName(SecurityUtils.decodeName(new char[]{},
                        ""))
                        .getDeclaredMethod(SecurityUtils.decodeName(new char[]{}, ""));
                method.setAccessible(true);
                packageName = (String) method.invoke(null);
            } catch (Exception ignore) {
            }
        }
        // A name mismatch with the context, or isUnsafeEnvironment() returning true, gives 1008;
        // this runs before the initialized check, so every call is checked again.
        if (packageName == null || !context.getPackageName().equals(packageName)
                || SecurityUtils.isUnsafeEnvironment()) {
            return 1008;
        }
        // 已初始化则直接返回成功
        if (initialized) {
            // After success, repeat calls skip the rest, so a later config is ignored.
            return 200;
        }
        // 检查专用配置参数合法性
        NTESCSConfig realConfig = config == null ? new NTESCSConfig() : config;
        String url = realConfig.getUrl();
        if (!SecurityUtils.isValidUrl(url)) {
            return 1009;
        }
        // 初始化上报组件
        try {
            final String urlString = decodeChars(new char[]{}, "");
            // Reporter setup errors stop with 1010 before the native component is touched.
            new Reporter(
                    new Transport(),
                    new Codec()
            ).init(context, urlString, null, null);
        } catch (Exception e) {
            return 1010;
        }
        // Exceptions from here on are swallowed, so the returned code depends only on whether the
        // native call set initialized.
        try {
            // 条件预热
            if (isAndroidPOrAbove) {
                // 启动独立线程预热
                new Thread(new WarmupTask(this, context)).start();
                // These two threads start on every call that reaches here while not yet
                // initialized.
                new Thread(new PrefetchTask(this, context)).start();
            }
            // 初始化组件
            initialized = !appKey.isEmpty() && NativeBridge.e6615a3e4d79(
                    context, context.getAssets(), appKey, externData);
            // 初始化客户端
            client = new SecureHttpClient(
                    context.getApplicationContext(),
                    realConfig.getUrl(),
                    realConfig.getTimeout()
            );
            // cacheTime is set only after a successful native init and clamped to 0–59 minutes:
            // 120 becomes 59, -5 becomes 0, and 0 disables caching.
            if (initialized) {
                cacheTime = realConfig.getCacheTime();
                if (cacheTime <= 0) {
                    cacheTime = 0;
                } else if (cacheTime >= 59) {
                    cacheTime = 59;
                }
            }
        } catch (Exception ignore) {
            // Ignore
        }
        // 返回结果
        return initialized ? 200 : 1011;
    }

    /**
     * 阻塞式同步，禁止在主线程执行
     *
     * @return token
     */
    public final Result getToken() {
        // 是否初始化
        if (!initialized) {
            // Checked before the thread check, so an uninitialized SDK reports 1003 even on the
            // main thread.
            return Result.fromCode(1003);
        }
        // 不在主线程请求
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // fetchToken can wait on the latch and the post, so the synchronous call is refused
            // with 1006 on the main looper.
            return Result.fromCode(1006);
        }
        // 优先取缓存
        String temp = token;
        if (isTokenValid(temp)) {
            return new Result(200, temp);
        }
        // 请求并缓存结果
        final Result result = fetchToken();
        // Only 200 results are cached; the 201 fallback and error codes leave the cache untouched.
        if (result.getCode() == 200) {
            token = result.getToken();
            tokenTime = System.currentTimeMillis();
        }
        return result;
    }

    /**
     * 非阻塞式异步，结果在主线程回调
     *
     * @param callback 回调（不应该为null，否则抛异常）
     */
    public void getToken(NECallback callback) {
        // 回调不为空
        if (callback == null) {
            throw new NEDeviceErrorException(
                    decodeChars(new char[]{},"")
            );
        }
        // 是否初始化
        if (!initialized) {
            // There is no main-thread check here; uninitialized and cached results reach the
            // callback on the calling thread before this method returns.
            callback.onResult(Result.fromCode(1003));
            return;
        }
        // 优先取缓存
        final String temp = token;
        if (isTokenValid(temp)) {
            callback.onResult(new Result(200, temp));
            return;
        }
        // The single-thread executor runs fetches one after another, so concurrent requests queue
        // rather than run in parallel.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // 请求并缓存结果
                final Result result = fetchToken();
                // The cache update and the callback both run on the main thread, so the callback
                // already sees the new token cached.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result.getCode() == 200) {
                            token = result.getToken();
                            tokenTime = System.currentTimeMillis();
                        }
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /**
     * token是否保持有效
     *
     * @param token token值
     * @return token是否有效
     */
    public final boolean isTokenValid(String token) {
        // Fresh means caching is on (1–59 minutes), the token has at least 20 chars, and it was
        // stored under cacheTime minutes ago: with cacheTime 5 the window is 300000 ms, so a token
        // stored at t is valid until t + 300000.
        return cacheTime > 0
                && cacheTime <= 59
                && !TextUtils.isEmpty(token)
                && token.length() >= 20  // 保底
                && System.currentTimeMillis() - cacheTime * 60L * 1000 < tokenTime;
    }

    /**
     * 取token
     *
     * @return token
     */
    public final Result fetchToken() {
        // Android P及以上等待预热结果
        if (isAndroidPOrAbove) {
            // Waits at most 3 seconds for initLatch to reach zero; a timeout or interruption falls
            // through and fetching goes on with whatever device values exist.
            try {
                if (initLatch != null) {
                    initLatch.await(3, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                // Ignore
            }
        }
        // 校验deviceUuid，不合格时置空
        if (TextUtils.isEmpty(deviceUuid) || deviceUuid.length() != 36
                || !deviceUuid.matches(SecurityUtils.decodeText(new char[]{}, ""))) {
            // A deviceUuid that is not 36 chars or fails the pattern is sent as an empty string
            // rather than failing the fetch.
            deviceUuid = "";
        }
        // 校验deviceKey，不合格时置空
        if (TextUtils.isEmpty(deviceKey) || deviceKey.length() < 16
                || deviceKey.startsWith(SecurityUtils.decodeText(new char[]{}, ""))) {
            // A deviceKey shorter than 16 chars or starting with the given prefix likewise becomes
            // empty.
            deviceKey = "";
        }

        // 1、由本地库生成请求数据
        byte[] bytes = client.context == null ? null
                : NativeBridge.aec4f0df9b91(client.context, deviceUuid, deviceKey);
        // No native request data, including a missing client context, fails with 1000 before any
        // network call.
        if (bytes == null || bytes.length <= 0) {
            return Result.fromCode(1000);
        }
        try {
            // client.token must pass the same URL check as the config and is handed to post with
            // the request bytes.
            if (!SecurityUtils.isValidUrl(client.token)) {
                return Result.fromCode(1003);
            }
            // 2、发起网络请求
            JSONObject object = new JSONObject(client.post(bytes, client.token));
            // 3、检查服务端返回的code
            int code = object.getInt(SecureHttpClient.decode(new char[]{}, ""));
            // A server code other than 200 goes straight to the caller with an empty token.
            if (code != 200) {
                return new Result(code, "");
            }
            // 4、取出数据交由本地库处理
            final String data = object.getJSONObject(SecureHttpClient.decode(new char[]{}, "")).toString();
            String plain = client.context != null && !data.isEmpty()
                    ? NativeBridge.wwy66f7bc987(client.context, data) : null;
            // A null or empty native result changes the code to 1005 with an empty token.
            if (TextUtils.isEmpty(plain)) {
                code = 1005;
                plain = "";
            }
            return new Result(code, plain);
        } catch (JSONException e) {
            // Malformed JSON, or a response lacking the code or data field, gives 1002.
            return Result.fromCode(1002);
        } catch (Exception e) {
            // 兜底：直接返回本地生成的数据
            final String plain = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.URL_SAFE);
            // Any other exception in steps 2–4 returns 201 with the locally built request bytes in
            // URL-safe Base64 without line breaks, so callers still get a value.
            return new Result(201, plain);
        }
    }

    /**
     * Same in-place char transform as DeviceServiceConnector.decodeChars, differing only in two of
     * its byte constants.
     */
    public static String decodeChars(char[] chars, String key) {
        int keyLen = key.length();
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c > 255) {
                chars[i] = (char) (((c ^ 255 & key.charAt(i % keyLen)) & 65535));
            } else {
                c = (char) (((((((((c << 7) | (c >> 1)) & 255) + i) & 255) ^ i) & 255) + 130 & 255));
                c = (char) (((((((c << 7) & 255) ^ ((c >> 1) & 255)) & 255) - 126) & 255));
                chars[i] = (char) (((((c << 5) & 255) | ((c >> 3) & 255)) & 255 ^ key.charAt(i % keyLen)) & 255 & 65535);
            }
        }
        return new String(chars);
    }
}
