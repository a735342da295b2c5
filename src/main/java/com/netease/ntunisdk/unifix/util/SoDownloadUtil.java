/*
 * Builds one JSON download request for a list of native library entries and hands it to the
 * download proxy, together with a listener taken from a shared UniFixDownloadManager. downloadSo
 * writes one entry per library under tmpDir and keeps a map from each target path to its library
 * name. It hands that map to the manager and resets the manager's counters before starting. It
 * also adds a marker to SoFixUtils.soNames, so later calls skip the full clear of tmpDir. A
 * missing context or proxy, or a JSONException, reports downloadOver(false, 998) instead.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;

import com.netease.downunifix.downloader.DownloadProxy;
import com.netease.downunifix.listener.DownloadListener;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.impl.NetworkCallbackImpl;
import com.netease.ntunisdk.unifix.model.SoInfoEntity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoDownloadUtil {
    private DownloadProxy downloadProxy;
    /**
     * Set to the wall-clock time in milliseconds just before each download is started.
     */
    long lastDownloadTime;
    /**
     * The proxy call takes its context from this reference, and a null target makes downloadSo
     * fail with code 998.
     */
    private WeakReference<Context> contextRef = null;

    public SoDownloadUtil(final Context context) {
        this.downloadProxy = null;
        this.downloadProxy = DownloadProxy.getInstance();
        this.contextRef = new WeakReference<Context>(context);
    }

    /**
     * The contextRef parameter is a plain Context, distinct from the field of the same name: it is
     * used only to build a new manager when none is registered.
     */
    public final void downloadSo(final List<SoInfoEntity> list, final File tmpDir, final SoFixManager.DownloadCallback updateCallback, final Context contextRef, final boolean diffMode) {
        // Every started run adds "link_start" to soNames, so tmpDir is wiped only while soNames is
        // still empty.
        if (SoFixUtils.soNames.size() == 0) {
            Logger2.debug("SoDownloadUtil", "clear local temp so dir");
            SoFixUtils.deleteRecursively(tmpDir);
        }
        Logger2.debug("SoDownloadUtil", "downloadSo");
        final JSONObject request = new JSONObject();
        try {
            request.putOpt("methodId", "download");
            request.putOpt("projectid", "unifix");
            // A property value of 0 sends "true"; the default of 1 sends "false".
            request.putOpt("wifionly", (ShareFunc.getPropInt("so_network_limitation", 1) == 0) ? "true" : "false");
            request.putOpt("logopen", (Logger2.debugEnabled ? "true" : "false"));
            request.putOpt("oversea", "0");
            // Whole seconds since the epoch, so two calls within the same second get the same id.
            request.putOpt("downloadid", String.valueOf(System.currentTimeMillis() / 1000L));
            // One download thread is requested per library in the list.
            request.putOpt("threadnum", list.size());
            final int isCellular = NetworkCallbackImpl.isCellular;
            Logger2.debug("SoDownloadUtil", "netType : " + isCellular);
            // On cellular (isCellular == 1) the limit defaults to "1572864"; on any other network
            // the wifi property is used, defaulting to "0".
            request.putOpt("netlimit", (isCellular == 1) ? ShareFunc.getPropStr("download_net_limit", "1572864") : ShareFunc.getPropStr("download_net_limit_wifi", "0"));
            final JSONArray jsonArray = new JSONArray();
            final HashMap<String, String> map = new HashMap<String, String>();
            for (final SoInfoEntity soInfoEntity : list) {
                final JSONObject fileEntry = new JSONObject();
                fileEntry.put("targeturl", soInfoEntity.getRemoteUrl4Download());
                final String filePath = tmpDir.getAbsolutePath() + File.separator + soInfoEntity.getName();
                Logger2.debug("SoDownloadUtil", "so file " + soInfoEntity.getName());
                // Keyed by full path, so two entries with the same name keep only the last one.
                map.put(filePath, soInfoEntity.getName());
                fileEntry.put("filepath", filePath);
                fileEntry.put("size", soInfoEntity.getSize4Download());
                fileEntry.put("md5", soInfoEntity.getHash4Download());
                // a so that was already downloaded before: drop its leftover temp files
                if (SoFixUtils.soNames.contains(soInfoEntity.getName())) {
                    Logger2.debug("SoDownloadUtil", "renew filepath: " + filePath);
                    final File[] listFiles = tmpDir.listFiles();
                    if (listFiles != null && listFiles.length > 0) {
                        for (final File file : listFiles) {
                            // Matching is by prefix, so for "libabc.so" both "libabc.so" and
                            // "libabc.so.part" are removed.
                            if (file.getName().startsWith(soInfoEntity.getName())) {
                                file.delete();
                            }
                        }
                    }
                }
                jsonArray.put(fileEntry);
            }
            Logger2.debug("SoDownloadUtil", "downloadSo jsonArray: " + jsonArray);
            request.putOpt("downfile", jsonArray);
            if (this.contextRef != null && this.contextRef.get() != null && this.downloadProxy != null) {
                Logger2.debug("SoDownloadUtil", "downloadSo: start download");
                this.lastDownloadTime = System.currentTimeMillis();
                UniFixDownloadManager uniFixDownloadManager;
                // Reuses the manager still held by SoFixUtils.callbackRef and creates a fresh one
                // only if that reference is empty.
                if ((uniFixDownloadManager = SoFixUtils.callbackRef.get()) == null) {
                    uniFixDownloadManager = new UniFixDownloadManager(contextRef);
                }
                // reset the manager's state for this download run
                uniFixDownloadManager.finishedCount = 0;
                uniFixDownloadManager.filePathMap = map;
                uniFixDownloadManager.updateCallback = updateCallback;
                uniFixDownloadManager.diffMode = diffMode;
                uniFixDownloadManager.finishCode = 0;
                SoFixUtils.soNames.add("link_start");
                DownloadListener listener;
                // The manager's current listener takes precedence; fullApkListener is used only
                // when no current listener is set.
                if (uniFixDownloadManager.currentListener == null) {
                    listener = uniFixDownloadManager.fullApkListener;
                } else {
                    listener = uniFixDownloadManager.currentListener;
                }
                ListenerHook.injectListener(listener);
                this.downloadProxy.downloadFunc(this.contextRef.get(), request, listener);
            } else {
                // The same code 998 reports both a missing context or proxy and a JSON build
                // failure.
                updateCallback.downloadOver(false, 998);
            }
        } catch (JSONException ex) {
            Logger2.error("SoDownloadUtil", "downloadSo: JSONException : " + ex.getMessage());
            updateCallback.downloadOver(false, 998);
        }
    }
}
