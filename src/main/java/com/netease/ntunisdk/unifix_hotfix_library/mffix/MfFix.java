/*
 * Applies a patch APK's manifest additions to the running process, driven by a JSON asset named
 * unifix_mf_diff that lists added activities, services, receivers, providers and meta-data. fix
 * calls linkStart, which runs each hook only when its category is present, in a fixed order:
 * instrumentation, activity manager, then providers and receivers, then package manager, and it
 * stops at the first failure. The hooks swap framework objects reached by reflection for proxies,
 * or register components straight into ActivityThread and the base context. If linkStart fails,
 * fix unloads the patch dex and clears the patch directory. State shared across calls is a lazily
 * cached ActivityThread class and the ApplicationInfo that the package-manager proxy caches.
 */
package com.netease.ntunisdk.unifix_hotfix_library.mffix;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Instrumentation;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.content.pm.pkg.FrameworkPackageUserState;
import android.content.pm.ProviderInfo;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;

import com.netease.ntunisdk.unifix_hotfix_library.SystemClassLoaderAdder;
import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.FileProviderHook;
import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.mffix.utils.ServiceProvider;
import com.netease.ntunisdk.unifix_hotfix_library.util.LogUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import lombok.SneakyThrows;

import org.json.JSONArray;
import org.json.JSONObject;

public class MfFix {
    private final String TAG = "MfFix";

    /**
     * Used for its assets, package name, class loader and lifecycle callbacks.
     */
    private Application application;
    /**
     * Resolves hidden framework classes and receiver classes, and serves as the loader for both
     * dynamic proxies.
     */
    private ClassLoader classLoader;
    /**
     * Read reflectively as an android.app.ContextImpl in hookInstrumentation, so it must be the
     * real base context rather than a wrapper.
     */
    private Context base;

    /**
     * Cached by the package-manager proxy after its first successful getApplicationInfo for the
     * host package, so the patched metaData is set only once.
     */
    private ApplicationInfo applicationInfoTarget;
    private Class activityThreadClazz;

    public MfFix(Application application, ClassLoader classLoader, Context base) {
        this.application = application;
        this.classLoader = classLoader;
        this.base = base;
    }

    /**
     * Returns true only when linkStart succeeds; any failure leaves the patch unloaded and flagged
     * as failed.
     */
    public boolean fix(String patchApkFile, String patchDir) {
        if (linkStart(patchApkFile)) {
            return true;
        } else {
            //如果安装失败，那么也应该卸载化
            try {
                // Rollback order: the patch dex leaves the class loader first, then the directory
                // is emptied, then the failure flag is written into it.
                SystemClassLoaderAdder.uninstallPatchDex(application.getClassLoader());
                List<String> leftPatterns = new ArrayList<>();
                // unifixApkConfig.info is the only name kept when the patch directory is cleared.
                leftPatterns.add("unifixApkConfig.info");
                ShareUniFixUtils.deleteFileOrMatching(patchDir, leftPatterns);
                ShareUniFixUtils.writeApplicationInfo(patchDir, "application_fix_failed", 1);
            } catch (Throwable e) {
                // Rollback errors are only logged, so fix still returns false.
                LogUtil.e(TAG, "mfFix uninstallPatchDex failed" + e.getMessage());
            }
        }
        return false;
    }

    public Class<ActivityThread> getActivityThreadClazz() throws ClassNotFoundException {
        // Loaded once without class initialisation and reused by every later caller.
        if (activityThreadClazz == null) {
            activityThreadClazz = Class.forName("android.app.ActivityThread", false, classLoader);
        }
        return activityThreadClazz;
    }

    // collects the value of the given key from every entry of the array
    public HashSet<String> getDiff(JSONArray stubArray, String key) {
        // A missing array yields null rather than an empty set, and callers test for both cases.
        // Values collapse into a set, so [{"name":"a.B"},{"name":"a.B"}] gives {"a.B"}, and an
        // entry lacking the key contributes the empty string.
        if (stubArray == null) {
            return null;
        }
        HashSet<String> serviceDiff = new HashSet<>();
        for (int i = 0; i < stubArray.length(); i++) {
            JSONObject obj = stubArray.optJSONObject(i);
            String jsonKey = obj.optString(key);
            serviceDiff.add(jsonKey);
        }
        return serviceDiff;
    }

    public boolean hookIActivityManager(JSONArray serviceArray, JSONArray receiverArray, JSONArray contentProviderArray) {
        LogUtil.i(TAG, "hookIActivityManager");
        try {
            ServiceProvider activityProvider = new ServiceProvider();
            Class activityThreadClazz;
            String defStr;
            // From API 26 the IActivityManager singleton is held in
            // ActivityManager.IActivityManagerSingleton; on older releases it sits in
            // ActivityManagerNative.gDefault. Both are android.util.Singleton objects, so the same
            // mInstance field is replaced either way.
            if (Build.VERSION.SDK_INT >= 26) {
                activityThreadClazz = Class.forName("android.app.ActivityManager");
                defStr =  "IActivityManagerSingleton";
            } else {
                activityThreadClazz = Class.forName("android.app.ActivityManagerNative");
                defStr = "gDefault";
            }
            Object gDefault = ReflectUtil.getFieldIstance(activityThreadClazz, null, defStr);
            Field mInstanceField = ReflectUtil.getField(Class.forName("android.util.Singleton"), "mInstance");
            mInstanceField.setAccessible(true);
            Object mInstance = mInstanceField.get(gDefault);
            Class iActivityManager = Class.forName("android.app.IActivityManager", false, classLoader);
            // The proxy wraps the original binder interface and receives the name sets built from
            // the JSON arrays. Every later IActivityManager call made through this singleton goes
            // to the proxy.
            Object proxy = Proxy.newProxyInstance(classLoader, new Class[]{iActivityManager}, new IActivityManagerProxy(base, mInstance, base.getPackageManager(), activityProvider, getDiff(serviceArray, "name"), getDiff(receiverArray, "name"), getDiff(contentProviderArray, "name"), receiverArray));
            mInstanceField.set(gDefault, proxy);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "hookIActivityManager Exception: " + e.getMessage());
            // Any reflection failure is logged and reported as false, which makes linkStart abort.
            return false;
        }
        return true;
    }

    public boolean hookInstrumentation(JSONArray stubArray) {
        LogUtil.i(TAG, "hookInstrumentation");
        try {
            // ContextImpl.mMainThread is the path from the base context to the process's
            // ActivityThread, whose mInstrumentation sees every activity launch.
            Class mContextImplClass = Class.forName("android.app.ContextImpl", false, classLoader);
            Field mMainThreadField = mContextImplClass.getDeclaredField("mMainThread");
            mMainThreadField.setAccessible(true);
            Object mMainThread = mMainThreadField.get(base);

            Field mInstrumentationField = getActivityThreadClazz().getDeclaredField("mInstrumentation");
            mInstrumentationField.setAccessible(true);
            Instrumentation instrumentation = (Instrumentation) mInstrumentationField.get(mMainThread);
            InstrumentationProxy proxy = new InstrumentationProxy(instrumentation, base.getPackageManager(), stubArray);

            // From here on, activity creation and launch calls pass through the proxy, which
            // resolves the activity entries in stubArray.
            mInstrumentationField.set(mMainThread, proxy);

            // Registered only after the swap succeeds, so destroy callbacks always refer to the
            // installed proxy.
            registerActivityLifecycleCallbacks(proxy);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "hookInstrumentation Exception: " + e.getMessage());
            return false;
        }
        return true;
    }

    public boolean hookPackageManager(String apkFilePath) {
        LogUtil.i(TAG, "hookPackageManager");
        try {
            // The patch APK's own manifest is parsed only to take its application-level meta-data;
            // flag 0 requests no extra parsing.
            PackageParser.Package pkg = new PackageParser().parsePackage(new File(apkFilePath), 0);
            final Bundle metaData = pkg.mAppMetaData;

            // The static ActivityThread.sPackageManager is the shared IPackageManager for the
            // process, so replacing it affects later lookups made through it.
            final Field sPackageManagerField = getActivityThreadClazz().getDeclaredField("sPackageManager");
            sPackageManagerField.setAccessible(true);
            final Object sPackageManager = sPackageManagerField.get(null);

            Class iPackageManager = Class.forName("android.content.pm.IPackageManager", false, classLoader);
            LogUtil.i(TAG, "hookPackageManager classLoader " + this.classLoader.getClass().getName());
            Object proxy = Proxy.newProxyInstance(classLoader, new Class[]{iPackageManager}, (proxy1, method, args) -> {
                LogUtil.i(TAG,"hookPackageManager method: " + method.getName() + " args: " + Arrays.toString(args));
                // Only getApplicationInfo for the host's own package is intercepted, and only when
                // the patch declares meta-data; every other call is forwarded unchanged.
                if (metaData != null && method.getName().equals("getApplicationInfo") && application.getPackageName().equals((String) args[0])) {
                    if (applicationInfoTarget == null) {
                        // The first matching call fetches the real info and replaces its metaData
                        // with the patch's. Later calls return the same cached object whatever
                        // flags they pass.
                        applicationInfoTarget = (ApplicationInfo) method.invoke(sPackageManager, args);
                        if (applicationInfoTarget == null) {
                            // A null result is not cached, so the next call retries the real
                            // service.
                            return method.invoke(sPackageManager, args);
                        }
                        applicationInfoTarget.metaData = metaData;
                    }
                    return applicationInfoTarget;
                }
                return method.invoke(sPackageManager, args);
            });
            sPackageManagerField.set(null, proxy);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, "hookPackageManager: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Providers are matched by their authorities value and receivers by name. An absent or empty
     * list skips that step, and a failure in either step returns false.
     */
    public boolean installProviderOrRegisterReceiver(String apkFilePath, JSONArray contentProviderArray, JSONArray receiverArray) {
        LogUtil.i(TAG, "installProviderOrRegisterReceiver");
        PackageParser packageParser = new PackageParser();
        PackageParser.Package pkg;
        try {
            pkg = packageParser.parsePackage(new File(apkFilePath), 0);
        } catch (PackageParser.PackageParserException e) {
            e.printStackTrace();
            LogUtil.e(TAG, "parsePackage " + e.getMessage());
            return false;
        }
        // Both lists come from the patch APK, and the diff sets pick which of them to install.
        ArrayList<PackageParser.Provider> allProviders = pkg.providers;
        ArrayList<PackageParser.Activity> allReceivers = pkg.receivers;


        HashSet<String> contentProviderDiff = getDiff(contentProviderArray, "authorities");
        if (contentProviderDiff != null && contentProviderDiff.size() > 0) {
            try {
                installProviders(allProviders, contentProviderDiff);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        HashSet<String> receiverDiff = getDiff(receiverArray, "name");
        if (receiverDiff != null && receiverDiff.size() > 0) {
            try {
                registerReceivers(allReceivers, receiverDiff);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * Lets checked reflection exceptions leave without being declared;
     * installProviderOrRegisterReceiver catches them as Exception.
     */
    @SneakyThrows
    public void installProviders(List<PackageParser.Provider> allProviders, HashSet<String> contentProviderDiff) {
        LogUtil.i(TAG, "installProvider");
        // Register each content provider.
        FrameworkPackageUserState defaultUserState = FrameworkPackageUserState.DEFAULT;
        // The calling user id is passed to generateProviderInfo so the ProviderInfo matches the
        // current user.
        int userId = (Integer) ReflectUtil.invokeStaticMethod(Class.forName("android.os.UserHandle", false, classLoader), "getCallingUserId");
        PackageManager packageManager = base.getPackageManager();
        List<ProviderInfo> providers = new ArrayList<>();
        List<ProviderInfo> fileproviderList = new ArrayList<>();
        List<XmlResourceParser> fileproviderPathList = new ArrayList<>();
        for (PackageParser.Provider provider : allProviders) {
            // The match is an exact string comparison against the provider's whole authority
            // string.
            if(contentProviderDiff.contains(provider.info.authority)) {
                ProviderInfo info = PackageParser.generateProviderInfo(provider, 0, defaultUserState, userId);
                // The package name is rewritten to the host's because the provider runs inside the
                // host process and was never installed under the patch's package.
                info.applicationInfo.packageName = base.getPackageName();
                // A FileProvider's paths resource id is looked up in the host package's resources;
                // getInt returns 0 when the key is absent, so such providers are skipped here.
                if (provider.metaData != null && provider.metaData.getInt("android.support.FILE_PROVIDER_PATHS") != 0) {
                    int resId = provider.metaData.getInt("android.support.FILE_PROVIDER_PATHS");
                    fileproviderList.add(info);
                    LogUtil.i(TAG, "fileprovider resId: " + resId);
                    XmlResourceParser xmlResourceParser = packageManager.getXml(base.getPackageName(), resId, base.getApplicationInfo());
                    // fileproviderList and fileproviderPathList grow together, so entry i of one
                    // matches entry i of the other.
                    fileproviderPathList.add(xmlResourceParser);
                    info.metaData = new Bundle(provider.metaData);
                }
                providers.add(info);
            }
        }
        FileProviderHook hook = new FileProviderHook(base, classLoader);
        // The FileProvider hook runs before the providers are installed.
        hook.hook(fileproviderList, fileproviderPathList);
        Class<ActivityThread> activityThreadClazz = getActivityThreadClazz();
        Object sCurrentActivityThread = ReflectUtil.getFieldIstance(activityThreadClazz, null, "sCurrentActivityThread");
        // ActivityThread.installContentProviders instantiates and publishes every collected
        // provider under the base context in a single call.
        ReflectUtil.invokeVoidMethod(activityThreadClazz, sCurrentActivityThread, "installContentProviders", new Class[]{Context.class, List.class}, new Object[]{base, providers});
        LogUtil.i(TAG, "installProviders over");
    }

    /**
     * Returns true when there is nothing to apply: the asset list is null, the diff asset is
     * absent, or its content reads as null. Returns false on an I/O error or when any hook fails.
     */
    public boolean linkStart(String patchApkFile) {
        LogUtil.i(TAG, "linkStart: " + patchApkFile);
        AssetManager assetManager = application.getAssets();
        boolean skip = true;
        try {
            String[] files = assetManager.list("");
            if (files != null) {
                for (String dexFile : files) {
                    // The diff asset must sit at the root of the assets folder.
                    if (dexFile.equals("unifix_mf_diff")) {
                        skip = false;
                        LogUtil.i(TAG, "real link start");
                        break;
                    }
                }
            } else {
                // A null listing is treated as no patch manifest and counts as success.
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (skip) {
            return true;
        }
        JSONArray activityArray = null;
        JSONArray serviceArray = null;
        JSONArray receiverArray = null;
        JSONArray contentProviderArray = null;
        JSONArray metaData = null;
        try {
            InputStream inputStream = assetManager.open("unifix_mf_diff");
            Object json = FileHelper.readStream(inputStream);
            if (json != null) {
                JSONObject jsonObject = new JSONObject(json.toString());
                activityArray = jsonObject.optJSONArray("activity");
                serviceArray = jsonObject.optJSONArray("service");
                receiverArray = jsonObject.optJSONArray("receiver");
                contentProviderArray = jsonObject.optJSONArray("provider");
                metaData = jsonObject.optJSONArray("meta-data");

                // Each category below is acted on only if its key exists in the JSON. The first
                // failing step returns false, and steps after it do not run.
                if (activityArray != null) {
                    if (!hookInstrumentation(activityArray)) {
                        return false;
                    }
                }
                // Either a service or a receiver list is enough to install the activity manager
                // proxy.
                if (serviceArray != null || receiverArray != null) {
                    if (!hookIActivityManager(serviceArray, null, receiverArray)) {
                        return false;
                    }
                }

                if (contentProviderArray != null || receiverArray != null) {
                    if (!installProviderOrRegisterReceiver(patchApkFile, contentProviderArray, receiverArray)) {
                        return false;
                    }
                }

                // The meta-data array itself is not read; its presence only enables the package
                // manager hook, which takes the values from the patch APK.
                if(metaData != null){
                    if(!hookPackageManager(patchApkFile)){
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public void registerActivityLifecycleCallbacks(InstrumentationProxy instrumentationProxy) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The activity's class name is the key under which the proxy's provider holds its
                // tag, so the entry is removed once the activity is destroyed.
                String key = activity.getClass().getName();
                instrumentationProxy.activityProvider.removeRelativeTag(key);
            }
        });
    }

    /**
     * Each intent filter of a matching receiver gets its own new receiver instance, so a receiver
     * that declares two filters is registered twice. The receiver class needs a public no-argument
     * constructor.
     */
    public void registerReceivers(ArrayList<PackageParser.Activity> allReceivers, HashSet<String> receiverDiff) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        LogUtil.i(TAG, "registerBroadcastReceiver");
        for (PackageParser.Activity activity : allReceivers) {
            if(receiverDiff.contains(activity.info.name)){
                for (IntentFilter intentFilter : activity.intents) {
                    // The class is resolved through the patch-aware loader without running static
                    // initialisers until newInstance.
                    Class<?> intentReceiverClass = Class.forName(activity.info.name, false, classLoader);
                    LogUtil.i(TAG, "info name: " + activity.info.name);
                    if(intentFilter.countActions() > 0) {
                        // Only the last action of the filter is logged; a filter with no actions
                        // logs nothing.
                        LogUtil.i(TAG, "intentFilter action: " + intentFilter.getAction(intentFilter.countActions() - 1));
                    }
                    BroadcastReceiver receiver = (BroadcastReceiver) intentReceiverClass.newInstance();
                    // The receiver is registered dynamically on the base context, so it receives
                    // broadcasts only while this process is alive.
                    base.registerReceiver(receiver, intentFilter);
                }
            }
        }
        LogUtil.i(TAG, "registerBroadcastReceiver over");
    }
}
