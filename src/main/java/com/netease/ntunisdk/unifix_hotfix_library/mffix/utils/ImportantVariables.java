/*
 * Lazily builds one process-wide holder of framework objects found by reflection, needed to attach
 * a Service created outside the framework. It holds the current ActivityThread, its
 * application-thread binder token, the activity manager proxy and the hidden Service.attach
 * method, plus the androidx FileProvider class when present. getInstance uses double-checked
 * locking on a volatile field, so init runs once and the first caller's class loader is the one
 * used. A reflection failure in init is only printed; the fields after it stay null and the
 * instance is still cached.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix.utils;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.IBinder;

import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ImportantVariables {
    private static final String TAG = "ImportantVariables";
    private static volatile ImportantVariables instance = null;

    public Object defaultSingleton;
    public Field mInstance;
    public Class<?> singletonClazz;
    public Class<?> activityManagerClazz;
    public Class<?> activityManagerNativeClazz;
    public Object iActivityManager;

    public Object sCurrentActivityThread;

    public Class<?> activityThreadClazz;
    public Object token;
    public Method attach;

    public Class<?> fileProviderClazz;

    private ImportantVariables(ClassLoader classLoader) {
        init(classLoader);
    }

    public static ImportantVariables getInstance(ClassLoader classLoader) {
        if (null == instance) {
            synchronized (ImportantVariables.class) {
                if (null == instance) {
                    instance = new ImportantVariables(classLoader);
                }
            }
        }
        return instance;
    }

    private void init(ClassLoader classLoader) {
        LogUtil.i(TAG, "init");
        try {
            // get androidx FileProvider class
            try {
                // A missing FileProvider is tolerated: fileProviderClazz stays null and the rest
                // of init continues.
                this.fileProviderClazz = Class.forName("androidx.core.content.FileProvider", false, classLoader);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            // get sCurrentActivityThread obj
            this.activityThreadClazz = Class.forName("android.app.ActivityThread", false, classLoader);
            // A static field, so it is read with a null receiver.
            this.sCurrentActivityThread = ReflectUtil.getFieldIstance(activityThreadClazz, null, "sCurrentActivityThread");
            // get ApplicationThread and its binder token
            Object applicationThread = ReflectUtil.invokeMethod(activityThreadClazz, sCurrentActivityThread, "getApplicationThread");
            Class<?> iInterface = Class.forName("android.os.IInterface", false, classLoader);
            // This binder is the token later passed to attach.
            this.token = ReflectUtil.invokeMethod( iInterface, applicationThread, "asBinder");

            Class<?> serviceClazz = Class.forName("android.app.Service", false, classLoader);
            // get iActivityManager
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                this.activityManagerClazz = Class.forName("android.app.ActivityManager", false, classLoader);
                this.defaultSingleton = ReflectUtil.getFieldIstance(this.activityManagerClazz, null, "IActivityManagerSingleton");
            } else {
                this.activityManagerNativeClazz = Class.forName("android.app.ActivityManagerNative", false, classLoader);
                this.defaultSingleton = ReflectUtil.getFieldIstance(this.activityManagerNativeClazz, null, "gDefault");
            }


            this.singletonClazz = Class.forName("android.util.Singleton", false, classLoader);
            this.mInstance = ReflectUtil.getField(this.singletonClazz, "mInstance");
            this.mInstance.setAccessible(true);

            // Reads the singleton's cached mInstance field directly rather than calling its get
            // method.
            this.iActivityManager = this.mInstance.get(this.defaultSingleton);
            // The parameter types must match the platform's hidden Service.attach exactly. The
            // last parameter is typed Object and receives iActivityManager.
            this.attach = serviceClazz.getDeclaredMethod("attach", Context.class, this.activityThreadClazz,
                    String.class, IBinder.class, Application.class, Object.class);
            this.attach.setAccessible(true);
        } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException | NoSuchFieldException | ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
