/*
 * Translates raw error codes into the mapping codes and levels listed in a JSON asset.
 * startLoadFromDisk stores the application context and queues loadFromDisk on a background
 * dispatcher. loadFromDisk reads and parses the asset under mLock, fills mMap, sets mLoaded and
 * wakes any waiters. getMappingCode and getMappingLevel hold the same lock and block until loading
 * has finished, so startLoadFromDisk must be called with a non-null context first, or they wait
 * indefinitely.
 */
package com.netease.epay.sdk.base.error;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import okio.Buffer;
import okio.BufferedSource;
import okio.Okio;
import com.netease.epay.sdk.base.util.BackgroundDispatcher;
import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 错误码转换工具类（接入统一错误码体系相关）
 */
public class MappingErrorManager {

    private static final String TAG = "MappingErrorManager";

    private static final String PATH = "error_code.json";

    /**
     * Keyed by code; stays null when the asset is empty or unreadable. For a duplicate code, the
     * later entry replaces the earlier one.
     */
    private Map<String, ErrorCodeConfig> mMap;
    /**
     * Lazy singleton, created under the class lock so that only one instance exists.
     */
    private static MappingErrorManager INSTANCE;
    private Context mContext;

    /**
     * Guards mMap and mLoaded; it is also the monitor that waiters sleep on.
     */
    private final Object mLock = new Object();
    private boolean mLoaded = false; // 是否加载完成

    private MappingErrorManager() {
    }

    public static synchronized MappingErrorManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new MappingErrorManager();
        }
        return INSTANCE;
    }

    /**
     * Must be called while holding mLock, because wait() needs that monitor; wait() releases it so
     * the loader can get in. The loop re-checks mLoaded after spurious wakeups.
     */
    private void awaitLoadedLocked() {
        boolean interrupted = false;
        while (!mLoaded) {
            try {
                mLock.wait();
            } catch (InterruptedException e) {
                ExceptionUtil.handleException(e, "EP01E9");
                // The interrupt flag is restored once the wait ends, and the loop keeps waiting, so
                // an interrupt does not end the wait.
                interrupted = true;
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP0113");
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * 从assets加载错误码映射到内存
     */
    private void loadFromDisk() {
        synchronized (mLock) {
            // Checked under the lock, so repeated scheduled loads read the asset only once.
            if (mLoaded) {
                return;
            }
            AssetManager assets = mContext.getAssets();
            Buffer buffer = new Buffer();
            BufferedSource in = null;
            try {
                in = Okio.buffer(Okio.source(assets.open(PATH)));
                in.readAll(buffer);
            } catch (Exception e) {
                // A missing or unreadable asset leaves the buffer empty, and the load is still
                // marked finished below.
                ExceptionUtil.handleException(e, "EP0110");
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        ExceptionUtil.handleException(e, "EP01E8");
                    }
                }
            }
            if (buffer.size() > 0) {
                readFromJson(new String(buffer.snapshot().toByteArray(), StandardCharsets.UTF_8));
            }
            // Both steps run even after a failure; without notifyAll, waiting getters would never
            // wake.
            mLoaded = true;
            mLock.notifyAll();
        }
    }

    private void readFromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Created before parsing, so malformed JSON still leaves an empty map rather than null.
        if (mMap == null) {
            mMap = new HashMap<>(100);
        }
        try {
            JSONObject obj = new JSONObject(json);
            // Throws if the key is absent, which the catch handles; entries added before a failure
            // stay in the map.
            JSONArray array = obj.getJSONArray("errorCodes");
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                ErrorCodeConfig config = new ErrorCodeConfig();
                // optString yields an empty string for a missing key, so such entries are stored
                // under "".
                config.code = o.optString("code");
                config.mappingCode = o.optString("mappingCode");
                config.level = o.optString("level");
                mMap.put(config.code, config);
            }
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP0112_P");
        }
    }

    /**
     * 获取映射后的code
     */
    public String getMappingCode(String errorCode) {
        synchronized (mLock) {
            awaitLoadedLocked();
            if (mMap == null || mMap.isEmpty()) {
                LogUtil.d(TAG, "Mapping error is empty");
                return errorCode;
            }
            // Example: with {"E1" -> mappingCode "M1"}, "E1" returns "M1", while "E2" or an entry
            // with an empty mappingCode returns the input unchanged.
            ErrorCodeConfig config = mMap.get(errorCode);
            if (config == null || TextUtils.isEmpty(config.mappingCode)) {
                return errorCode;
            }
            return config.mappingCode;
        }
    }

    /**
     * Same lookup as getMappingCode, but returns null instead of the input when there is no level.
     */
    public String getMappingLevel(String errorCode) {
        synchronized (mLock) {
            awaitLoadedLocked();
            if (mMap == null || mMap.isEmpty()) {
                return null;
            }
            ErrorCodeConfig config = mMap.get(errorCode);
            if (config == null || TextUtils.isEmpty(config.level)) {
                return null;
            }
            return config.level;
        }
    }

    public void startLoadFromDisk(Context context) {
        // Read without the lock; calls made before loading completes schedule extra tasks, which
        // loadFromDisk turns into no-ops.
        if (mLoaded) {
            return;
        }
        if (context == null) {
            return;
        }
        // Set before dispatch so the background task can read it.
        mContext = context.getApplicationContext();
        BackgroundDispatcher.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                loadFromDisk();
            }
        });
    }


}
