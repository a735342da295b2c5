/*
 * Decides, on each update check, whether the app should build a new APK from a diff, download a
 * full APK, reuse files already on disk or do nothing, and can then apply a downloaded diff to
 * produce the new APK. queryUpdate posts the locally stored config to the update server and
 * reconciles the reply with the info files kept in the UniFix directory (apk config, pre-download,
 * application and other info), returning an integer status. Along the way matchConfigInfo checks
 * the reply against the installed app and copies each accepted value into the ShareFunc property
 * store. tryPatchApk later reads new_apk_name, new_apk_md5 and diff_arithmetic back from that same
 * store. One instance is created lazily and shared, while a static flag keeps the low-storage
 * dialog from being raised again until its callback reports true.
 */
package com.netease.ntunisdk.unifix;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dev.storagespeed.Tester;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.model.PostRequestHelper;
import com.netease.ntunisdk.unifix.util.ApkPatcher;
import com.netease.ntunisdk.unifix.util.ConfigStore;
import com.netease.ntunisdk.unifix.util.ConfirmDialog;
import com.netease.ntunisdk.unifix.util.HttpUtil2;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.ResourceUtil;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.TimeStatistics;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix.util.VersionInfoStore;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.UpdateFailureCodes;
import com.netease.unifix.PatchRaw;
import com.lanbeno.tools.ZipPrint;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class UniFixUpdateManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile UniFixUpdateManager instance;
    /**
     * Cleared just before the low-storage dialog is posted and set back only by
     * enableDialogIfTrue, so concurrent or repeated checks raise at most one dialog at a time.
     */
    private static volatile boolean dialogEnabled = true;

    /**
     * Update URL saved by queryUpdate; matchConfigInfo passes it to reportFilter so filter reports
     * go to the same endpoint that served the config.
     */
    private String urlPath;

    /**
     * Private so instances come only from getInstance.
     */
    private UniFixUpdateManager() {
    }

    // Queries the update server and returns a status code describing what to do next.
    final int queryUpdate(Context context, String urlPath2, String postUrlPath, String directory) {
        // Falls back to UniFixUtils.getDir(context) below when the caller passes an empty
        // directory; every info file path in queryUpdate is built from this value.
        String dir = directory;
        Logger2.debug("UniFixMatchPatch", "queryUpdate...getUrlPath | postUrlPath | directory | configInfoFileName : " + urlPath2 + " | " + postUrlPath + " | " + directory);
        Logger2.debug("UniFixMatchPatch", "queryUpdate getSourceApkPath = " + UniFixUtils.getSourceApkPath(context));
        // Cleared before any early return so a full-APK address chosen by an earlier query cannot
        // linger; matchConfigInfo sets it again only when it picks the full download.
        ShareFunc.setPropStr("new_apk_address", "");
        // Argument checks come before any file or network work: a null context returns 4 and an
        // empty URL returns 5.
        if (context == null) {
            return 4;
        }
        if (TextUtils.isEmpty(urlPath2)) {
            return 5;
        }
        if (TextUtils.isEmpty(directory)) {
            dir = UniFixUtils.getDir(context);
        }
        // Must be set before matchConfigInfo runs, because its reportFilter calls read this field.
        this.urlPath = urlPath2;
        String configInfoFileName = dir + File.separator + "unifixApkConfig.info";
        // The existence check goes through the context, while the read below uses the resolved dir
        // path.
        boolean isExistUniFixApkConfigInfo = VerifyInfoUtils.isApkConfigExist(context);
        Logger2.debug("UniFixMatchPatch", "queryUpdate: isExistUniFixApkConfigInfo = " + isExistUniFixApkConfigInfo);
        String oldConfigInfoStr;
        if (isExistUniFixApkConfigInfo) {
            oldConfigInfoStr = VerifyInfoUtils.readFileText(configInfoFileName);
            Logger2.debug("UniFixMatchPatch", "queryUpdate: uniFixConfigInfoStr = " + oldConfigInfoStr);
            // A stored config flagged as the base version is stale. The pre-download info file
            // name and the hash-hex folder name of its APK are collected and handed to
            // ConfigStore.deleteFiles. Only when that call succeeds is the old config treated as
            // absent, so the request below is built from an empty config and later reuse checks
            // are skipped.
            if (VerifyInfoUtils.getIntAttribute("is_base_version_code", oldConfigInfoStr, 0) == 1) {
                List<String> deleteFileNameList = new ArrayList<>();
                if (VerifyInfoUtils.isPreDownloadInfoExist(context)) {
                    deleteFileNameList.add("unifixPreDownload.info");
                    String preDownloadInfoStr = VerifyInfoUtils.readFileText(dir + File.separator + "unifixPreDownload.info");
                    if (!TextUtils.isEmpty(preDownloadInfoStr)) {
                        String preApkMd5 = VerifyInfoUtils.getAttributeString("new_apk_md5", preDownloadInfoStr, "");
                        if (!TextUtils.isEmpty(preApkMd5)) {
                            deleteFileNameList.add(UniFixUtils.getHashHex(preApkMd5));
                        }
                    }
                }
                // Uses UniFixUtils.getDir(context) rather than dir, so a caller-supplied directory
                // is not the one cleaned here.
                if (ConfigStore.deleteFiles(UniFixUtils.getDir(context), deleteFileNameList)) {
                    Logger2.warn("UniFixMatchPatch", "queryUpdate: delete dir suc");
                    oldConfigInfoStr = "";
                    isExistUniFixApkConfigInfo = false;
                } else {
                    Logger2.warn("UniFixMatchPatch", "queryUpdate: delete dir fail");
                }
            }
        } else {
            oldConfigInfoStr = "";
        }
        // When the stored config names a new APK, its hash-hex folder under the UniFix directory
        // is published as the so-fix target directory.
        String newApkMd5 = VerifyInfoUtils.getAttributeString("new_apk_md5", oldConfigInfoStr, "");
        if (!TextUtils.isEmpty(newApkMd5)) {
            String hashHex = UniFixUtils.getHashHex(newApkMd5);
            ShareFunc.setPropStr("so_fix_target_full_dir", UniFixUtils.getDir(context) + File.separator + hashHex);
        }
        // Built with the same helper reportFilter uses; here the version code argument is 0 and
        // the filter argument -1, and the config argument is the old config text, which is empty
        // when none is stored or it was just discarded.
        String requestJson = PostRequestHelper.getInstance().getRequestJson(context, oldConfigInfoStr, 3, 0, -1);
        // HttpUtil2.request yields the string "-1" on failure, which is mapped straight to status
        // 16 before any parsing.
        String result = HttpUtil2.request(urlPath2, requestJson);
        Logger2.debug("UniFixMatchPatch", "queryUpdate: result : " + result);
        if ("-1".equals(result)) {
            return 16;
        }
        String configInfoStr = "";
        int codeStd = -1;
        JSONObject responseDataObj = null;
        // A reply without "code", or one that fails to parse before "code" is read, leaves codeStd
        // at -1, which later falls through to status 16. The "data" object is also published as
        // config_info_str for other components.
        try {
            JSONObject response = new JSONObject(result);
            if (response.has("code")) {
                codeStd = response.getInt("code");
            } else {
                codeStd = -1;
            }
            String msg = response.has("msg") ? response.getString("msg") : "";
            if (response.has("data")) {
                responseDataObj = response.getJSONObject("data");
                configInfoStr = responseDataObj.toString();
                ShareFunc.setPropStr("config_info_str", configInfoStr);
            }
            Logger2.debug("UniFixMatchPatch", "queryUpdate code | msg | configInfoStr : " + codeStd + " | " + msg + " | " + configInfoStr);
        } catch (Exception exp) {
            Logger2.error("UniFixMatchPatch", "queryUpdate Exception: " + exp.getMessage());
        }
        // Runs only for a 200 reply that carried a data object. A stale JSON key here is swallowed
        // by the catch and only logged.
        if (codeStd == 200 && responseDataObj != null) {
            try {
                int newApkVer = responseDataObj.optInt("new_apk_version_code");
                String remoteApkMd5 = responseDataObj.optString("new_apk_md5");
                int ignoreVer = context == null ? 0 : VersionInfoStore.readInfo(VersionInfoStore.getApkVerInfoFile(context)).optInt("ignore_ver");
                String ignoreMd5 = context == null ? null : VersionInfoStore.readInfo(VersionInfoStore.getApkVerInfoFile(context)).optString(String.valueOf(newApkVer));
                // An ignored version stays ignored only while the server still offers the same
                // build. Example: ignore_ver is 120 and the stored hash for "120" is "abc". If the
                // server offers 120 with md5 "abc", allow_unifix is forced to 0 so matchConfigInfo
                // later rejects it. If it offers 120 with "abd", the ignore is reset to 0 and the
                // new hash is recorded below.
                if (ignoreVer != 0 && ignoreVer == newApkVer) {
                    if (remoteApkMd5.equals(ignoreMd5)) {
                        responseDataObj.put("allow_unifix", 0);
                        configInfoStr = responseDataObj.toString();
                        ShareFunc.setPropStr("config_info_str", configInfoStr);
                        Logger2.info("UniFixMatchPatch", newApkVer + " is ignored");
                    } else {
                        VersionInfoStore.setApkIgnoreVersion(context, 0);
                    }
                }
                // Records the offered md5 under its version code unless it matches what is already
                // recorded; a zero version or empty md5 is not stored.
                if (newApkVer != 0 && !"".equals(remoteApkMd5) && !remoteApkMd5.equals(ignoreMd5)) {
                    VersionInfoStore.updateApkHash(context, newApkVer, remoteApkMd5);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Logger2.error("UniFixMatchPatch", "queryUpdate -> record version & hash, e: " + e.getMessage());
            }
        }
        // The so-fix block adjusts properties and may force installation. JSONObject.getInt throws
        // when a key is absent, which jumps to the catch and skips the rest of this block.
        if (SoFixUtils.getSoFixActive()) {
            try {
                int currentVersionCode = ShareFunc.getPropInt("version_code", 0);
                String currentVersionName = ShareFunc.getPropStr("version_name", "");
                int baseVersionCode = ShareFunc.getPropInt("base_version_code", 0);
                Object soVerCodeObject = SoFixUtils.getSoConfigValue(context, "so_version_code");
                // With no so config value, the so version is taken to be the running version code.
                int soVersionCode = soVerCodeObject == null ? currentVersionCode : (Integer) soVerCodeObject;
                // The target stays the running version unless the reply is not a pre-download,
                // still allows unifix, and names a nonzero version. Example: running 100, reply
                // version 110 with pre_download 0 and allow_unifix 1 gives target 110; with
                // pre_download 1 the target stays 100.
                int newApkVersionCode = currentVersionCode;
                String newApkVersionName = currentVersionName;
                if (responseDataObj != null) {
                    int remoteVersionCode = responseDataObj.getInt("new_apk_version_code");
                    String remoteVersionName = responseDataObj.getString("new_apk_version_name");
                    if (responseDataObj.getInt("pre_download") != 1 && responseDataObj.getInt("allow_unifix") != 0 && remoteVersionCode != 0) {
                        newApkVersionCode = remoteVersionCode;
                        newApkVersionName = remoteVersionName;
                    }
                }
                // So fixing is attempted only on API levels 21 through 34 inclusive.
                boolean supportedApi = Build.VERSION.SDK_INT >= 21 && Build.VERSION.SDK_INT <= 34;
                int flag = -1;
                // All three version codes must be nonzero. Without a detectable ABI, the failure
                // is reported with code (10, 1) and flag stays -1, which disables so fixing below.
                if (supportedApi && currentVersionCode != 0 && soVersionCode != 0 && baseVersionCode != 0) {
                    if (SoFixUtils.getCurrentAbi(context) != null) {
                        flag = SoFixUtils.handleVersionConflict(context, SoFixUtils.getSoUrl(context), soVersionCode, baseVersionCode, newApkVersionCode);
                    } else {
                        SoFixUtils.reportOnMainThread(context, 0, soVersionCode, soVersionCode, -1, UpdateFailureCodes.buildFailureCode(10, 1));
                        flag = -1;
                    }
                }
                Logger2.debug("UniFixMatchPatch", "supportedApi: " + supportedApi + " flag: " + flag + " currentVersionCode: " + currentVersionCode + " currentVersionName " + currentVersionName + " soVersionCode: " + soVersionCode + "  newApkVersionCode: " + newApkVersionCode + " newApkVersionName " + newApkVersionName);
                // Any flag other than -1 enables so fixing, and the flag itself is stored as the
                // force flag. A flag of 1 also marks the reply as forced_installation, so later
                // checks see a forced update.
                if (supportedApi && flag != -1) {
                    ShareFunc.setPropInt("is_so_fix_flag", 1);
                    ShareFunc.setPropInt("is_so_fix_force_flag", flag);
                    ShareFunc.setPropInt("so_fix_current_run_version", currentVersionCode);
                    ShareFunc.setPropInt("so_fix_new_run_version_code", newApkVersionCode);
                    ShareFunc.setPropStr("so_fix_new_run_version_name", newApkVersionName);
                    if (flag == 1 && responseDataObj != null) {
                        responseDataObj.put("forced_installation", 1);
                        configInfoStr = responseDataObj.toString();
                        ShareFunc.setPropStr("config_info_str", configInfoStr);
                    }
                } else {
                    // When no newer version is targeted, a report is sent unless
                    // so_fix_last_version_code already equals the current so version, which avoids
                    // repeating it for the same so version.
                    ShareFunc.setPropInt("is_so_fix_flag", 0);
                    if (newApkVersionCode == currentVersionCode) {
                        Object lastVersionObject = SoFixUtils.getOtherConfigValue(context, "so_fix_last_version_code");
                        if (lastVersionObject == null || soVersionCode != ((Integer) lastVersionObject).intValue()) {
                            SoFixUtils.reportOnMainThread(context, 0, soVersionCode, soVersionCode, -1, -1);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Success path. Each return below is a status decided from the reply and the files on
        // disk; any other code or an empty reply falls through to the failure handling after this
        // block.
        if (codeStd == 200 && !TextUtils.isEmpty(configInfoStr)) {
            // A base-version reply is written to the config file only if one existed before this
            // query. Unless it is a pre-download, patch event 1 fires with the base version and 9
            // is returned; a pre-download reply continues to the checks below.
            if (VerifyInfoUtils.getIntAttribute("is_base_version_code", configInfoStr, 0) == 1) {
                if (isExistUniFixApkConfigInfo) {
                    ConfigStore.writeInfo(dir, "unifixApkConfig.info", configInfoStr);
                }
                if (VerifyInfoUtils.getIntAttribute("pre_download", configInfoStr, 0) != 1) {
                    UniFixUtils.callbackPatchEvent(1, ShareFunc.getPropInt("base_version_code", 1), ShareFunc.getPropStr("base_version_name"), true);
                    return 9;
                }
                Logger2.debug("UniFixMatchPatch", "pre-download status and is_base_version_code == 1");
            }
            // These checks use the previous config and only run when it survived the base-version
            // cleanup above.
            if (isExistUniFixApkConfigInfo) {
                if (VerifyInfoUtils.isApplicationInfoExist(context)) {
                    String applicationInfoStr = VerifyInfoUtils.readFileText(dir + File.separator + "unifixApplication.info");
                    if (!TextUtils.isEmpty(applicationInfoStr)) {
                        // application_match_failed counts failed launches of a patched build. A
                        // value of 1 triggers cleanup, and a value of 3 compares the stored
                        // application info with the new reply before deciding.
                        int crashTimes = VerifyInfoUtils.getIntAttribute("application_match_failed", applicationInfoStr, 0);
                        if (1 == crashTimes) {
                            // Passing null config and list means deleteNeedlessFile sends only the
                            // three info file names.
                            deleteNeedlessFile(dir, null, null);
                        } else if (3 == crashTimes) {
                            Logger2.debug("UniFixMatchPatch", "crash time more than 3, Perform the delete logic or request the full package download");
                            Logger2.debug("UniFixMatchPatch", "matchCrashMoreThan3VerInfo applicationInfoStr | configInfoStr : " + applicationInfoStr + " | " + configInfoStr);
                            // All seven keys must agree (both missing, or equal strings or
                            // integers) for the crashing build to count as the one now offered.
                            boolean isMatch = matchKeysEqual(applicationInfoStr, configInfoStr, "new_apk_name", "new_apk_md5", "new_apk_version_code", "new_apk_version_name", "old_apk_version_code", "old_apk_version_name", "diff_md5");
                            Logger2.debug("UniFixMatchPatch", "match crash more than 3 version info : " + isMatch);
                            if (isMatch) {
                                // The same build keeps crashing, so the uncontrollable-version
                                // endpoint is asked instead. Its 10 and 17 both map to 15, while
                                // 14, 16 and 18 pass through and anything else becomes -1.
                                int unControllableVer = handleUncontrollableVersion(requestJson, dir, oldConfigInfoStr, true, responseDataObj);
                                switch (unControllableVer) {
                                    case 10:
                                    case 17:
                                        return 15;
                                    case 14:
                                        return 14;
                                    case 16:
                                        return 16;
                                    case 18:
                                        return 18;
                                    default:
                                        return -1;
                                }
                            }
                            // Reached when the crashing build differs from the offered one, so the
                            // old state is cleared and the query continues.
                            deleteNeedlessFile(dir, null, null);
                        }
                        // A patch that already failed is not retried. When the diff md5 and new
                        // APK md5 both match the previous config, cleanup runs and 8 is returned.
                        // Empty values on either side never count as a match.
                        if (1 == VerifyInfoUtils.getIntAttribute("application_fix_failed", applicationInfoStr, 0)) {
                            String diffMd5new = VerifyInfoUtils.getAttributeString("diff_md5", configInfoStr, "");
                            String diffMd5old = VerifyInfoUtils.getAttributeString("diff_md5", oldConfigInfoStr, "");
                            if (!TextUtils.isEmpty(diffMd5new) && !TextUtils.isEmpty(diffMd5old) && diffMd5new.equals(diffMd5old)) {
                                String newApkMd5_new = VerifyInfoUtils.getAttributeString("new_apk_md5", configInfoStr, "");
                                String newApkMd5_old = VerifyInfoUtils.getAttributeString("new_apk_md5", oldConfigInfoStr, "");
                                if (!TextUtils.isEmpty(newApkMd5_new) && !TextUtils.isEmpty(newApkMd5_old) && newApkMd5_new.equals(newApkMd5_old)) {
                                    Logger2.debug("UniFixMatchPatch", "It has failed once");
                                    deleteNeedlessFile(dir, oldConfigInfoStr, null);
                                    return 8;
                                }
                            }
                        }
                    }
                }
                // When the APK named in the old config already exists in its hash-hex folder and
                // the diff and new APK md5 are unchanged, the merged config is written, cleanup
                // runs with the old config, and 2 is returned.
                String newApkName_old = VerifyInfoUtils.getAttributeString("new_apk_name", oldConfigInfoStr, "");
                String newApkMd5_old2 = VerifyInfoUtils.getAttributeString("new_apk_md5", oldConfigInfoStr, "");
                if (!TextUtils.isEmpty(newApkName_old) && !TextUtils.isEmpty(newApkMd5_old2) && VerifyInfoUtils.isApkExist(dir + File.separator + UniFixUtils.getHashHex(newApkMd5_old2), newApkName_old)) {
                    String diffMd5new2 = VerifyInfoUtils.getAttributeString("diff_md5", configInfoStr, "");
                    String diffMd5old2 = VerifyInfoUtils.getAttributeString("diff_md5", oldConfigInfoStr, "");
                    if (!TextUtils.isEmpty(diffMd5new2) && !TextUtils.isEmpty(diffMd5old2) && diffMd5new2.equals(diffMd5old2)) {
                        String newApkMd5_new2 = VerifyInfoUtils.getAttributeString("new_apk_md5", configInfoStr, "");
                        String newApkMd5_old3 = VerifyInfoUtils.getAttributeString("new_apk_md5", oldConfigInfoStr, "");
                        if (!TextUtils.isEmpty(newApkMd5_new2) && !TextUtils.isEmpty(newApkMd5_old3) && newApkMd5_new2.equals(newApkMd5_old3)) {
                            Logger2.debug("UniFixMatchPatch", "queryUpdate already exist");
                            ConfigStore.writeInfo(dir, "unifixApkConfig.info", VerifyInfoUtils.mergeJsonString(oldConfigInfoStr, configInfoStr));
                            deleteNeedlessFile(dir, oldConfigInfoStr, null);
                            return 2;
                        }
                    }
                }
            }
            // Rejection here also clears state tied to the old config; matchConfigInfo may have
            // stored some properties before it failed.
            if (!matchConfigInfo(configInfoStr, context)) {
                Logger2.debug("UniFixMatchPatch", "Failed to match the configuration file");
                deleteNeedlessFile(dir, oldConfigInfoStr, null);
                return 1;
            }
            // Handles a finished pre-download of this same build, matched on diff md5 and new APK
            // md5 against unifixPreDownload.info. The merged info is written back to that file
            // first.
            if (VerifyInfoUtils.isPreDownloadInfoExist(context)) {
                String preDownloadInfoStr2 = VerifyInfoUtils.readFileText(dir + File.separator + "unifixPreDownload.info");
                if (!TextUtils.isEmpty(preDownloadInfoStr2)) {
                    String diffMd5new3 = VerifyInfoUtils.getAttributeString("diff_md5", configInfoStr, "");
                    String diffMd5pre = VerifyInfoUtils.getAttributeString("diff_md5", preDownloadInfoStr2, "");
                    if (!UniFixUtils.isNullOrNil(diffMd5new3, diffMd5pre) && diffMd5new3.equals(diffMd5pre)) {
                        String newApkMd5_new = VerifyInfoUtils.getAttributeString("new_apk_md5", configInfoStr, "");
                        String newApkMd5_pre = VerifyInfoUtils.getAttributeString("new_apk_md5", preDownloadInfoStr2, "");
                        if (!UniFixUtils.isNullOrNil(newApkMd5_new, newApkMd5_pre) && newApkMd5_new.equals(newApkMd5_pre)) {
                            Logger2.debug("UniFixMatchPatch", "pre-download has been performed");
                            ConfigStore.writeInfo(dir, "unifixPreDownload.info", VerifyInfoUtils.mergeJsonString(preDownloadInfoStr2, configInfoStr));
                            String newApkName_new = VerifyInfoUtils.getAttributeString("new_apk_name", configInfoStr, "");
                            boolean isOverlayInstall = false;
                            // If the update is online without overlay install and the APK exists,
                            // the merged info becomes the apk config and patch event 2 fires. If
                            // it is online with overlay install and the APK exists, 12 is returned
                            // after cleanup. Every other case returns 11.
                            if (VerifyInfoUtils.getIntAttribute("online_status", configInfoStr, 0) != 0) {
                                if (VerifyInfoUtils.getIntAttribute("overlay_installation", configInfoStr, 0) == 0) {
                                    if (VerifyInfoUtils.isApkExist(dir + File.separator + UniFixUtils.getHashHex(newApkMd5_new), newApkName_new)) {
                                        ConfigStore.writeInfo(dir, "unifixApkConfig.info", VerifyInfoUtils.mergeJsonString(preDownloadInfoStr2, configInfoStr));
                                        UniFixUtils.callbackPatchEvent(2, ShareFunc.getPropInt("new_apk_version_code", 1), ShareFunc.getPropStr("new_apk_version_name"), true);
                                    }
                                } else if (VerifyInfoUtils.isApkExist(dir + File.separator + UniFixUtils.getHashHex(newApkMd5_new), newApkName_new)) {
                                    Logger2.debug("UniFixMatchPatch", "pre_download overlay install");
                                    isOverlayInstall = true;
                                }
                            }
                            // The pre-download file name and the hash-hex folder of the current
                            // new APK are added to the cleanup list along with the old config's
                            // own entries.
                            List<String> del_list = new ArrayList<>();
                            del_list.add("unifixPreDownload.info");
                            String newApkMd5_now = VerifyInfoUtils.getAttributeString("new_apk_md5", configInfoStr, "");
                            if (!TextUtils.isEmpty(newApkMd5_now)) {
                                del_list.add(UniFixUtils.getHashHex(newApkMd5_now));
                            }
                            deleteNeedlessFile(dir, oldConfigInfoStr, del_list);
                            if (isOverlayInstall) {
                                return 12;
                            }
                            return 11;
                        }
                    }
                }
            }
            // Collects extra names for the final cleanup and sets needAlert when a retry of an
            // already downloaded diff is possible.
            List<String> del_list2 = new ArrayList<>();
            boolean needAlert = false;
            if (VerifyInfoUtils.isOtherInfoExist(context)) {
                String otherInfoStr = VerifyInfoUtils.readFileText(dir + File.separator + "unifixOther.info");
                String diffName = VerifyInfoUtils.getAttributeString("diff_name", otherInfoStr, "");
                if (!TextUtils.isEmpty(otherInfoStr)) {
                    Logger2.debug("UniFixMatchPatch", "handleOverlayInstall ");
                    int osStatus = -1;
                    // Overlay install of the same APK name and md5, already present in its
                    // hash-hex folder, skips downloading. It returns 13, or 14 when
                    // forced_installation is set.
                    if (VerifyInfoUtils.getIntAttribute("overlay_install_status", otherInfoStr, 0) != 0) {
                        String xszg_new = VerifyInfoUtils.getAttributeString("new_apk_name", otherInfoStr, "");
                        String xsmd5_new = VerifyInfoUtils.getAttributeString("new_apk_md5", otherInfoStr, "");
                        String xszg_now = VerifyInfoUtils.getAttributeString("new_apk_name", configInfoStr, "");
                        String xsmd5_now = VerifyInfoUtils.getAttributeString("new_apk_md5", configInfoStr, "");
                        if (!UniFixUtils.isNullOrNil(xszg_new, xsmd5_new) && xszg_new.equals(xszg_now) && xsmd5_new.equals(xsmd5_now) && VerifyInfoUtils.isApkExist(dir + File.separator + UniFixUtils.getHashHex(xsmd5_now), xszg_new)) {
                            Logger2.debug("UniFixMatchPatch", "directly overlay install");
                            List<String> del_list3 = new ArrayList<>();
                            if (!TextUtils.isEmpty(xsmd5_new)) {
                                del_list3.add(UniFixUtils.getHashHex(xsmd5_new));
                            }
                            deleteNeedlessFile(dir, oldConfigInfoStr, del_list3);
                            osStatus = VerifyInfoUtils.getIntAttribute("forced_installation", configInfoStr, 0) == 0 ? 13 : 14;
                        }
                    }
                    if (osStatus == 13) {
                        return 13;
                    }
                    if (osStatus == 14) {
                        return 14;
                    }
                    // With unifix_status 2 (missing reads as 3) and all six identity fields
                    // matching, a non-retry returns 7. A retry whose diff file is still on disk
                    // and whose stored md5 matches the diff md5 puts the diff name in the list and
                    // sets needAlert.
                    int patchFailCount = VerifyInfoUtils.getIntAttribute("IS_RETRY_PATCH", otherInfoStr, 0);
                    if (VerifyInfoUtils.getIntAttribute("unifix_status", otherInfoStr, 3) == 2) {
                        Logger2.debug("UniFixMatchPatch", "matchOtherInfo: " + otherInfoStr + " | " + configInfoStr);
                        boolean isMatch2 = matchInfoEquals("diff_md5", otherInfoStr, configInfoStr) && matchInfoEquals("diff_name", otherInfoStr, configInfoStr) && matchInfoEquals("new_apk_md5", otherInfoStr, configInfoStr) && matchInfoEquals("old_apk_md5", otherInfoStr, configInfoStr) && matchInfoEquals("sign_md5", otherInfoStr, configInfoStr) && matchInfoEquals("sign_sha1", otherInfoStr, configInfoStr);
                        if (isMatch2) {
                            if (patchFailCount != 1) {
                                deleteNeedlessFile(dir, oldConfigInfoStr, null);
                                return 7;
                            }
                            if (new File(dir + File.separator + diffName).exists()) {
                                String oldDiffMd5 = VerifyInfoUtils.getAttributeString("diff_md5", otherInfoStr, "");
                                String localDiffMd5 = ConfigStore.readFile(dir + File.separator + diffName);
                                if (!TextUtils.isEmpty(localDiffMd5) && oldDiffMd5.equals(localDiffMd5)) {
                                    del_list2.add(diffName);
                                    needAlert = true;
                                }
                            }
                        }
                    }
                    // When the diff was not already listed, the first file whose name contains
                    // diffName is searched for. It is listed only if the other info and the new
                    // reply share the same non-empty diff md5.
                    if (!del_list2.contains(diffName)) {
                        String fileName = "";
                        for (File file : new File(dir).listFiles()) {
                            Logger2.debug("UniFixMatchPatch", "file name : " + file.getName());
                            if (file.getName().contains(diffName)) {
                                fileName = file.getName();
                                break;
                            }
                        }
                        if (new File(dir + File.separator + fileName).exists()) {
                            String otherDiffMd5 = VerifyInfoUtils.getAttributeString("diff_md5", otherInfoStr, "");
                            String configDiffMd5 = VerifyInfoUtils.getAttributeString("diff_md5", configInfoStr, "");
                            if (!TextUtils.isEmpty(otherDiffMd5) && otherDiffMd5.equals(configDiffMd5)) {
                                del_list2.add(fileName);
                            }
                        }
                    }
                }
            }
            // The final cleanup always includes the old config's entries. The query then returns 6
            // when a retry alert is due and 0 otherwise.
            deleteNeedlessFile(dir, oldConfigInfoStr, del_list2);
            if (needAlert) {
                return 6;
            }
            return 0;
        }
        Logger2.debug("UniFixMatchPatch", "Failed to get the configuration file");
        // Code 410 asks the uncontrollable-version endpoint, which returns 10, 14, 16, 17 or 18 as
        // they are; anything else ends as 3.
        if (codeStd == 410) {
            int unControllableVer = handleUncontrollableVersion(requestJson, dir, oldConfigInfoStr, false, responseDataObj);
            switch (unControllableVer) {
                case 10:
                    return 10;
                case 14:
                    return 14;
                case 16:
                    return 16;
                case 17:
                    return 17;
                case 18:
                    return 18;
                default:
                    break;
            }
        } else {
            // Any code other than 410 or 425 returns 16, including a 200 reply with no data. Code
            // 425 records is_rollback = 1 in the apk config and returns 3.
            if (codeStd != 425) {
                return 16;
            }
            ShareUniFixUtils.writeApkConfigInfo(UniFixUtils.getDir(context), "is_rollback", Integer.valueOf(1));
        }
        return 3;
    }

    /**
     * Double-checked locking: the unsynchronized read keeps later calls lock-free, and the second
     * check inside the lock stops two threads from both creating an instance.
     */
    public static UniFixUpdateManager getInstance() {
        if (instance == null) {
            synchronized (UniFixUpdateManager.class) {
                if (instance == null) {
                    instance = new UniFixUpdateManager();
                }
            }
        }
        return instance;
    }

    /**
     * A sequential gate over the reply. Each accepted value is written to ShareFunc before the
     * next check, so a rejection part-way leaves the earlier properties set. Hash, signature and
     * ABI rejections are also reported to the server with a filter code; the others are only
     * logged.
     */
    private boolean matchConfigInfo(String configInfoStr, Context context) {
        Logger2.debug("UniFixMatchPatch", "matchConfigInfo...");
        // Passed to reportFilter as the request builder's config argument.
        String configInfoFileName = VerifyInfoUtils.getApkConfigInfo(context);
        if (TextUtils.isEmpty(configInfoStr) || context == null) {
            return false;
        }
        int allowUnifix = VerifyInfoUtils.getIntAttribute("allow_unifix", configInfoStr, 0);
        if (allowUnifix == 0) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: allowUniFix = " + allowUnifix);
            return false;
        }
        ShareFunc.setPropInt("allow_unifix", allowUnifix);
        // The installed version code must equal old_apk_version_code, and a missing value (0) is
        // rejected, so a diff is only used against the exact build it was made for.
        int versionCode = UniFixUtils.getAppVersionCode(context);
        int oldVerCode = VerifyInfoUtils.getIntAttribute("old_apk_version_code", configInfoStr, 0);
        if (oldVerCode == 0 || versionCode != oldVerCode) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: oldVerCode = " + oldVerCode);
            return false;
        }
        ShareFunc.setPropInt("old_apk_version_code", versionCode);
        String oldVersionName = UniFixUtils.getAppVersionName(context);
        if (!VerifyInfoUtils.matchAttribute(oldVersionName, "old_apk_version_name", configInfoStr)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: oldVersionName = " + oldVersionName);
            return false;
        }
        ShareFunc.setPropStr("old_apk_version_name", oldVersionName);
        int newApkVerCode = VerifyInfoUtils.getIntAttribute("new_apk_version_code", configInfoStr, 0);
        if (newApkVerCode == 0) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: newApkVerCode is 0");
            return false;
        }
        ShareFunc.setPropInt("new_apk_version_code", newApkVerCode);
        String newApkVerName = VerifyInfoUtils.getAttributeString("new_apk_version_name", configInfoStr, "");
        if (TextUtils.isEmpty(newApkVerName)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: newApkVerName is null");
            return false;
        }
        ShareFunc.setPropStr("new_apk_version_name", newApkVerName);
        // Without a known install path, isEqual starts false and the report at the gate below
        // fires. The digest check runs only when the server sends old_apk_digest.
        String oldApkPath = UniFixUtils.getInstallApkPath(context);
        boolean isEqual = !TextUtils.isEmpty(oldApkPath);
        Logger2.debug("UniFixMatchPatch", "oldApkPath: " + oldApkPath);
        String serverHashSignal = VerifyInfoUtils.getAttributeString("old_apk_digest", configInfoStr, null);
        String localSigSignal = null;
        String serverSigSignal = null;
        if (!TextUtils.isEmpty(serverHashSignal)) {
            try {
                String oldApkHash = ZipPrint.getApkHash(oldApkPath, false);
                Logger2.debug("UniFixMatchPatch", "has from local device: " + oldApkHash);
                Logger2.debug("UniFixMatchPatch", "has from server config: " + serverHashSignal);
                // Both digests are read as "hash#signature". Only the hash parts are compared
                // here, and the signature parts are kept for the diff_arithmetic 1 check later.
                // Example: local "aa#s1" and server "aa#s2" pass here but fail there. A value
                // without '#' throws and lands in the catch, which rejects.
                String[] hashArr = oldApkHash.split("#");
                String oldApkMd5 = hashArr[0];
                String oldApkSignal = hashArr[1];
                localSigSignal = oldApkSignal;
                String[] serverHashArr = serverHashSignal.split("#");
                String serverApkHash = serverHashArr[0];
                serverSigSignal = serverHashArr[1];
                if (!TextUtils.equals(oldApkMd5, serverApkHash)) {
                    Logger2.warn("UniFixMatchPatch", "matchConfigInfo: oldApkHash not equal = " + oldApkMd5 + " vs " + serverApkHash);
                    isEqual = false;
                }
            } catch (Throwable t) {
                t.printStackTrace();
                isEqual = false;
            }
        }
        // Reported with filter code (11, 1).
        if (!isEqual) {
            reportFilter(context, configInfoFileName, this.urlPath, newApkVerCode, UpdateFailureCodes.buildFailureCode(11, 1));
            return false;
        }
        String packageName = context.getPackageName();
        if (!VerifyInfoUtils.matchAttribute(packageName, "bundle_identifier", configInfoStr)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: packageName = " + packageName);
            return false;
        }
        ShareFunc.setPropStr("bundle_identifier", packageName);
        String channelId = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_CHANNEL_ID");
        if (!VerifyInfoUtils.matchAttribute(channelId, "channel_id", configInfoStr)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: channelId = " + channelId);
            return false;
        }
        ShareFunc.setPropStr("channel_id", channelId);
        String project = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_PROJECT");
        if (!VerifyInfoUtils.matchAttribute(project, "project", configInfoStr)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: project = " + project);
            return false;
        }
        ShareFunc.setPropStr("project", project);
        String appkey = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_APP_KEY");
        if (!VerifyInfoUtils.matchAttribute(appkey, "appkey", configInfoStr)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: appkey = " + appkey);
            return false;
        }
        ShareFunc.setPropStr("appkey", appkey);
        // A server_name already in the property store takes precedence over the UNIFIX_SERVER_NAME
        // metadata value.
        String server_name = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_SERVER_NAME");
        if (!ShareFunc.getPropStr("server_name", server_name).equals(server_name)) {
            server_name = ShareFunc.getPropStr("server_name", server_name);
        }
        if (!VerifyInfoUtils.matchAttribute(server_name, "server_name", configInfoStr)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: server_name = " + server_name);
            return false;
        }
        ShareFunc.setPropStr("server_name", server_name);
        // diff_address and diff_md5 are required, but an empty diff_name is accepted and stored as
        // is.
        String ddurl = VerifyInfoUtils.getAttributeString("diff_address", configInfoStr, "");
        String dName = VerifyInfoUtils.getAttributeString("diff_name", configInfoStr, "");
        if (TextUtils.isEmpty(ddurl)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: ddurl is null");
            return false;
        }
        ShareFunc.setPropStr("diff_address", ddurl);
        ShareFunc.setPropStr("diff_name", dName);
        String dMd5 = VerifyInfoUtils.getAttributeString("diff_md5", configInfoStr, "");
        if (TextUtils.isEmpty(dMd5)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: dMd5 is null");
            return false;
        }
        ShareFunc.setPropStr("diff_md5", dMd5);
        String newApkMd5 = VerifyInfoUtils.getAttributeString("new_apk_md5", configInfoStr, "");
        if (TextUtils.isEmpty(newApkMd5)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: newApkMd5 is null");
            return false;
        }
        ShareFunc.setPropStr("new_apk_md5", newApkMd5);
        ShareFunc.setPropStr("new_apk_md5_hex", UniFixUtils.getHashHex(newApkMd5));
        // A zero or missing diff size or new APK size rejects the config.
        int dSize = VerifyInfoUtils.getIntAttribute("diff_size", configInfoStr, 0);
        if (dSize == 0) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: dSize is null");
            return false;
        }
        ShareFunc.setPropInt("diff_size", dSize);
        int newApkSize = VerifyInfoUtils.getIntAttribute("new_apk_size", configInfoStr, 0);
        if (newApkSize == 0) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: newApkSize is null");
            return false;
        }
        ShareFunc.setPropInt("new_apk_size", newApkSize);
        int diff_score = VerifyInfoUtils.getIntAttribute("diff_download_score", configInfoStr, 0);
        int new_full_score = VerifyInfoUtils.getIntAttribute("new_apk_download_score", configInfoStr, 0);
        String newApkAddress = VerifyInfoUtils.getAttributeString("new_apk_address", configInfoStr, "");
        boolean IS_DOWNLOAD_NEWAPK = false;
        // The full APK is chosen only when both scores are nonzero, an address is given, and the
        // diff score is not below the full score. Example: diff 80 and full 60 picks the full APK;
        // diff 50 and full 60 keeps the diff.
        if (!(diff_score == 0 || new_full_score == 0 || TextUtils.isEmpty(newApkAddress) || diff_score < new_full_score)) {
            Logger2.debug("UniFixMatchPatch", "Just download new full apk.");
            IS_DOWNLOAD_NEWAPK = true;
            ShareFunc.setPropStr("new_apk_address", newApkAddress);
            ShareFunc.setPropInt("new_full_apk_version_code", newApkVerCode);
            ShareFunc.setPropStr("new_full_apk_version_name", newApkVerName);
        }
        // Patching needs room for both the diff and the built APK, while a full download needs
        // only the APK. Example: diff 20 MB and APK 100 MB needs 120 MB, or 100 MB for the full
        // download.
        long sumNeedSize;
        if (IS_DOWNLOAD_NEWAPK) {
            sumNeedSize = newApkSize;
        } else {
            sumNeedSize = dSize + newApkSize;
        }
        long availableInternalMemory = UniFixUtils.getAvailableInternalMemorySize();
        Logger2.debug("UniFixMatchPatch", "sumNeedSize: " + sumNeedSize);
        Logger2.debug("UniFixMatchPatch", "availableInternalMemory: " + availableInternalMemory);
        // With so fixing enabled, half_size_of_all_so plus size_of_all_so is added after the log
        // line above, so the logged figure excludes it.
        if (ShareFunc.getPropInt("is_so_fix_flag", 0) == 1) {
            sumNeedSize += (long) (ShareFunc.getPropInt("half_size_of_all_so", 0) + ShareFunc.getPropInt("size_of_all_so", 0));
        }
        if (sumNeedSize > availableInternalMemory) {
            // The flag is cleared before the dialog is posted so only one is raised. The context
            // must be an Activity on this path, otherwise the cast throws.
            if (isDialogEnabled()) {
                setDialogEnabled(false);
                ((Activity) context).runOnUiThread(() -> showRomNotEnoughDialog(context));
            }
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: availableInternalMemory smaller than sumNeedSize : " + availableInternalMemory + " | " + sumNeedSize);
            return false;
        }
        String oldApkMd52 = VerifyInfoUtils.getAttributeString("old_apk_md5", configInfoStr, "");
        if (!"".equals(oldApkMd52) && !TextUtils.isEmpty(oldApkMd52)) {
            ShareFunc.setPropStr("old_apk_md5", oldApkMd52);
        }
        // An unnamed new APK is called "<new_apk_md5>.apk", and that name is also inserted into
        // config_info_str so later readers of the config see the same name.
        String new_apk_name = VerifyInfoUtils.getAttributeString("new_apk_name", configInfoStr, "");
        if (TextUtils.isEmpty(new_apk_name)) {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: newApkName is null, use newApkMd5 splicing");
            new_apk_name = newApkMd5 + ".apk";
            configInfoStr = VerifyInfoUtils.addKeyToJson(configInfoStr, "new_apk_name", new_apk_name);
            ShareFunc.setPropStr("config_info_str", configInfoStr);
        }
        ShareFunc.setPropStr("new_apk_name", new_apk_name);
        ShareFunc.setPropInt("forced_installation", VerifyInfoUtils.getIntAttribute("forced_installation", configInfoStr, 0));
        // A missing overlay_installation (read as -1) rejects the config at the else branch. Every
        // remaining setting and check sits inside this branch.
        int overlayInstall = VerifyInfoUtils.getIntAttribute("overlay_installation", configInfoStr, -1);
        if (-1 != overlayInstall) {
            ShareFunc.setPropInt("overlay_installation", overlayInstall);
            ShareFunc.setPropInt("forced_wifi", VerifyInfoUtils.getIntAttribute("forced_wifi", configInfoStr, 0));
            ShareFunc.setPropInt("unforced_wifi", VerifyInfoUtils.getIntAttribute("unforced_wifi", configInfoStr, 0));
            ShareFunc.setPropInt("prompt_network", VerifyInfoUtils.getIntAttribute("prompt_network", configInfoStr, 0));
            ShareFunc.setPropInt("prompt_after", VerifyInfoUtils.getIntAttribute("prompt_after", configInfoStr, 0));
            ShareFunc.setPropInt("network_limitation", VerifyInfoUtils.getIntAttribute("network_limitation", configInfoStr, 1));
            int notification_prompt = VerifyInfoUtils.getIntAttribute("notification_prompt", configInfoStr, 0);
            ShareFunc.setPropInt("notification_prompt", notification_prompt);
            if (notification_prompt == 1) {
                ShareFunc.setPropStr("prompt_title", VerifyInfoUtils.getAttributeString("prompt_title", configInfoStr, ""));
                ShareFunc.setPropStr("prompt_content", VerifyInfoUtils.getAttributeString("prompt_content", configInfoStr, ""));
            }
            ShareFunc.setPropInt("pre_download", VerifyInfoUtils.getIntAttribute("pre_download", configInfoStr, 0));
            ShareFunc.setPropStr("update_regularly", VerifyInfoUtils.getAttributeString("update_regularly", configInfoStr, ""));
            ShareFunc.setPropInt("online_status", VerifyInfoUtils.getIntAttribute("online_status", configInfoStr, 0));
            // is_cps_apk must equal the client's stored value, which defaults to 0; a missing key
            // reads as -1.
            if (VerifyInfoUtils.getIntAttribute("is_cps_apk", configInfoStr, -1) != ShareFunc.getPropInt("is_cps_apk", 0)) {
                Logger2.warn("UniFixMatchPatch", "cps---Server data is not equal to client data");
                return false;
            }
            // diff_arithmetic is required here. tryPatchApk applies the diff with ApkPatcher for 1
            // and PatchRaw for 2.
            int diffArithmetic = VerifyInfoUtils.getIntAttribute("diff_arithmetic", configInfoStr, -1);
            if (diffArithmetic == -1) {
                Logger2.warn("UniFixMatchPatch", "diff arithmetic is null");
                return false;
            }
            ShareFunc.setPropInt("diff_arithmetic", diffArithmetic);
            // For diff_arithmetic 1, the signature parts of the local and server digests must
            // agree when both are present.
            if (1 == diffArithmetic && !TextUtils.isEmpty(localSigSignal) && !TextUtils.isEmpty(serverSigSignal) && !TextUtils.equals(localSigSignal, serverSigSignal)) {
                Logger2.warn("UniFixMatchPatch", "use apkdiffpatch but hash not identical");
                return false;
            }
            // An empty sign_sha1 or a mismatch against the installed signatures rejects with
            // filter code (11, 2); the MD5 check below does the same with (11, 3).
            String signSha1 = VerifyInfoUtils.getAttributeString("sign_sha1", configInfoStr, "");
            boolean matchSha1 = true;
            if ("".equals(signSha1)) {
                Logger2.warn("UniFixMatchPatch", "matchConfigInfo: signSha1 is null");
                matchSha1 = false;
            } else {
                List<String> sha1 = new ArrayList<>();
                sha1.add(signSha1);
                if (!VerifyInfoUtils.verifySignatures(context, sha1, "SHA1")) {
                    Logger2.warn("UniFixMatchPatch", "matchConfigInfo: signSha1 = " + signSha1);
                    matchSha1 = false;
                }
            }
            if (!matchSha1) {
                reportFilter(context, configInfoFileName, this.urlPath, newApkVerCode, UpdateFailureCodes.buildFailureCode(11, 2));
                return false;
            }
            ShareFunc.setPropStr("sign_sha1", signSha1);
            String signMd5 = VerifyInfoUtils.getAttributeString("sign_md5", configInfoStr, "");
            boolean matchMd5 = true;
            if ("".equals(signMd5)) {
                Logger2.warn("UniFixMatchPatch", "matchConfigInfo: signMd5 is null");
                matchMd5 = false;
            } else {
                List<String> md5 = new ArrayList<>();
                md5.add(signMd5);
                if (!VerifyInfoUtils.verifySignatures(context, md5, "MD5")) {
                    Logger2.warn("UniFixMatchPatch", "matchConfigInfo: signMd5 = " + signMd5);
                    matchMd5 = false;
                }
            }
            if (!matchMd5) {
                reportFilter(context, configInfoFileName, this.urlPath, newApkVerCode, UpdateFailureCodes.buildFailureCode(11, 3));
                return false;
            }
            ShareFunc.setPropStr("sign_md5", signMd5);
            // Without overlay install, a device whose ABI cannot be determined is rejected with
            // filter code (10, 1).
            if (SoFixUtils.getCurrentAbi(context) == null && overlayInstall == 0) {
                reportFilter(context, configInfoFileName, this.urlPath, newApkVerCode, UpdateFailureCodes.buildFailureCode(10, 1));
                return false;
            }
            // Hot fix is unsupported only below API 23, without overlay install, on x86 devices whose APK has no x86 libraries.
            boolean nonsupportHotFix;
            if (Build.VERSION.SDK_INT >= 23) {
                Logger2.debug("UniFixMatchPatch", "isNonsupportHotFix : api = " + Build.VERSION.SDK_INT + " more than 23");
                nonsupportHotFix = false;
            } else if (overlayInstall == 0) {
                if (!UniFixUtils.isX86Equipment()) {
                    Logger2.debug("UniFixMatchPatch", "isNonsupportHotFix : no x86 Equipment");
                    nonsupportHotFix = false;
                } else {
                    String sourceApkPath = "";
                    if (VerifyInfoUtils.isApplicationInfoExist(context)) {
                        String applicationInfoStr = VerifyInfoUtils.readFileText(UniFixUtils.getDir(context) + File.separator + "unifixApplication.info");
                        if (!TextUtils.isEmpty(applicationInfoStr)) {
                            sourceApkPath = VerifyInfoUtils.getAttributeString("base_apk_path", applicationInfoStr, "");
                        }
                    }
                    if (TextUtils.isEmpty(sourceApkPath)) {
                        sourceApkPath = UniFixUtils.getSourceApkPath(context, context.getPackageName());
                    }
                    Logger2.debug("UniFixMatchPatch", "isNonsupportHotFix getSourceApkPath = " + UniFixUtils.getSourceApkPath(context, context.getPackageName()));
                    Logger2.debug("UniFixMatchPatch", "isNonsupportHotFix oldApkPath : " + sourceApkPath);
                    if (!UniFixUtils.isNoExistX86So(sourceApkPath)) {
                        Logger2.debug("UniFixMatchPatch", "isNonsupportHotFix : exist x86 so");
                        nonsupportHotFix = false;
                    } else {
                        Logger2.debug("UniFixMatchPatch", "isNonsupportHotFix : is no support hotfix equipment");
                        nonsupportHotFix = true;
                    }
                }
            } else {
                Logger2.debug("UniFixMatchPatch", "isNonsupportHotFix : overlayInstallation = " + overlayInstall + " is not 0");
                nonsupportHotFix = false;
            }
            if (nonsupportHotFix) {
                Logger2.warn("UniFixMatchPatch", "matchConfigInfo: no support hotfix equipment");
                return false;
            }
            return true;
        } else {
            Logger2.warn("UniFixMatchPatch", "matchConfigInfo: overlayInstallation is null");
            return false;
        }
    }

    /**
     * Callback for the low-storage dialog; only a true argument re-enables it, so a false one
     * leaves further dialogs suppressed.
     */
    private static void enableDialogIfTrue(boolean yes) {
        if (yes) {
            setDialogEnabled(true);
        }
    }

    /**
     * Synchronized accessors keep the check in matchConfigInfo and the reset from the dialog
     * callback consistent across threads.
     */
    private static synchronized boolean isDialogEnabled() {
        return dialogEnabled;
    }

    private static synchronized void setDialogEnabled(boolean dialogEnabled2) {
        dialogEnabled = dialogEnabled2;
    }

    /**
     * Texts come from string resources looked up by name. The dialog's callback is
     * enableDialogIfTrue, which is the only path that sets the flag back.
     */
    private static void showRomNotEnoughDialog(Context context) {
        String title = ResourceUtil.getString(context, "unifix_alert_dialog_tips");
        String msg = ResourceUtil.getString(context, "unifix_alert_dialog_rom_not_enough");
        String btnTok = ResourceUtil.getString(context, "unifix_alert_dialog_got_it");
        ConfirmDialog.ConfirmDialogBuilder b = new ConfirmDialog.ConfirmDialogBuilder();
        b.title = title;
        b.message = msg;
        b.confirmText = btnTok;
        new ConfirmDialog(context, b, UniFixUpdateManager::enableDialogIfTrue).show();
    }

    /**
     * Despite its name, postUrlPath receives the request JSON, which is posted to the
     * get_uncontrollable_url_path property. allowUnifix is true only when curObj explicitly
     * carries allow_unifix equal to 0. Returns -1 whenever no usable overlay update results.
     */
    private static int handleUncontrollableVersion(String postUrlPath, String dir, String configInfoStr, boolean isMatched, JSONObject curObj) {
        Logger2.debug("UniFixMatchPatch", "handleUncontrollableVer requestJson : " + postUrlPath);
        boolean allowUnifix = curObj != null && curObj.optInt("allow_unifix", -1) == 0;
        String urlStr = ShareFunc.getPropStr("get_uncontrollable_url_path", "");
        if (TextUtils.isEmpty(urlStr)) {
            return -1;
        }
        String result = HttpUtil2.request(urlStr, postUrlPath);
        Logger2.debug("UniFixMatchPatch", "queryUpdate: resultUncontrollable : " + result);
        // On network failure, a matched caller's info files are cleaned first, then 16 is
        // returned.
        if ("-1".equals(result)) {
            if (isMatched) {
                deleteNeedlessFile(dir, null, null);
            }
            return 16;
        }
        int forced = 0;
        int codeUncon = -1;
        String msgUncon = "";
        String infoUncon = "";
        // data.config is required once data is present, because getJSONObject throws and the catch
        // returns -1. forced defaults to -1 when forced_installation is absent. A non-200 code
        // returns 16.
        try {
            JSONObject response = new JSONObject(result);
            if (response.has("code")) {
                codeUncon = response.getInt("code");
            }
            if (response.has("msg")) {
                msgUncon = response.getString("msg");
            }
            if (response.has("data")) {
                JSONObject infoUnconObj = response.getJSONObject("data");
                infoUncon = infoUnconObj.toString();
                JSONObject configObj = infoUnconObj.getJSONObject("config");
                forced = configObj.optInt("forced_installation", -1);
                ShareFunc.setPropInt("new_full_apk_version_code", configObj.optInt("new_apk_version_code", 0));
                ShareFunc.setPropStr("new_full_apk_version_name", configObj.optString("new_apk_version_name"));
            }
            Logger2.debug("UniFixMatchPatch", "queryUpdate codeUncon | msgUncon | infoUncon : " + codeUncon + " | " + msgUncon + " | " + infoUncon);
            if (codeUncon != 200) {
                return 16;
            }
        } catch (Exception exp) {
            Logger2.error("UniFixMatchPatch", "queryUpdate Exception: " + exp.getMessage());
            return -1;
        }
        // Only is_overlay_update 1 leads to an install status. Its download address, size and md5
        // replace the patch values in the store, including new_apk_md5 and its hash hex.
        int isOverlayUpdate = VerifyInfoUtils.getIntAttribute("is_overlay_update", infoUncon, 0);
        ShareFunc.setPropInt("is_overlay_update", isOverlayUpdate);
        if (isOverlayUpdate == 1) {
            String apkDownloadAddress = VerifyInfoUtils.getAttributeString("apk_download_address", infoUncon, "");
            ShareFunc.setPropStr("apk_download_address", apkDownloadAddress);
            int apkSize = VerifyInfoUtils.getIntAttribute("apk_size", infoUncon, 0);
            ShareFunc.setPropInt("apk_size", apkSize);
            String apkMd5 = VerifyInfoUtils.getAttributeString("apk_md5", infoUncon, "");
            ShareFunc.setPropStr("apk_md5", apkMd5);
            ShareFunc.setPropStr("new_apk_md5", apkMd5);
            String newApkMd5Hex = UniFixUtils.getHashHex(apkMd5);
            ShareFunc.setPropStr("new_apk_md5_hex", newApkMd5Hex);
            // The overlay is optional only when allowUnifix holds and forced is 0. Example:
            // allow_unifix 0 with forced 0 gives 1, and forced -1 gives 0.
            ShareFunc.setPropInt("overlay_update_optional", (!allowUnifix || forced != 0) ? 0 : 1);
            // Address, md5 and a nonzero size are all required. The hash-hex folder of the overlay
            // md5 is always cleaned, and an unmatched caller also cleans its old config's entries.
            if (!UniFixUtils.isNullOrNil(apkDownloadAddress, apkMd5) && apkSize != 0) {
                List<String> delFileNameList = new ArrayList<>();
                delFileNameList.add(newApkMd5Hex);
                if (isMatched) {
                    deleteNeedlessFile(dir, null, delFileNameList);
                } else {
                    deleteNeedlessFile(dir, configInfoStr, delFileNameList);
                }
                ShareFunc.getPropStr("config_info_str", "");
                String otherInfoStr = VerifyInfoUtils.readFileText(dir + File.separator + "unifixOther.info");
                String attrNewApkName;
                try {
                    URL url = new URL(apkDownloadAddress);
                    // The APK name is the last path segment of the URL path. Query text is not
                    // part of the path, so it never enters the name.
                    String fileName = url.getPath().substring(url.getPath().lastIndexOf(File.separatorChar) + 1);
                    ShareFunc.setPropStr("apk_name", fileName);
                    attrNewApkName = fileName;
                    ShareFunc.setPropStr("new_apk_name", fileName);
                } catch (MalformedURLException e) {
                    return -1;
                }
                // If the same APK name and md5 were already downloaded for overlay install, 18 is
                // returned when that earlier download was optional and 14 otherwise.
                if (VerifyInfoUtils.getIntAttribute("overlay_install_status", otherInfoStr, 0) != 0) {
                    String attrNewApkNameOther = VerifyInfoUtils.getAttributeString("new_apk_name", otherInfoStr, "");
                    String attrNewApkMd5Other = VerifyInfoUtils.getAttributeString("new_apk_md5", otherInfoStr, "");
                    if (!UniFixUtils.isNullOrNil(attrNewApkNameOther, attrNewApkMd5Other) && attrNewApkNameOther.equals(attrNewApkName) && attrNewApkMd5Other.equals(apkMd5) && VerifyInfoUtils.isApkExist(dir + File.separator + UniFixUtils.getHashHex(apkMd5), attrNewApkName)) {
                        Logger2.debug("UniFixMatchPatch", "handleUncontrollableVer directly overlay install");
                        if (VerifyInfoUtils.getIntAttribute("overlay_update_optional", otherInfoStr, 0) == 1) {
                            return 18;
                        }
                        return 14;
                    }
                }
                // A fresh download gives 17 when it is optional and 10 when it is required.
                if (allowUnifix && forced == 0) {
                    return 17;
                }
                return 10;
            }
            return -1;
        }
        return -1;
    }

    /**
     * Both infos must hold the same non-empty value for the key; two empty values do not match.
     */
    private static boolean matchInfoEquals(String targetKey, String updateInfoStr, String configInfoStr) {
        String updateInfo = VerifyInfoUtils.getAttributeString(targetKey, updateInfoStr, "");
        String configInfo = VerifyInfoUtils.getAttributeString(targetKey, configInfoStr, "");
        if (TextUtils.isEmpty(updateInfo) || !updateInfo.equals(configInfo)) {
            Logger2.debug("UniFixMatchPatch", "matchInfo other | config : " + updateInfo + " | " + configInfo);
            return false;
        }
        return true;
    }

    /**
     * Builds the names handed to ConfigStore.deleteFiles: the three info files, any extra names,
     * and the hash-hex folder of the config's new_apk_md5 when present. An empty dir returns false
     * without calling it.
     */
    private static boolean deleteNeedlessFile(String dir, String configInfoStr, List<String> delList) {
        Logger2.debug("UniFixMatchPatch", "deleteNeedlessFile infoStr : " + configInfoStr);
        if (TextUtils.isEmpty(dir)) {
            Logger2.debug("UniFixMatchPatch", "deleteNeedlessFile: dir is null");
            return false;
        }
        List<String> deleteFileNameList = new ArrayList<>();
        deleteFileNameList.add("unifixApkConfig.info");
        deleteFileNameList.add("unifixOther.info");
        deleteFileNameList.add("unifixApplication.info");
        if (!(delList == null || delList.size() <= 0)) {
            for (String str : delList) {
                deleteFileNameList.add(str);
            }
        }
        if (!TextUtils.isEmpty(configInfoStr)) {
            String attributeString = VerifyInfoUtils.getAttributeString("new_apk_md5", configInfoStr, "");
            if (!TextUtils.isEmpty(attributeString)) {
                String compressHash = UniFixUtils.getHashHex(attributeString);
                Logger2.debug("UniFixMatchPatch", "deleteNeedlessFile: newApkMd5 = " + compressHash);
                deleteFileNameList.add(compressHash);
            }
        }
        return ConfigStore.deleteFiles(dir, deleteFileNameList);
    }

    // Only the first seven keys are compared; values must both be missing or be equal Strings or Integers.
    private static boolean matchKeysEqual(String info1, String info2, String... keys) {
        // Indexes keys directly, so callers must pass at least seven keys or an
        // ArrayIndexOutOfBoundsException is thrown.
        for (int index = 0; index < 7; index++) {
            String key = keys[index];
            Object value1 = VerifyInfoUtils.getAttributeInfo(key, info1);
            Object value2 = VerifyInfoUtils.getAttributeInfo(key, info2);
            if (value1 == null && value2 == null) {
                continue;
            }
            if (value1 == null || value2 == null) {
                return false;
            }
            if (value1 instanceof String && value2 instanceof String) {
                if (!value1.equals(value2)) {
                    return false;
                }
            } else if (value1 instanceof Integer && value2 instanceof Integer) {
                if (((Integer) value1).intValue() != ((Integer) value2).intValue()) {
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    /**
     * Network requests may not run on the main looper, so from the main thread the report moves to
     * a new thread and returns at once. Off the main thread it is sent synchronously.
     */
    private static void reportFilter(Context context, String configInfoFileName, String urlPath2, int newApkVerCode, int filterNum) {
        Logger2.debug("UniFixMatchPatch", "reportFilter filter code: " + filterNum);
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(() -> postFilterReport(context, configInfoFileName, newApkVerCode, filterNum, urlPath2)).start();
            return;
        }
        HttpUtil2.request(urlPath2, PostRequestHelper.getInstance().getRequestJson(context, configInfoFileName, 3, newApkVerCode, filterNum));
    }

    /**
     * Canonical paths resolve ".." and links before comparing, and the appended separator stops a
     * sibling such as "/a/bc" from passing as inside "/a/b". Any IOException counts as outside.
     */
    private static boolean isInsideDir(File baseDir, File target) {
        try {
            String base = baseDir.getCanonicalPath();
            String path = target.getCanonicalPath();
            return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Body of the background report started by reportFilter; it sends the same request as the
     * synchronous branch.
     */
    private static void postFilterReport(Context context, String configInfoFileName, int newApkVerCode, int filterNum, String urlPath2) {
        HttpUtil2.request(urlPath2, PostRequestHelper.getInstance().getRequestJson(context, configInfoFileName, 3, newApkVerCode, filterNum));
    }

    /**
     * Builds the new APK from the installed one and the diff file path passed as diffName. The
     * base path from unifixApplication.info is preferred over the package's source APK path, and
     * the function returns true only when the patcher returns 0.
     */
    static boolean tryPatchApk(Context context, String diffName, Handler handler) {
        Logger2.debug("UniFixMatchPatch", "tryPatchApk...");
        String oldApkPath = "";
        if (VerifyInfoUtils.isApplicationInfoExist(context)) {
            String applicationInfoStr = VerifyInfoUtils.readFileText(UniFixUtils.getDir(context) + File.separator + "unifixApplication.info");
            if (!TextUtils.isEmpty(applicationInfoStr)) {
                oldApkPath = VerifyInfoUtils.getAttributeString("base_apk_path", applicationInfoStr, "");
            }
        }
        if (TextUtils.isEmpty(oldApkPath)) {
            oldApkPath = UniFixUtils.getSourceApkPath(context, context.getPackageName());
        }
        Logger2.debug("UniFixMatchPatch", "tryPatchApk getSourceApkPath = " + UniFixUtils.getSourceApkPath(context));
        Logger2.debug("UniFixMatchPatch", "tryPatchApk oldApkPath : " + oldApkPath);
        if (TextUtils.isEmpty(oldApkPath)) {
            return false;
        }
        if (TextUtils.isEmpty(ShareFunc.getPropStr("new_apk_name", ""))) {
            return false;
        }
        String newApkMd5 = ShareFunc.getPropStr("new_apk_md5", "");
        if (TextUtils.isEmpty(newApkMd5)) {
            return false;
        }
        String dir = UniFixUtils.getNewApkDir(context);
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
        // new_apk_name comes from the server config, so the joined path must resolve inside the
        // new APK directory. A name such as "../x.apk" is rejected.
        String newApkPath = dir + File.separator + ShareFunc.getPropStr("new_apk_name");
        if (!isInsideDir(file, new File(newApkPath))) {
            Logger2.warn("UniFixMatchPatch", "tryPatchApk newApkPath outside of dir : " + newApkPath);
            return false;
        }
        int speed = Tester.mbPerSec();
        // Schedules message 4001 with a delay based on measured storage speed: 600000/speed ms
        // when above 50, otherwise 1000, capped at 5000. Example: 300 gives 2000, 100 gives 6000
        // capped to 5000, and 40 gives 1000.
        HttpUtil2.sendDelayedMessage(handler, 4001, Math.min(speed > 50 ? 600000 / speed : 1000, 5000));
        TimeStatistics.patchStartTime = System.currentTimeMillis();
        int result = -1;
        // A diff_arithmetic other than 1 or 2 leaves result at -1, so the patch counts as failed.
        if (ShareFunc.getPropInt("diff_arithmetic", -1) == 1) {
            result = ApkPatcher.applyPatch(oldApkPath, diffName, newApkPath, context.getExternalFilesDir((String) null) + File.separator + "temp");
        } else if (ShareFunc.getPropInt("diff_arithmetic", -1) == 2) {
            result = PatchRaw.patch(oldApkPath, diffName, newApkPath, (String) null);
        }
        Logger2.debug("UniFixMatchPatch", "tryPatchApk patchResult : " + result);
        // The raw patcher code is stored for later readers, and the timing report is sent before
        // returning whatever the outcome.
        ShareFunc.setPropInt("patch_result_code", result);
        boolean isSuccess = result == 0;
        TimeStatistics.patchEndTime = System.currentTimeMillis();
        TimeStatistics.report(isSuccess, false);
        return result == 0;
    }
}
