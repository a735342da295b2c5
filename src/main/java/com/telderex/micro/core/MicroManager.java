/*
 * Public static entry point that checks inputs, resolves settings and forwards them to internal
 * SDK helpers (ProxyMicroInner, GConfig, YiKeConfig, EventTrack, MicroMessenger and others). The
 * usual order is attach, then one of the init overloads, then the runtime setters. Every init
 * overload ends in the long init with needUI and microType, which resolves each value from its
 * argument or from manifest meta-data before storing it. setThemeColor needs MicroKitApp's app to
 * be set, and init sets it. The install mode (microType) is held in YiKeConfig and can be changed
 * again by setRunningConfig, setGameResource, setApkDownloadPath and setMicroType.
 */
package com.telderex.micro.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.tinker.lib.tinker.Tinker;
import com.tencent.tinker.lib.tinker.TinkerInstaller;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.PackageUtil;
import com.ralmevex.common.utils.UriUtils;
import com.ralmevex.common.utils.YiKeUtil;
import com.telderex.base.YiKeApp;
import com.telderex.config.YiKeConfig;
import com.telderex.download.DownloaderManager;
import com.telderex.download.ResDownloader;
import com.telderex.entity.eventbus.DownEvent;
import com.telderex.interfaces.IDownloader;
import com.telderex.interfaces.MicroHotUpdateListener;
import com.telderex.mario.MicroListenerManager;
import com.telderex.micro.activities.InstallActivity;
import com.telderex.micro.analytics.EventAnalyticsUtil;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.base.MicroKitApp;
import com.telderex.micro.config.PreferenceConfigCenter;
import com.telderex.micro.dialog.UserProtocolDialog;
import com.telderex.micro.diff.DiffFeature;
import com.telderex.micro.interfaces.ProtocolCallback;
import com.telderex.micro.launch.GameActivity;
import com.telderex.micro.message.MicroMessenger;
import com.telderex.micro.tools.ApkUtils;
import com.telderex.micro.walle.read.WalleChannelReader;
import com.telderex.sdk.DebugSetting;
import com.telderex.sdk.EventTrack;
import com.telderex.sdk.OnMessageListener;
import com.telderex.sdk.SendListener;
import com.telderex.sdk.YiKeManager;
import com.telderex.sdk.YiKeProperties;
import com.telderex.statistics.StatisticsConfiguration;
import com.telderex.utils.SharedPrefs;

import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

/**
 * 接口统一管理， 该模块只做接口转发，如有新接口，在此添加。
 */
@SuppressWarnings("unused")
public class MicroManager {
    private static final String TAG = "MicroManager";

    /**
     * Matches a path that starts with "/" and continues with segments of word characters or dots,
     * each optionally ending in "/". For example "/game/res/" and "/" match, while "game/res" (no
     * leading slash) and "/my-res" (hyphen) fail.
     */
    private static final String DIR_COMPILE = "\\/([\\w\\.]+\\/?)*";

    /**
     * Manifest meta-data key names that ApkUtils.getMetaData reads when the matching init argument
     * is null or empty.
     */
    private static final String MICRO_APP_ID = "MICRO_APP_ID";
    private static final String MICRO_BIZ_ID = "MICRO_BIZ_ID";
    private static final String MICRO_ACCESS_KEY = "MICRO_ACCESS_KEY";
    private static final String MICRO_SECRET = "MICRO_SECRET";
    private static final String MICRO_GAME_GID = "MICRO_GAME_GID";
    private static final String MICRO_GAME_CONFIG_URL = "MICRO_GAME_CONFIG_URL";
    private static final String MICRO_GAME_ORIENTATION = "MICRO_GAME_ORIENTATION";
    private static final String MICRO_BIZ_TYPE = "MICRO_BIZ_TYPE";
    private static final String MICRO_CUSTOMER = "MICRO_CUSTOMER";
    private static final String MICRO_SHOW_PROTOCOL = "MICRO_SHOW_PROTOCOL";
    private static final String MICRO_INIT_UDIDOAID = "MICRO_INIT_UDIDOAID";
    private static final String MICRO_INIT_UDIDOAID2 = "MICRO_INIT_UDIDOAID2";

    /**
     * Not instantiable; every member is static.
     */
    private MicroManager() {
    }

    /**
     * 使用默认的 assets 与 lib 路径
     *
     * @param application
     */
    public static void attach(Context application) {
        attach(application, null);
    }

    /**
     * 指定 assets 路径
     *
     * @param application 必须
     * @param assetsPath  assets路径
     */
    public static void attach(Context application, String assetsPath) {
        attach(application, assetsPath, null);
    }

    /**
     * Keeps the default assets and lib paths but passes an explicit microType through to
     * ProxyMicroInner.
     */
    public static void attach(Context application, int microType) {
        attach(application, null, null, microType);
    }

    /**
     * 指定独立的资源目录和库文件目录，路径需符合 DIR_COMPILE 格式，否则抛出异常。
     *
     * @param application 必须
     * @param assetsPath  特殊情况必填
     * @param libPath     特殊情况必填 一般跟assets路径目录一致
     */
    public static void attach(Context application, String assetsPath, String libPath) {
        // Overloads that take no microType pass 0.
        attach(application, assetsPath, libPath, 0);
    }

    public static void attach(Context application, String assetsPath, String libPath, int microType) {
        // Validation runs only when at least one path is given, so attach(ctx) with both null
        // skips the regex. A non-empty path that fails DIR_COMPILE throws before any state
        // changes.
        if (!TextUtils.isEmpty(assetsPath) || !TextUtils.isEmpty(libPath)) {
            Pattern pattern = Pattern.compile(DIR_COMPILE);
            if (!TextUtils.isEmpty(assetsPath) && !pattern.matcher(assetsPath).matches()) {
                throw new RuntimeException("assetsPath illegal");
            }
            if (!TextUtils.isEmpty(libPath) && !pattern.matcher(libPath).matches()) {
                throw new RuntimeException("libPath illegal");
            }
        }
        // Both paths are stored on ResDownloader, even when null, before the inner attach receives
        // the same values.
        ResDownloader.setAssetsPath(assetsPath);
        ResDownloader.setLibPath(libPath);
        ProxyMicroInner.attach(application, assetsPath, libPath, microType);
    }


    /**
     * 一键安装 + 自动增量更新  判断当前资源包是否就绪
     *
     * @param application ctx
     * @return true or false
     */
    public static boolean isLocalGameReady(Context application) {
        // The one-install check comes first. If both modes are reported as supported, only the
        // resource-package check decides, and Tinker is not consulted.
        if (YiKeConfig.isSupportOneInstall()) {
            return ResDownloader.isLocalGameReady(application);
        } else if (YiKeConfig.isSupportTinkerInstall()) {
            // In Tinker mode, "ready" means a Tinker patch is currently loaded in this process.
            return Tinker.with(application).isTinkerLoaded();
        } else {
            return false;
        }
    }

    /**
     * 云游戏是否正在运行
     *
     * @param application ctx
     * @return isRunning
     */
    public static boolean isRunningCloud(Context application) {
        return YiKeManager.isRunningCloud(application);
    }

    /**
     * 初始化SDK，参数从 meta data 获取
     *
     * @param application       ctx
     * @param supportOneInstall 云游戏接入方式 true 为一键安装  false 为原安装包升级
     */
    public static void init(Application application, boolean supportOneInstall) {
        // Empty strings go to dimension and subdimension. Every other optional value is null, so
        // it is looked up in meta-data.
        init(application, supportOneInstall, null, null, null, null, null, null, null, null, null, false, "", "");
    }

    /**
     * 初始化SDK，为空的参数从 meta data 获取
     *
     * @param application       ctx
     * @param supportOneInstall 云游戏接入方式 true 为一键安装  false 为原安装包升级
     */
    public static void init(Application application, boolean supportOneInstall, String appId, String bizId, String accessKey, String secret, String gid, String configUrl) {
        init(application, supportOneInstall, appId, bizId, accessKey, secret, gid, configUrl, null, null, null, false, "", "");
    }

    /**
     * 初始化SDK，为空的参数从 meta data 获取
     *
     * @param application       ctx
     * @param supportOneInstall 云游戏接入方式 true 为一键安装  false 为原安装包升级
     */
    public static void init(Application application, boolean supportOneInstall, String appId, String bizId, String accessKey, String secret, String gid, String configUrl,
                            String orientation, String bizType, String customer, boolean enableYiKeChannel, String dimension, String subdimension) {
        // Maps the boolean to a microType: true becomes 1 and false becomes 2. The same mapping is
        // used by init(Application, boolean, Bundle) and setRunningConfig.
        int microType = supportOneInstall ? 1 : 2;
        init(application, true, microType, appId, bizId, accessKey, secret, gid, configUrl, orientation, bizType, customer, enableYiKeChannel, dimension, subdimension, null, null, null);
    }

    /**
     * 使用 Bundle 中的参数初始化SDK
     *
     * @param application       ctx
     * @param microType         云游戏接入方式
     */
    public static void init(Application application, int microType, Bundle bundle) {
        // Bundle keys differ from the meta-data key names. For example, "appId" here falls back to
        // MICRO_APP_ID only because needUI is true in the call below.
        if (bundle == null) throw new RuntimeException("Bundle is null, Please check the init method");
        String appId = bundle.getString("appId");
        String bizId = bundle.getString("bizId");
        String accessKey = bundle.getString("accessKey");
        String secret = bundle.getString("secret");
        String gid = bundle.getString("gid");
        String configUrl = bundle.getString("configUrl");
        String orientation = bundle.getString("orientation");
        String bizType = bundle.getString("bizType");
        String customer = bundle.getString("customer");
        // getBoolean returns false when the key is missing, so channel reading stays off unless
        // the bundle enables it.
        boolean enableYiKeChannel = bundle.getBoolean("enableYiKeChannel");
        // The bundle key "channelId" becomes the tracking dimension, and "channel" becomes the
        // subdimension.
        String dimension = bundle.getString("channelId");
        String subdimension = bundle.getString("channel");
        String protocol = bundle.getString("protocol");
        String initUdidOaid = bundle.getString("initUdidOaid");
        String initUdidOaid2 = bundle.getString("initUdidOaid2");
        init(application, true, microType, appId, bizId, accessKey, secret, gid, configUrl,
                orientation, bizType, customer, enableYiKeChannel, dimension, subdimension, protocol, initUdidOaid, initUdidOaid2);
    }

    /**
     * 使用 Bundle 中的参数初始化SDK
     *
     * @param application       ctx
     * @param supportOneInstall 云游戏接入方式 true 为一键安装  false 为原安装包升级
     */
    public static void init(Application application, boolean supportOneInstall, Bundle bundle) {
        int microType = supportOneInstall ? 1 : 2;
        init(application, microType, bundle);
    }

    /**
     * 使用 Bundle 中的参数初始化SDK，为空的参数从 meta data 获取
     * key value{
     * MICRO_APP_ID
     * MICRO_BIZ_ID
     * MICRO_ACCESS_KEY
     * MICRO_SECRET
     * MICRO_GAME_GID
     * MICRO_GAME_CONFIG_URL
     * MICRO_GAME_ORIENTATION
     * }
     *
     * @param application ctx
     */
    public static void init(Application application, Bundle bundle) {
        // Passes microType 0, unlike the boolean overloads, which pass 1 or 2.
        init(application, 0, bundle);
    }

    /**
     * 一键安装模式初始化SDK，参数从 meta data 获取
     *
     * @param application ctx
     */
    public static void init(Application application) {
        // Same as init(application, true): microType 1, with every value taken from meta-data.
        init(application, true, null, null, null, null, null, null, null, null, null, false, "", "");
    }

    /**
     * 初始化SDK，不读取 appId、bizId 等配置
     * 该模式仅适用于没有UI界面，只想使用云游戏链接这一个功能项
     *
     * @param application ctx
     * @param microType   云游戏接入方式
     */
    public static void initNotUi(Application application, int microType) {
        // needUI is false, so the six required values are neither read nor checked. gid stays null
        // here and reaches StatisticsConfiguration as null.
        init(application, false, microType, null, null, null, null, null, null, null, null, null, false, "", "", null, null, null);
    }

    public static void init(Application application, boolean needUI, int microType, String appId, String bizId, String accessKey, String secret, String gid, String configUrl,
                             String orientation, String bizType, String customer, boolean enableYiKeChannel, String dimension, String subdimension, String protocol, String initUdidOaid, String initUdidOaid2) {
        // Only the Application is checked up front. Any other missing required value throws later,
        // after the microType and app references below are already stored.
        if (application == null) {
            throw new RuntimeException("Application is null, Please check the init method");
        }
        YiKeConfig.setMicroType(microType);
        YiKeApp.setContext(application);
        YiKeApp.setApp(application);
        MicroKitApp.setApp(application);

        if (needUI) {
            // Each required value is the argument if it is non-empty, otherwise the meta-data
            // entry. If both are empty, init throws right there, so the GConfig setters after the
            // failing one do not run.
            appId = checkAndFindData(application, appId, MICRO_APP_ID, "Initialization failed because appId is empty");
            GConfig.setAppId(appId);

            bizId = checkAndFindData(application, bizId, MICRO_BIZ_ID, "Initialization failed because bizId is empty");
            GConfig.setBizId(bizId);

            accessKey = checkAndFindData(application, accessKey, MICRO_ACCESS_KEY, "Initialization failed because accessKey is empty");
            GConfig.setAccessKey(accessKey);

            secret = checkAndFindData(application, secret, MICRO_SECRET, "Initialization failed because secret is empty");
            GConfig.setAccessKeySecret(secret);

            gid = checkAndFindData(application, gid, MICRO_GAME_GID, "Initialization failed because gid is empty");
            GConfig.setGID(gid);

            configUrl = checkAndFindData(application, configUrl, MICRO_GAME_CONFIG_URL, "Initialization failed because configUrl is empty");
            GConfig.setAppConfigUrl(configUrl);
        }

        // protocol is taken only from the argument, with no meta-data fallback.
        // Boolean.parseBoolean gives true only for "true" in any case, so "yes" stores false.
        if (!TextUtils.isEmpty(protocol)) {
            GConfig.setProtocol(Boolean.parseBoolean(protocol));
        }

        // These two flags are written only when a value is found. An absent value leaves whatever
        // GConfig already holds.
        String udidStr = checkAndFindDataNoError(application, initUdidOaid, MICRO_INIT_UDIDOAID);
        if (!TextUtils.isEmpty(udidStr)) {
            GConfig.setInitUdidOaid(Boolean.parseBoolean(udidStr));
        }
        udidStr = checkAndFindDataNoError(application, initUdidOaid2, MICRO_INIT_UDIDOAID2);
        if (!TextUtils.isEmpty(udidStr)) {
            GConfig.setInitUdidOaid2(Boolean.parseBoolean(udidStr));
        }

        // Orientation is stored even when null. flexibleCheckUserProtocol and checkUserProtocol
        // treat null or empty as landscape.
        orientation = checkAndFindDataNoError(application, orientation, MICRO_GAME_ORIENTATION);
        GConfig.setOrientation(orientation);

        bizType = checkAndFindDataNoError(application, bizType, MICRO_BIZ_TYPE);
        customer = checkAndFindDataNoError(application, customer, MICRO_CUSTOMER);

        EventTrack.initialize(application, dimension, subdimension);
        EventTrack.setMicroType(microType);
        // User variables are set only when both bizType and customer resolve to non-empty values.
        if (!TextUtils.isEmpty(bizType) && !TextUtils.isEmpty(customer)) {
            EventTrack.initUserVariable(bizType, customer);
        }
        // gid here is the resolved value when needUI is true, or the raw argument otherwise.
        StatisticsConfiguration.setGid(gid);
        StatisticsConfiguration.setGameName(PackageUtil.getAppName(application));

        // A stored protocol consent from an earlier run (see enableDataCollect) turns collection
        // on before appStart is recorded.
        if (SharedPrefs.getBoolean("yike_user_protocol")) {
            EventTrack.enableDataCollect();
        }

        EventTrack.appStart();

        //init micro
        ProxyMicroInner.init(application);

        //diff feature init
        DiffFeature.init();

        // System.loadLibrary throws UnsatisfiedLinkError if this native library is not packaged,
        // which aborts init after the SDK setup above has already run.
        System.loadLibrary("msaoaidsec");

        // Runs only when requested. An empty channel result leaves GConfig's config content
        // untouched.
        if (enableYiKeChannel) {
            readAndReportChannel(application);
        }
    }

    private static void readAndReportChannel(Application application) {
        String configContent = WalleChannelReader.getChannel(application);
        if (!TextUtils.isEmpty(configContent)) {
            GConfig.setConfigContent(configContent);
        }
    }

    public static void startCloudGame(Context context) {
        // Throws only for a null context. The activity is started with a plain Intent and no
        // extras or flags.
        if (context == null) throw new RuntimeException("Context is empty");
        Intent intent = new Intent(context, GameActivity.class);
        context.startActivity(intent);
    }

    /**
     * @param context 当前服务所在的进程, 并将context 记住，同时加入监听回调
     * @param l
     */
    public static void initMessaging(Context context, OnMessageListener l) {
        // Replaces the context stored by init with the one passed here, then initializes the
        // messenger and registers the listener. The messenger must be initialized before the
        // listener is added.
        YiKeApp.setContext(context);
        MicroMessenger.getInstance().init(context);
        MicroMessenger.getInstance().addMessageListener(l);
    }

    public static void addMessageListener(OnMessageListener l) {
        MicroMessenger.getInstance().addMessageListener(l);
    }

    public static void sendMessage(String message, SendListener sendListener) {
        MicroMessenger.getInstance().sendMessage(message, sendListener);
    }

    public static void releaseMessaging() {
        MicroMessenger.getInstance().release();
    }

    public static void activityInit(Context context) {
        ProxyMicroInner.activityInit(context);
    }

    public static void safeLibraryLoad(String libName) {
        ProxyMicroInner.safeLibraryLoad(libName);
    }

    public static PackageManager getPackageManager(Context context, PackageManager pm) {
        // Above API 23 the passed manager is returned unchanged. On API 23 and below,
        // ProxyMicroInner decides what is returned.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            return pm;
        } else {
            return ProxyMicroInner.getPackageManager(context, pm);
        }
    }

    public static String getPackageCodePath(Context context, String packageName) {
        return ProxyMicroInner.getPackageCodePath(context, packageName);
    }

    public static ApplicationInfo getApplicationInfo(Context context, ApplicationInfo ai) {
        return ProxyMicroInner.getApplicationInfo(context, ai);
    }

    /**
     * Pushes one debug flag to every logging and tracking component. The lower-level SDK also
     * receives it as "lp_debug" in a bundle under "lpSDK_debug".
     */
    public static void setDebugEnable(boolean debug) {
        GConfig.setDebug(debug);
        LogUtil.enable(debug);
        DebugSetting.logEnable(debug);

        Bundle bundle = new Bundle();
        bundle.putBoolean("lp_debug", debug);
        DebugSetting.debug_set("lpSDK_debug", bundle);

        EventTrack.setDebugMode(debug);

        ProxyMicroInner.setDebug(debug);
    }

    public static void setDebugEnvironment(boolean debug) {
        // Turns on the gray configuration in GConfig and sends the same flag to the lower-level
        // SDK under "yike_sdk_gray".
        GConfig.setGrayEnable(debug);
        Bundle bundle = new Bundle();
        bundle.putBoolean("config_gray", debug);
        DebugSetting.debug_set("yike_sdk_gray", bundle);
    }

    /**
     * The argument takes priority over meta-data. TextUtils.isEmpty treats "" like null, so an
     * empty argument also triggers the lookup.
     */
    private static String checkAndFindData(Context context, String data, String key, String error) {
        if (TextUtils.isEmpty(data)) {
            data = ApkUtils.getMetaData(context, key);
            if (TextUtils.isEmpty(data)) {
                throw new RuntimeException(error);
            }
        }
        return data;
    }

    /**
     * Same lookup as checkAndFindData, but it may return null or empty instead of throwing.
     */
    private static String checkAndFindDataNoError(Context context, String data, String key) {
        if (TextUtils.isEmpty(data)) {
            data = ApkUtils.getMetaData(context, key);
        }
        return data;
    }

    /**
     * 设置加载时展示的背景
     *
     * @param resId 背景资源
     */
    public static void setLoadBackground(int resId) {
        PreferenceConfigCenter.setLoadBackground(resId);
    }

    public static void setOnGameStatusListener(OnGameStatusListener l) {
        MicroEventDispatcher.instance().setOnGameStatusListener(l);
    }

    /**
     * 客户自己提供安装包分发
     *
     * @param apkUrl
     * @param md5
     */
    public static void setApkDownloadPath(String apkUrl, String md5) {
        // Forces microType 2 (APK upgrade) before storing the URL and checksum. setRunningConfig
        // relies on this to switch modes.
        YiKeConfig.setMicroType(2);
        YiKeProperties.putString("apkUrl", apkUrl);
        YiKeProperties.putString("apkMd5", md5);
    }

    /**
     * 客户自己提供打包资源分发
     *
     * @param zipUrl
     * @param md5
     */
    public static void setGameResource(String zipUrl, String md5) {
        // Uses totalSize 0 when no size is known.
        setGameResource(zipUrl, md5, 0);
    }

    public static void setGameResource(String zipUrl, String md5, long totalSize) {
        // Forces microType 1 (resource package). This overwrites any earlier type without a check.
        YiKeConfig.setMicroType(1);
        YiKeProperties.putString("resUrl", zipUrl);
        YiKeProperties.putString("resMd5", md5);
        YiKeProperties.putLong("resSize", totalSize);
    }

    /**
     * @param supportOneInstall 是否是一键安装（资源包）方式，否则为 apk 升级包
     * @param url        url
     * @param md5        md5
     */
    public static void setRunningConfig(boolean supportOneInstall, String url, String md5, long totalSize) {
        int microType = supportOneInstall ? 1 : 2;
        LogUtil.d(TAG, "setRunningConfig supportOneInstall:" + supportOneInstall + " url : " + url + " md5 : " + md5 + " size : " + totalSize);
        //init 已经赋值无法改变升级方式
        if (YiKeConfig.getMicroType() != microType
                && (YiKeConfig.getMicroType() == 2 || YiKeConfig.getMicroType() == 3)) {
            // Throws only when the current type is 2 or 3 and differs from the request. For
            // example, current 2 with supportOneInstall true (1) throws; current 0 or 1 can switch
            // freely, and current 1 with false becomes 2.
            throw new IllegalArgumentException("Init has set the microType and cannot be changed");
        }

        if (supportOneInstall) {
            //一键安装
            MicroManager.setGameResource(url, md5, totalSize);
        } else {
            //原APP升级包
            MicroManager.setApkDownloadPath(url, md5);
        }
        // The sticky post keeps the latest DownEvent, so EventBus subscribers that register later
        // still receive it after the config change.
        EventBus.getDefault().postSticky(new DownEvent());
    }

    public static void setRunningConfig(boolean supportOneInstall, String url, String md5) {
        setRunningConfig(supportOneInstall, url, md5, 0);
    }

    /**
     * UI -- 用来设置当前官方游戏的loading 以及当前的主题色
     * 该方法必须在 init 之后执行
     *
     * @param resId     Background
     * @param themeColor 主题色，如 "#RRGGBB"
     */
    public static void setDefaultAssetBundle(int resId, String themeColor) {
        // setThemeColor throws if init has not set MicroKitApp's app, which is why init must come
        // first.
        setLoadBackground(resId);
        setThemeColor(themeColor);
    }

    /**
     * 设置theme 主题色
     *
     * @param color 主题色，可省略 "#" 前缀
     */
    public static void setThemeColor(String color) {
        if (MicroKitApp.getApp() == null)
            throw new RuntimeException("Please execute the init method first");
        // Adds "#" when missing, so "FF8800" and "#FF8800" parse the same way.
        String colorWithPrex = color.startsWith("#") ? color : "#" + color;
        int themeColor;
        try {
            // Color.parseColor throws IllegalArgumentException for unknown formats. The catch logs
            // and returns, so an invalid color leaves the earlier theme color in place.
            themeColor = Color.parseColor(colorWithPrex);
        } catch (Exception e) {
            LogUtil.e(TAG, "setThemeColor is not correct: " + color);
            return;
        }
        PreferenceConfigCenter.setThemeColor(themeColor);
    }

    /**
     * 灵活用户合约：未同意过合约时，若配置了协议（GConfig 或 meta data MICRO_SHOW_PROTOCOL）则展示合约弹窗，否则直接回调同意。
     *
     * @param context     ctx
     * @param isLandScape 传给合约弹窗的第二个参数
     * @param callback    回调
     */
    public static void flexibleCheckUserProtocol(Activity context, boolean isLandScape, String url, ProtocolCallback callback) {
        //二代协议检测
        if (!SharedPrefs.getBoolean("yike_user_protocol")) {
            // The dialog is needed if GConfig's protocol flag is true. Otherwise the meta-data
            // MICRO_SHOW_PROTOCOL must read "true" (any case); a missing value counts as false.
            boolean isNeedCheckUserProtocol;
            if (GConfig.isProtocol()) {
                isNeedCheckUserProtocol = true;
            } else {
                String isNeedCheckUserProtocolStr = ApkUtils.getMetaData(context, MICRO_SHOW_PROTOCOL);
                isNeedCheckUserProtocol = (!TextUtils.isEmpty(isNeedCheckUserProtocolStr) && Boolean.parseBoolean(isNeedCheckUserProtocolStr));
            }
            if (isNeedCheckUserProtocol) {
                // Orientation null, empty or "landscape" gives true; "portrait" gives false. The
                // caller's isLandScape is passed separately as the second constructor argument.
                boolean landscape = TextUtils.isEmpty(GConfig.getOrientation()) || TextUtils.equals(GConfig.getOrientation(), "landscape");
                UserProtocolDialog userProtocol = new UserProtocolDialog(context, isLandScape, landscape);
                userProtocol.setUrl(url);
                userProtocol.setCallback(callback);
                userProtocol.show();
                // Returns without calling the callback. The dialog, which now holds the callback,
                // is responsible for reporting the user's choice.
                return;
            }
        }
        // Reached when consent is already stored or no protocol is required, so accept is reported
        // at once on the caller's thread.
        if (callback != null) {
            callback.onClickAccept();
        }
    }

    public static void checkUserProtocol(Activity activity, boolean isLandScape, String url, ProtocolCallback callback) {
        // Unlike flexibleCheckUserProtocol, this shows the dialog whenever consent is not yet
        // stored, with no protocol configuration check.
        if (!SharedPrefs.getBoolean("yike_user_protocol")) {
            boolean landscape = TextUtils.isEmpty(GConfig.getOrientation()) || TextUtils.equals(GConfig.getOrientation(), "landscape");

            UserProtocolDialog userProtocol = new UserProtocolDialog(activity, isLandScape, landscape);
            userProtocol.setUrl(url);
            userProtocol.setCallback(callback);
            userProtocol.show();

        } else {
            if (callback != null) {
                callback.onClickAccept();
            }
        }
    }

    public static void enableDataCollect() {
        // Throws when YiKeUtil's static context is unset.
        if (YiKeUtil.sContext == null) {
            throw new RuntimeException("Please execute the init method first");
        }
        // Stores consent before enabling collection. Later init calls read this flag and enable
        // collection at startup.
        SharedPrefs.putBoolean("yike_user_protocol", true);
        EventTrack.enableDataCollect();
    }

    /**
     * 获取 assets 路径
     *
     * @param context ctx
     * @return path
     */
    public static String getAssetsPath(Context context) {
        return ProxyMicroInner.getAssetsPath(context);
    }

    public static String getLibPath(Context context) {
        return ProxyMicroInner.getLibPath(context);
    }

    public static String getVersion() {
        return YiKeManager.getVersion();
    }

    /**
     * 关于热修复  加载指定的本地 patch 补丁
     *
     * @param patchUrl 补丁包 uri，本地补丁包 url
     */
    public static void loadHotPatch(Uri patchUrl) {
        // Throws when YiKeUtil's static app is unset. A null uri, or one UriUtils cannot resolve
        // to a path, only logs and returns without applying a patch.
        if (YiKeUtil.sApp == null) {
            throw new RuntimeException("Please execute the [MicroManager.init() or MicroManager.initNotUi()] method first");
        }
        if (null == patchUrl) {
            Log.d("MicroManager", "loadHotPatch() uri is empty");
            return;
        }
        String path = UriUtils.getPathByUri(YiKeUtil.sApp, patchUrl);
        if (TextUtils.isEmpty(path)) {
            Log.d("MicroManager", "loadHotPatch() uri is error");
            return;
        }
        // Gives the resolved file path to Tinker as the patch to apply.
        TinkerInstaller.onReceiveUpgradePatch(YiKeUtil.sApp, path);
    }

    /**
     * 对SDK 中所需要下载的资源，进行监听
     *
     * @param downListener listener
     */
    public static void setMicroHotUpdateListener(MicroHotUpdateListener downListener) {
        MicroListenerManager.getInstance().setMicroHotUpdateListener(downListener);
    }

    public static void installApk(Activity activity, String apkPath) {
        // The APK path travels as the "apkPath" extra. The install screen is launched first, then
        // the tracking events, status code and listener notification follow.
        Intent intent = new Intent(activity, InstallActivity.class);
        intent.putExtra("apkPath", apkPath);
        activity.startActivity(intent);
        EventTrack.event("install_start");
        EventAnalyticsUtil.onTouchGoInstall();
        MicroEventDispatcher.instance().dispatchGameStatus(2560, null);
        MicroListenerManager.getInstance().onInstallApkStart();
    }

    public static int getMicroType() {
        return YiKeManager.getMicroType();
    }

    public static void setMicroType(int microType) {
       // Writes the type directly, without the guard that setRunningConfig applies.
       YiKeConfig.setMicroType(microType);
    }

    public static DownloaderManager getDownloaderManager() {
        return YiKeManager.getDownloaderManager();
    }

    public static IDownloader getMicroDownloader() {
        return YiKeManager.getMicroDownloader();
    }

}
