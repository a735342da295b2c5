/*
 * Helpers for the native-library (.so) hot-fix flow, built on SoFixBaseUtils' config accessors and
 * on key–value properties read and written through ShareFunc. handleVersionConflict posts device
 * and version data to the endpoint from getSoUrl. It filters the answer against crashed,
 * tolerated, forgotten, ignored and already-installed versions, then caches the accepted target's
 * size, network and prompt settings as properties. getCurrentAbi resolves the ABI sent in that
 * query, and unzipFilePurely extracts an archive into a directory. After an attempt,
 * reportOnMainThread posts the outcome to the report endpoint, and showSoPromptNotification shows
 * the prompt cached earlier.
 */
package com.netease.ntunisdk.unifix.util;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.model.SoInfoEntity;
import com.netease.ntunisdk.unifix.view.NotificationUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.FileHelper;
import com.netease.ntunisdk.unifix_hotfix_library.util.SoFixBaseUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SoFixUtils extends SoFixBaseUtils {

    private static final String TAG = "SoFixUtils";

    /**
     * Starts as a reference to null, so get() returns null until a manager is assigned; being
     * weak, it does not keep the manager alive.
     */
    public static WeakReference<UniFixDownloadManager> callbackRef = new WeakReference<>(null);
    public static Set<String> soNames = new HashSet<>();
    /**
     * Defaults to true and is private, so it is reached only through the synchronized accessors
     * below; callers on different threads therefore see the latest value.
     */
    private static boolean soFixActive = true;
    private static boolean forceUpdate;

    /**
     * Volatile, so a write on one thread is visible to readers on other threads without locking.
     */
    public static volatile boolean logEnabled = true;
    public static volatile int pendingCode = 0;

    /**
     * Keeps a code in 1..997 or exactly 998 and maps everything else to 999: 42 stays 42 and 998
     * stays 998, while 0, -5 and 1500 all become 999. The explicit list only changes the outcome
     * for 998.
     */
    public static int sanitizeErrorCode(int errorCode) {
        List<Integer> errorsList = Arrays.asList(1, 2, 3, 4, 5, 9, 11, 12, 13, 14, 15, 16, 998);
        if(errorsList.contains(errorCode)){
            return errorCode;
        }
        return (errorCode < 998 && errorCode > 0) ? errorCode : 999;
    }

    /**
     * Packs two codes into one as errorCode*1000+failureType, e.g. 12 and 3 give 12003. A
     * failureType of 1000 or more runs into the next errorCode's range.
     */
    public static int buildFailureCode(int errorCode, int failureType) {
        int sanitizedCode = errorCode * 1_000 + failureType;
        Logger2.debug(TAG, "failure code: " + sanitizedCode);
        return sanitizedCode;
    }

    public static void setForceUpdate(boolean forceUpdate) {
        SoFixUtils.forceUpdate = forceUpdate;
    }

    public static boolean isForceUpdate() {
        return forceUpdate;
    }

    public static synchronized void setSoFixActive(boolean soFixActive) {
        SoFixUtils.soFixActive = soFixActive;
    }

    public static synchronized boolean getSoFixActive() {
        return soFixActive;
    }

    /**
     * 是否有已完成的 so 热更（so_fix_flag 为 1）版本号与 versionCode 相同
     */
    public static boolean isSoVersionInstalled(Context context, int versionCode) {
        // Entries that are null are skipped, and optInt yields 0 for a missing key, so a config
        // without so_fix_flag never counts as installed.
        for (JSONObject config : getConfigs(context)) {
            if (config != null && config.optInt("so_fix_flag") == 1 && config.optInt("so_version_code") == versionCode) {
                return true;
            }
        }
        return false;
    }


    /**
     * 设置 SO 配置信息
     */
    public static boolean updateUniFixReadySoConfigInfo(Context context, String controlFileName, Object key) {
        Logger2.debug(TAG, "updateUniFixReadySoConfigInfo");
        // Returns false when no control name can be resolved or no ready config file is found.
        // Otherwise the write goes to the file for the name returned by getOtherCtrl, not to the
        // current control's file, and its success is returned.
        String currentControlFileName = getCurrentCtrl(context);
        if (currentControlFileName == null) {
            return false;
        }
        File soFile = getReadySoConfigFile(context, getOtherCtrl(currentControlFileName));
        if (soFile == null) {
            return false;
        }
        return updateSoConfigInfo(soFile, controlFileName, key);
    }


    /**
     * Extracts every entry of the archive into targetDir, creating parent directories as needed.
     * Returns true only when all entries were written, and false if the source is missing, a
     * directory cannot be created, or any exception occurs, including an entry escaping targetDir.
     * Files written before a failure are left in place.
     */
    public static boolean unzipFilePurely(File apkFile, File targetDir) {
        if ((apkFile == null || !apkFile.exists())) {
            return false;
        }
        if (!targetDir.exists() && !targetDir.mkdirs()) {
            return false;
        }
        Logger2.info(TAG, "unzipFilePurely -> srcFile: " + apkFile.getAbsolutePath() + "  ; targetDir: " + targetDir.getAbsolutePath());
        boolean result = false;
        FileOutputStream fos = null;
        InputStream ify = null;
        ZipFile zf = null;
        int BUFF_SIZE = 8192;
        try {
            zf = new ZipFile(apkFile);
            Enumeration<? extends ZipEntry> entries = zf.entries();
            while (entries.hasMoreElements()) {
                File file;
                ZipEntry entry = entries.nextElement();
                String fileName = entry.getName();
                // For "lib/arm64-v8a/libx.so", index is 13, so "lib/arm64-v8a" is created under
                // targetDir and only "libx.so" remains as the file name. An entry with no slash,
                // or only a leading one, is written straight into targetDir.
                int index = fileName.lastIndexOf("/");
                if (index > 0) {
                    String name = fileName.substring(index + 1);
                    File f = new File(targetDir, fileName.substring(0, index));
                    // The parent is checked before mkdirs, so a path such as "../x/y" is rejected
                    // before anything is created outside targetDir.
                    if (!isInsideDir(targetDir, f)) {
                        throw new IOException("zip entry outside target dir: " + entry.getName());
                    }
                    if (!f.exists() && !f.mkdirs()) {
                        return false;
                    } else {
                        file = f;
                        fileName = name;
                    }
                } else {
                    file = targetDir;
                }
                // A directory entry such as "dir/" has already had its directory created above, so
                // there is nothing to write for it.
                if (entry.isDirectory()) {
                    continue;
                }
                File outFile = new File(file, fileName);
                // The full output path is checked again because the file name alone can escape.
                // For example, a root entry named ".." resolves to targetDir's parent and throws
                // here.
                if (!isInsideDir(targetDir, outFile)) {
                    throw new IOException("zip entry outside target dir: " + entry.getName());
                }
                // Each entry's streams are closed at the end of its iteration; the finally block
                // closes whatever was still open when an exception interrupted an entry.
                ify = zf.getInputStream(entry);
                fos = new FileOutputStream(outFile);
                // 读取Zip中的输入流，输出到outputStream
                int count;
                byte[] buf = new byte[BUFF_SIZE];
                while ((count = ify.read(buf)) > 0) {
                    fos.write(buf, 0, count);
                }
                fos.flush();
                ify.close();
                fos.close();
            }
            // Reached only when the loop handled every entry; an early return or an exception
            // leaves result false.
            result = true;
        } catch (Exception e) {
            if (Logger2.debugEnabled) {
                e.printStackTrace();
            }
            Logger2.error(TAG, "unzipFilePurely -> e: " + e.getMessage());
        } finally {
            try {
                if (zf != null) {
                    zf.close();
                }
                if (ify != null) {
                    ify.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException ex) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Canonical paths resolve ".." and symlinks before comparing. With base "/data/out",
     * "/data/out/a" is inside and "/data/out/../x" becomes "/data/x", which is outside. Requiring
     * the separator after the base keeps "/data/out2/a" from matching; the directory itself also
     * counts as inside.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        return path.equals(base) || path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }


    /**
     * 获取关于其他设置的文件
     */
    public static String getCurrentCtrl(Context context) {
        // The cached property wins. Without it, a missing so config gives "no_so_fixed", and
        // otherwise the config's "current_ctrl" value is used.
        String ctrlFileName = ShareFunc.getPropStr("current_ctrl", "");
        if (TextUtils.isEmpty(ctrlFileName)) {
            JSONObject soConfig = getSoConfigContent(context);
            if (soConfig == null) {
                ctrlFileName = "no_so_fixed";
            } else {
                ctrlFileName = FileHelper.getJsonString(soConfig, "current_ctrl");
            }
            // A null name is returned without being cached, so the next call reads the config
            // again.
            if (ctrlFileName == null) {
                return null;
            }
            // Once cached, later calls return this value without touching the config file.
            ShareFunc.setPropStr("current_ctrl", ctrlFileName);
        }
        return ctrlFileName;
    }

    /**
     * 获取 SO 接口地址
     */
    public static String getSoUrl(Context context) {
        Logger2.debug(TAG, "getSoUrl");
        if (context == null) {
            return null;
        }
        String PROJECT = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_PROJECT");
        String url = "https://patch-service.example/api/v2/project/" + PROJECT + "/so";
        // readSoConfig returns "" when the debug asset is absent, so the built-in host is kept.
        // When the asset text starts with "http", it is used verbatim, including any trailing
        // newline, as the prefix before /api/v2/project/<project>/so.
        String debugUrl = readSoConfig(context, "unifix_debug_info");
        if (debugUrl.startsWith("http")) {
            url = debugUrl + "/api/v2/project/" + PROJECT + "/so";
        }
        Logger2.debug(TAG, "so url: " + url);
        return url;
    }

    /**
     * 获取 SO 上报地址
     */
    private static String getSoReportUrl(Context context) {
        Logger2.debug(TAG, "getSoReportUrl");
        if (context == null) {
            return null;
        }
        // Built on getSoUrl, so the debug-asset override also redirects reports.
        String url = getSoUrl(context) + "/report";
        Logger2.debug(TAG, "so report url: " + url);
        return url;
    }


    /**
     * 获取更新的so信息
     */
    private static String queryUpdateSo(Context context, String getSoInfoUrl, int oldSoVersion, int baseVersionCode, int gamePackageVersionCode) {
        Logger2.debug(TAG, "queryUpdateSo  getSoInfoUrl: " + getSoInfoUrl);
        // The body combines cached properties with the ABI from getCurrentAbi. The raw response
        // text from HttpUtil2.post is returned, or null if building the JSON throws.
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("project", ShareFunc.getPropStr("project"));
            jsonData.put("appkey", ShareFunc.getPropStr("appkey"));
            jsonData.put("base_version_code", baseVersionCode);
            jsonData.put("version_code", gamePackageVersionCode);
            jsonData.put("so_version_code", oldSoVersion);
            String currentABI = getCurrentAbi(context);
            jsonData.put("platform", currentABI);
            jsonData.put("device_id", ShareFunc.getPropStr("device_id"));
            jsonData.put("unifix_device_id", ShareFunc.getPropStr("unifix_device_id"));
            // net_type falls back to 1 when the property is unset.
            jsonData.put("net_type", ShareFunc.getPropInt("net_type", 1));
            jsonData.put("channel_id", ShareFunc.getPropStr("channel_id"));
            jsonData.put("ip", ShareFunc.getPropStr("ip", ""));
            jsonData.put("brand", ShareFunc.getPropStr("brand"));
            jsonData.put("system_level", ShareFunc.getPropStr("system_level"));
            Logger2.debug(TAG, "获取so更新配置的请求参数: " + jsonData.toString());
            return HttpUtil2.post(getSoInfoUrl, jsonData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error(TAG, "queryUpdateSo Exception：" + e.getMessage());
        }
        return null;
    }


    /**
     * 处理SO版本问题
     */
    public static int handleVersionConflict(Context context, String getSoInfoUrl, int oldSoVersion, int baseVersionCode, int gamePackageVersionCode) {
        Logger2.debug(TAG, "handleVersionConflict");
        // Stored before the query, so the package version this check ran for is recorded even when
        // the method returns -1.
        ShareFunc.setPropInt("for_so_fix_version", gamePackageVersionCode);
        // Returns -1 when there is nothing to install; otherwise it returns the server's
        // forced_installation value.
        String response = queryUpdateSo(context, getSoInfoUrl, oldSoVersion, baseVersionCode, gamePackageVersionCode);
        if (TextUtils.isEmpty(response) || "-1".equals(response)) {
            Logger2.warn(TAG, "updateSo == null or -1");
            return -1;
        }
        Logger2.debug(TAG, "update so response: " + response);
        try {
            JSONObject responseJson = new JSONObject(response);
            // Any get* call on a missing or mistyped key throws JSONException, which the catch
            // below turns into -1. The opt* calls fall back to 0 or null instead.
            int code = responseJson.getInt("code");
            if (code != 200) {
                Logger2.warn(TAG, "code != 200, 获取so更新配置失败！");
                return -1;
            }
            if (!responseJson.has("data")) {
                return -1;
            }
            JSONObject data = responseJson.getJSONObject("data");
            Logger2.debug(TAG, "data: " + data.toString());
            int targetSoVersionCode = data.getInt("target_so_version_code");
            boolean isSameSo = false;
            if (targetSoVersionCode > 0) {
                // Compares the so list stored locally under the target version with the one just
                // received. isSameSo is true only when both parse to non-null lists and getDiffSo
                // finds nothing in either direction.
                JSONArray soList = context == null ? null : VersionInfoStore.readInfo(VersionInfoStore.getSoInfoFile(context)).optJSONArray(String.valueOf(targetSoVersionCode));
                List<SoInfoEntity> soInfoEntityList1 = SoFixManager.getSoInfoFromJson(soList);
                JSONArray soList2 = data.optJSONArray("so_list");
                List<SoInfoEntity> soInfoEntityList2 = SoFixManager.getSoInfoFromJson(soList2);
                // 判断从远端获取的so信息跟本地存储的so信息是否不相同
                if (soInfoEntityList1 != null && soInfoEntityList2 != null) {
                    isSameSo = SoFixManager.getDiffSo(soInfoEntityList1, soInfoEntityList2).size() == 0 && SoFixManager.getDiffSo(soInfoEntityList2, soInfoEntityList1).size() == 0;
                }
                // 读取忽略的版本
                int ignoreVersionCode = context == null ? 0 : VersionInfoStore.readInfo(VersionInfoStore.getSoInfoFile(context)).optInt("ignore_ver");
                // An ignored version stays ignored only while its so list is unchanged. In that
                // case allow_unifix is forced to 0, so the allow_unifix check below returns -1. If
                // the server sent a different list, the ignore mark is cleared so the new content
                // can be offered.
                if (ignoreVersionCode != 0 && ignoreVersionCode == targetSoVersionCode) {
                    if (isSameSo) {
                        data.put("allow_unifix", 0);
                        Logger2.info(TAG, targetSoVersionCode + " is ignored");
                    } else if (soInfoEntityList2 != null) {
                        VersionInfoStore.setSoIgnoreVersion(context, 0);
                    }
                }

                // Stores the received list under the target version, so the next check compares
                // against it.
                if (!isSameSo && soInfoEntityList2 != null) {
                    VersionInfoStore.updateSoList(context, targetSoVersionCode, soList2);
                }
            }
            // A target of 0 falls back to the game package version code before the skip checks
            // below.
            if (targetSoVersionCode == 0) {
                targetSoVersionCode = gamePackageVersionCode;
            }
            // 跳过崩溃、容错回退或被忽略的版本
            Object crashVersion = getOtherConfigValue(context, "crash_so_fix_version_code");
            if (crashVersion != null && (int) crashVersion == targetSoVersionCode) {
                return -1;
            }
            Object toleranceVersion = getOtherConfigValue(context, "so_fix_tolerance_version_code");
            if (toleranceVersion != null && (int) toleranceVersion == targetSoVersionCode) {
                return -1;
            }
            // The forgotten-version skip applies only when installation is not forced; the crash
            // and tolerance skips apply either way.
            int forcedInstallation = data.getInt("forced_installation");
            if (forcedInstallation == 0) {
                Object forgottenVersion = getOtherConfigValue(context, "forget_current_so_fix_version_code");
                if (forgottenVersion != null && (int) forgottenVersion == targetSoVersionCode) {
                    return -1;
                }
            }
            // A target older than the installed so version marks a rollback in the so config and
            // still returns -1. For example, installed 12 and target 10 sets
            // so_fix_version_need_go_back to 1.
            if (targetSoVersionCode < oldSoVersion) {
                SoFixUtils.putSoConfigValue(context, "so_fix_version_need_go_back", 1);
                return -1;
            }
            if (targetSoVersionCode == oldSoVersion) {
                return -1;
            }
            if (data.getInt("allow_unifix") == 0) {
                return -1;
            }
            JSONArray soList = data.getJSONArray("so_list");
            // The download size is taken from zip_download_size, then download_size, then half the
            // summed entry sizes. If all three are 0, -1 is returned.
            int halfSizeOfAllSo = getHalfSizeOfAllSo(soList);
            int currentHalfSizeOfAllSo = data.optInt("zip_download_size");
            if (currentHalfSizeOfAllSo == 0) {
                currentHalfSizeOfAllSo = data.optInt("download_size");
            }
            if (currentHalfSizeOfAllSo == 0) {
                currentHalfSizeOfAllSo = halfSizeOfAllSo;
            }
            if (currentHalfSizeOfAllSo == 0) {
                return -1;
            }
            JSONObject spFilesUrl = data.optJSONObject("unity_sp_files");
            // isUnityProject returns a Boolean that can be null. A null result, or a Unity project
            // without unity_sp_files, rejects the update.
            Boolean isUnityProject = UnityTools.isUnityProject(context);
            if (isUnityProject == null || (isUnityProject && spFilesUrl == null)) {
                Logger2.error(TAG, "failed to check project; or spFilesUrl is invalid");
                return -1;
            }
            // 缓存 so 信息
            ShareFunc.setPropInt("size_of_all_so", halfSizeOfAllSo * 2);
            ShareFunc.setPropInt("half_size_of_all_so", currentHalfSizeOfAllSo);
            ShareFunc.setPropStr("apk_exist", String.valueOf(data.getBoolean("apk_exist")));
            ShareFunc.setPropStr("compatible", String.valueOf(data.getBoolean("compatible")));
            ShareFunc.setPropStr("so_fix_config", response);
            ShareFunc.setPropInt("new_so_version_code", targetSoVersionCode);
            ShareFunc.setPropStr("new_so_version_name", data.getString("target_so_version_name"));
            ShareFunc.setPropInt("so_forced_wifi", data.getInt("forced_wifi"));
            ShareFunc.setPropInt("so_unforced_wifi", data.getInt("unforced_wifi"));
            ShareFunc.setPropInt("so_prompt_network", data.getInt("prompt_network"));
            ShareFunc.setPropInt("so_prompt_after", data.getInt("prompt_after"));
            ShareFunc.setPropInt("so_network_limitation", data.getInt("network_limitation"));
            ShareFunc.setPropInt("so_fault_tolerance", data.getInt("fault_tolerance"));
            if (spFilesUrl != null) {
                ShareFunc.setPropStr("so_unity_sp_files", spFilesUrl.toString());
            }
            // so更新成功的通知
            if (data.getInt("notification_prompt") == 1) {
                ShareFunc.setPropInt("so_notification_prompt", data.getInt("notification_prompt"));
                ShareFunc.setPropStr("so_prompt_title", data.getString("prompt_title"));
                ShareFunc.setPropStr("so_prompt_content", data.getString("prompt_content"));
            }
            // Reached only after every filter above passed and all settings were cached.
            ShareFunc.setPropInt("target_so_version_code", targetSoVersionCode);
            return forcedInstallation;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error(TAG, "handleVersionConflict JSONException: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Sums each entry's zip_size, falling back to size when zip_size is 0 or absent, then halves
     * with integer division. For example, entries {zip_size 300} and {size 500} give 800, returned
     * as 400. If any entry throws, the partial total is discarded and 0 is returned.
     */
    private static int getHalfSizeOfAllSo(JSONArray soList) {
        int size = 0;
        int total = 0;
        try {
            for (int i = 0; i < soList.length(); i++) {
                JSONObject soObject = soList.getJSONObject(i);
                int tempSize = soObject.optInt("zip_size");
                if (tempSize == 0) {
                    tempSize = soObject.getInt("size");
                }
                total += tempSize;
            }
            size = total;
        } catch (JSONException e) {
            e.printStackTrace();
            Logger2.error(TAG, "getHalfSizeOfAllSo JSONException：" + e.getMessage());
        }
        size = size / 2;
        Logger2.debug(TAG, "getHalfSizeOfAllSo size：" + size);
        return size;
    }

    /**
     * Returns the text of a root-level asset named configFile. When the asset is absent, the
     * listing fails, or reading fails, it returns "".
     */
    private static String readSoConfig(Context context, String configFile) {
        Logger2.debug(TAG, "getAssetsFileContent");
        InputStream inputStream = null;
        String soUrl = "";
        try {
            String[] files = context.getAssets().list("");
            if (files == null) {
                return soUrl;
            }
            // The flag is cleared only when an asset with exactly this name is found at the asset
            // root; if it stays true, "" is returned without opening anything.
            boolean hasUniFixDebugFile = true;
            for (String string : files) {
                if (string.equals(configFile)) {
                    hasUniFixDebugFile = false;
                    break;
                }
            }
            if (hasUniFixDebugFile) {
                return soUrl;
            }

            inputStream = context.getAssets().open(configFile);
            // The asset is read to its end; an empty asset gives "".
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] b = new byte[1024];
            int count;
            while ((count = inputStream.read(b)) != -1) {
                out.write(b, 0, count);
            }
            // Decoded with the platform default charset and not trimmed, so whitespace and
            // newlines in the asset are kept.
            soUrl = new String(out.toByteArray());
        } catch (IOException e) {
            Logger2.error(TAG, "getAssetsFileContent IOException: " + e.getMessage());
            soUrl = "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.warn(TAG, "" + e.getMessage());
                }
            }
        }
        return soUrl;
    }

    /**
     * so修复成功的通知
     */
    public static void showSoPromptNotification(Context context) {
        // so_notification_prompt is written by handleVersionConflict only when the server asked
        // for a prompt; when unset it defaults to 0 and nothing is shown.
        int needShow = ShareFunc.getPropInt("so_notification_prompt", 0);
        if (needShow == 0 || context == null) {
            return;
        }
        String notificationTitle = ShareFunc.getPropStr("so_prompt_title", "");
        String notificationContent = ShareFunc.getPropStr("so_prompt_content", "");
        int iconResId = ResourceUtil.getResourceId(context, "ic_dialog_info", "drawable");
        long when = System.currentTimeMillis();
        // channel_id serves as both channel id and channel name. From Android 8.0, a notification
        // is shown only on an existing channel, so the channel is created first.
        String channelId = ShareFunc.getPropStr("channel_id");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createChannel(context, channelId, channelId);
        }
        NotificationUtils.showNotification(context, channelId, notificationTitle, notificationContent, iconResId, when);
    }

    /**
     * 通知中心处理so上传结果
     */
    private static void reportSoFixResult(Context context, String url, int soFixResult, int previousVersionCode, int nextVersionCode, int baseVersionCode, String baseVersionName, int failureType, int updateFilterCode) {
        // Nothing is sent unless the URL is non-empty and both the package version code and name
        // are cached as properties.
        int gamePackageVersionCode = ShareFunc.getPropInt("version_code", 0);
        String gamePackageVersionName = ShareFunc.getPropStr("version_name");
        Logger2.debug(TAG, "report oldSoVersion: " + previousVersionCode + " newSoVersion: " + nextVersionCode + " baseVersionName: " + baseVersionName + " versionCode:" + gamePackageVersionCode);
        if (TextUtils.isEmpty(url) || gamePackageVersionCode == 0 || TextUtils.isEmpty(gamePackageVersionName)) {
            return;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("project", ShareFunc.getPropStr("project"));
            jsonObject.put("appkey", ShareFunc.getPropStr("appkey"));
            jsonObject.put("bundle_identifier", context.getPackageName());
            jsonObject.put("base_version_code", baseVersionCode);
            jsonObject.put("base_version_name", baseVersionName);
            jsonObject.put("channel_id", ShareFunc.getPropStr("channel_id"));
            jsonObject.put("so_version_code", previousVersionCode);
            jsonObject.put("version_code", gamePackageVersionCode);
            jsonObject.put("version_name", gamePackageVersionName);
            jsonObject.put("target_so_version_code", nextVersionCode);
            jsonObject.put("device_id", ShareFunc.getPropStr("device_id"));
            jsonObject.put("unifix_device_id", ShareFunc.getPropStr("unifix_device_id"));
            jsonObject.put("brand", ShareFunc.getPropStr("brand"));
            jsonObject.put("model", ShareFunc.getPropStr("model"));
            jsonObject.put("system_level", ShareFunc.getPropStr("system_level"));
            jsonObject.put("unifix_level", ShareFunc.getPropStr("unifix_level"));
            jsonObject.put("unifix_status", soFixResult);
            jsonObject.put("so_fix_failure_type", failureType);
            jsonObject.put("update_filter_code", updateFilterCode);
            jsonObject.put("ip", ShareFunc.getPropStr("ip", ""));
            Logger2.debug(TAG, "so热更上报参数: " + jsonObject.toString());
            String rsq = HttpUtil2.post(url, jsonObject.toString());
            Logger2.info(TAG, "so热更上报 result: " + rsq);
        } catch (Exception e) {
            Logger2.error(TAG, "report Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * On the main thread the report runs on a new thread and this returns at once. On any other
     * thread it runs synchronously, blocking the caller until the post finishes.
     */
    public static void reportOnMainThread(final Context context, final int soFixResult, final int previousVersionCode, final int nextVersionCode, int failureType, int updateFilterCode) {
        Logger2.debug(TAG, "reportOnMainThread");
        if (context == null) {
            return;
        }
        boolean isMainThread = Looper.myLooper() == Looper.getMainLooper();
        if (isMainThread) {
            new Thread(() -> reportSoInBackground(context, soFixResult, previousVersionCode, nextVersionCode, failureType, updateFilterCode)).start();
        } else {
            sendSoReport(context, soFixResult, previousVersionCode, nextVersionCode, failureType, updateFilterCode);
        }
    }

    private static void sendSoReport(Context context, int soFixResult, int previousVersionCode, int nextVersionCode, int failureType, int updateFilterCode) {
        String url = getSoReportUrl(context);
        reportSoFixResult(context, url, soFixResult, previousVersionCode, nextVersionCode, UniFixUtils.getAppVersionCode(context), UniFixUtils.getAppVersionName(context), failureType, updateFilterCode);
        // A result of 0 records the target version as so_fix_last_version_code after the report
        // attempt, whether or not the post succeeded.
        if (soFixResult == 0) {
            putOtherConfigValue(context, "so_fix_last_version_code", nextVersionCode);
        }
    }

    private static void reportSoInBackground(Context context, int soFixResult, int previousVersionCode, int nextVersionCode, int failureType, int updateFilterCode) {
        sendSoReport(context, soFixResult, previousVersionCode, nextVersionCode, failureType, updateFilterCode);
    }


    public static String getCurrentAbi(Context context) {
        Logger2.debug(TAG, "getCurrentAbi");

        // Checks, in order, the cached property, the so config value, a single folder under the
        // target directory's lib folder, then chooseSupportedAbi. The first hit is cached as
        // current_abi, so later calls return it directly. If all fail, null is returned and
        // nothing is cached.
        String currentAbi = ShareFunc.getPropStr("current_abi");
        if (currentAbi == null) {
            currentAbi = (String) getSoConfigValue(context, "current_abi");
            if (currentAbi == null) {
                // 目标目录的 lib 下只有一个 ABI 目录时直接使用
                String newApkDir = ShareFunc.getPropStr("so_fix_target_full_dir");
                Logger2.debug(TAG, " newApkDir：" + newApkDir);
                File libsDirectory = new File(newApkDir, "lib");
                String[] abis = libsDirectory.list();
                // Used only when exactly one ABI folder exists; with several, the choice falls to
                // chooseSupportedAbi.
                if (libsDirectory.exists() && abis != null && abis.length == 1) {
                    currentAbi = abis[0];
                }
                if (currentAbi == null) {
                    currentAbi = chooseSupportedAbi(context);
                    if (currentAbi == null) {
                        return null;
                    }
                }
            }
        }
        ShareFunc.setPropStr("current_abi", currentAbi);
        Logger2.debug(TAG, "currentAbi: " + currentAbi);
        return currentAbi;
    }

    /**
     * Intersects the ABIs packaged in the installed APK with the "abis" list from the other
     * config. Returns null if the APK is missing or unreadable, either side is empty, or nothing
     * matches.
     */
    @SuppressWarnings("ConstantConditions")
    private static String chooseSupportedAbi(Context c) {
        String apkPath = UniFixUtils.getInstallApkPath(c);
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        File apk = new File(apkPath);
        if (!apk.exists()) {
            return null;
        }

        Set<String> apkAbis = new HashSet<>();
        ZipFile zip = null;
        try {
            zip = new ZipFile(apk);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String fileName = entry.getName();
                if (fileName.startsWith("lib/") && fileName.endsWith(".so")) {
                    int index = fileName.lastIndexOf("/");
                    // Takes the text between the first and last slash, so "lib/arm64-v8a/libx.so"
                    // gives "arm64-v8a".
                    apkAbis.add(fileName.substring(fileName.indexOf("/") + 1, index));
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
        // 取受支持的 ABI 与 APK 中 ABI 的交集
        JSONArray supportAbi = (JSONArray) getOtherConfigValue(c, "abis");
        if (supportAbi == null || supportAbi.length() == 0 || apkAbis.size() == 0) {
            return null;
        }
        Logger2.debug(TAG, "supportedAbis " + supportAbi.toString());
        // Matches are kept in the order of the supported list, so the first one is the default
        // pick.
        List<String> matchedAbis = new ArrayList<>(apkAbis.size());
        for (int i = 0; i < supportAbi.length(); i++) {
            try {
                String abi = supportAbi.getString(i);
                if (apkAbis.contains(abi)) {
                    matchedAbis.add(abi);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (matchedAbis.size() == 0) {
            return null;
        }
        String bestAbi = matchedAbis.get(0);
        // When the device's primary ABI contains "x86", the ABI in use is read from the native
        // library directory, which requires c to be an Activity. arm64-v8a is preferred over
        // armeabi-v7a when it matches; otherwise the default pick stands.
        String systemPreferredAbi = Build.SUPPORTED_ABIS[0];
        if (systemPreferredAbi.contains("x86")) {
            // 通过m包的 so 库存放路径，来判断哪个架构的 so 优先被加载
            String realAbi = UniFixUtils.getUseAbiFromNativeLibraryDir((Activity) c);
            if (realAbi.contains("arm64") && matchedAbis.contains("arm64-v8a")) {
                bestAbi = "arm64-v8a";
            } else if (realAbi.contains("arm") && matchedAbis.contains("armeabi-v7a")) {
                bestAbi = "armeabi-v7a";
            }
        }

        return bestAbi;
    }

}
