/*
 * Implements the public ILightPlay interface by forwarding each call through reflection to a
 * plugin-side SDK object that DexContext loads and exposes as lightPlay. An initSDK variant calls
 * loader.init, and only when its callback reports retCode 0 does it store that object in
 * sdkInstance. It then runs the plugin's own init method and setResource in that order. Most other
 * methods first check isSdkReady and return a default value or do nothing before init. Public
 * enums become plugin enum constants by ordinal or by name, and public callbacks are wrapped in
 * java.lang.reflect.Proxy instances of the plugin's interfaces. Several listener setters register
 * one forwarding proxy and afterwards only swap a field, and release resets those fields and
 * sdkInstance.
 */
package com.draletro.impl.proxy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.draletro.impl.dex.DexContext;
import com.draletro.impl.dex.ResourceHook;
import com.draletro.impl.util.DexPaths;
import com.draletro.impl.util.Logger2;
import com.draletro.impl.util.ProxyFactory;
import com.draletro.play.sdk.ActionType;
import com.draletro.play.sdk.AddressConfig;
import com.draletro.play.sdk.BaseCallBack;
import com.draletro.play.sdk.DevType;
import com.draletro.play.sdk.EColorSpace;
import com.draletro.play.sdk.EDataScene;
import com.draletro.play.sdk.FileTransferAction;
import com.draletro.play.sdk.GameType;
import com.draletro.play.sdk.ILightPlay;
import com.draletro.play.sdk.IUploadListener;
import com.draletro.play.sdk.InputEntity;
import com.draletro.play.sdk.LightPlayView;
import com.draletro.play.sdk.NetStatusInfo;
import com.draletro.play.sdk.OnAsyncTaskCallback;
import com.draletro.play.sdk.OnAudioDataListener;
import com.draletro.play.sdk.OnCatonListener;
import com.draletro.play.sdk.OnControlVPadCallBack;
import com.draletro.play.sdk.OnFileDataCallBack;
import com.draletro.play.sdk.OnForceQuitListener;
import com.draletro.play.sdk.OnFrameCaptureCallback;
import com.draletro.play.sdk.OnFrameInfoListener;
import com.draletro.play.sdk.OnFrameRenderedListener;
import com.draletro.play.sdk.OnGameDataListener;
import com.draletro.play.sdk.OnGamePadDataListener;
import com.draletro.play.sdk.OnPermissionListener;
import com.draletro.play.sdk.OnPlayErrorListener;
import com.draletro.play.sdk.OnPlayNetStatusListener;
import com.draletro.play.sdk.OnPlayPreparedListener;
import com.draletro.play.sdk.OnPlayReleasedListener;
import com.draletro.play.sdk.OnPlayStatusExListener;
import com.draletro.play.sdk.OnPlayStatusListener;
import com.draletro.play.sdk.OnPlayStreamDataListener;
import com.draletro.play.sdk.OnPlayStreamParamsListener;
import com.draletro.play.sdk.OnRestartGameCallBack;
import com.draletro.play.sdk.OnResultCallBack;
import com.draletro.play.sdk.OnScreenshotCallBack;
import com.draletro.play.sdk.OnStatsReportListener;
import com.draletro.play.sdk.OnUserResouceInfoCallBack;
import com.draletro.play.sdk.OnVibrateDataListener;
import com.draletro.play.sdk.OnWebAddressCallBack;
import com.draletro.play.sdk.PlayBitRate;
import com.draletro.play.sdk.PlayFrameRate;
import com.draletro.play.sdk.PlayMode;
import com.draletro.play.sdk.PlayOrientation;
import com.draletro.play.sdk.PlayQualityLevel;
import com.draletro.play.sdk.ReportParams;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds one plugin SDK object at a time in sdkInstance. Its fields are public and have no
 * synchronization. The proxy handlers built below read the listener fields on whatever thread the
 * plugin calls them from, so replacing a listener takes effect for the next event that reads the
 * field.
 */
public final class SDKProxy implements ILightPlay {

    private static final String TAG = "SDKProxy";
    public static SDKProxy instance;
    /**
     * DexContext singleton captured once at construction. It supplies the plugin class loader used
     * for every Proxy, the loadClass and createInstance helpers, and the lightPlay object that
     * becomes sdkInstance after a successful init.
     */
    public final DexContext loader;
    /**
     * Plugin-side SDK object. It is null until an init callback reports retCode 0, and release
     * sets it back to null. isSdkReady tests this field, so it decides whether every forwarding
     * method does any work.
     */
    public Object sdkInstance;
    /**
     * The handler created in setFileTransferAction reads this field on each plugin event rather
     * than capturing the action. Replacing the field therefore redirects later events without a
     * new registration, and release leaves it as it is.
     */
    public FileTransferAction fileTransferAction;

    // listener handler
    public final ListenerHub listeners;
    /**
     * Each listener field below doubles as a registration flag. While it is null, its setter
     * builds and registers a forwarding proxy with the plugin. Once it is non-null the proxy
     * already exists, so the setter only swaps the field. The proxy checks the field on every
     * event, so a null field silences the proxy without unregistering it.
     */
    public com.draletro.play.sdk.OnGameDataListener gameDataListener;
    public com.draletro.play.sdk.OnPlayPreparedListener preparedListener;
    public com.draletro.play.sdk.OnPlayStatusListener statusListener;
    public com.draletro.play.sdk.OnPlayStatusExListener statusExListener;
    public com.draletro.play.sdk.OnPlayErrorListener errorListener;
    public com.draletro.play.sdk.OnPlayReleasedListener releasedListener;
    public com.draletro.play.sdk.OnPlayNetStatusListener netStatusListener;
    public com.draletro.play.sdk.OnPlayStreamParamsListener streamParamsListener;
    public com.draletro.play.sdk.OnStatsReportListener statsReportListener;
    public com.draletro.play.sdk.OnFrameInfoListener frameInfoListener;
    public com.draletro.play.sdk.OnCatonListener catonListener;


    /**
     * Creates no plugin state. sdkInstance starts as null, so every guarded method is a no-op
     * until one of the initSDK variants receives retCode 0 from the loader.
     */
    public SDKProxy() {
        loader = DexContext.getInstance();
        listeners = ListenerHub.create();
    }
    /**
     * Guard used at the top of nearly every forwarding method. It returns false and logs whenever
     * the loader or the plugin object is missing, which lets the caller return its own default
     * instead of reflecting on a null target.
     */
    public boolean isSdkReady() {
        if (loader == null || sdkInstance == null) {
            Logger2.logDebug(TAG, "SDK init is not finished!!!");
            return false;
        }
        return true;
    }

    /**
     * Returns a fixed literal without contacting the plugin, so it works before init. The
     * Bundle-based initSDK writes the same literal into the bundle under liteVer.
     */
    @Override
    public String getVersion() {
        return "6.48";
    }

    /**
     * The body is empty. Nothing here loads the plugin or sets sdkInstance, so after this call
     * alone every guarded method still does nothing.
     */
    @Override
    public void init(Context context, String appUserId, String clientToken, String location,
                     String areaCodes, String accessKeyId, String accessKeySecret, boolean isPublic) {
    }


    /**
     * The body is empty, as in init. None of its arguments reach the loader or the plugin, and
     * sdkInstance stays unchanged.
     */
    @Override
    public void initAuth(Context application, String appUserId, String clientToken, String location,
                         String areaCodes, long areaType, String accessKeyId, String accessKeySecret,
                         String brandCodes, boolean isPublic) {
    }


    /**
     * Works in two stages. loader.init receives a small bundle, and only inside its callback, with
     * retCode 0, is the plugin object adopted and initialised. The caller's callback receives the
     * loader's retCode and retInfo in every case, after the plugin calls when init succeeds.
     */
    @Override
    public void initSDK(Context application, String appUserId, String clientToken, String accessKeySecret, InitCallback callBack) {
        // The loader receives only these three keys. clientToken travels under the accessKey key,
        // while the plugin's initSDK later receives clientToken as its own argument.
        Bundle bundle = new Bundle();
        bundle.putString("accessKey", clientToken);
        bundle.putString("appUserId", appUserId);
        bundle.putString("accessKeySecret", accessKeySecret);
        // Both the loader and the plugin receive the application context derived from the given
        // context, not the context object itself.
        loader.init(application.getApplicationContext(), bundle, new InitCallback() {
            @Override
            public void onResult(int retCode, String retInfo) {
                if (retCode == 0) {
                    // Must come before the plugin calls: they target sdkInstance, and isSdkReady
                    // in every later method depends on it being non-null.
                    sdkInstance = loader.lightPlay;
                    ReflectUtils.callMethod(loader, sdkInstance, "initSDK",
                            new Class[]{Context.class, String.class, String.class, String.class},
                            new Object[]{application.getApplicationContext(), appUserId, clientToken, accessKeySecret});
                    String hookPkg = "com.lp.sdk.plugin";
                    // The resource hook runs after the plugin's own init in all three init
                    // variants. It passes ResourceHook.resources together with the fixed package
                    // name from the line above.
                    ReflectUtils.callMethod(loader, sdkInstance, "setResource",
                            new Class[]{Resources.class, String.class},
                            new Object[]{ResourceHook.resources, hookPkg});
                }
                // Also runs on failure, so the caller learns about a non-zero retCode while
                // sdkInstance stays null and all later calls remain no-ops.
                callBack.onResult(retCode, retInfo);
            }
        });
    }

    /**
     * Hands the caller's own Bundle to both the loader and the plugin. On success, liteVer is
     * written into that same object before the plugin sees it, so the caller's bundle changes
     * after the call. The retCode is logged before anything else happens.
     */
    @Override
    public void initSDK(Context appContext, Bundle bundle, InitCallback callback) {
        loader.init(appContext.getApplicationContext(), bundle, new InitCallback() {
            @Override
            public void onResult(int retCode, String retInfo) {
                Logger2.logDebug(TAG, "initSDK retCode: " + retCode);
                if (retCode == 0) {
                    // Added only on the success path. The loader never sees liteVer, because
                    // loader.init already received this bundle before the key existed.
                    bundle.putString("liteVer", "6.48");
                    sdkInstance = loader.lightPlay;
                    ReflectUtils.callMethod(loader, sdkInstance, "initSDK",
                            new Class[]{Context.class, Bundle.class},
                            new Object[]{appContext.getApplicationContext(), bundle});
                    String hookPkg = "com.lp.sdk.plugin";
                    ReflectUtils.callMethod(loader, sdkInstance, "setResource",
                            new Class[]{Resources.class, String.class},
                            new Object[]{ResourceHook.resources, hookPkg});
                }
                callback.onResult(retCode, retInfo);
            }
        });
    }

    /**
     * The loader bundle carries only the token and the user id. The secret, the ticket and the
     * timestamp go only to the plugin's initSDKWithTicket, whose parameter list declares
     * long.class for the timestamp.
     */
    @Override
    public void initSDKWithTicket(Context appContext, String appUserId, String clientToken, String clientTokenSecret, String clientTicket, long timeStamp, InitCallback callBack) {
        Bundle bundle = new Bundle();
        bundle.putString("accessKey", clientToken);
        bundle.putString("appUserId", appUserId);
        loader.init(appContext.getApplicationContext(), bundle, new InitCallback() {
            @Override
            public void onResult(int retCode, String retInfo) {
                if (retCode == 0) {
                    sdkInstance = loader.lightPlay;
                    ReflectUtils.callMethod(loader, sdkInstance, "initSDKWithTicket",
                            new Class[]{Context.class, String.class, String.class, String.class, String.class, long.class},
                            new Object[]{appContext.getApplicationContext(), appUserId, clientToken,
                                    clientTokenSecret, clientTicket, timeStamp});
                    String hookPkg = "com.lp.sdk.plugin";
                    ReflectUtils.callMethod(loader, sdkInstance, "setResource",
                            new Class[]{Resources.class, String.class},
                            new Object[]{ResourceHook.resources, hookPkg});
                }
                callBack.onResult(retCode, retInfo);
            }
        });
    }

    /**
     * Shows the callback translation used throughout. It loads the plugin interface by name and
     * wraps the public callback with ProxyFactory.createProxy in the plugin class loader. The
     * wrapper is passed with the plugin class as the declared parameter type, so callMethod can
     * find the plugin-side signature.
     */
    @Override
    public void allocateControlVPad(OnControlVPadCallBack cb, int controlType) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnControlVPadCallBack");
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, cb);

        ReflectUtils.callMethod(loader, sdkInstance, "allocateControlVPad",
                new Class[]{cb_class, int.class},
                new Object[]{callBack, controlType});
    }

    @Override
    public void captureFrame(OnFrameCaptureCallback cb) {
        // Unlike allocateControlVPad, this method checks the loaded class. A missing plugin
        // interface is logged and the call ends before a proxy is built.
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnFrameCaptureCallback");
        if (cb_class == null) {
            Log.e(TAG,"captureFrame: " + "com.draletro.play.api.OnFrameCaptureCallback not found ");
            return;
        }
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, cb);

        ReflectUtils.callMethod(loader, sdkInstance, "captureFrame",
                new Class[]{cb_class},
                new Object[]{callBack});
    }

    @Override
    public Object debug_get(String key) {
        // Returns whatever object the plugin returns, unconverted, or null before init.
        if (!isSdkReady()) return null;

        return ReflectUtils.callMethod(loader, sdkInstance, "debug_get",
                new Class[]{String.class},
                new Object[]{key});
    }

    @Override
    public boolean debug_set(String key, Object value, Object value2, Object value3, Object value4) {
        if (!isSdkReady()) return false;

        // The boxed plugin result is unboxed to boolean. If callMethod yields null, the cast
        // throws NullPointerException, and the same holds for every boolean and int getter below.
        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "debug_set",
                new Class[]{String.class, Object.class, Object.class, Object.class, Object.class},
                new Object[]{key, value, value2, value3, value4});
    }

    @Override
    public void disableAllInputCmd(boolean disable) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "disableAllInputCmd",
                new Class[]{boolean.class},
                new Object[]{disable});
    }

    @Override
    public void disableDecodeFlow() {
        if (!isSdkReady()) return;

        // Uses the callMethod overload that takes only a method name, for plugin methods without
        // parameters.
        ReflectUtils.callMethod(loader, sdkInstance, "disableDecodeFlow");
    }

    @Override
    public void disableInputMouseAndKeyBoard(boolean disabled) {
        if (!isSdkReady()) return;

        // The boolean.class parameter type matters: the reflective lookup needs the primitive
        // class to match a primitive parameter, and the boxed argument is unboxed when the method
        // is invoked.
        ReflectUtils.callMethod(loader, sdkInstance, "disableInputMouseAndKeyBoard",
                new Class[]{boolean.class},
                new Object[]{disabled});
    }

    @Override
    public void enableAutoRequestPermission(boolean enable) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "enableAutoRequestPermission",
                new Class[]{boolean.class},
                new Object[]{enable});
    }

    @Override
    public void enableNativeIME(boolean enable) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "enableNativeIME",
                new Class[]{boolean.class},
                new Object[]{enable});
    }

    @Override
    public void enableVfr(boolean enable) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "enableVfr",
                new Class[]{boolean.class},
                new Object[]{enable});
    }

    @Override
    public void forceH265(boolean enable) {
        if (!isSdkReady()) return;

        // Only forwards the flag. isH265 later asks the plugin rather than reading anything stored
        // here.
        ReflectUtils.callMethod(loader, sdkInstance, "forceH265",
                new Class[]{boolean.class},
                new Object[]{enable});
    }

    @Override
    public void fullLandScape(boolean fullLandScape) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "fullLandScape",
                new Class[]{boolean.class},
                new Object[]{fullLandScape});
    }

    @Override
    public List<InputEntity> getAllInputDeviceInfo() {
        // Returns null before init. After init it returns a new list even when the plugin returns
        // nothing.
        if (!isSdkReady()) return null;

        List<InputEntity> list = new ArrayList<>();
        // The unchecked cast to List below assumes the plugin returns a list. A null result skips
        // the loop and yields an empty list.
        Object result = ReflectUtils.callMethod(loader, sdkInstance, "getAllInputDeviceInfo");
        List<?> exList = (List<?>) result;
        Class<?> inputEntityClass = loader.loadClass("com.draletro.core.api.InputEntity");
        if (exList != null) {
            for (int i = 0; i < exList.size(); i++) {
                try {
                    // copyInstance takes the target class first and the source class second: here
                    // it copies from the plugin's InputEntity to the public one. Entries that
                    // throw or copy to null are dropped, so for example three plugin entries with
                    // one failure yield a list of two.
                    InputEntity entity = (InputEntity) ProxyFactory.copyInstance(InputEntity.class, inputEntityClass, exList.get(i));

                    if (entity != null) {
                        list.add(entity);
                    }
                } catch (Exception e) {
                    // Copy failures are logged only when DexPaths.debugEnabled is set. Otherwise
                    // the entry disappears without a trace.
                    if (DexPaths.debugEnabled) {
                        Log.e("LppSDK", Logger2.formatMessage(TAG, "getAllInputDeviceInfo"), e);
                    }
                }
            }
        }
        return list;
    }

    @Override
    public void getAllUserResourceInfo(OnUserResouceInfoCallBack onUserResouceInfoCallBack) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnUserResouceInfoCallBack");
        // Builds the proxy directly with UserResourceInfoProxy as the handler instead of going
        // through ProxyFactory. The same callback is passed as both constructor arguments.
        Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class[]{cb_class}, new UserResourceInfoProxy(onUserResouceInfoCallBack, onUserResouceInfoCallBack));
        ReflectUtils.callMethod(loader, sdkInstance, "getAllUserResourceInfo",
                new Class[]{cb_class},
                new Object[]{proxyCb});
    }

    @Override
    public PlayBitRate getBitRate() {
        // Returns MIDDLE before init rather than null, so callers always get a value.
        if (!isSdkReady()) return PlayBitRate.MIDDLE;

        Object bitRate = ReflectUtils.callMethod(loader, sdkInstance, "getBitRate");
        // Maps back by constant name, not by ordinal. A plugin name the public enum lacks makes
        // valueOf throw IllegalArgumentException, and a null result throws NullPointerException at
        // name().
        return PlayBitRate.valueOf(((Enum<?>) bitRate).name());
    }

    @Override
    public int getBitRateKbps() {
        // Zero is the value before init.
        if (!isSdkReady()) return 0;

        return (int) ReflectUtils.callMethod(loader, sdkInstance, "getBitRateKbps");
    }

    @Override
    public String getChargeId() {
        // An empty string stands for the state before init, unlike getUuId, which returns null.
        if (!isSdkReady()) return "";

        return (String) ReflectUtils.callMethod(loader, sdkInstance, "getChargeId");
    }

    @Override
    public Bundle getClientAreaInfo() {
        if (!isSdkReady()) return null;

        // The plugin's Bundle is returned as is, without copying, or null before init.
        return (Bundle) ReflectUtils.callMethod(loader, sdkInstance, "getClientAreaInfo");
    }

    @Override
    public EColorSpace getColorSpace() {
        // Reads the plugin enum's public int field named value and maps it with
        // EColorSpace.getColorSpaceByValue. It falls back to VIDEO_CS_DEFAULT before init, on a
        // null result, or when the field is missing or inaccessible.
        if (!isSdkReady()) return EColorSpace.VIDEO_CS_DEFAULT;

        try {
            // Matching by value rather than by ordinal or name means the two enums may declare
            // their constants in different orders, as long as the numbers agree.
            Object eColorSpace = ReflectUtils.callMethod(loader, sdkInstance, "getColorSpace");
            if (eColorSpace != null) {
                Field field = eColorSpace.getClass().getField("value");
                return EColorSpace.getColorSpaceByValue(field.getInt(eColorSpace));
            }
        } catch (NoSuchFieldException | IllegalAccessException ignored) {
        }
        return EColorSpace.VIDEO_CS_DEFAULT;
    }

    @Override
    public String getEngineServerIp() {
        if (!isSdkReady()) return "";

        return (String) ReflectUtils.callMethod(loader, sdkInstance, "getEngineServerIp");
    }

    @Override
    public void getFileData(String url, String type, OnFileDataCallBack onFileDataCallBack) {
        if (!isSdkReady()) return;

        // Checks the loaded callback interface like captureFrame. The url and type strings are
        // passed through unchanged.
        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnFileDataCallBack");
        if (cb_class == null) {
            Log.e(TAG, "getFileData: " + "com.draletro.play.api.OnFileDataCallBack not found ");
            return;
        }
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, onFileDataCallBack);
        ReflectUtils.callMethod(loader, sdkInstance, "getFileData",
                new Class[]{String.class, String.class, cb_class},
                new Object[]{url, type, callBack});
    }

    @Override
    public PlayFrameRate getFrameRate() {
        // F60 is the default before init, and the plugin enum is matched back by name as in
        // getBitRate.
        if (!isSdkReady()) return PlayFrameRate.F60;

        Object r = ReflectUtils.callMethod(loader, sdkInstance, "getFrameRate");
        return PlayFrameRate.valueOf(((Enum<?>) r).name());
    }

    @Override
    public int getMaxTotalVPad() {
        if (!isSdkReady()) return 0;

        // Zero before init. Otherwise the plugin's int is unboxed.
        return (int) ReflectUtils.callMethod(loader, sdkInstance, "getMaxTotalVPad");
    }

    @Override
    public void getMiniProgramParamsAsync(boolean mainLand, OnWebAddressCallBack callBack) {
        if (!isSdkReady()) return;

        // No null check on the loaded class here, unlike getFileData. The wrapped callback and the
        // flag go to the plugin in that order.
        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnWebAddressCallBack");
        Object proxyCb = ProxyFactory.createProxy(loader.classLoader, cb_class, callBack);
        ReflectUtils.callMethod(loader, sdkInstance, "getMiniProgramParamsAsync",
                new Class[]{boolean.class, cb_class},
                new Object[]{mainLand, proxyCb});
    }

    @Override
    public String getQrcodeAddress() {
        if (!isSdkReady()) return "";

        return (String) ReflectUtils.callMethod(loader, sdkInstance, "getQrcodeAddress");
    }

    @Override
    public PlayQualityLevel getQuality() {
        // Unlike getBitRate and getFrameRate, this returns null before init. After init the
        // name-based mapping applies.
        if (!isSdkReady()) return null;

        Object result = ReflectUtils.callMethod(loader, sdkInstance, "getQuality");
        return PlayQualityLevel.valueOf(((Enum<?>) result).name());
    }

    @Override
    public int[] getRealVideoSize() {
        // Before init it returns a fresh two-element array of zeros. After init the plugin's array
        // is returned as is.
        if (!isSdkReady()) return new int[]{0, 0};

        return (int[]) ReflectUtils.callMethod(loader, sdkInstance, "getRealVideoSize");
    }

    @Override
    public int getRetrievedTime() {
        // Zero before init. Otherwise the plugin's int is unboxed.
        if (!isSdkReady()) return 0;

        return (int) ReflectUtils.callMethod(loader, sdkInstance, "getRetrievedTime");
    }

    @Override
    public void getScreenShotFile(String url, String type, OnResultCallBack callback) {
        if (!isSdkReady()) return;

        // Uses the plugin's OnResultCallBack interface and, like getFileData, stops after logging
        // when that class cannot be loaded.
        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnResultCallBack");
        if (cb_class == null) {
            Log.e(TAG, "getScreenShotFile: " + "com.draletro.play.api.OnResultCallBack not found ");
            return;
        }
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, callback);

        ReflectUtils.callMethod(loader, sdkInstance, "getScreenShotFile",
                new Class[]{String.class, String.class, cb_class},
                new Object[]{url, type, callBack});
    }

    @Override
    public SurfaceView getStreamView() {
        // The plugin's SurfaceView is handed out directly, or null before init.
        if (!isSdkReady()) return null;

        return (SurfaceView) ReflectUtils.callMethod(loader, sdkInstance, "getStreamView");
    }

    @Override
    public String getUuId() {
        // Null before init, unlike getChargeId and getEngineServerIp, which return an empty
        // string.
        if (!isSdkReady()) return null;

        return (String) ReflectUtils.callMethod(loader, sdkInstance, "getUuId");
    }

    @Override
    public void getVolumeAsync() {
        if (!isSdkReady()) return;

        // Forwards with no callback and returns nothing. This method produces no value of its own.
        ReflectUtils.callMethod(loader, sdkInstance, "getVolumeAsync");
    }

    @Override
    public void getWebAddressAsync(boolean isLoad, boolean isCloud, OnWebAddressCallBack callBack) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnWebAddressCallBack");
        // Same callback wrapping as getMiniProgramParamsAsync. Both flags precede the callback in
        // the plugin signature.
        Object proxyCb = ProxyFactory.createProxy(loader.classLoader, cb_class, callBack);
        ReflectUtils.callMethod(loader, sdkInstance, "getWebAddressAsync",
                new Class[]{boolean.class, boolean.class, cb_class},
                new Object[]{isLoad, isCloud, proxyCb});
    }

    @Override
    public String getWebGamePadAddress() {
        // Null before init, like getUuId.
        if (!isSdkReady()) return null;

        return (String) ReflectUtils.callMethod(loader, sdkInstance, "getWebGamePadAddress");
    }

    @Override
    public void hideParentView(boolean hide) {
        if (!isSdkReady()) return;

        // The hide flag is forwarded unchanged to the plugin's hideParentView.
        ReflectUtils.callMethod(loader, sdkInstance, "hideParentView",
                new Class[]{boolean.class}, new Object[]{hide});
    }

    @Override
    public void hideSystemMouse(boolean remote) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "hideSystemMouse",
                new Class[]{boolean.class},
                new Object[]{remote});
    }

    @Override
    public void interceptFirstCmdAndConsume(boolean intercept) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "interceptFirstCmdAndConsume",
                new Class[]{boolean.class},
                new Object[]{intercept});
    }

    @Override
    public boolean isDisableAllInputCmd() {
        if (!isSdkReady()) return false;

        // The state lives in the plugin. This class keeps no copy, so the answer reflects any
        // earlier disableAllInputCmd call forwarded there.
        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isDisableAllInputCmd");
    }

    @Override
    public boolean isDisableInputMouseAndKeyBoard() {
        if (!isSdkReady()) return false;

        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isDisableInputMouseAndKeyBoard");
    }

    @Override
    public boolean isFullLandScape() {
        if (!isSdkReady()) return false;

        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isFullLandScape");
    }

    @Override
    public boolean isFullScreen() {
        if (!isSdkReady()) return false;

        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isFullScreen");
    }

    @Override
    public boolean isGameVibrateOpend() {
        if (!isSdkReady()) return false;

        // Like the other boolean getters here, it reports false before init and otherwise unboxes
        // the plugin's result.
        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isGameVibrateOpend");
    }

    @Override
    public boolean isH265() {
        if (!isSdkReady()) return false;

        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isH265");
    }

    @Override
    public boolean isLsUseIpV6() {
        if (!isSdkReady()) return false;

        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isLsUseIpV6");
    }

    @Override
    public boolean isMouseRelativeMode() {
        if (!isSdkReady()) return false;

        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isMouseRelativeMode");
    }

    @Override
    public boolean isNativeIME() {
        if (!isSdkReady()) return false;

        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isNativeIME");
    }

    @Override
    public boolean isShowCursor() {
        if (!isSdkReady()) return false;

        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isShowCursor");
    }

    @Override
    public boolean isSupport4K(String gameId) {
        if (!isSdkReady()) return false;

        // The gameId is passed through. The result is false before init regardless of the id.
        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isSupport4K",
                new Class[]{String.class},
                new Object[]{gameId});
    }

    @Override
    public boolean isVibrateOpend() {
        if (!isSdkReady()) return false;

        return (boolean) ReflectUtils.callMethod(loader, sdkInstance, "isVibrateOpend");
    }

    @Override
    public void manageRecycleControlVPad(OnControlVPadCallBack cb, int startId, int endId) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnControlVPadCallBack");
        // The range ends are forwarded unchanged. This class does not check that startId is not
        // greater than endId.
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, cb);
        ReflectUtils.callMethod(loader, sdkInstance, "manageRecycleControlVPad",
                new Class[]{cb_class, int.class, int.class},
                new Object[]{callBack, startId, endId});
    }

    @Override
    public void onActivityResult(int requestcode, int ResultCode, Intent intent) {
        // Activity results reaching this method before init are dropped without a log beyond
        // isSdkReady's own message.
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "onActivityResult",
                new Class[]{int.class, int.class, Intent.class},
                new Object[]{requestcode, ResultCode, intent});
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (!isSdkReady()) return;

        // The permission and result arrays are passed as the same array objects, declared as
        // String[] and int[] for the lookup.
        ReflectUtils.callMethod(loader, sdkInstance, "onRequestPermissionsResult",
                new Class[]{int.class, String[].class, int[].class},
                new Object[]{requestCode, permissions, grantResults});
    }

    @Override
    public void onResume() {
        if (!isSdkReady()) return;

        // onResume and onStop are forwarded only after init. Lifecycle events before that are
        // ignored.
        ReflectUtils.callMethod(loader, sdkInstance, "onResume");
    }

    @Override
    public void onStop() {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "onStop");
    }

    @Override
    public void openFloatViewInput(boolean status) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "openFloatViewInput",
                new Class[]{boolean.class},
                new Object[]{status});
    }

    @Override
    public void openGamePadMouseMode(boolean open) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "openGamePadMouseMode",
                new Class[]{boolean.class},
                new Object[]{open});
    }

    @Override
    public void openUsbDriverService() {
        if (!isSdkReady()) return;

        // Forwards a parameterless call through the name-only callMethod overload.
        ReflectUtils.callMethod(loader, sdkInstance, "openUsbDriverService");
    }

    @Override
    public void pauseStream() {
        if (!isSdkReady()) return;

        // pauseStream, recoverStream and resumeStream each forward a parameterless call, and this
        // class tracks no paused state of its own.
        ReflectUtils.callMethod(loader, sdkInstance, "pauseStream");
    }

    @Override
    public void prepare(String token) {
        if (!isSdkReady()) return;

        // A single-String overload. The two- and three-argument prepare and prepareForParams
        // overloads further down select other plugin signatures through their parameter type
        // arrays.
        ReflectUtils.callMethod(loader, sdkInstance, "prepare",
                new Class[]{String.class},
                new Object[]{token});
    }

    @Override
    public void prepareForParams(String token, Bundle bundle) {
        if (!isSdkReady()) return;

        // The caller's Bundle goes to the plugin without a copy or extra keys, unlike the
        // Bundle-based initSDK.
        ReflectUtils.callMethod(loader, sdkInstance, "prepareForParams",
                new Class[]{String.class, Bundle.class},
                new Object[]{token, bundle});
    }

    @Override
    public void queryInputType() {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "queryInputType");
    }

    @Override
    public void recoverStream() {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "recoverStream");
    }

    /**
     * The order matters. The plugin's release runs first while sdkInstance is still set. Then the
     * listener fields are nulled so the next setter registers a fresh proxy. Finally sdkInstance
     * is cleared, so later calls are no-ops until an initSDK variant succeeds again.
     */
    @Override
    public void release() {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "release");
        // Nulling these also silences any forwarding proxy the plugin still holds, because each
        // handler checks its field before calling out.
        gameDataListener = null;
        preparedListener = null;
        statusListener = null;
        statusExListener = null;
        errorListener = null;
        releasedListener = null;
        netStatusListener = null;
        streamParamsListener = null;
        statsReportListener = null;
        frameInfoListener = null;
        catonListener = null;
        // From here on isSdkReady returns false, so even uninit does nothing after release.
        sdkInstance = null;
        // Only the two ListenerHub collections iterated by the status and error proxies are
        // emptied. fileTransferAction is left in place.
        listeners.statusListeners.clear();
        listeners.errorListeners.clear();
    }

    @Override
    public void releaseControlVPad(OnControlVPadCallBack cb, int groupPadId) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnControlVPadCallBack");
        // A new proxy is created for each call. Nothing here ties this wrapper to the one passed
        // to allocateControlVPad.
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, cb);
        ReflectUtils.callMethod(loader, sdkInstance, "releaseControlVPad",
                new Class[]{cb_class, int.class},
                new Object[]{callBack, groupPadId});
    }

    @Override
    public void releaseGamePadAsync(InputEntity entity, OnWebAddressCallBack callback) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnWebAddressCallBack");
        Object proxyCb = ProxyFactory.createProxy(loader.classLoader, cb_class, callback);

        // exEntity stays null if the copy throws, and null is then passed to the plugin.
        Object exEntity = null;
        Class<?> inputEntityClass = loader.loadClass("com.draletro.core.api.InputEntity");
        try {
            // The copy runs in the opposite direction to getAllInputDeviceInfo: the plugin class
            // is the target and the public InputEntity is the source.
            exEntity = ProxyFactory.copyInstance(inputEntityClass, InputEntity.class, entity);
        } catch (Exception e) {
            if (DexPaths.debugEnabled) {
                // As in getAllInputDeviceInfo, the failure is logged only when debugging is
                // enabled.
                Log.e("LppSDK", Logger2.formatMessage(TAG, "releaseGamePadAsync"), e);
            }
        }
        ReflectUtils.callMethod(loader, sdkInstance, "getWebAddressAsync",
                new Class[]{inputEntityClass, cb_class},
                new Object[]{exEntity, proxyCb});
    }

    @Override
    public void reportErrcode(int errCode) {
        if (!isSdkReady()) return;

        // The error code goes to the plugin unchanged. This class does not interpret it.
        ReflectUtils.callMethod(loader, sdkInstance, "reportErrcode",
                new Class[]{int.class},
                new Object[]{errCode});
    }

    @Override
    public void restartGame(OnRestartGameCallBack callBack) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnRestartGameCallBack");
        // The public restart callback is wrapped in the plugin's OnRestartGameCallBack interface
        // before being passed on.
        Object proxyCb = ProxyFactory.createProxy(loader.classLoader, cb_class, callBack);
        ReflectUtils.callMethod(loader, sdkInstance, "restartGame",
                new Class[]{cb_class}, new Object[]{proxyCb});
    }

    @Override
    public void resumeStream() {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "resumeStream");
    }

    @Override
    public void sendFileData(ActionType actionType, Object data) {
        if (!isSdkReady()) return;

        // Maps ActionType to the plugin constant at the same ordinal. An ordinal past the plugin's
        // constant count drops the call. For example, ordinal 2 selects the plugin's third
        // constant. data is passed as a plain Object.
        Class<?> enumClass = loader.loadClass("com.draletro.play.api.ActionType");
        Object[] enumObjects = enumClass.getEnumConstants();
        if (actionType.ordinal() < enumObjects.length)
            ReflectUtils.callMethod(loader, sdkInstance, "sendFileData",
                    new Class[]{enumClass, Object.class},
                    new Object[]{enumObjects[actionType.ordinal()], data});
    }

    @Override
    public void sendGameData(byte[] bytes) {
        if (!isSdkReady()) return;

        // The byte array is passed as is, declared as byte[] for the lookup.
        ReflectUtils.callMethod(loader, sdkInstance, "sendGameData",
                new Class[]{byte[].class},
                new Object[]{bytes});
    }

    @Override
    public void sendInputCoverData(String text) {
        if (!isSdkReady()) return;

        // sendInputCoverData and sendPasteData each forward one String unchanged to the plugin
        // method of the same name.
        ReflectUtils.callMethod(loader, sdkInstance, "sendInputCoverData",
                new Class[]{String.class},
                new Object[]{text});
    }

    @Override
    public void sendPasteData(String text) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "sendPasteData",
                new Class[]{String.class},
                new Object[]{text});
    }

    @Override
    public void setActiveState() {
        if (!isSdkReady()) return;

        // Parameterless forward, ignored before init.
        ReflectUtils.callMethod(loader, sdkInstance, "setActiveState");
    }

    @Override
    public void setAddressConfig(AddressConfig config) {
        if (!isSdkReady()) return;

        Object exAddressConfig = null;
        // The plugin's AddressConfig class is the copy target. The source class is
        // config.getClass(), so a subclass instance is copied as its runtime type.
        Class<?> addressConfigClass = loader.loadClass("com.draletro.core.api.AddressConfig");
        try {
            exAddressConfig = ProxyFactory.copyInstance(addressConfigClass, config.getClass(), config);
        } catch (Exception e) {
            // A copy failure only prints the stack trace, and setAddressConfig then receives null.
            e.printStackTrace();
        }
        ReflectUtils.callMethod(loader, sdkInstance, "setAddressConfig",
                new Class[]{addressConfigClass},
                new Object[]{exAddressConfig});
    }

    @Override
    public void setAppToken(String appToken) {
        if (!isSdkReady()) return;

        // The app token is forwarded as given. This class keeps no copy.
        ReflectUtils.callMethod(loader, sdkInstance, "setAppToken",
                new Class[]{String.class},
                new Object[]{appToken});
    }

    @Override
    public void setArchiveId(long archiveId) {
        if (!isSdkReady()) return;

        // long.class is declared so the lookup matches a primitive long parameter, while the boxed
        // Long argument is unboxed on invocation. setEntryUuid and setWallPaperID rely on the same
        // rule.
        ReflectUtils.callMethod(loader, sdkInstance, "setArchiveId",
                new Class[]{long.class},
                new Object[]{archiveId});
    }

    @Override
    public void setArchiveName(String appToken) {
        if (!isSdkReady()) return;

        // Forwards its single String argument to the plugin's setArchiveName.
        ReflectUtils.callMethod(loader, sdkInstance, "setArchiveName",
                new Class[]{String.class},
                new Object[]{appToken});
    }

    @Override
    public void setAreaType(int areaType) {
        if (!isSdkReady()) return;

        // The int is passed unchanged. No range is checked here.
        ReflectUtils.callMethod(loader, sdkInstance, "setAreaType",
                new Class[]{int.class},
                new Object[]{areaType});
    }

    @Override
    public void setAudioMute(boolean mute) {
        if (!isSdkReady()) return;

        // The mute flag is forwarded. This class keeps no mute state.
        ReflectUtils.callMethod(loader, sdkInstance, "setAudioMute",
                new Class[]{boolean.class},
                new Object[]{mute});
    }

    @Override
    public void setBitRateEnum(PlayBitRate bitRate) {
        if (!isSdkReady()) return;

        // Ordinal mapping with an explicit guard: a null constant array or an ordinal past its end
        // returns without calling the plugin. toEnumConstant, by contrast, would pass null.
        Class<?> enumClass = loader.loadClass("com.draletro.play.api.PlayBitRate");
        Object[] enumObjects = enumClass.getEnumConstants();
        if (enumObjects == null || bitRate.ordinal() >= enumObjects.length) return;

        ReflectUtils.callMethod(loader, sdkInstance, "setBitRateEnum",
                new Class[]{enumClass},
                new Object[]{enumObjects[bitRate.ordinal()]});
    }

    @Override
    public void setBitRateKbps(int bitRateKbps) {
        if (!isSdkReady()) return;

        // The numeric rate is forwarded as is. It is independent of setBitRateEnum here, and this
        // class does not relate the two.
        ReflectUtils.callMethod(loader, sdkInstance, "setBitRateKbps",
                new Class[]{int.class},
                new Object[]{bitRateKbps});
    }

    @Override
    public void setBrightnessRatio(float ratio) {
        if (!isSdkReady()) return;

        // The three colour ratios (brightness, contrast and saturation) are forwarded as primitive
        // floats, declared with float.class for the lookup.
        ReflectUtils.callMethod(loader, sdkInstance, "setBrightnessRatio",
                new Class[]{float.class},
                new Object[]{ratio});
    }

    @Override
    public void setCloudYUVData(int width, int height, int size) {
        if (!isSdkReady()) return;

        // Width, height and size are passed in that order and are not cross-checked here.
        ReflectUtils.callMethod(loader, sdkInstance, "setCloudYUVData",
                new Class[]{int.class, int.class, int.class},
                new Object[]{width, height, size});
    }

    @Override
    public void setContrastRatio(float ratio) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "setContrastRatio",
                new Class[]{float.class},
                new Object[]{ratio});
    }

    @Override
    public void setCutoutSize(int top, int right) {
        if (!isSdkReady()) return;

        // The two cutout values go to the plugin in top, right order.
        ReflectUtils.callMethod(loader, sdkInstance, "setCutoutSize",
                new Class[]{int.class, int.class},
                new Object[]{top, right});
    }

    @Override
    public void setDevType(DevType devType) {
        if (!isSdkReady()) return;

        Class<?> enumClass = loader.loadClass("com.draletro.play.api.DevType");
        // Uses toEnumConstant, so an ordinal with no plugin counterpart sends null to the plugin
        // instead of skipping the call as setBitRateEnum does.
        ReflectUtils.callMethod(loader, sdkInstance, "setDevType",
                new Class[]{enumClass},
                new Object[]{toEnumConstant(enumClass, devType)});
    }

    @Override
    public void setEntryUuid(long uuid) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "setEntryUuid",
                new Class[]{long.class},
                new Object[]{uuid});
    }

    @Override
    public void setFileTransferAction(FileTransferAction action) {
        // The only guard in this class that logs its own error in addition to isSdkReady's
        // message.
        if (!isSdkReady()) {
            Log.e(TAG, "setFileTransferAction: " + "isSDKLoaded fail ");
            return;
        }
        Class<?> cb_class = loader.loadClass("com.draletro.play.api.FileTransferAction");
        if (cb_class == null) {
            Log.e(TAG, "setFileTransferAction: " + "com.draletro.play.api.FileTransferAction not found ");
            return;
        }
        // Stored before the proxy is registered, so the very first plugin event already sees this
        // action. Every call registers a new proxy, unlike the listener setters.
        fileTransferAction = action;
        Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class[]{cb_class}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
                Log.d(TAG, "setFileTransferAction invoke : " + Arrays.toString(args));
                // With no action stored, the proxy answers false to the plugin.
                if (fileTransferAction != null) {
                    // 反射获取枚举 ordinal()
                    Method ordinalMethod = args[0].getClass().getMethod("ordinal");
                    // The ordinal is read reflectively from the runtime class of the plugin enum
                    // constant, since that type is only known through the plugin class loader.
                    ordinalMethod.setAccessible(true);
                    int ordinal = (int) ordinalMethod.invoke(args[0]);

                    // 映射到对外的 ActionType 枚举
                    ActionType action = ActionType.BEFORE_ALBUM_OPEN;
                    // Ordinal 0, and any ordinal outside 1 to 9, keeps the BEFORE_ALBUM_OPEN
                    // default. Ordinals 1 to 9 map one-to-one in the listed order. For example,
                    // plugin ordinal 5 becomes FILE_DOWNLOAD_SUCCESS.
                    switch (ordinal) {
                        case 1: action = ActionType.BEFORE_UPLOAD; break;
                        case 2: action = ActionType.FILE_UPLOAD_SUCCESS; break;
                        case 3: action = ActionType.FILE_UPLOAD_FAIL; break;
                        case 4: action = ActionType.BEFORE_FILE_DOWNLOAD; break;
                        case 5: action = ActionType.FILE_DOWNLOAD_SUCCESS; break;
                        case 6: action = ActionType.FILE_DOWNLOAD_FAIL; break;
                        case 7: action = ActionType.AFTER_FILE_SAVED_TO_ALBUM_SUCCESS; break;
                        case 8: action = ActionType.AFTER_FILE_SAVED_TO_ALBUM_FAIL; break;
                        case 9: action = ActionType.SHARE_BY_SYSTEM_KIT; break;
                    }
                    // 调用外部监听
                    return fileTransferAction.onAction(action, args[1]);
                }
                // This false is returned when no action is set. Otherwise the value comes from the
                // action's onAction.
                return false;
            }
        });
        ReflectUtils.callMethod(loader, sdkInstance, "setFileTransferAction",
                new Class[]{cb_class},
                new Object[]{proxyCb});
        // Logged after the plugin call, regardless of what callMethod did.
        Log.d(TAG, "setFileTransferAction: set success");
    }

    @Override
    public void setFrameRate(PlayFrameRate frameRate) {
        if (!isSdkReady()) return;

        Class<?> enumClass = loader.loadClass("com.draletro.play.api.PlayFrameRate");
        Object[] enumObjects = enumClass.getEnumConstants();
        if (enumObjects == null || frameRate.ordinal() >= enumObjects.length) return;

        ReflectUtils.callMethod(loader, sdkInstance, "setFrameRate",
                new Class[]{enumClass},
                new Object[]{enumObjects[frameRate.ordinal()]});
    }

    @Override
    public void setFullScreenMode(boolean fullScreen) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "setFullScreenMode",
                new Class[]{boolean.class},
                new Object[]{fullScreen});
    }

    /**
     * The proxy is registered only while gameDataListener is null, and later calls just replace
     * the field. Passing null keeps the proxy registered but makes it drop data. After release
     * nulls the field, the next call registers again.
     */
    @Override
    public void setGameDataListener(OnGameDataListener listener) {
        if (!isSdkReady()) return;

        if (gameDataListener == null) {
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnGameDataListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (gameDataListener != null) {
                        // The handler does not inspect which method was invoked. It always
                        // forwards args[0] cast to a byte array.
                        gameDataListener.onGameData((byte[]) args[0]);
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setGameDataListener",
                    new Class[]{cb_class},
                    new Object[]{proxyCb});
        }
        // Assigned after registration. The proxy reads the field at event time, so it forwards to
        // this listener too.
        gameDataListener = listener;
    }

    @Override
    public void setGameParams(GameType type, String params) {
        if (!isSdkReady()) return;

        Class<?> enumClass = loader.loadClass("com.draletro.play.api.GameType");
        // The GameType constant is mapped through toEnumConstant, and params goes through
        // unchanged. An unmatched ordinal becomes null.
        ReflectUtils.callMethod(loader, sdkInstance, "setGameParams",
                new Class[]{enumClass, String.class},
                new Object[]{toEnumConstant(enumClass, type), params});
    }

    @Override
    public void setGameType(int gameType) {
        if (!isSdkReady()) return;

        // A game type of 2 also switches the plugin to full-screen mode, before setGameType is
        // forwarded.
        if (gameType == 2)
            setFullScreenMode(true);

        ReflectUtils.callMethod(loader, sdkInstance, "setGameType",
                new Class[]{int.class},
                new Object[]{gameType});
    }

    @Override
    public void setGameVibrate(boolean ret) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "setGameVibrate",
                new Class[]{boolean.class}, new Object[]{ret});
    }

    @Override
    public void setIpV6Priority(boolean isIpv6) {
        if (!isSdkReady()) return;

        // The IPv6 preference is forwarded. isLsUseIpV6 queries a different plugin method.
        ReflectUtils.callMethod(loader, sdkInstance, "setIpV6Priority",
                new Class[]{boolean.class},
                new Object[]{isIpv6});
    }

    @Override
    public void setJoinMethod(PlayMode type) {
        if (!isSdkReady()) return;

        Class<?> enumClass = loader.loadClass("com.draletro.play.api.PlayMode");
        Object[] enumObjects = enumClass.getEnumConstants();
        // The same guard as setBitRateEnum: an unknown ordinal ends the call before the plugin
        // sees it.
        if (enumObjects == null || type.ordinal() >= enumObjects.length) return;

        ReflectUtils.callMethod(loader, sdkInstance, "setJoinMethod",
                new Class[]{enumClass},
                new Object[]{enumObjects[type.ordinal()]});
    }

    @Override
    public void setKeyEventHandleInSDK(boolean status) {
        if (!isSdkReady()) return;

        // The flag is forwarded unchanged to the plugin's setKeyEventHandleInSDK.
        ReflectUtils.callMethod(loader, sdkInstance, "setKeyEventHandleInSDK",
                new Class[]{boolean.class},
                new Object[]{status});
    }

    @Override
    public void setLogPath(String logPath) {
        if (!isSdkReady()) return;

        // The path string is passed as given. Nothing here checks whether it exists.
        ReflectUtils.callMethod(loader, sdkInstance, "setLogPath",
                new Class[]{String.class},
                new Object[]{logPath});
    }

    @Override
    public void setMeetingId(String id) {
        if (!isSdkReady()) return;

        // The meeting id goes to the plugin as a String.
        ReflectUtils.callMethod(loader, sdkInstance, "setMeetingId",
                new Class[]{String.class},
                new Object[]{id});
    }

    @Override
    public void setMouseRelativeMode(boolean status) {
        if (!isSdkReady()) return;

        // isMouseRelativeMode later reads the state back from the plugin.
        ReflectUtils.callMethod(loader, sdkInstance, "setMouseRelativeMode",
                new Class[]{boolean.class},
                new Object[]{status});
    }

    @Override
    public void setNativeFullScreen(boolean fullScreen) {
        if (!isSdkReady()) return;

        // Forwards to setNativeFullScreen, which is separate from setFullScreenMode and
        // fullLandScape.
        ReflectUtils.callMethod(loader, sdkInstance, "setNativeFullScreen",
                new Class[]{boolean.class},
                new Object[]{fullScreen});
    }

    @Override
    public void setNoFreeVPad(boolean noFree) {
        if (!isSdkReady()) return;

        // The boolean is forwarded as is.
        ReflectUtils.callMethod(loader, sdkInstance, "setNoFreeVPad",
                new Class[]{boolean.class},
                new Object[]{noFree});
    }

    @Override
    public void setOnAudioDataListener(OnAudioDataListener listener, EDataScene scene) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnAudioDataListener");
        if (cb_class == null) {
            Log.e(TAG, "setOnAudioDataListener: " + "com.draletro.play.api.OnPlayStreamDataListener not found ");
            return;
        }

        // The scene is mapped with toEnumConstant, so an unmatched ordinal passes null. The
        // listener is wrapped on every call.
        Class<?> enumClass = loader.loadClass("com.draletro.play.api.EDataScene");
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, listener);
        ReflectUtils.callMethod(loader, sdkInstance, "setOnAudioDataListener",
                new Class[]{cb_class, enumClass},
                new Object[]{callBack, toEnumConstant(enumClass, scene)});
    }

    @Override
    public void setOnCatonListener(OnCatonListener listener) {
        if (!isSdkReady()) return;

        // The same register-once pattern as setGameDataListener. The plugin's first argument is
        // unboxed as a long.
        if (catonListener == null) {
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnCatonListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (catonListener != null) {
                        catonListener.onCaton((long) args[0]);
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setOnCatonListener",
                    new Class[]{cb_class},
                    new Object[]{proxyCb});
        }
        catonListener = listener;
    }

    @Override
    public void setOnErrorListener(OnPlayErrorListener errorListener) {
        if (!isSdkReady()) return;
        // One proxy per registration fans each error out, first to the primary errorListener and
        // then to every key of listeners.errorListeners. release empties that collection and nulls
        // the field.
        if (this.errorListener == null) {
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnPlayErrorListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (SDKProxy.this.errorListener != null) {
                        // The two ints are unboxed, and a null third argument is passed on as
                        // null.
                        SDKProxy.this.errorListener.onError((int) args[0], (int) args[1], args[2] == null ? null : (String) args[2]);
                    }
                    // 同时分发给额外注册的错误监听
                    for (Iterator<?> iterator = listeners.errorListeners.keySet().iterator(); iterator.hasNext(); ) {
                        // The extra listeners are the collection's keys. They are called even when
                        // the primary listener is null, and in the collection's iteration order.
                        OnPlayErrorListener listener = (OnPlayErrorListener) iterator.next();
                        listener.onError((int) args[0], (int) args[1], (String) args[2]);
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setOnErrorListener",
                    new Class[]{cb_class}, new Object[]{proxyCb});
        }
        this.errorListener = errorListener;
    }

    @Override
    public void setOnForceQuitListener(OnForceQuitListener listener) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnForceQuitListener");
        if (cb_class == null) {
            Log.e(TAG, "setOnForceQuitListener: " + "com.draletro.play.api.OnForceQuitListener not found ");
            return;
        }
        // A new proxy is created on every call, with no register-once flag for this listener.
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, listener);
        ReflectUtils.callMethod(loader, sdkInstance, "setOnForceQuitListener",
                new Class[]{cb_class},
                new Object[]{callBack});
    }

    @Override
    public void setOnFrameInfoListener(OnFrameInfoListener listener) {
        if (!isSdkReady()) return;

        // Register-once pattern. The plugin's long and String arguments go to onFrameMsInfo.
        if (frameInfoListener == null) {
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnFrameInfoListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (frameInfoListener != null) {
                        frameInfoListener.onFrameMsInfo((long) args[0], (String) args[1]);
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setOnFrameInfoListener",
                    new Class[]{cb_class},
                    new Object[]{proxyCb});
        }
        frameInfoListener = listener;
    }

    @Override
    public void setOnFrameRenderedListener(OnFrameRenderedListener listener) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnFrameRenderedListener");
        // Wrapped per call through ProxyFactory, so each call registers a fresh wrapper.
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, listener);
        ReflectUtils.callMethod(loader, sdkInstance, "setOnFrameRenderedListener",
                new Class[]{cb_class},
                new Object[]{callBack});
    }

    @Override
    public void setOnGamePadDataBackListener(OnGamePadDataListener listener) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnGamePadDataListener");
        // The same per-call wrapping as setOnFrameRenderedListener, here for the plugin's
        // OnGamePadDataListener.
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, listener);
        ReflectUtils.callMethod(loader, sdkInstance, "setOnGamePadDataBackListener",
                new Class[]{cb_class},
                new Object[]{callBack});
    }

    @Override
    public void setOnNetStatusListener(OnPlayNetStatusListener netStatusListener) {
        if (!isSdkReady()) return;

        // The proxy builds a public NetStatusInfo from the plugin object's public delay and
        // packectLossRate fields, read as longs. This conversion runs even while no listener is
        // set.
        if (this.netStatusListener == null) {
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnPlayNetStatusListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) throws IllegalAccessException, NoSuchFieldException {
                    // A missing field raises NoSuchFieldException inside the handler. If the
                    // plugin interface method does not declare it, the proxy rethrows it to the
                    // plugin as UndeclaredThrowableException.
                    Field delayField = args[0].getClass().getField("delay");
                    Field packectLossRateField = args[0].getClass().getField("packectLossRate");
                    NetStatusInfo info = new NetStatusInfo();
                    info.delay = delayField.getLong(args[0]);
                    info.packectLossRate = packectLossRateField.getLong(args[0]);
                    if (SDKProxy.this.netStatusListener != null) {
                        SDKProxy.this.netStatusListener.onNetStatus(info);
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setOnNetStatusListener",
                    new Class[]{cb_class},
                    new Object[]{proxyCb});
        }
        this.netStatusListener = netStatusListener;
    }

    @Override
    public void setOnPermissionCallback(OnPermissionListener listener) {
        if (!isSdkReady()) return;
        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnPermissionListener");
        if (cb_class == null) {
            Log.e(TAG, "getScreenShotFile: " + "com.draletro.play.api.OnPermissionListener not found ");
            return;
        }

        // PermissionProxy is the handler here, and a new proxy is registered on every call.
        Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class[]{cb_class}, new PermissionProxy(listener));
        ReflectUtils.callMethod(loader, sdkInstance, "setOnPermissionCallback",
                new Class[]{cb_class},
                new Object[]{proxyCb});
    }

    @Override
    public void setOnPreparedListener(OnPlayPreparedListener preparedListener) {
        if (!isSdkReady()) return;

        // Register-once pattern. The plugin's arguments, if any, are ignored and onPrepared is
        // called with none.
        if (this.preparedListener == null) {
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnPlayPreparedListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (SDKProxy.this.preparedListener != null) {
                        SDKProxy.this.preparedListener.onPrepared();
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setOnPreparedListener",
                    new Class[]{cb_class}, new Object[]{proxyCb});
        }
        this.preparedListener = preparedListener;
    }

    @Override
    public void setOnReleasedListener(OnPlayReleasedListener listener) {
        if (!isSdkReady()) return;

        // Register-once pattern. It unboxes two ints and a boolean and passes a nullable String
        // fourth.
        if (releasedListener == null) {
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnPlayReleasedListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (releasedListener != null) {
                        releasedListener.onReleased((int) args[0], (int) args[1], (boolean) args[2], args[3] == null ? null : (String) args[3]);
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setOnReleasedListener",
                    new Class[]{cb_class},
                    new Object[]{proxyCb});
        }
        releasedListener = listener;
    }

    @Override
    public void setOnStatsReportListener(OnStatsReportListener listener) {
        if (!isSdkReady()) return;

        // Register-once pattern. The plugin's first argument is cast to String.
        if (statsReportListener == null) {
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnStatsReportListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (statsReportListener != null) {
                        statsReportListener.onStatsReport((String) args[0]);
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setOnStatsReportListener",
                    new Class[]{cb_class},
                    new Object[]{proxyCb});
        }
        statsReportListener = listener;
    }

    @Override
    public void setOnStatusExListener(OnPlayStatusExListener statusExListener) {
        if (!isSdkReady()) return;

        // Register-once pattern, with two ints and a nullable String. Unlike the plain status
        // listener, there is no fan-out to ListenerHub.
        if (this.statusExListener == null) {
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnPlayStatusExListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (SDKProxy.this.statusExListener != null) {
                        SDKProxy.this.statusExListener.onStatusEx((int) args[0], (int) args[1], args[2] == null ? null : (String) args[2]);
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setOnStatusExListener",
                    new Class[]{cb_class},
                    new Object[]{proxyCb});
        }
        this.statusExListener = statusExListener;
    }

    @Override
    public void setOnStatusListener(OnPlayStatusListener statusListener) {
        if (!isSdkReady()) return;

        // Like setOnErrorListener, the single proxy forwards to the primary listener and then to
        // every key of listeners.statusListeners.
        if (this.statusListener == null) {
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnPlayStatusListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (SDKProxy.this.statusListener != null) {
                        // The plugin passes five arguments: four ints followed by a nullable
                        // String.
                        SDKProxy.this.statusListener.onStatus((int) args[0], (int) args[1], (int) args[2], (int) args[3], args[4] == null ? null : (String) args[4]);
                    }
                    // 同时分发给额外注册的状态监听
                    for (Iterator<?> iterator = listeners.statusListeners.keySet().iterator(); iterator.hasNext(); ) {
                        OnPlayStatusListener listener = (OnPlayStatusListener) iterator.next();
                        // Called for each extra status listener even when the primary one is null.
                        listener.onStatus((int) args[0], (int) args[1], (int) args[2], (int) args[3], (String) args[4]);
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setOnStatusListener",
                    new Class[]{cb_class}, new Object[]{proxyCb});
        }
        this.statusListener = statusListener;
    }

    @Override
    public void setOnStreamDataListener(OnPlayStreamDataListener listener, EDataScene dataScene) {
        if (!isSdkReady()) return;

        // Every call registers a new proxy with StreamDataHandler. Nothing is registered if any
        // class is missing.
        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnPlayStreamDataListener");
        if (cb_class == null) {
            Log.e(TAG, "setOnStreamDataListener: " + "com.draletro.play.api.OnPlayStreamDataListener not found ");
            return;
        }
        Class<?> dataSceneClass = loader.loadClass("com.draletro.play.api.EDataScene");
        // The buffer class is resolved through the plugin loader like the plugin interfaces. Its
        // name is used as given.
        Class<?> javaI420BufferClass = loader.loadClass("io.xrouter.JavaI420Buffer");
        if (javaI420BufferClass == null) {
            Log.e(TAG, "setOnStreamDataListener: " + "io.xrouter.JavaI420Buffer ");
            return;
        }

        try {
            // All eight accessors are looked up once here, so each frame only invokes cached
            // Method objects. Any missing accessor jumps to the catch block, which logs it and
            // registers nothing.
            Method getDataY = javaI420BufferClass.getMethod("getDataY");
            Method getDataU = javaI420BufferClass.getMethod("getDataU");
            Method getDataV = javaI420BufferClass.getMethod("getDataV");
            Method getStrideY = javaI420BufferClass.getMethod("getStrideY");
            Method getStrideU = javaI420BufferClass.getMethod("getStrideU");
            Method getStrideV = javaI420BufferClass.getMethod("getStrideV");
            Method retain = javaI420BufferClass.getMethod("retain");
            Method release = javaI420BufferClass.getMethod("release");

            InvocationHandler handler = new StreamDataHandler(getDataY, getDataU, getDataV, getStrideY, getStrideU, getStrideV, retain, release, listener);

            Object callBack = Proxy.newProxyInstance(this.loader.classLoader, new Class<?>[]{cb_class}, handler);
            ReflectUtils.callMethod(loader, sdkInstance, "setOnStreamDataListener",
                    new Class[]{cb_class, dataSceneClass}, new Object[]{
                            callBack,
                            toEnumConstant(dataSceneClass, dataScene)
                    }
            );
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "setOnStreamDataListener: " + e.toString());
        }
    }

    @Override
    public void setOnStreamParamsListener(OnPlayStreamParamsListener streamParamsListener) {
        if (!isSdkReady()) return;

        if (this.streamParamsListener == null) {
            // Register-once pattern. A null first argument is passed on as null.
            Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnPlayStreamParamsListener");
            Object proxyCb = Proxy.newProxyInstance(loader.classLoader, new Class<?>[]{cb_class}, new InvocationHandler() {
                @Override
                public Object invoke(Object proxy, Method method, Object[] args) {
                    if (SDKProxy.this.streamParamsListener != null) {
                        SDKProxy.this.streamParamsListener.onParamsUpdate(args[0] == null ? null : (String) args[0]);
                    }
                    return null;
                }
            });
            ReflectUtils.callMethod(loader, sdkInstance, "setOnStreamParamsListener",
                    new Class[]{cb_class}, new Object[]{proxyCb});
        }
        this.streamParamsListener = streamParamsListener;
    }

    @Override
    public void setOnVibrateDataListener(OnVibrateDataListener listener) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnVibrateDataListener");
        // The vibration listener is wrapped per call by ProxyFactory.
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, listener);
        ReflectUtils.callMethod(loader, sdkInstance, "setOnVibrateDataListener",
                new Class[]{cb_class},
                new Object[]{callBack});
    }

    @Override
    public void setOrientation(PlayOrientation type) {
        if (!isSdkReady()) return;

        Class<?> enumClass = loader.loadClass("com.draletro.play.api.PlayOrientation");
        Object[] enumObjects = enumClass.getEnumConstants();
        // The same ordinal guard as setQuality and setFrameRate: an unknown value returns early.
        if (enumObjects == null || type.ordinal() >= enumObjects.length) return;

        ReflectUtils.callMethod(loader, sdkInstance, "setOrientation",
                new Class[]{enumClass},
                new Object[]{enumObjects[type.ordinal()]});
    }

    @Override
    public void setPreferHEVC(boolean prefer) {
        if (!isSdkReady()) return;

        // Forwards the HEVC preference. It is distinct from forceH265 and tryH264, which are
        // separate plugin calls.
        ReflectUtils.callMethod(loader, sdkInstance, "setPreferHEVC",
                new Class[]{boolean.class},
                new Object[]{prefer});
    }

    @Override
    public void setQuality(PlayQualityLevel quality) {
        if (!isSdkReady()) return;

        Class<?> enumClass = loader.loadClass("com.draletro.play.api.PlayQualityLevel");
        Object[] enumObjects = enumClass.getEnumConstants();
        // An unknown ordinal ends the call silently, with no log.
        if (enumObjects == null || quality.ordinal() >= enumObjects.length) return;

        ReflectUtils.callMethod(loader, sdkInstance, "setQuality",
                new Class[]{enumClass},
                new Object[]{enumObjects[quality.ordinal()]});
    }

    @Override
    public void setRenderTarget(LightPlayView lightPlayView, Activity activity) {
        if (!isSdkReady()) return;

        // No view (the screen hands the stream on, e.g. to the small window): the plugin is told
        // it has none. Without an activity (the small window's view) the view's context makes it.
        if (lightPlayView == null) {
            ReflectUtils.callMethod(loader, sdkInstance, "setRenderTarget",
                    new Class[]{loader.loadClass("com.draletro.play.api.LightPlayView"), Activity.class},
                    new Object[]{null, activity});
            return;
        }
        // The plugin LightPlayView is built with a single Context argument and added to the public
        // view with MATCH_PARENT in both directions. The plugin call then uses that instance's
        // runtime class as its parameter type.
        Object lightPlayView_ = loader.createInstance("com.draletro.play.api.LightPlayView",
                new DexContext.ReflectCall()
                        .setParameterTypes(Context.class)
                        .setArguments(activity != null ? activity : lightPlayView.getContext()));
        lightPlayView.addLpView((View) lightPlayView_, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // activity is passed as given, so it may be null here even though the plugin view was
        // built from lightPlayView's context.
        ReflectUtils.callMethod(loader, sdkInstance, "setRenderTarget",
                new Class[]{lightPlayView_.getClass(), Activity.class},
                new Object[]{lightPlayView_, activity});
    }

    @Override
    public void setReportExtraParams(ReportParams reportParams) {
        if (!isSdkReady()) return;

        // The public and plugin ReportParams are distinct classes. A plugin instance is built with
        // its no-argument constructor and filled through three setters, one field at a time.
        Object exReportParams = loader.createInstance("com.draletro.core.api.ReportParams",
                new DexContext.ReflectCall());
        ReflectUtils.callMethod(loader, exReportParams, "setPhone",
                new Class[]{String.class},
                new Object[]{reportParams.getPhone()});
        ReflectUtils.callMethod(loader, exReportParams, "setUser_code",
                new Class[]{String.class},
                new Object[]{reportParams.getUser_code()});
        ReflectUtils.callMethod(loader, exReportParams, "setReportUrl",
                new Class[]{String.class},
                new Object[]{reportParams.getReportUrl()});
        // The parameter type is taken from the created instance's class rather than loaded by
        // name.
        ReflectUtils.callMethod(loader, sdkInstance, "setReportExtraParams",
                new Class[]{exReportParams.getClass()},
                new Object[]{exReportParams});
    }

    @Override
    public void setRoom(int room_type) {
        if (!isSdkReady()) return;

        // The room type int is forwarded unchanged.
        ReflectUtils.callMethod(loader, sdkInstance, "setRoom",
                new Class[]{int.class},
                new Object[]{room_type});
    }

    @Override
    public void setSaturationRatio(float ratio) {
        if (!isSdkReady()) return;

        ReflectUtils.callMethod(loader, sdkInstance, "setSaturationRatio",
                new Class[]{float.class},
                new Object[]{ratio});
    }

    @Override
    public void setSessionId(String sessionId) {
        if (!isSdkReady()) return;

        // The session id is forwarded as given.
        ReflectUtils.callMethod(loader, sdkInstance, "setSessionId",
                new Class[]{String.class},
                new Object[]{sessionId});
    }

    @Override
    public void setSessionTimeout(int timeout, int timeout1, int timeout2, OnAsyncTaskCallback onAsyncTaskCallback) {
        if (!isSdkReady()) return;

        // The three timeouts precede the callback in the plugin signature. The wrapped callback is
        // created only after the class check passes.
        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnAsyncTaskCallback");
        if (cb_class == null) {
            Log.e(TAG, "getFileData: " + "com.draletro.play.api.OnAsyncTaskCallback not found ");
            return;
        }
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, onAsyncTaskCallback);
        ReflectUtils.callMethod(loader, sdkInstance, "setSessionTimeout",
                new Class[]{int.class, int.class, int.class, cb_class},
                new Object[]{timeout, timeout1, timeout2, callBack});
    }

    @Override
    public void setStreamParams(PlayQualityLevel quality, PlayFrameRate frameRate, PlayBitRate lightBitRateEnum, int bitRate) {
        if (!isSdkReady()) return;

        // All three enums are mapped with toEnumConstant, so an unmatched ordinal is passed as
        // null and the call still goes ahead. setQuality and setFrameRate return early instead.
        Class<?> qualityClass = loader.loadClass("com.draletro.play.api.PlayQualityLevel");
        Class<?> frameRateClass = loader.loadClass("com.draletro.play.api.PlayFrameRate");
        Class<?> bitRateClass = loader.loadClass("com.draletro.play.api.PlayBitRate");
        ReflectUtils.callMethod(loader, sdkInstance, "setStreamParams",
                new Class[]{qualityClass,
                            frameRateClass,
                            bitRateClass,
                            int.class},
                new Object[]{
                            toEnumConstant(qualityClass, quality),
                            toEnumConstant(frameRateClass, frameRate),
                            toEnumConstant(bitRateClass, lightBitRateEnum),
                            bitRate});
    }

    @Override
    public void setStreamProtocol(int protocol) {
        if (!isSdkReady()) return;

        // The protocol int is forwarded without validation.
        ReflectUtils.callMethod(loader, sdkInstance, "setStreamProtocol",
                new Class[]{int.class},
                new Object[]{protocol});
    }

    @Override
    public void setSupportPlayMode(List<PlayMode> list) {
        if (!isSdkReady()) return;

        // Builds a list of plugin PlayMode constants by ordinal and skips out-of-range entries. A
        // null or empty list, or a null constant array, sends an empty list rather than null. For
        // example, ordinals [0, 7] against five plugin constants send only the first constant.
        Class<?> enumClass = loader.loadClass("com.draletro.play.api.PlayMode");
        List<Object> exList = new ArrayList<>();
        Object[] enumObjects = enumClass.getEnumConstants();
        if (list != null && list.size() > 0 && enumObjects != null) {
            for (PlayMode e : list) {
                if (e.ordinal() < enumObjects.length)
                    exList.add(enumObjects[e.ordinal()]);
            }
        }
        // Declared as the raw List, so the plugin receives plugin enum objects inside a plain
        // ArrayList.
        ReflectUtils.callMethod(loader, sdkInstance, "setSupportPlayMode",
                new Class[]{List.class},
                new Object[]{exList});
    }

    @Override
    public void setTargetUuid(int uuid) {
        if (!isSdkReady()) return;

        // The target uuid is an int here, while setEntryUuid takes a long.
        ReflectUtils.callMethod(loader, sdkInstance, "setTargetUuid",
                new Class[]{int.class},
                new Object[]{uuid});
    }

    @Override
    public void setUserPolicy(int policyNo) {
        if (!isSdkReady()) return;

        // The policy number is forwarded unchanged.
        ReflectUtils.callMethod(loader, sdkInstance, "setUserPolicy",
                new Class[]{int.class},
                new Object[]{policyNo});
    }

    @Override
    public void setVibrate(boolean ret) {
        if (!isSdkReady()) return;

        // setVibrate and setGameVibrate are separate plugin calls, read back by isVibrateOpend and
        // isGameVibrateOpend respectively.
        ReflectUtils.callMethod(loader, sdkInstance, "setVibrate",
                new Class[]{boolean.class},
                new Object[]{ret});
    }

    @Override
    public void setVolume(int volume) {
        if (!isSdkReady()) return;

        // The volume is not clamped here. getVolumeAsync asks the plugin separately.
        ReflectUtils.callMethod(loader, sdkInstance, "setVolume",
                new Class[]{int.class},
                new Object[]{volume});
    }

    @Override
    public void setWallPaperID(long paperID) {
        if (!isSdkReady()) return;

        // The primitive long id is declared with long.class for the lookup.
        ReflectUtils.callMethod(loader, sdkInstance, "setWallPaperID",
                new Class[]{long.class},
                new Object[]{paperID});
    }

    @Override
    public void showCursor(boolean remote) {
        if (!isSdkReady()) return;

        // The flag goes to showCursor. isShowCursor reads the plugin's state back.
        ReflectUtils.callMethod(loader, sdkInstance, "showCursor",
                new Class[]{boolean.class},
                new Object[]{remote});
    }

    @Override
    public void startDirectConnect(String directUrl) {
        if (!isSdkReady()) return;

        // The single-argument overload passes only the URL. The three-argument overload below also
        // builds a plugin view.
        ReflectUtils.callMethod(loader, sdkInstance, "startDirectConnect",
                new Class[]{String.class},
                new Object[]{directUrl});
    }

    @Override
    public void startPlay() {
        if (!isSdkReady()) return;

        // This parameterless form creates no plugin view, unlike startPlay(LightPlayView,
        // Activity).
        ReflectUtils.callMethod(loader, sdkInstance, "startPlay");
    }

    @Override
    public void startRender(LightPlayView lightPlayView, Activity activity) {
        if (!isSdkReady()) return;

        // Unlike setRenderTarget, this requires a non-null lightPlayView and always builds the
        // plugin view from activity. A null activity reaches the plugin constructor as is.
        Object lightPlayView_ = loader.createInstance("com.draletro.play.api.LightPlayView",
                new DexContext.ReflectCall()
                        .setParameterTypes(Context.class)
                        .setArguments(activity));
        lightPlayView.addLpView((View) lightPlayView_, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ReflectUtils.callMethod(loader, sdkInstance, "startRender",
                new Class[]{lightPlayView_.getClass(), Activity.class},
                new Object[]{lightPlayView_, activity});
    }

    @Override
    public void startScreenshot(OnScreenshotCallBack onScreenshotCallBack) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.OnScreenshotCallBack");
        // The screenshot callback is wrapped per call.
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, onScreenshotCallBack);
        ReflectUtils.callMethod(loader, sdkInstance, "startScreenshot",
                new Class[]{cb_class},
                new Object[]{callBack});
    }

    @Override
    public void tryH264(boolean ret) {
        if (!isSdkReady()) return;

        // Forwards the flag to the plugin's tryH264.
        ReflectUtils.callMethod(loader, sdkInstance, "tryH264",
                new Class[]{boolean.class},
                new Object[]{ret});
    }

    @Override
    public void uninit() {
        if (!isSdkReady()) return;

        // Only forwards. sdkInstance and the listener fields stay set, unlike release, so guarded
        // calls keep reaching the plugin afterwards.
        ReflectUtils.callMethod(loader, sdkInstance, "uninit");
    }

    @Override
    public void updateBaseInfo(JSONObject extra, BaseCallBack callBack) {
        if (!isSdkReady()) return;

        Class<?> cb_class = loader.loadClass("com.draletro.play.api.BaseCallBack");
        Object proxyCb = ProxyFactory.createProxy(this.loader.classLoader, cb_class, callBack);
        // JSONObject is a platform class on both sides, so extra passes without conversion. Only
        // the callback needs a proxy.
        ReflectUtils.callMethod(loader, sdkInstance, "updateBaseInfo",
                new Class[]{JSONObject.class, cb_class},
                new Object[]{extra, proxyCb});
    }

    @Override
    public void updateToken(String token) {
        if (!isSdkReady()) return;

        // The new token is passed to the plugin. This class stores none.
        ReflectUtils.callMethod(loader, sdkInstance, "updateToken",
                new Class[]{String.class},
                new Object[]{token});
    }

    @Override
    public void uploadLocalLog(IUploadListener iUploadListener) {
        if (!isSdkReady()) return;

        // This listener interface is loaded from a different plugin package than the other
        // callbacks. A missing class is logged and ends the call.
        Class<?> cb_class = loader.loadClass("com.draletro.core.common.upload.IUploadListener");
        if (cb_class == null) {
            Log.e(TAG, "uploadLocalLog: " + "com.draletro.core.common.upload.IUploadListener not found ");
            return;
        }
        Object callBack = ProxyFactory.createProxy(loader.classLoader, cb_class, iUploadListener);
        ReflectUtils.callMethod(loader, sdkInstance, "uploadLocalLog",
                new Class[]{cb_class},
                new Object[]{callBack});
    }

    @Override
    public void useSDKInputUi(boolean useSDKInputUi) {
        if (!isSdkReady()) return;

        // Forwards the flag to useSDKInputUi.
        ReflectUtils.callMethod(loader, sdkInstance, "useSDKInputUi",
                new Class[]{boolean.class},
                new Object[]{useSDKInputUi});
    }

    @Override
    public void prepare(String accessToken, String videoCodec) {
        if (!isSdkReady()) return;

        // A two-String overload, selected by its parameter types, which match a different plugin
        // prepare than the single-token form.
        ReflectUtils.callMethod(loader, sdkInstance, "prepare",
                new Class[]{String.class, String.class},
                new Object[]{accessToken, videoCodec});
    }

    @Override
    public void prepareForParams(String token, String id, String packageName) {
        if (!isSdkReady()) return;

        // Three Strings select the plugin's three-argument prepareForParams.
        ReflectUtils.callMethod(loader, sdkInstance, "prepareForParams",
                new Class[]{String.class, String.class, String.class},
                new Object[]{token, id, packageName});
    }

    @Override
    public void startDirectConnect(String directUrl, LightPlayView lightPlayView, Activity activity) {
        if (!isSdkReady()) return;

        // The same view setup as startRender: a plugin view built from activity, attached to the
        // public view, and passed along with the URL.
        Object lightPlayView_ = this.loader.createInstance("com.draletro.play.api.LightPlayView",
                new DexContext.ReflectCall()
                        .setParameterTypes(Context.class)
                        .setArguments(activity));
        lightPlayView.addLpView((View) lightPlayView_, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ReflectUtils.callMethod(loader, sdkInstance, "startDirectConnect",
                new Class[]{String.class, lightPlayView_.getClass(), Activity.class},
                new Object[]{directUrl, lightPlayView_, activity});
    }

    @Override
    public void startPlay(LightPlayView lightPlayView, Activity activity) {
        if (!isSdkReady()) return;

        // The same view setup as startRender, but the plugin's startPlay receives the view and
        // activity.
        Object lightPlayView_ = this.loader.createInstance("com.draletro.play.api.LightPlayView",
                new DexContext.ReflectCall()
                        .setParameterTypes(Context.class)
                        .setArguments(activity));
        lightPlayView.addLpView((View) lightPlayView_, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        ReflectUtils.callMethod(loader, sdkInstance, "startPlay",
                new Class[]{lightPlayView_.getClass(), Activity.class},
                new Object[]{lightPlayView_, activity});
    }

    @Override
    public void prepareForParams(String token, byte[] localSdp, byte[] remoteSdp) {
        if (!isSdkReady()) return;

        // The two byte arrays are passed unchanged, declared as byte[] for the overload lookup.
        ReflectUtils.callMethod(loader, sdkInstance, "prepareForParams",
                new Class[]{String.class, byte[].class, byte[].class},
                new Object[]{token, localSdp, remoteSdp});
    }

    /**
     * 辅助方法：通过枚举的ordinal值获取插件中对应的枚举常量。
     *
     * @param enumType  插件中枚举类型的Class对象，用于获取枚举常量数组。
     * @param enumValue 枚举值，用于确定需要获取的枚举常量。
     * @return 返回与传入的enumValue的ordinal值相对应的枚举常量，如果无法找到，则返回null。
     */
    public static Object toEnumConstant(Class<?> enumType, Enum<?> enumValue) {
        // Matches purely by position, so both enums must declare their constants in the same
        // order. For example, a public constant with ordinal 3 maps to the plugin's fourth
        // constant, or to null against a plugin enum with three constants. A null enumValue throws
        // NullPointerException.
        Object[] enumObjects = enumType.getEnumConstants();
        return (enumObjects != null && enumValue.ordinal() < enumObjects.length) ? enumObjects[enumValue.ordinal()] : null;
    }

    /**
     * Handler for the plugin's stream-data interface. It expects pts as a long, a plugin I420
     * buffer, and the source width and height in that order, and reads planes and strides through
     * the Method objects resolved in setOnStreamDataListener.
     */
    private class StreamDataHandler implements InvocationHandler {
        /**
         * These accessors are resolved against the plugin buffer class and invoked on each frame's
         * buffer object.
         */
        private Method getDataY;
        private Method getDataU;
        private Method getDataV;
        private Method getStrideY;
        private Method getStrideU;
        private Method getStrideV;
        private Method retain;
        private Method release;
        /**
         * Not null-checked: invoke calls it on every frame that has all three planes.
         */
        private OnPlayStreamDataListener listener;

        public StreamDataHandler(Method getDataY, Method getDataU,
                                 Method getDataV, Method getStrideY, Method getStrideU,
                                 Method getStrideV, Method retain, Method release, OnPlayStreamDataListener listener) {
            this.getDataY = getDataY;
            this.getDataU = getDataU;
            this.getDataV = getDataV;
            this.getStrideY = getStrideY;
            this.getStrideU = getStrideU;
            this.getStrideV = getStrideV;
            this.retain = retain;
            this.release = release;
            this.listener = listener;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            // The argument positions are fixed, so a plugin interface passing them in another
            // order fails here with ClassCastException.
            long pts = (long) args[0];
            Object iBuffer = args[1];
            int srcWidth = (int) args[2];
            int srcHeight = (int) args[3];

            Object byteBuffer_0 = getDataY.invoke(iBuffer);
            Object byteBuffer_1 = getDataU.invoke(iBuffer);
            Object byteBuffer_2 = getDataV.invoke(iBuffer);
            Object strideY = getStrideY.invoke(iBuffer);
            Object strideU = getStrideU.invoke(iBuffer);
            Object strideV = getStrideV.invoke(iBuffer);

            // 防止空指针崩溃
            if (byteBuffer_0 == null || byteBuffer_1 == null || byteBuffer_2 == null) {
                // Returns before any allocation when a plane is missing, so the listener receives
                // nothing for that frame.
                return null;
            }

            // 创建 Y、U、V 平面数据
            ByteBuffer pDataY = ByteBuffer.allocateDirect((Integer) strideY * srcHeight);
            // The chroma planes are sized at stride times half the height, as in 4:2:0 layout. For
            // example, strideU 960 with height 1080 allocates 960 * 1080 / 2 = 518400 bytes, while
            // Y with strideY 1920 takes 2073600. An odd height rounds down: 1081 gives 518880.
            ByteBuffer pDataU = ByteBuffer.allocateDirect((Integer) strideU * srcHeight / 2);
            ByteBuffer pDataV = ByteBuffer.allocateDirect((Integer) strideV * srcHeight / 2);

            // 复制数据到新缓冲区
            ByteBuffer iterator_0 = pDataY;
            ByteBuffer iterator_1 = pDataU;
            ByteBuffer iterator_2 = pDataV;
            iterator_0.put((byte[]) byteBuffer_0);
            iterator_1.put((byte[]) byteBuffer_1);
            iterator_2.put((byte[]) byteBuffer_2);

            // 释放 IBuffer 引用
            retain.invoke(iBuffer);
            release.invoke(iBuffer);

            // 重置指针
            iterator_0.flip();
            // flip sets each limit to the number of bytes written and the position to zero, so the
            // listener reads every buffer from its start.
            iterator_1.flip();
            iterator_2.flip();

            // 通知监听器
            listener.onStreamData(iBuffer, iterator_0, (Integer) strideY, iterator_1, (Integer) strideU,
                    iterator_2, (Integer) strideV, srcWidth, srcHeight, pts);
            // Returns null for every invocation, so the handler never hands a value back to the
            // plugin.
            return null;
        }
    }
}
