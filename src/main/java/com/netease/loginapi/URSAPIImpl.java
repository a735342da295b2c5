/*
 * Each public method packs its parameters into a Call, picks its result handlers and hands both to
 * run. run reports progress, then performs registration, the request, the handlers and result
 * conversion on a shared cached thread pool. Every outcome, including any exception thrown on the
 * way, is posted to the main looper as either onSuccess or onError. The config's id is the shared
 * state: it decides whether registration runs, and each request sends it.
 */
package com.netease.loginapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.loginapi.expose.Progress;
import com.netease.loginapi.expose.URSAPI;
import com.netease.loginapi.expose.URSAPIBuilder;
import com.netease.loginapi.expose.URSAPICallback;
import com.netease.loginapi.expose.URSException;
import com.netease.loginapi.expose.vo.LoginOptions;
import com.netease.loginapi.expose.vo.URSCaptchaConfiguration;
import com.netease.loginapi.http.HttpComms;
import com.netease.loginapi.library.URSBaseResponse;
import com.netease.loginapi.library.vo.RAquireSmsCode;
import com.netease.loginapi.library.vo.RMobileAccountWrap;
import com.netease.loginapi.library.vo.SdkConfig;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The calls of a built URSAPIBuilder. Each runs in the background: the install is registered with
 * the service first if it has no id yet, the answer goes through the call's result handlers, and
 * the callback (then the progress listener) hears the outcome on the main thread.
 */
public final class URSAPIImpl {
    /**
     * One cached pool for all instances: idle threads are reused and a new one is made when none
     * is free, so calls don't queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private final URSAPIBuilder builder;

    public URSAPIImpl(URSAPIBuilder builder) {
        this.builder = builder;
    }

    /**
     * The request of one API call, run on the pool thread after registration.
     */
    private interface Call {
        URSBaseResponse run() throws Exception;
    }

    /** Registers this install (package and signature) and keeps the id and key the service gives. */
    private void ensureInit() throws Exception {
        NEConfig config = builder.getConfig();
        // A non-empty id means the install is already registered, so calls skip the init request
        // once an id is stored.
        if (!config.getId().isEmpty()) {
            return;
        }
        Context context = URSdk.getContext();
        QueryMap query = new QueryMap();
        query.put("product", config.getProduct());
        // Without a context, the package and signature go as empty strings.
        query.put("pkg", context == null ? "" : context.getPackageName());
        query.put("sign", context == null ? "" : SignatureUtils.getSignatureMd5(context));
        // A failed or unparsable init answer throws, so the whole call fails in run's catch before
        // its own request is sent.
        SdkConfig answer = HttpComms.sync(builder).from(URSAPI.SDK_INIT.code).want(SdkConfig.class)
                .read(HttpMethod.POST, "/yd/sdk/init", query);
        answer.saveTo(config);
    }

    private void run(final URSAPI api, final List<ResultHandler> handlers, final Call call) {
        final Progress progress = builder.getProgress();
        final URSAPICallback callback = builder.getCallback();
        if (progress != null) {
            // Progress starts on the caller's thread, before any background work.
            progress.onProgress();
        }
        // Callbacks are posted to the main looper, whatever thread the call was made on.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Object exposed = null;
                URSException error = null;
                try {
                    ensureInit();
                    URSBaseResponse result = call.run();
                    // Handlers run in list order, and a true stops the rest; the count argument is
                    // this Runnable's hashCode().
                    for (ResultHandler handler : handlers) {
                        if (handler.handle(result, builder, hashCode(), null)) {
                            break;
                        }
                    }
                    exposed = result.getExposedData(true);
                } catch (Exception e) {
                    // Any exception from registration, the request, a handler or result conversion
                    // is turned into a URSException by from().
                    error = URSException.from(e);
                }
                // Final copies so the main-thread Runnable can capture the outcome.
                final Object success = exposed;
                final URSException failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // The callback hears first, then the progress listener learns whether the
                        // call succeeded.
                        if (callback != null) {
                            if (failure == null) {
                                callback.onSuccess(api, success, null);
                            } else {
                                callback.onError(api, failure.getType(), failure.getCode(), failure.getMessage(),
                                        failure.getTag(), null);
                            }
                        }
                        if (progress != null) {
                            progress.onDone(failure == null);
                        }
                    }
                });
            }
        });
    }

    /** Asks the service to send a login code to the phone. */
    public void aquireSmsCode(final String mobile, URSCaptchaConfiguration captcha) {
        run(URSAPI.AQUIRE_SMS_CODE, Arrays.<ResultHandler>asList(new ConfigUpdateHandler()), new Call() {
            @Override
            public URSBaseResponse run() throws Exception {
                QueryMap query = new QueryMap();
                // The id is read inside the Call, so it is the one ensureInit has just stored.
                query.put("id", builder.getConfig().getId());
                query.put("mobile", mobile);
                return HttpComms.sync(builder).from(URSAPI.AQUIRE_SMS_CODE.code).want(RAquireSmsCode.class)
                        .read(HttpMethod.POST, "/yd/sdk/sms/send", query);
            }
        });
    }

    /** Logs in with the phone and the code it received; the account becomes the product's login. */
    public void vertifySmsCode(final String mobile, final String code, LoginOptions options) {
        // SaveMobileAccountHandler runs before ConfigUpdateHandler; if it returns true, the config
        // update is skipped.
        run(URSAPI.VERTIFY_SMS_CODE,
                Arrays.<ResultHandler>asList(new SaveMobileAccountHandler(), new ConfigUpdateHandler()), new Call() {
                    @Override
                    public URSBaseResponse run() throws Exception {
                        QueryMap query = new QueryMap();
                        query.put("id", builder.getConfig().getId());
                        query.put("mobile", mobile);
                        query.put("code", code);
                        return HttpComms.sync(builder).from(URSAPI.VERTIFY_SMS_CODE.code)
                                .want(RMobileAccountWrap.class).read(HttpMethod.POST, "/yd/sdk/sms/verify", query);
                    }
                });
    }
}
