/*
 * Loads a plugin SDK at run time and holds the objects created from it. init verifies the SDK on a
 * background thread, loads it through DexLoader, takes the resulting class loader and creates the
 * play object by reflection. It posts the result to the main thread and queues a ReportTask on
 * failure. Game pad and UI objects are then created on the same thread, while key input, game pad
 * input and message SDK objects are created lazily on first request. Checked reflection exceptions
 * are caught and logged, so callers see null or false instead.
 */
package com.draletro.impl.dex;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.draletro.impl.util.Logger2;
import com.draletro.impl.util.ReportInfo;
import com.draletro.impl.util.TaskExecutor;
import com.draletro.impl.proxy.SdkLoaderImpl;
import com.draletro.play.gamepad.GamePadServiceImpl;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.SDKLoader;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;

public final class DexContext {
    public static DexContext instance;
    /**
     * Class loader of the loaded plugin code, copied from DexLoader by init's background thread;
     * it stays null until then, and the lazy getters check for that.
     */
    public ClassLoader classLoader;
    public Context context;
    public Object lightPlay;
    public Object keyInput;
    /**
     * Volatile so the double-checked creation in getGamePadInput publishes a fully built object to
     * other threads.
     */
    public volatile Object gamePadInput;
    public Object messageSdk;
    public Object gamePadService;
    public Object lightUi;
    public DexLoader loader;
    public ILightPlay.InitCallback initCallback;
    public Handler mainHandler;

    /**
     * Lazily creates the shared instance with double-checked locking on the class object; later
     * calls return the same object.
     */
    public static DexContext getInstance() {
        if (instance == null) {
            synchronized (DexContext.class) {
                if (instance == null) {
                    instance = new DexContext();
                }
            }
        }
        return instance;
    }

    public DexContext() {
    }

    /**
     * Returns the reflective call's result; on an access or invocation failure it logs and returns
     * null, so callers cannot tell a failure from a method that returned null or void.
     */
    public static Object invoke(Object instance, Method method, Object... args) {
        try {
            return method.invoke(instance, args);
        } catch (IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
            Log.e("Invoke Error", "error: method[" + method + "]");
        }
        return null;
    }

    /**
     * Looks up a public method, inherited ones included, on the object's runtime class; returns
     * null and logs when no match exists.
     */
    public static Method findMethod(Object instance, String methodName, Class... parameterTypes) {
        Method res = null;
        try {
            res = instance.getClass().getMethod(methodName, parameterTypes);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            Log.e("getMethod Error", "getMethod failed..");
        }
        return res;
    }

    /**
     * Returns null when the class is not found; classLoader must already be set by init, since it
     * is dereferenced here.
     */
    public Class<?> loadClass(String className) {
        Class<?> clazz = null;
        try {
            clazz = classLoader.loadClass(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return clazz;
    }

    /**
     * Calls the static factory createILightPlay in the loaded code and stores the result in
     * plugin.lightPlay; true only when a non-null object came back. A missing class or method is
     * also appended to ReportInfo so a later failure report can include it.
     */
    public static boolean createLightPlay(DexContext plugin) {
        /* Load needed methods */
        boolean ret = false;

        try {
            Method APIFactory_createILightPlay = plugin.classLoader.loadClass("com.draletro.core.api.APIFactory")
                    .getMethod("createILightPlay");
            // A null receiver is what reflection expects when the target method is static.
            Object fac = invoke(null,
                    APIFactory_createILightPlay);
            plugin.lightPlay = fac;
            Logger2.logDebug("DexContext", "createILightPlay: " + plugin.lightPlay);

            if (plugin.lightPlay != null) {
                ret = true;
            }
        } catch (ClassNotFoundException | NoSuchMethodException e) {
            e.printStackTrace();
            ReportInfo.append("createILightPlay_err=" + e.getMessage());
        }

        return ret;
    }

    /**
     * Instantiates the loaded game pad service through its no-argument constructor; true when
     * created, false on any of the caught reflection failures.
     */
    public static boolean createGamePadService(DexContext plugin) {
        boolean ret = false;
        try {
            plugin.gamePadService = plugin.classLoader.loadClass("com.controller.gamepad.GamePadServiceImpl").newInstance();
            Logger2.logDebug("DexContext", "createIGamePadService: " + plugin.gamePadService);

            if (plugin.gamePadService != null) {
                ret = true;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Same pattern as createGamePadService, applied to the UI object.
     */
    public static boolean createLightUi(DexContext plugin) {
        boolean ret = false;
        try {
            plugin.lightUi = plugin.classLoader.loadClass("com.draletro.ui.LightUi").newInstance();
            Logger2.logDebug("DexContext", "createLightUI: " + plugin.lightUi);

            if (plugin.lightUi != null) {
                ret = true;
            }
        } catch (ClassNotFoundException | IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Creates the game pad input on first use through the static factory, guarded by a lock on the
     * class; if classLoader is not ready it logs and returns null, and a later call tries again.
     */
    public Object getGamePadInput() {
        if (gamePadInput == null) {
            synchronized (DexContext.class) {
                if (gamePadInput == null) {
                    if (classLoader == null) {
                        Logger2.logError("DexContext", "ClassLoader is not ready.");
                    } else {
                        try {
                            Method APIFactory_createGamePadInput = classLoader.loadClass("com.draletro.core.api.APIFactory")
                                    .getMethod("createGamePadInput");
                            gamePadInput = invoke(null,
                                    APIFactory_createGamePadInput);
                        } catch (ClassNotFoundException | NoSuchMethodException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return this.gamePadInput;
    }

    /**
     * Builds an object through the public constructor whose types match call.parameterTypes,
     * passing call.arguments; returns null when the class is missing or construction fails.
     */
    public Object createInstance(String clazzName, ReflectCall call) {
        Class clazz = loadClass(clazzName);
        Object instance = null;
        if (clazz == null) {
            return null;
        }
        try {
            instance = clazz.getConstructor(call.parameterTypes).newInstance(call.arguments);
        } catch (NoSuchMethodException | IllegalAccessException | InstantiationException |
                 InvocationTargetException e) {
            e.printStackTrace();
        }
        return instance;
    }

    /**
     * Fetches the key input from the factory on first use, with no lock; while classLoader is
     * unset it returns null and the next call retries.
     */
    public Object getKeyInput() {

        if (keyInput == null) {

            if (classLoader == null) {
                Logger2.logError("DexContext", "ClassLoader is not ready.");
            } else {
                try {
                    Method APIFactory_getKeyInput = classLoader.loadClass("com.draletro.core.api.APIFactory")
                            .getMethod("getKeyInput");
                    keyInput = invoke(null,
                            APIFactory_getKeyInput);
                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }
        return keyInput;
    }

    /**
     * Requires both classLoader and lightPlay, so it only succeeds after init created the play
     * object. Once created the object is cached, and later calls return it whatever context and
     * key they pass.
     */
    public Object getMessageSdk(Context context, String app_key) {
        if (messageSdk == null) {
            if (classLoader == null || this.lightPlay == null) {
                Logger2.logError("DexContext", "ClassLoader is not ready, please init LightPlay first, and make sure onResult is ok..");
            } else {
                try {
                    Method LPMessageSDK_getInstance = classLoader.loadClass("com.cloudgame.lpmessage.LPMessageSDK")
                            .getMethod("getInstance", Context.class, String.class);
                    messageSdk = invoke(null,
                            LPMessageSDK_getInstance, context, app_key);
                } catch (ClassNotFoundException | NoSuchMethodException e) {
                    e.printStackTrace();
                }
            }
        }
        return messageSdk;
    }

    /**
     * Stores its inputs, prepares the loader and a main-thread handler, then does all slow work on
     * a new thread, so it returns at once; the callback learns the outcome later through
     * notifyInitResult on the main thread.
     */
    public void init(Context context, Bundle options, ILightPlay.InitCallback callback) {
        Logger2.logDebug("DexContext", "init..");
        this.context = context;
        this.loader = new DexLoader(context);
        this.initCallback = callback;
        this.mainHandler = new Handler(Looper.getMainLooper());
        final SdkLoaderImpl sdkLoader = new SdkLoaderImpl();
        sdkLoader.init(context, options, this.loader);
        // 启动子线程开始耗时操作和阻塞等待
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 校验（阻塞等待）
                int ret = ((SDKLoader) sdkLoader).loadBlocking();
                Logger2.logDebug("DexContext", "SDKLoader.loadBlocking, retCode = " + ret);

                String errorMsg = "";

                // A non-zero verification code is reported unchanged and stops init before any
                // plugin code is loaded.
                if (ret != 0) {
                    notifyInitResult(ret, errorMsg);
                    return;
                }
                // 动态加载
                loader.load();

                // 获取DexLoader代理的ClassLoader
                classLoader = DexLoader.classLoader;

                // 校验OK后加载实现类，创建实例
                if (createLightPlay(DexContext.this) || createLightPlay(DexContext.this)) {
                    // Reached when the first creation attempt or its single retry produced a play
                    // object.
                    ret = 0;
                } else {
                    // Both attempts failed; 160 is passed to notifyInitResult, and being non-zero
                    // it also triggers a ReportTask.
                    ret = 160;
                    errorMsg = "Load Dex failed";
                }

                // The result is sent before the game pad and UI objects are created below, so the
                // callback may run while those fields are still null.
                notifyInitResult(ret, errorMsg);

                Logger2.logDebug("DexContext", "init end<DexLoader.init-GetClassLoader> CreateILP..");
                String info;
                if (createGamePadService(DexContext.this)) {
                    // Configures a GamePadServiceImpl from the app's own classes with the hooked
                    // plugin resources and the plugin package name.
                    new GamePadServiceImpl().setResource(ResourceHook.resources, "com.lp.sdk.plugin");
                    info = "create GamePadServiceImpl: " + gamePadService;
                } else {
                    info = "create GamePadServiceImpl failed";
                }
                Logger2.logDebug("DexContext", info);

                //加载lightui
                String msg;
                if (createLightUi(DexContext.this)) {
                    Class[] parameterTypes = {Resources.class, String.class};
                    Object[] arguments = {ResourceHook.resources, "com.lp.sdk.plugin"};
                    // setResource is looked up on the runtime class because lightUi is only typed
                    // as Object here.
                    Method IUi_setResource = findMethod(lightUi, "setResource", parameterTypes);
                    if (IUi_setResource != null) {
                        invoke(lightUi, IUi_setResource, arguments);
                    } else {
                        Log.e("Invoke Error", "error: method[setResource] can not be found");
                    }

                    msg = "create light ui: success";
                } else {
                    msg = "create light ui: failed";
                }
                Logger2.logDebug("DexContext", msg);
            }
        }).start();
    }

    /**
     * Non-zero codes queue a ReportTask on the shared executor, keeping the network report off the
     * main thread; every code, success included, is then posted to the main thread as an
     * InitResultRunnable. Nothing is posted if init never set mainHandler.
     */
    private void notifyInitResult(int retCode, String arg) {
        if (retCode != 0) {
            ReportTask reportTask = new ReportTask(this, retCode);
            Executor executor = TaskExecutor.executor;
            executor.execute(reportTask);
        }

        if (mainHandler != null) {
            mainHandler.post(new InitResultRunnable(this, retCode, arg));
        }
    }

    /**
     * Carries constructor parameter types and arguments for createInstance; each setter returns
     * this so both can be chained, and the two arrays must agree in length and order.
     */
    public static final class ReflectCall {
        public Class<?>[] parameterTypes;
        public Object[] arguments;

        public ReflectCall setParameterTypes(Class<?>... parameterTypes) {
            this.parameterTypes = parameterTypes;
            return this;
        }

        public ReflectCall setArguments(Object... arguments) {
            this.arguments = arguments;
            return this;
        }
    }

}
