package com.telderex.micro.hotsdk.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentCallbacks;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import androidx.multidex.MultiDex;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tinker.lib.library.TinkerLoadLibrary;
import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerLoadResult;
import com.tencent.tinker.loader.app.TinkerApplication;
import com.tencent.tinker.loader.shareutil.ShareReflectUtil;
import com.tencent.tinker.lib.util.TinkerLog;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.config.YiKeConfig;
import com.telderex.mario.MicroListenerManager;
import com.telderex.micro.core.MicroManager;
import com.telderex.micro.hotsdk.hook.NativeHook;
import com.telderex.micro.hotsdk.reporter.YiKeTinkerReport;
import com.telderex.micro.hotsdk.utils.TinkerManager;
import com.telderex.micro.hotsdk.utils.Utils;
import com.telderex.sdk.EventTrack;
import com.telderex.statistics.EventBuilder;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Boots through Tinker and then puts the application class named in the manifest meta-data in
 * place of this one inside ActivityThread. If that swap fails, isReflectFailure is set and most
 * Context and lifecycle calls are forwarded to the real application by hand.
 */
public class YiKePatchReflectApplication extends TinkerApplication {

    private static final String TAG = "Tinker.ReflectApp";

    private Application realApplication;
    /**
     * isTinkerRunning is set on every report code. Only codes 500 and 501 clear it again, so any
     * other code leaves it set.
     */
    private final YiKeTinkerReport.Reporter mReporter = new YiKeTinkerReport.Reporter() {
        @Override
        public void onReport(String filePath) {
        }

        @Override
        public void onReport(int code) {
            TinkerLog.i(TAG, "onReport : " + code);
            YiKeUtil.isTinkerRunning = true;
            EventTrack.event("tinker_flow", EventBuilder.createDownloadFail(code, ""));
            if (code == 2) {
                //开始下载补丁
                MicroListenerManager.getInstance().onApplyPatchStart(YiKeConfig.getMicroType());
            } else if (code == 500) {
                //patch合并成功
                EventTrack.event("convert_ready");
                YiKeUtil.isTinkerRunning = false;
                YiKeUtil.isTinkerSuccess = true;
                MicroListenerManager.getInstance().onPatchSuccess(YiKeConfig.getMicroType());
            } else if (code == 501) {
                //下载补丁失败、patch合并失败 && 其他类型的补丁更新失败
                String reason = Utils.code2Reason(code);
                EventTrack.event("convert_fail", EventBuilder.createDownloadFail(code, reason));
                YiKeUtil.isTinkerRunning = false;
                MicroListenerManager.getInstance().onPatchFailed(YiKeConfig.getMicroType(), reason);
            }
        }
    };
    private String rawApplicationName = null;
    private boolean isReflectFailure = false;

    public YiKePatchReflectApplication() {
        // The delegate class name is repeated as a string in onCreate. Both must name the same
        // class, or the ApplicationLike's application field is never redirected.
        super(15, "com.telderex.micro.hotsdk.app.YiKeApplicationLike",
                "com.tencent.tinker.loader.TinkerLoader", false);
        TinkerLog.i(TAG, "version=" + MicroManager.getVersion());
    }

    @Override
    protected void attachBaseContext(Context base) {
        // super must run first so the Tinker loader has loaded the patch. MicroConfig.init must
        // run before anything reads MicroConfig.SETTINGS, which hookSo and setUpdateFlags both do.
        super.attachBaseContext(base);
        MicroConfig.init(base);
        Tinker tinker = installTinker(base);

        // The patch's native libraries and path hacks need a loaded patch. The real application
        // is built either way: a game that names its own Application (in the base apk) gets it
        // without a patch; one whose class comes only with the patch fails to load it here, and
        // realApplication stays null, every override falling through to super.
        if (null == tinker || !tinker.isTinkerLoaded()) {
            TinkerLog.i(TAG, "attachBaseContext() tinker not install");
        } else {
            TinkerLog.i(TAG, "attachBaseContext() tinker install");
            hookSo(installNavitveLibraryABI(this, tinker));

            // Number-format and path-index errors from setUpdateFlags are caught just below and
            // only logged, so a bad flag never stops startup.
            String updateFlag = MicroConfig.SETTINGS.get("update_flag");
            try {
                setUpdateFlags(updateFlag);
            } catch (Exception e) {
                TinkerLog.e(TAG, "setUpdateFlags: " + e.getMessage());
            }
        }

        try {
            String appClassName = getRawApplicationName(base);
            if (appClassName == null) {
                throw new RuntimeException("can get real realApplication from manifest!");
            }
            // The class is resolved through getClassLoader() after the path hacks, so it comes
            // from the patched loader. initialize is false, so its static initializers run at
            // construction.
            Class<?> clazz = Class.forName(appClassName, false, getClassLoader());
            realApplication = (Application) clazz.getConstructor().newInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // attachBaseContext is protected on ContextWrapper, so it has to be called by
            // reflection. Any exception here is only printed.
            Method attachBaseContext = ContextWrapper.class.getDeclaredMethod("attachBaseContext", Context.class);
            attachBaseContext.setAccessible(true);
            attachBaseContext.invoke(realApplication, base);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // Forwarding happens only after a failed swap. When the swap succeeds, the framework
        // already holds realApplication, so this instance serves only the calls that still reach
        // it.
        if (isReflectFailure) {
            return (realApplication == null) ? super.bindService(service,  conn, flags) : realApplication.bindService(service,  conn, flags);
        }
        return super.bindService(service, conn, flags);
    }

    @Override
    public AssetManager getAssets() {
        if (isReflectFailure) {
            return (realApplication == null) ? super.getAssets() : realApplication.getAssets();
        }
        return super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        if (isReflectFailure) {
            return (realApplication == null) ? super.getClassLoader() : realApplication.getClassLoader();
        }
        return super.getClassLoader();
    }

    @Override
    public ContentResolver getContentResolver() {
        if (isReflectFailure) {
            return (realApplication == null) ? super.getContentResolver() : realApplication.getContentResolver();
        }
        return super.getContentResolver();
    }

    /**
     * Only a non-null name is cached. When the meta-data key is absent, every call reads the
     * package manager again. A null metaData bundle throws inside the try and yields null.
     */
    public String getRawApplicationName(Context context) {
        if (rawApplicationName != null)
            return rawApplicationName;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object rawApk = ai.metaData.get("YIKE_PATCH_APPLICATION");
            rawApplicationName = rawApk == null ? null : String.valueOf(rawApk);

        } catch (Exception e) {
            TinkerLog.e(TAG, "getManifestApplication exception:" + e.getMessage());
            return null;
        }

        TinkerLog.i(TAG, "with app realApplication from manifest applicationName:" + rawApplicationName);

        return rawApplicationName;
    }

    @Override
    public Resources getResources() {
        if (isReflectFailure) {
            return (realApplication == null) ? super.getResources() : realApplication.getResources();
        }
        return super.getResources();
    }

    /**
     * Points mAppDir of the base context's package info at the given path.
     */
    private void hackAppDir(String dex) throws NoSuchFieldException, IllegalAccessException {
        //  ActivityThread.PackageInfo
        Object basePackageInfo = ShareReflectUtil.findField(this, "mBase").get(this);
        Object packagePackageInfo = ShareReflectUtil.findField(basePackageInfo, "mPackageInfo").get(basePackageInfo);
        ShareReflectUtil.findField(packagePackageInfo, "mAppDir").set(packagePackageInfo, dex);
    }

    /**
     * Only the first dex element of the class loader's pathList is rewritten. The field holding
     * its location is "path" from API 26, "dir" on 23 to 25, and "file" below 23.
     */
    private void hackElementPath(String dex) throws NoSuchFieldException, IllegalAccessException {
        File file = new File(dex);
        ClassLoader classLoader = getClassLoader();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Object pathList = ShareReflectUtil.findField(classLoader, "pathList").get(classLoader);
            Object[] dexElements = (Object[]) ShareReflectUtil.findField(pathList, "dexElements").get(pathList);
            Object dexElement = dexElements[0];
            Field path = ShareReflectUtil.findField(dexElement, "path");
            path.setAccessible(true);
            path.set(dexElement, file);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // PathClassLoader
            Object pathList = ShareReflectUtil.findField(classLoader, "pathList").get(classLoader);
            Object[] dexElements = (Object[]) ShareReflectUtil.findField(pathList, "dexElements").get(pathList);
            Object dexElement = dexElements[0];
            Field dir = ShareReflectUtil.findField(dexElement, "dir");
            dir.setAccessible(true);
            dir.set(dexElement, file);
        } else {
            // PathClassLoader
            Object pathList = ShareReflectUtil.findField(classLoader, "pathList").get(classLoader);
            Object[] dexElements = (Object[]) ShareReflectUtil.findField(pathList, "dexElements").get(pathList);
            Object dexElement = dexElements[0];
            Field fileField = ShareReflectUtil.findField(dexElement, "file");
            fileField.setAccessible(true);
            fileField.set(dexElement, file);
        }

    }

    // Sets mResDir on every package info held by ActivityThread
    private void hackResDir(String resDir) throws ClassNotFoundException, NoSuchFieldException, IllegalAccessException {
        // LoadedApk is tried first; ActivityThread$PackageInfo is the fallback name for the same
        // class.
        Class<?> packageInfoClazz = null;
        try {
            packageInfoClazz = Class.forName("android.app.LoadedApk");
        } catch (ClassNotFoundException e) {
            packageInfoClazz = Class.forName("android.app.ActivityThread$PackageInfo");
        }

        Field mResDir = ShareReflectUtil.findField(packageInfoClazz, "mResDir");
        getApplicationInfo();

        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Object currentActivityThread = ShareReflectUtil.getActivityThread(this, activityThreadClass);
        Field mPackagesField = ShareReflectUtil.findField(activityThreadClass, "mPackages");
        Field mResourcePackagesField = null;
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 27 only mPackages is walked. Below that, mResourcePackages is walked as well.
        if (sdkInt < 27) {
            mResourcePackagesField = ShareReflectUtil.findField(activityThreadClass, "mResourcePackages");
        }
        Field[] fields;
        if (sdkInt >= 27) {
            fields = new Field[]{mPackagesField};
        } else {
            fields = new Field[]{mPackagesField, mResourcePackagesField};
        }
        for (Field field : fields) {
            Object mPackagesObject = field.get(currentActivityThread);
            Map mPackages = (Map) mPackagesObject;
            for (Iterator iterator = mPackages.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry entry = (Map.Entry) iterator.next();
                WeakReference weakReference = (WeakReference) entry.getValue();
                Object pkgInfo = weakReference.get();
                if (pkgInfo == null) {
                    continue;
                }
                mResDir.set(pkgInfo, resDir);
            }
        }
    }

    /**
     * Does nothing when the ABI is empty or no "hook_so_list" setting exists, which covers the
     * case where no patch native library was installed.
     */
    private void hookSo(final String phoneABI) {
        if (TextUtils.isEmpty(phoneABI)) {
            TinkerLog.i(TAG, "hookSo() archName Empty");
            return;
        }
        HashMap<String, String> settings = MicroConfig.SETTINGS;
        String hookSoList = settings.get("hook_so_list");
        if (TextUtils.isEmpty(hookSoList)) return;
        // Entries are trimmed and blanks dropped, so " a.so, ,b.so " gives ["a.so", "b.so"]. A
        // value made only of commas, such as ",,,", splits into zero entries and returns here.
        String[] split = hookSoList.trim().split(",");
        if (split.length == 0) {
            TinkerLog.i(TAG, "hookSo() soNames Empty");
            return;
        }
        List<String> list = new ArrayList<>();
        for (int i =0; i < split.length; i++) {
            split[i] = split[i].trim();
            if(!TextUtils.isEmpty(split[i])) {
                list.add(split[i]);
            }
        }
        String[] soNames = list.toArray(new String[list.size()]);
        String apkPath = getPackageResourcePath();
        int resIndex = apkPath.indexOf("res/resources.apk");
        if (resIndex < 0) {
            TinkerLog.i(TAG, "hookSo() resource path has no res/resources.apk");
            return;
        }
        String debug = settings.get("debug");
        NativeHook.init(TextUtils.isEmpty(debug) ? false : Boolean.parseBoolean(debug));
        // The last argument is the patch library directory, built from the resource path's prefix.
        // For example, "/x/patch-1/res/resources.apk" with arm64-v8a gives
        // "/x/patch-1/lib/lib/arm64-v8a".
        NativeHook.hookSo(soNames, getPackageCodePath(), getApplicationInfo().nativeLibraryDir, apkPath, apkPath.substring(0, resIndex) + "lib/lib/" + phoneABI);
    }

    /**
     * Returns the ABI whose patch libraries were installed, or null when none were needed or none
     * installed.
     */
    private static String installNavitveLibraryABI(Context appContext, Tinker tinker) {
        if (!needInstallNavitveLibraryABI(appContext, tinker)) {
            TinkerLog.i(TAG, "installNavitveLibraryABI() !need");
            return null;
        }
        String[] supportedABIs = new String[]{"arm64-v8a", "armeabi-v7a", "armeabi"};
        String phoneABI = Utils.getCurrentABI(appContext);
        if (TextUtils.isEmpty(phoneABI)) {
            // With no known ABI, the loop walks the array backwards, trying armeabi, then
            // armeabi-v7a, then arm64-v8a. The first one that installs wins.
            for (int i = 2; i >= 0; i--) {
                if (TinkerLoadLibrary.installNavitveLibraryABI(appContext, supportedABIs[i])) {
                    TinkerLog.i(TAG, "installNavitveLibraryABI() phoneABI isEmpty. install " + supportedABIs[i]);
                    return supportedABIs[i];
                }
            }
            TinkerLog.w(TAG, "installNavitveLibraryABI() phoneABI isEmpty. install null");
        } else {
            if (TinkerLoadLibrary.installNavitveLibraryABI(appContext, phoneABI)) {
                TinkerLog.i(TAG, "installNavitveLibraryABI() install phoneABI=" + phoneABI);
                return phoneABI;
            }
        }

        return null;
    }

    private Tinker installTinker(Context base) {
        // MultiDex has to be installed before Tinker so classes in secondary dex files can be
        // resolved during install.
        MultiDex.install(base);
        return TinkerManager.installTinker(YiKeApplicationLike.getTinkerPatchApplicationLike());
    }

    /**
     * Native libraries are installed only when the patch is loaded, lists libs, has a non-empty
     * lib/ directory, and the context has a class loader.
     */
    private static boolean needInstallNavitveLibraryABI(Context context, Tinker tinker) {
        if (!tinker.isTinkerLoaded()) {
            TinkerLog.i(TAG, "needInstallNavitveLibraryABI() !isTinkerLoaded");
            return false;
        }
        TinkerLoadResult loadResult = tinker.getTinkerLoadResultIfPresent();
        if (loadResult.libs == null) {
            TinkerLog.i(TAG, "needInstallNavitveLibraryABI() !loadResult.libs");
            return false;
        }

        File libDir = new File(loadResult.libraryDirectory, "lib/");
        if (!libDir.exists()) {
            TinkerLog.i(TAG, "needInstallNavitveLibraryABI() !libDir.exists");
            return false;
        }

        String[] soDirs = libDir.list();
        if (null == soDirs || soDirs.length == 0) {
            TinkerLog.i(TAG, "needInstallNavitveLibraryABI() !soDirs");
            return false;
        }

        ClassLoader oldClassLoader = context.getClassLoader();
        if (oldClassLoader == null) {
            TinkerLog.i(TAG, "needInstallNavitveLibraryABI() !classLoader");
            return false;
        }

        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.onConfigurationChanged(newConfig);
                return;
            }
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {

        // The swap runs only when a real application was created in attachBaseContext. Every
        // failing step sets isReflectFailure and leaves the forwarding overrides active.
        if (realApplication != null) {
            Class activityThreadClz = null;
            Object currentActivityThread = null;
            try {
                // sCurrentActivityThread
                activityThreadClz = Class.forName("android.app.ActivityThread");
                currentActivityThread = ShareReflectUtil.getActivityThread(this, activityThreadClz);
                Field mInitialApplicationField = activityThreadClz.getDeclaredField("mInitialApplication");
                mInitialApplicationField.setAccessible(true);
                Application mInitialApplication = (Application) mInitialApplicationField.get(currentActivityThread);
                // mInitialApplication is replaced only while it still points at this instance, so
                // a value already changed elsewhere is left alone.
                if (realApplication != null && mInitialApplication == this) {
                    mInitialApplicationField.set(currentActivityThread, realApplication);

                }

                Field mAllApplicationsField = activityThreadClz.getDeclaredField("mAllApplications");
                mAllApplicationsField.setAccessible(true);
                ArrayList<Application> mAllApplications = (ArrayList<Application>) mAllApplicationsField.get(currentActivityThread);
                // Every occurrence of this instance in mAllApplications is replaced, not just the
                // first.
                for (int i = 0; i < mAllApplications.size(); i++) {
                    if (mAllApplications.get(i) == this) {
                        mAllApplications.set(i, realApplication);
                    }
                }
            } catch (Throwable e) {
                TinkerLog.e(TAG, "Error, reflect Application fail, result:" + e);
                isReflectFailure = true;
            }
            // A ClassNotFoundException here is only printed. loadedApkClass stays null and the
            // next block falls back to ActivityThread$PackageInfo.
            Class loadedApkClass = null;
            try {
                loadedApkClass = Class.forName("android.app.LoadedApk");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (Throwable e) {
                TinkerLog.e(TAG, "Error, reflect Application fail, result:" + e);
                isReflectFailure = true;
            }

            Field mApplicationField = null;
            // LoadedApk.mApplication
            try {
                if (loadedApkClass == null) {
                    loadedApkClass = Class.forName("android.app.ActivityThread$PackageInfo");
                }
                mApplicationField = loadedApkClass.getDeclaredField("mApplication");
                mApplicationField.setAccessible(true);
            } catch (Throwable e) {
                TinkerLog.e(TAG, "Error, reflect Application fail, result:" + e);
                isReflectFailure = true;
            }

            // Application.mLoadedApk
            Field mLoadedApkField = null;
            try {
                mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            } catch (Throwable e) {
                TinkerLog.e(TAG, "Error, reflect Application fail, result:" + e);
                isReflectFailure = true;
            }

            // Swap this application for the real one in every loaded package of mPackages
            try {
                String[] arr = {"mPackages", "mResourcePackages"};

                // Only mPackages is walked here. If an earlier step left activityThreadClz or
                // mApplicationField null, the resulting exception lands in the catch and marks the
                // swap as failed.
                Field mPackagesFiled = activityThreadClz.getDeclaredField(arr[0]);
                mPackagesFiled.setAccessible(true);
                Object mPackagesObj = mPackagesFiled.get(currentActivityThread);
                Map mPackages = (Map) mPackagesObj;
                for (Iterator iterator = mPackages.entrySet().iterator(); iterator.hasNext(); ) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    WeakReference weakReference = (WeakReference) entry.getValue();
                    Object loadedApk = weakReference.get();
                    if (loadedApk != null) {
                        Object mApplicationObj = mApplicationField.get(loadedApk);
                        // Only LoadedApks whose mApplication is this instance are touched. Each
                        // one is also linked back into realApplication's mLoadedApk so the two
                        // stay consistent.
                        if (mApplicationObj == this) {
                            if (realApplication != null) {
                                mApplicationField.set(loadedApk, realApplication);
                            }

                            if (realApplication != null && mLoadedApkField != null)
                                mLoadedApkField.set(realApplication, loadedApk);

                        }
                    }
                }
            } catch (Throwable e) {
                TinkerLog.e(TAG, "Error, reflect Application fail, result:" + e);
                isReflectFailure = true;
            }

            // The ApplicationLike is redirected only when every earlier step succeeded. This
            // leaves it on this instance whenever the forwarding overrides are in effect.
            if (!isReflectFailure) {
                try {
                    // Point the ApplicationLike's application field at the real application
                    String delegateClassName = "com.telderex.micro.hotsdk.app.YiKeApplicationLike";
                    Class<?> delegateClass = Class.forName(delegateClassName, false, getClassLoader());
                    Log.i(TAG, "replaceApplicationLike delegateClass:" + delegateClass);
                    Method getTinkerPatchApplicationLike = delegateClass.getDeclaredMethod("getTinkerPatchApplicationLike");
                    // getTinkerPatchApplicationLike is static, so the receiver passed to invoke is
                    // ignored.
                    Object application = getTinkerPatchApplicationLike.invoke(delegateClass);
                    Field appField = ShareReflectUtil.findField(delegateClass, "application");
                    appField.set(application, realApplication);
                } catch (Throwable thr) {
                    TinkerLog.e(TAG, "replaceApplicationLike exception:" + thr.getMessage());
                }
            }
        }

        // super.onCreate runs the Tinker ApplicationLike, and only after that does the real
        // application get its own onCreate. initMicro comes last so it sees a created application.
        super.onCreate();
        if (realApplication != null) {
            realApplication.onCreate();
        }
        initMicro();
    }

    private void initMicro() {
        HashMap<String, String> settings = MicroConfig.SETTINGS;
        String debug = settings.get("debug");
        boolean isDebug = TextUtils.isEmpty(debug) ? false : Boolean.parseBoolean(debug);
        MicroManager.setDebugEnable(isDebug);
        Bundle extras = new Bundle();
        extras.putString("appId", settings.get("app_id"));
        extras.putString("bizId", settings.get("biz_id"));
        extras.putString("accessKey", settings.get("access_key"));
        extras.putString("secret", settings.get("secret"));
        extras.putString("gid", settings.get("gid"));
        extras.putString("configUrl", settings.get("config_url"));
        extras.putString("orientation", settings.get("orientation"));
        extras.putString("channelId", settings.get("channel_id"));
        extras.putString("channel", settings.get("channel"));
        extras.putString("bizType", settings.get("biz_type"));
        extras.putString("customer", settings.get("customer"));
        extras.putString("protocol", settings.get("protocol"));
        extras.putString("initUdidOaid", settings.get("initUdidOaid"));

        // Mode 2 is used only when "os_version" is true and the device is below Android N. Every
        // other case uses mode 4.
        boolean osVersion = TextUtils.isEmpty(settings.get("os_version")) ? false : Boolean.parseBoolean(settings.get("os_version"));
        // MicroManager is given realApplication when one exists and this instance otherwise,
        // whether or not the swap succeeded.
        if (realApplication != null) {
            if (osVersion) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    MicroManager.init(realApplication, 4, extras);
                } else {
                    MicroManager.init(realApplication, 2, extras);
                }
            } else {
                MicroManager.init(realApplication, 4, extras);
            }
        } else {
            if (osVersion) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    MicroManager.init(this, 4, extras);
                } else {
                    MicroManager.init(this, 2, extras);
                }
            } else {
                MicroManager.init(this, 4, extras);
            }
        }

        // The reporter is registered only after MicroManager.init, so reports arriving before this
        // point do not reach mReporter.
        YiKeTinkerReport.setReporter(mReporter);
    }

    /**
     * Sets the mContext of every locally hosted ContentProvider in mProviderMap to app. Records
     * whose mLocalProvider is null are skipped, and any exception is printed and ends the walk.
     */
    private void replaceContentProvider(Object currentActivityThread, Application app) {
        try {
            Field mProviderMap = currentActivityThread.getClass().getDeclaredField("mProviderMap");
            mProviderMap.setAccessible(true);
            Object mProviderObj = mProviderMap.get(currentActivityThread);

            Map mProviderList = (Map) mProviderObj;

            Iterator iterator = mProviderList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry entry = (Map.Entry) iterator.next();
                Object providerClientRecord = entry.getValue();
                Field mLocalProvider = providerClientRecord.getClass().getDeclaredField("mLocalProvider");
                mLocalProvider.setAccessible(true);
                ContentProvider contentProvider = (ContentProvider) mLocalProvider.get(providerClientRecord);
                if (contentProvider != null) {
                    //replace context
                    Class contentProviderClz = Class.forName("android.content.ContentProvider");
                    Field mContext = contentProviderClz.getDeclaredField("mContext");
                    mContext.setAccessible(true);
                    Application value = app;
                    mContext.set(contentProvider, value);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.onLowMemory();
                return;
            }
        }
        super.onLowMemory();
    }

    @Override
    public void onTerminate() {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.onTerminate();
                return;
            }
        }
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.onTrimMemory(level);
                return;
            }
        }
        super.onTrimMemory(level);
    }

    @Override
    public void registerActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.registerActivityLifecycleCallbacks(callback);
                return;
            }
        }
        super.registerActivityLifecycleCallbacks(callback);
    }

    @Override
    public void registerComponentCallbacks(ComponentCallbacks callback) {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.registerComponentCallbacks(callback);
                return;
            }
        }
        super.registerComponentCallbacks(callback);
    }

    @Override
    public void registerOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.registerOnProvideAssistDataListener(callback);
                return;
            }
        }
        super.registerOnProvideAssistDataListener(callback);
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (isReflectFailure) {
            return (realApplication == null) ? super.registerReceiver(receiver, filter) : realApplication.registerReceiver(receiver,  filter);
        }
        return super.registerReceiver(receiver, filter);
    }

    /**
     * Applies the path hacks selected by the bits of the update flag.
     */
    private void setUpdateFlags(String sUpdateFlags) throws NoSuchFieldException, IllegalAccessException, ClassNotFoundException {
        // Parses the flag as a decimal int and tests its low six bits, each selecting one path
        // hack. For example, "33" is binary 100001, which runs hackAppDir (bit 5) and hackResDir
        // (bit 0).
        if (TextUtils.isEmpty(sUpdateFlags)) {
            TinkerLog.e(TAG, "update flag is null, return");
            return;
        }
        int updateFlags = Integer.parseInt(sUpdateFlags.trim());

        String apkPath = getPackageResourcePath();
        // The resource path must contain both "patch-" and "/res/resources.apk". For
        // "/x/patch-1/res/resources.apk", add is "patch-1" and addpath is
        // "/x/patch-1/patch-1.apk".
        String add = apkPath.substring(apkPath.indexOf("patch-"), apkPath.indexOf("/res/resources.apk"));
        String addpath=apkPath.substring(0, apkPath.indexOf("res/resources.apk")) + add + ".apk";

        if ((updateFlags >> 5 & 1) == 1) {
            hackAppDir(addpath);
        }

        if ((updateFlags >> 4 & 1) == 1) {
            getApplicationInfo().publicSourceDir = addpath;
        }

        if ((updateFlags >> 3 & 1) == 1) {
            getApplicationInfo().sourceDir = addpath;
        }

        if ((updateFlags >> 2 & 1) == 1) {
            getApplicationInfo().nativeLibraryDir = addpath; // 设置jni路径
        }

        if ((updateFlags >> 1 & 1) == 1) {
            // Unlike the other bits, this one passes the resources.apk path itself rather than
            // addpath.
            hackElementPath(apkPath);
        }

        if ((updateFlags & 1) == 1) {
            hackResDir(addpath); // 设置资源文件路径
        }
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.unbindService(conn);
                return;
            }
        }
        super.unbindService(conn);
    }

    @Override
    public void unregisterActivityLifecycleCallbacks(ActivityLifecycleCallbacks callback) {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.unregisterActivityLifecycleCallbacks(callback);
                return;
            }
        }
        super.unregisterActivityLifecycleCallbacks(callback);
    }

    @Override
    public void unregisterComponentCallbacks(ComponentCallbacks callback) {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.unregisterComponentCallbacks(callback);
                return;
            }
        }
        super.unregisterComponentCallbacks(callback);
    }

    @Override
    public void unregisterOnProvideAssistDataListener(OnProvideAssistDataListener callback) {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.unregisterOnProvideAssistDataListener(callback);
                return;
            }
        }
        super.unregisterOnProvideAssistDataListener(callback);
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        if (isReflectFailure) {
            if (realApplication != null) {
                realApplication.unregisterReceiver(receiver);
                return;
            }
        }
        super.unregisterReceiver(receiver);
    }

}
