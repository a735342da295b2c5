/*
 * Stands in for the app's Application: it runs UniFixLoader while being attached, then in onCreate
 * builds the real application named in manifest meta-data and swaps it into ActivityThread's
 * private state through reflection. attachBaseContext sets restrictedBackupMode to true on the
 * bound data, and onCreate sets it back to false unless the configured class is the stub class.
 * onCreate drops this proxy from mAllApplications, rewrites the application class names, obtains
 * the real instance and installs content providers against it. It finally calls the real
 * instance's onCreate.
 */
package com.netease.ntunisdk.unifix_hotfix_library.proxyApplication;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.netease.ntunisdk.atr.AppTimeRecorder;
import com.netease.ntunisdk.unifix_hotfix_library.UniFixLoader;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ReflectUtil2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class UFProxyApplication extends Application {
    private static final String APP_BIND_DATA = "android.app.ActivityThread$AppBindData";
    private static final String CLASS_NAME_ACTIVITY_THREAD = "android.app.ActivityThread";
    private static final String CLASS_NAME_LOADED_APK = "android.app.LoadedApk";
    private static final String TAG = "UFProxyApplication";
    private static final String UNI_SEC_APP_STUB = "com.netease.android.protect.StubApp";
    /**
     * Timestamp taken in attachBaseContext; both lifecycle methods log elapsed time from it.
     */
    private long mTimeInit;

    /**
     * Returns the value of the UNIFIX_APPLICATION_CLASS_NAME meta-data entry, or
     * "android.app.Application" when it is absent or the package lookup fails.
     */
    private String getOriApplicationName() {
        String appClassName = "android.app.Application";
        try {
            // GET_META_DATA is needed for metaData to be filled. If the key is missing or the
            // lookup fails, the name falls back to the plain Application class.
            ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = applicationInfo.metaData;
            if (bundle != null && bundle.containsKey("UNIFIX_APPLICATION_CLASS_NAME")) {
                appClassName = bundle.getString("UNIFIX_APPLICATION_CLASS_NAME");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appClassName;
    }

    /**
     * Installs the bound data's providers with the real application as their context, then posts
     * an ENABLE_JIT message to the ActivityThread's mH handler. It returns early when providers is
     * null or not a List.
     */
    private void installContentProvider(Object activityThread, Object bindData, Application application) {
        Object providers = ReflectUtil2.getFieldValue(APP_BIND_DATA, bindData, "providers");
        LogUtil.i(TAG, "in installContentProvider ".concat(String.valueOf(providers)));
        if (providers == null) {
            LogUtil.i(TAG, "installContentProvider skip because providers is null");
            return;
        }
        if (!(providers instanceof List)) {
            LogUtil.i(TAG, "installContentProvider providers is %s not a list" + providers.toString());
            LogUtil.i(TAG, "out installContentProvider");
            return;
        }
        List<ProviderInfo> providerInfos = (List) providers;
        LogUtil.i(TAG, "in installContentProvider infos ".concat(String.valueOf(providerInfos)));
        for (ProviderInfo providerInfo : providerInfos) {
            // Every ProviderInfo gets the real application's ApplicationInfo before
            // installContentProviders sees it.
            providerInfo.applicationInfo = application.getApplicationInfo();
        }
        ReflectUtil2.invokeMethod(activityThread.getClass().getName(), "installContentProviders", activityThread, new Class[]{Context.class, List.class}, new Object[]{application, providerInfos});
        Object handler = ReflectUtil2.getFieldValue("android.app.ActivityThread", activityThread, "mH");
        LogUtil.i(TAG, "in installContentProvider mH ".concat(String.valueOf(handler)));
        if (handler instanceof Handler) {
            LogUtil.i(TAG, "in _installContentProvider handler");
            // ENABLE_JIT message id: read from the handler on older releases, fixed value on newer ones
            Integer enableJitWhat = Build.VERSION.SDK_INT <= 26 ? (Integer) ReflectUtil2.getFieldValue(handler.getClass().getName(), handler, "ENABLE_JIT") : 132;
            ((Handler) handler).sendEmptyMessageDelayed(enableJitWhat, 10000L);
            LogUtil.i(TAG, "in installContentProvider after send");
        }
        LogUtil.i(TAG, "out installContentProvider");
    }

    /**
     * True only for one device brand at API level 33 or above; on those devices onCreate tries
     * makeApplicationBriefly before LoadedApk.makeApplication.
     */
    private boolean isSpecialDevice() {
        return "samsung".equals(Build.BRAND) && Build.VERSION.SDK_INT >= 33;
    }

    @Override // android.app.Application
    protected final void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        this.mTimeInit = System.currentTimeMillis();
        AppTimeRecorder.getInstance(context).handler.sendEmptyMessage(0);
        LogUtil.setIsDebug(true);
        // Patch loading runs here, before onCreate creates the real application.
        new UniFixLoader().tryLoad(this, context);
        LogUtil.i(TAG, "unifix spend time : " + String.valueOf(System.currentTimeMillis() - this.mTimeInit));
        // In the framework's handleBindApplication, providers are installed only when
        // restrictedBackupMode is false, so setting it true here keeps them from being installed
        // against this proxy.
        ReflectUtil2.setFieldValue(APP_BIND_DATA, "restrictedBackupMode", ReflectUtil2.getFieldValue(CLASS_NAME_ACTIVITY_THREAD, ReflectUtil2.invokeStaticMethod(CLASS_NAME_ACTIVITY_THREAD, "currentActivityThread", new Class[0], new Object[0]), "mBoundApplication"), Boolean.TRUE);
    }

    /**
     * Builds an app context with ContextImpl.createAppContext and instantiates appClassName
     * through Instrumentation.newApplication, which attaches the new application to that context.
     * It then makes the application the context's outer context. The parameter types come from the
     * arguments' runtime classes.
     */
    public final Application makeApplicationBriefly(Object activityThread, Object loadedApk, Instrumentation instrumentation, ClassLoader classLoader, String appClassName) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        // The parameter types come from the arguments' runtime classes, so activityThread must be
        // the ActivityThread and loadedApk the LoadedApk.
        Method declaredMethod = Class.forName("android.app.ContextImpl").getDeclaredMethod("createAppContext", activityThread.getClass(), loadedApk.getClass());
        declaredMethod.setAccessible(true);
        Context context = (Context) declaredMethod.invoke(null, activityThread, loadedApk);
        Application newApplication = instrumentation.newApplication(classLoader, appClassName, context);
        Method declaredMethod2 = context.getClass().getDeclaredMethod("setOuterContext", Context.class);
        declaredMethod2.setAccessible(true);
        declaredMethod2.invoke(context, newApplication);
        return newApplication;
    }

    @Override // android.app.Application
    public final void onCreate() {
        Application application;
        Application realApplication;
        super.onCreate();
        String oriApplicationName = getOriApplicationName();
        LogUtil.i(TAG, "onCreate appClassName : ".concat(String.valueOf(oriApplicationName)));
        // When the configured class is the stub, restrictedBackupMode stays true and provider
        // installation below is skipped.
        boolean isStubApp = UNI_SEC_APP_STUB.equals(oriApplicationName);
        Object activityThread = ReflectUtil2.invokeStaticMethod(CLASS_NAME_ACTIVITY_THREAD, "currentActivityThread", new Class[0], new Object[0]);
        Object bindData = ReflectUtil2.getFieldValue(CLASS_NAME_ACTIVITY_THREAD, activityThread, "mBoundApplication");
        if (!isStubApp) {
            ReflectUtil2.setFieldValue(APP_BIND_DATA, "restrictedBackupMode", bindData, Boolean.FALSE);
        }
        // The bound data's info field holds the LoadedApk that builds the application.
        Object loadedApk = ReflectUtil2.getFieldValue(APP_BIND_DATA, bindData, "info");
        Application briefApplication = null;
        if (isSpecialDevice()) {
            LogUtil.d(TAG, "makeApplicationBriefly");
            try {
                // Any failure is logged and leaves briefApplication null, so the code falls back
                // to makeApplication.
                briefApplication = makeApplicationBriefly(activityThread, loadedApk, (Instrumentation) ReflectUtil2.getFieldValue(CLASS_NAME_ACTIVITY_THREAD, activityThread, "mInstrumentation"), getClassLoader(), oriApplicationName);
            } catch (Exception e) {
                if (LogUtil.isDebug) {
                    e.printStackTrace();
                }
                LogUtil.e(TAG, "makeApplicationBriefly -> e: " + e.getMessage());
            }
        }
        Object allApplications = ReflectUtil2.getFieldValue(CLASS_NAME_ACTIVITY_THREAD, activityThread, "mAllApplications");
        ArrayList arrayList = (ArrayList) allApplications;
        // The proxy is mInitialApplication; removing it leaves only the real application in the
        // list.
        arrayList.remove(ReflectUtil2.getFieldValue(CLASS_NAME_ACTIVITY_THREAD, activityThread, "mInitialApplication"));
        ApplicationInfo loadedApkInfo = (ApplicationInfo) ReflectUtil2.getFieldValue(CLASS_NAME_LOADED_APK, loadedApk, "mApplicationInfo");
        ApplicationInfo bindAppInfo = (ApplicationInfo) ReflectUtil2.getFieldValue(APP_BIND_DATA, bindData, "appInfo");
        // Both class names must point at the real class so later framework reads and
        // makeApplication use it instead of the proxy.
        loadedApkInfo.className = oriApplicationName;
        bindAppInfo.className = oriApplicationName;
        if (briefApplication != null) {
            LogUtil.d(TAG, "special situation, make protectApp success");
            arrayList.add(briefApplication);
            // Caching the instance in mApplication makes later makeApplication calls return it.
            ReflectUtil2.setFieldValue(CLASS_NAME_LOADED_APK, "mApplication", loadedApk, briefApplication);
            application = null;
            realApplication = briefApplication;
        } else {
            LogUtil.d(TAG, "non special situation");
            // LoadedApk.makeApplication returns a non-null mApplication as-is, so clearing it
            // forces a new instance.
            ReflectUtil2.setFieldValue(CLASS_NAME_LOADED_APK, "mApplication", loadedApk, null);
            application = null;
            // Passing null Instrumentation means makeApplication does not call the new
            // application's onCreate; that call happens at the end of this method.
            realApplication = (Application) ReflectUtil2.invokeMethod(CLASS_NAME_LOADED_APK, "makeApplication", loadedApk, new Class[]{Boolean.TYPE, Instrumentation.class}, new Object[]{Boolean.FALSE, application});
        }
        if (realApplication == null) {
            LogUtil.e(TAG, "onCreate: app is null");
            // On this path mInitialApplication and the providers are left untouched and no
            // onCreate runs.
            return;
        }
        ReflectUtil2.setFieldValue(CLASS_NAME_ACTIVITY_THREAD, "mInitialApplication", activityThread, realApplication);
        if (!isStubApp) {
            installContentProvider(activityThread, bindData, realApplication);
            Object providerMap = ReflectUtil2.getFieldValue(CLASS_NAME_ACTIVITY_THREAD, activityThread, "mProviderMap");
            LogUtil.i(TAG, "provider map ".concat(String.valueOf(providerMap)));
            // Each provider record with a local provider gets its mContext pointed at the real
            // application.
            for (Object providerRecord : ((Map) providerMap).values()) {
                Object localProvider = ReflectUtil2.getFieldValue("android.app.ActivityThread$ProviderClientRecord", providerRecord, "mLocalProvider");
                if (localProvider != null) {
                    ReflectUtil2.setFieldValue("android.content.ContentProvider", "mContext", localProvider, realApplication);
                }
            }
        }
        LogUtil.i(TAG, "proxy Application init ok time used:" + String.valueOf(System.currentTimeMillis() - this.mTimeInit));
        // The real application's onCreate runs only after it is registered and its providers are
        // set up.
        realApplication.onCreate();
        LogUtil.d(TAG, "proxy Application call onCreate ok time used:" + String.valueOf(System.currentTimeMillis() - this.mTimeInit));
    }
}
