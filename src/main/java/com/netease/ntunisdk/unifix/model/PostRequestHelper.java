/*
 * Builds the JSON body of the info request that reports this install's state to the update server,
 * and posts it from a worker thread. getRequestJson gathers app metadata, device data, version
 * codes, patch status and any CPS channel read from the base APK into a PostRequestModel. Nearly
 * every value is also written into ShareFunc properties, which later calls read back, so earlier
 * requests shape later ones. model2Json turns the model into JSON by reflection. After posting,
 * sendPostRequest reads SoUpdateFlag's static fields reflectively and may send one extra report
 * through SoFixUtils.
 */
package com.netease.ntunisdk.unifix.model;

import android.content.Context;
import android.text.TextUtils;

import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.cps.ApkChannelReader;
import com.netease.ntunisdk.unifix.cps.ByteUtils;
import com.netease.ntunisdk.unifix.cps.CpsChannelFile;
import com.netease.ntunisdk.unifix.cps.CpsChannelTrailer;
import com.netease.ntunisdk.unifix.util.ConfigStore;
import com.netease.ntunisdk.unifix.util.HttpUtil2;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix.util.UniFixUtils;
import com.netease.ntunisdk.unifix.util.VerifyInfoUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareReflectUtil;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Used to process the post requests
 * 用于处理发送给服务器端的info请求
 *
 */
public class PostRequestHelper {

    private static final String TAG = "PostRequestHelper";

    /**
     * Shared by all calls on the singleton. It starts true and is cleared after the first full-fix
     * success report (status 6), so later calls in the same process report 3 instead.
     */
    private volatile boolean fullFixReportedFlag = true;

    // 初始化，使用单例模式
    private static volatile PostRequestHelper instance = null;

    // private constructor
    private PostRequestHelper() {
        // do nothing
    }

    /**
     * 获取PostRequestHelper对象实例
     *
     * @return 返回PostRequestHelper实例
     */
    public static PostRequestHelper getInstance() {
        // Double-checked locking: the unsynchronized check skips the lock once the instance
        // exists, and the volatile field ensures other threads see a fully built object.
        if (instance == null) {
            synchronized (PostRequestHelper.class) {
                if (instance == null) {
                    instance = new PostRequestHelper();
                }
            }
        }
        return instance;
    }

    /**
     * 将输入的PostRequestModel转换为JSONObject
     *
     * @param post 待转换的PostRequestModel
     * @return 包含info的JSONObject
     */
    private JSONObject model2Json(PostRequestModel post) {
        // Only fields that hold a String, Integer or JSONArray are written, keyed by their Java
        // field name; null fields fail every instanceof test and are left out.
        JSONObject constract = new JSONObject();
        Class<?> cls = post.getClass();
        // getDeclaredFields returns only fields declared on the model's own class, not inherited
        // ones.
        Field[] fields = cls.getDeclaredFields();
        for (Field field : fields) {
            field.setAccessible(true); //设置些属性是可以访问的
            try {
                // Empty strings are skipped, so the server sees such keys as absent rather than
                // "".
                if (field.get(post) instanceof String) {
                    String s = (String) field.get(post);
                    if(!TextUtils.isEmpty(s)){
                        constract.put(field.getName(),s);
                    }
                } else if (field.get(post) instanceof Integer) {
                    int integer = (int) field.get(post);
                    // -2 works as a "not set" marker: an int field holding -2 is left out of the
                    // JSON, while other values, including -1 and 0, are sent.
                    if (integer != -2) {
                        constract.put(field.getName(), integer);
                    }
                } else if (field.get(post) instanceof JSONArray) {
                    JSONArray jsonArray = (JSONArray) field.get(post);
                    if(jsonArray != null){
                        constract.put(field.getName(),jsonArray);
                    }
                }
            } catch (IllegalAccessException e) {
                Logger2.error(TAG, "model2Json IllegalAccessException : " + e.getMessage());
            } catch (IllegalArgumentException e) {
                Logger2.error(TAG, "model2Json IllegalArgumentException : " + e.getMessage());
            } catch (JSONException e) {
                Logger2.error(TAG, "model2Json JSONException : " + e.getMessage());
            }
        }
        return constract;
    }

     /**
      * Resolves the version code to report and saves both is_unifix and version_code as
      * properties. is_unifix comes from update_info when it is non-empty, otherwise from the
      * stored property. With is_unifix nonzero and a non-empty update_info, the stored
      * version_code is kept, or new_apk_version_code is read if the stored value is 0. With
      * is_unifix nonzero and a null update_info, the installed code is used. With is_unifix 0 or
      * update_info "", the installed app's version code is used. Example: stored 0,
      * new_apk_version_code 120 gives 120.
      */
     public int getPresentVersionCode(String update_info, Context context) {
         int is_unifix = ShareFunc.getPropInt("is_unifix", 0);
         if (!TextUtils.isEmpty(update_info)) {
             is_unifix = VerifyInfoUtils.getIntAttribute("is_unifix", update_info, 0);
         }
         ShareFunc.setPropInt("is_unifix", is_unifix);
         int versionCode = ShareFunc.getPropInt("version_code", 0);
         if (is_unifix != 0 && !"".equals(update_info)) {
             if (TextUtils.isEmpty(update_info)) {
                 versionCode = UniFixUtils.getAppVersionCode(context);
             } else {
                 if (versionCode == 0) {
                     versionCode = VerifyInfoUtils.getIntAttribute("new_apk_version_code", update_info, 0);
                 }
             }
         } else {
             versionCode = UniFixUtils.getAppVersionCode(context);
         }
         ShareFunc.setPropInt("version_code", versionCode);
         return versionCode;
     }

    /**
     * used to get the info request
     * 用于获取info请求
     *
     * @param context       application context
     * 应用的上下文
     * @param update_info   the apk information
     * apk信息
     * @param unifixStatus  the unifix status value
     * 状态码
     * @param unifixVersionCode   the unifix version code
     * 版本号
     * @param updateFilterCode the update filter code
     * 更新过滤码
     * @return the info json string   info请求数据
     */
    public String getRequestJson(
            Context context, String update_info, int unifixStatus, int unifixVersionCode, int updateFilterCode) {
        Logger2.info(TAG, "getRequestJson");
        PostRequestModel model = new PostRequestModel();
        ShareFunc.setPropInt("unifix_version_code", unifixVersionCode);
        model.setUnifix_version_code(unifixVersionCode);
        String project = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_PROJECT");
        ShareFunc.setPropStr("project", project);
        model.setProject(project);
        String appkey = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_APP_KEY");
        ShareFunc.setPropStr("appkey", appkey);
        model.setAppkey(appkey);
        String brand = UniFixUtils.getDeviceBrand();
        ShareFunc.setPropStr("brand", brand);
        model.setBrand(brand);
        String modelPhone = UniFixUtils.getSystemModel();
        ShareFunc.setPropStr("model", modelPhone);
        model.setModel(modelPhone);
        String deviceId = UniFixUtils.getAndroidId(context);
        ShareFunc.setPropStr("device_id", deviceId);
        model.setDevice_id(deviceId);
        String channelId = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_CHANNEL_ID");
        ShareFunc.setPropStr("channel_id", channelId);
        model.setChannel_id(channelId);
        String language = UniFixUtils.getSystemLanguage();
        ShareFunc.setPropStr("language", language);
        model.setLanguage(language);
        model.setNet_type(ShareFunc.getPropInt("net_type", 1));
        String bundleIdentifier = UniFixUtils.getAppPackageName(context);
        ShareFunc.setPropStr("bundle_identifier", bundleIdentifier);
        model.setBundle_identifier(bundleIdentifier);
        String version = UniFixUtils.getSystemVersion();
        String oldApkPath = "";
        // The unifix device id is a hash of Android id, package name and debug suffix, computed
        // once and then reused from the stored property.
        String uuid = ShareFunc.getPropStr("unifix_device_id", "");
        if (TextUtils.isEmpty(uuid)) {
            String data = deviceId + bundleIdentifier + UniFixUtils.getDebugSuffix(context);
            uuid = UniFixUtils.getHashHex(data);
            ShareFunc.setPropStr("unifix_device_id", uuid);
        }
        model.setUnifix_device_id(uuid);

        ShareFunc.setPropStr("system_level", version);

        model.setSystem_level(version);
        String unifixLevel = "1.3.7";
        ShareFunc.setPropStr("unifix_level", unifixLevel);
        model.setUnifix_level(unifixLevel);
        model.setPatch_result_code(ShareFunc.getPropInt("patch_result_code", -1));
        model.setDiff_download_code(ShareFunc.getPropInt("diff_download_code", -1));

        // Resolved the same way as in getPresentVersionCode: update_info, if non-empty, overrides
        // the stored property.
        int is_unifix = ShareFunc.getPropInt("is_unifix", 0);
         if (!TextUtils.isEmpty(update_info)) {
             is_unifix = VerifyInfoUtils.getIntAttribute("is_unifix", update_info, 0);
         }
         String unifixPath = ShareUniFixUtils.getUniFixDir(context);
         File unifixFile = new File(unifixPath);
         String otherInfoFileContent = null;
         int isUnifixOverlay = 0;
         // isUnifixOverlay becomes 1 only if unifixOther.info holds JSON with a nonzero
         // overlay_install_version_code equal to the installed app's version code; a missing dir,
         // non-JSON content or a mismatch all give 0.
         if (unifixFile.exists()) {
            String other = unifixPath + File.separator + "unifixOther.info";
            otherInfoFileContent = ShareUniFixUtils.readFileContent(other);
            if (ShareUniFixUtils.isJson(otherInfoFileContent)) {
                int overlayInstallVersionCode = ShareUniFixUtils.getIntAttribute("overlay_install_version_code", otherInfoFileContent, 0);
                boolean isInterruptPatch = false;
                if (overlayInstallVersionCode != 0) {
                    int appVersionCode = ShareUniFixUtils.getVersionCode(context);
                    Logger2.info(TAG, "tryLoadPatchFilesInternal: overlayInstallVersionCode: " +
                            overlayInstallVersionCode + ", appVersionCode: " + appVersionCode);
                    if (appVersionCode == overlayInstallVersionCode) {
                        isInterruptPatch = true;
                    }
                }
                isUnifixOverlay = isInterruptPatch ? 1 : 0;
            }
        }
         ShareFunc.setPropInt("is_unifix_overlay", isUnifixOverlay);
         model.setIsUnifixOverlay(isUnifixOverlay);
        Logger2.info(TAG, "is_unifix_overlay state: " + isUnifixOverlay);
        ShareFunc.setPropInt("is_unifix", is_unifix);
        model.setIs_unifix(is_unifix);
        // getPresentVersionCode needs is_unifix to have been stored just above, since it reads the
        // property when update_info is empty.
        int versionCode = getPresentVersionCode(update_info, context);
        ShareFunc.setPropInt("version_code", versionCode);
        model.setVersion_code(versionCode);

        String versionName = ShareFunc.getPropStr("version_name", "");
        // Mirrors the version-code rule: without an active unifix state or update info the
        // installed version name is used, and new_apk_version_name is read only when no name is
        // stored yet.
        if (is_unifix == 0 || "".equals(update_info) || TextUtils.isEmpty(update_info)) {
            versionName = UniFixUtils.getAppVersionName(context);
        } else if ("".equals(versionName)) {
            versionName = VerifyInfoUtils.getAttributeString("new_apk_version_name", update_info, "");
        }
        ShareFunc.setPropStr("version_name", versionName);
        model.setVersion_name(versionName);
        // Base version fields always describe the APK installed now, unlike version_code and
        // version_name, which may come from update_info.
        int oldVersionCode = UniFixUtils.getAppVersionCode(context);
        ShareFunc.setPropInt("old_apk_version_code", oldVersionCode);

         ShareFunc.setPropInt("base_version_code", oldVersionCode);

        model.setBase_version_code(oldVersionCode);
        String oldVersionName = UniFixUtils.getAppVersionName(context);
         ShareFunc.setPropStr("old_apk_version_name", oldVersionName);

         ShareFunc.setPropStr("base_version_name", oldVersionName);
        model.setBase_version_name(oldVersionName);

        String serverName = UniFixUtils.getAppMetaDataValue(context, "UNIFIX_SERVER_NAME");
        // A stored server_name that differs from the manifest value wins. The result is stored
        // again, so the value stays the same across calls.
        if (!ShareFunc.getPropStr("server_name", serverName).equals(serverName)) {
            serverName = ShareFunc.getPropStr("server_name", serverName);
        }
        ShareFunc.setPropStr("server_name", serverName);
        model.setServer_name(serverName);

        // The network IP is looked up only while no IP is stored, then cached for later requests.
        String strIp = ShareFunc.getPropStr("ip", "");
        if ("".equals(strIp)) {
            strIp = UniFixUtils.getNetIp();
        }

        ShareFunc.setPropStr("ip", strIp);

        model.setIp(strIp);

        model.setUpdateFilterCode(updateFilterCode);

        // Statuses 0, 1, 2, 5 and 7 from the caller are reported as given. Any other value means
        // the status is read from unifixOther.info, with 3 as the fallback.
        if (unifixStatus == 0 || unifixStatus == 2 ||
            unifixStatus == 1 || unifixStatus == 5 ||
            unifixStatus == 7) {
            ShareFunc.setPropInt("unifix_status", unifixStatus);
            model.setUnifix_status(unifixStatus);
        } else {
            if (VerifyInfoUtils.isOtherInfoExist(context)) {
                String fileText = VerifyInfoUtils.readFileText(
                        UniFixUtils.getDir(context) + File.separator + "unifixOther.info");
                unifixStatus = VerifyInfoUtils.getIntAttribute("unifix_status", fileText, 999);
                // 999 is the default when the file has no unifix_status, so it leads to the
                // fallback of 3.
                if (unifixStatus != 999) {
                    if (unifixStatus == 1) {
                        // A stored status of 1 is saved as 3. It is reported as 6 only while
                        // fullFixReportedFlag is set and the file's
                        // is_reported_full_fix_success_code differs from versionCode.
                        ShareFunc.setPropInt("unifix_status", 3);
                        // 仅调用补丁成功上报，更新unifix_status为6
                        if (fullFixReportedFlag &&
                                otherInfoFileContent != null && ShareUniFixUtils.isJson(otherInfoFileContent) &&
                                versionCode != ShareUniFixUtils.getIntAttribute(
                                        "is_reported_full_fix_success_code", otherInfoFileContent, 0)) {
                            // 设置标志，全量补丁成功只上报一次
                            fullFixReportedFlag = false;
                            // Example: with versionCode 120 and a recorded code of 0, this call
                            // reports 6 and records 120. Later calls find 120, or the cleared
                            // flag, and report 3.
                            ConfigStore.writeAttribute(UniFixUtils.getDir(context),
                                    "is_reported_full_fix_success_code",
                                    versionCode);
                            model.setUnifix_status(6);
                        } else {
                            model.setUnifix_status(3);
                        }

                    } else {
                        ShareFunc.setPropInt("unifix_status", unifixStatus);
                        model.setUnifix_status(unifixStatus);
                    }
                } else {
                    ShareFunc.setPropInt("unifix_status", 3);
                    model.setUnifix_status(3);
                }
            } else {
                ShareFunc.setPropInt("unifix_status", 3);
                model.setUnifix_status(3);
            }
        }

        boolean isCpsApk = false;
        // Channel extraction is tried only for the netease and netease_debug channel ids. Any
        // IOException leaves isCpsApk false.
        if ("netease".equals(channelId) || "netease_debug".equals(channelId)) {
            try {
                String applicationInfoFilePath;
                // base_apk_path from unifixApplication.info is used first. The installed source
                // APK path is the fallback.
                if (VerifyInfoUtils.isApplicationInfoExist(context)) {
                    applicationInfoFilePath = VerifyInfoUtils.readFileText(
                            UniFixUtils.getDir(context) + File.separator + "unifixApplication.info");
                    if (!TextUtils.isEmpty(applicationInfoFilePath)) {
                        oldApkPath = VerifyInfoUtils.getAttributeString("base_apk_path", applicationInfoFilePath, "");
                    }
                }
                if (TextUtils.isEmpty(oldApkPath)) {
                    oldApkPath = UniFixUtils.getSourceApkPath(context, context.getPackageName());
                }
                Logger2.info(TAG, "getRequestJson oldApkPath : " + oldApkPath);
                File oldApkFile = new File(oldApkPath);
                String comment = ApkChannelReader.readComment(oldApkFile);
                RandomAccessFile randomAccessFile = new RandomAccessFile(oldApkFile, "r");
                try {
                // 22 bytes is the fixed size of a ZIP end-of-central-directory record. The archive
                // comment follows it, so its length is added.
                int EOCDLen = 22;
                if (comment != null) {
                    EOCDLen += comment.length();
                }

                CpsChannelTrailer eocd = new CpsChannelTrailer(randomAccessFile, EOCDLen);
                // Reads the 16 bytes that end at eocd.length. An APK Signing Block ends with its
                // magic text there, which marks a v2-signed APK.
                int position = eocd.length - 16;

                byte[] longBytes = new byte[16];
                randomAccessFile.seek(position);
                randomAccessFile.readFully(longBytes);
                String longString = new String(longBytes, "UTF-8");
                CpsChannelFile cpsChannelFile = null;
                // The v2 branch reads the 8-byte block size stored just before the 16-byte magic,
                // at eocd.length - 24.
                if (longString.startsWith("APK Sig Block")) {
                    System.out.println("v2");

                    // apk sig size's start position
                    randomAccessFile.seek(eocd.length - 24);
                    // apk sig block size
                    long sigBlockSize = ByteUtils.readLong(randomAccessFile);

                    // The size field does not count the 8-byte size at the very start of the
                    // block, so the block starts at end - size - 8. Example: end 1000, size 200
                    // gives 792.
                    int channelStartIoffset = (int) (eocd.length - sigBlockSize - 8);

                    cpsChannelFile = new CpsChannelFile(randomAccessFile, channelStartIoffset);
                    applicationInfoFilePath = cpsChannelFile.getChannel();
                } else {
                    System.out.println("v1");
                    // Without a signing block, the channel is read from the ZIP comment instead.
                    applicationInfoFilePath = ApkChannelReader.readChannel(oldApkFile, comment);
                }
                } finally {
                    // The file is closed even if a read above throws.
                    randomAccessFile.close();
                }
                // applicationInfoFilePath now holds the channel string. A non-empty channel marks
                // this APK as a CPS build.
                if (!TextUtils.isEmpty(applicationInfoFilePath)) {
                    ShareFunc.setPropStr("cps_channel", applicationInfoFilePath);

                    isCpsApk = true;
                }
            } catch (IOException e) {
                // Failure is only logged, and the request is still built without a CPS channel.
                e.printStackTrace();
                Logger2.error(TAG, "getRequestJson IOException : " + e.getMessage() + " | extract channel failed");
            }
        }

        ShareFunc.setPropInt("is_cps_apk", isCpsApk ? 1 : 0);
        model.setIs_cps_apk(isCpsApk ? 1 : 0);
        // The ABI list is a JSONArray, one of the three value types model2Json serializes.
        model.setBase_apk_abi_list(UniFixUtils.getInstalledApkAbis(context));

        JSONObject json = model2Json(model);
        Logger2.info(TAG, "getRequestJson json : " + json.toString());
        return json.toString();
    }

    /**
     * used to send post requests
     * 开启子线程处理
     *
     * @param ctx           applicaiton context  应用的上下文
     * @param urlPath       the url for info   info请求的url
     * @param unifixStatus  the unifix status code
     * 状态码
     * @param unifixVersionCode   the version code
     * 版本号
     */
    public void sendPostRequest(final Context ctx, final String urlPath, final int unifixStatus, final int unifixVersionCode) {
        Logger2.info(TAG, "sendPostRequest");
        // Both the request and the reflective check run off the caller's thread; the method
        // returns at once and gives no result or error to the caller.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null or empty URL skips everything, including the SoUpdateFlag check.
                if (!"".equals(urlPath) && !TextUtils.isEmpty(urlPath)) {
                    boolean flag = false;
                    String update_info = VerifyInfoUtils.getApkConfigInfo(ctx);
                    // -1 is passed as the update filter code. Unlike -2, it is not skipped by
                    // model2Json, so it is sent.
                    String json = getRequestJson(ctx, update_info, unifixStatus, unifixVersionCode, -1);
                    HttpUtil2.post(urlPath, json);

                    ClassLoader classLoader = ctx.getClassLoader();

                    try {
                        // Loaded through the app's class loader without running static
                        // initializers. If the class or a field is missing, the exception is
                        // caught below and nothing is reported.
                        Class SoShare = Class.forName("com.netease.ntunisdk.unifix_hotfix_library.util.SoUpdateFlag", false, classLoader);

                        Field soUpdateFlag = ShareReflectUtil.findField(SoShare, "soUpdateFlag");
                        Field soVersionCodeOld = ShareReflectUtil.findField(SoShare, "soVersionCodeOld");
                        Field soVersionCode = ShareReflectUtil.findField(SoShare, "soVersionCode");

                        // The casts unbox the static values; a null or wrongly typed value throws
                        // and ends up in the catch below.
                        flag = (boolean) soUpdateFlag.get(null);
                        int tmpSoVersionCodeOld = (int) soVersionCodeOld.get(null);
                        int tmpSoVersionCode = (int) soVersionCode.get(null);
                        Logger2.info(TAG, "flag: " + flag + " soFixSuccessFlagFlag: " + SoFixUtils.logEnabled);
                        boolean soFixFlag = (boolean) soUpdateFlag.get(null);
                        // logEnabled is cleared before reporting, so within this process the
                        // report is sent once even if later posts still see soUpdateFlag set.
                        if (soFixFlag == true && SoFixUtils.logEnabled) {
                            SoFixUtils.logEnabled = false;
                            SoFixUtils.reportOnMainThread(
                                    ctx,
                                    3,
                                    tmpSoVersionCodeOld,
                                    tmpSoVersionCode,
                                    -1,
                                    -1);
                        }

                    } catch (Exception e) {
                        // Reflection errors are printed and ignored; the info request has already
                        // been posted by this point.
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }
}
