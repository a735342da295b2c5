/*
 * Decides which patch and shader-cache files must be downloaded by comparing lists fetched from a
 * remote manifest against the lists bundled in the APK assets, and turns the differences into
 * download beans. loadPatches fetches the manifest, then downloadPatchLists fetches, checks and
 * stages the two lists in the internal "micro" directory, and downloadBigPatchList fills
 * smallPatches with the small patches that each big package contains. buildPatches then runs
 * addPatchEntries once for patches and once for shaders. isSupported later moves the staged lists
 * to the external patch directory, and verifySmallPatches splits a downloaded big package into its
 * small files. The fields engineVersion, smallPatches and the inherited totalSize are shared
 * state, so loadPatches must run before verifySmallPatches.
 */
package com.telderex.patch;

import android.content.Context;
import android.text.TextUtils;

import com.ralmevex.common.utils.AssetsUtils;
import com.ralmevex.common.utils.FileUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.OkHttpRequest;
import com.telderex.entity.PatchBean;
import com.telderex.entity.WyTxPatchBean;
import com.telderex.exception.MessageException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过配置规则进行补丁检查
 */
public class ConfigPatchSource extends AbstractPatchSource {

    /**
     * Fallback engine version, used only when the manifest metadata lacks the key. loadPatches
     * overwrites it, and the shader list URL, the shader download directory and containsPatch all
     * read it.
     */
    public String engineVersion = "464647";
    /**
     * Keyed by small patch name. It is null until loadPatches creates it, downloadBigPatchList
     * fills it, addPatchEntries completes each entry's MD5, size and save path, and
     * verifySmallPatches reads it.
     */
    public ConcurrentHashMap<String, WyTxPatchBean.SmallPatch> smallPatches;

    /**
     * Returns true only when the lists staged in "micro" can be promoted. For every staged entry
     * whose file is missing from the external patch directory, the APK assets must hold an entry
     * of the same name with an equal MD5. After a true result the staged lists have been copied
     * out and deleted, so a repeat call returns false until downloadPatchLists stages new lists.
     */
    @Override
    public boolean isSupported(Context context) {
        // Each list exists in two places: a staged copy in internal files/micro, written by
        // downloadPatchLists, and a destination copy in external LocalData/Patch.
        File microFile = new File(context.getFilesDir(), "micro");
        File copyPatchSourceFile = context.getExternalFilesDir("LocalData/Patch");
        File downloadPatchSourceFile = new File(microFile, "patchlist_android64_highastc.txt");
        File standListFile = new File(copyPatchSourceFile, "patchlist_android64_highastc.txt");
        File standSdataListFile = new File(microFile, "shadercachelist_es3.txt");
        File sdataListFile = new File(copyPatchSourceFile, "shadercachelist_es3.txt");
        File standMD5ListFile = new File(microFile, "patchmd5_android64_highastc.txt");
        File md5ListFile = new File(copyPatchSourceFile, "patchmd5_android64_highastc.txt");
        // Starts false so that an exception thrown while reading or parsing leaves the check
        // failed.
        boolean ignorePatchListEqual = false;
        try {
            String lastUpdatePatchListStr = FileUtil.readTextFromFile(downloadPatchSourceFile);
            String lastUpdateSdataListStr = FileUtil.readTextFromFile(standSdataListFile);
            // If a read yields empty text, parsePatchLists leaves that map null, and the matching
            // loop below is skipped.
            ParsedPatchLists lastCheckLists = parsePatchLists(lastUpdatePatchListStr, lastUpdateSdataListStr);
            //读取当前apk文件资源内的补丁配置文件
            String apkPatchListStr = AssetsUtils.readStringFromAssets(context, "patchlist_android64_highastc.txt");
            String apkSdataListStr = AssetsUtils.readStringFromAssets(context, "shadercachelist_es3.txt");
            ParsedPatchLists apkPatchLists = parsePatchLists(apkPatchListStr, apkSdataListStr);
            //外部补丁目录
            File downloadFilePath = context.getExternalFilesDir("LocalData/Patch");
            // Set true before the loops, so empty staged lists pass this check; the exists checks
            // further down still require the staged files.
            ignorePatchListEqual = true;
            // A file already present externally is accepted without any MD5 check. Example: if
            // staged "a.pak" with MD5 X is missing externally, an APK entry "a.pak" with MD5 X
            // keeps the flag true, while MD5 Y or no entry sets it false.
            if (lastCheckLists.patchMap != null) {
                for (Map.Entry<String, PatchEntry> entry : lastCheckLists.patchMap.entrySet()) {
                    PatchEntry pData = entry.getValue();
                    File file = new File(downloadFilePath, pData.name);
                    if (!file.exists()) {
                        // With no patch map in the assets, any missing file fails the check.
                        if (apkPatchLists.patchMap == null) {
                            LogUtil.d("WyTxPatchImpl", "lastCheck pData == null mFileName: " + pData.name);
                            ignorePatchListEqual = false;
                            break;
                        }
                        PatchEntry entryTemp = apkPatchLists.patchMap.get(pData.name);
                        if (entryTemp == null || !TextUtils.equals(entryTemp.md5, pData.md5)) {
                            LogUtil.d("WyTxPatchImpl", "lastCheck pData mFileName: " + pData.name);
                            ignorePatchListEqual = false;
                            break;
                        }
                    }
                }
            }
            // The shader pass runs only if the patch pass left the flag true, and it applies the
            // same rule to shaderMap.
            if (ignorePatchListEqual && lastCheckLists.shaderMap != null) {
                for (Map.Entry<String, PatchEntry> entry : lastCheckLists.shaderMap.entrySet()) {
                    PatchEntry sData = entry.getValue();
                    File file = new File(downloadFilePath, sData.name);
                    if (!file.exists()) {
                        if (apkPatchLists.shaderMap == null) {
                            LogUtil.d("WyTxPatchImpl", "lastCheck sData == null mFileName: " + sData.name);
                            ignorePatchListEqual = false;
                            break;
                        }
                        PatchEntry entryTemp = apkPatchLists.shaderMap.get(sData.name);
                        if (entryTemp == null || !TextUtils.equals(entryTemp.md5, sData.md5)) {
                            LogUtil.d("WyTxPatchImpl", "lastCheck sData mFileName: " + sData.name);
                            ignorePatchListEqual = false;
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, such as malformed JSON in a staged list, counts as a failed check.
            e.printStackTrace();
            ignorePatchListEqual = false;
        }
        //缺失的补丁文件均与apk内一致时，拷贝补丁列表文件到外部目录
        if (ignorePatchListEqual && downloadPatchSourceFile.exists() && standSdataListFile.exists() && standMD5ListFile.exists()) {
            // Checked before any copy, so an interrupted worker leaves the staged files untouched.
            if (Thread.currentThread().isInterrupted()) return false;
            //将补丁列表文件拷贝到外部目录
            FileUtil.copy(downloadPatchSourceFile, standListFile);
            downloadPatchSourceFile.delete();

            FileUtil.copy(standSdataListFile, sdataListFile);
            standSdataListFile.delete();

            FileUtil.copy(standMD5ListFile, md5ListFile);
            standMD5ListFile.delete();

            File externalFile = context.getExternalFilesDir("LocalData/Patch");
            String copyPath = externalFile.getAbsolutePath();
            String souFile = "pkgversion";
            // Places the pkgversion asset next to the promoted lists.
            AssetsUtils.copyAssetsToSD(context, souFile, copyPath);

            // Micro/Temp holds the big packages that addPatchEntries targets. They are removed
            // once the lists are promoted.
            File tempPath = context.getExternalFilesDir("Micro/Temp");
            FileUtil.deleteDirection(tempPath.getAbsolutePath());
            // The entries describe the finished run. The null check covers a call made before any
            // loadPatches.
            if (smallPatches != null) {
                smallPatches.clear();
            }
            return true;
        }
        return false;
    }

    /**
     * Returns the beans to download, or null on any failure. On failure totalSize is reset to 0.
     */
    @Override
    public List<PatchBean> loadPatches(Context context, String patchUrl, boolean customPatchPath) {
        try {
            // A fresh map on each call, so small patches from a previous run cannot leak into this
            // one.
            smallPatches = new ConcurrentHashMap<>();
            // A null or empty patchUrl falls back to the built-in manifest address.
            String updateUrl = TextUtils.isEmpty(patchUrl) ? "https://g55.update.netease.com/patchmd5_android64_highastc.txt" : patchUrl;
            String patchMd5Result = OkHttpRequest.getRequestBody(updateUrl);
            if (!TextUtils.isEmpty(patchMd5Result)) {
                //版本号
                String[] lines = patchMd5Result.split("\n");
                String patchVersion = lines[0].trim();
                String patchListMD5 = lines[1].trim();
                LogUtil.d("WyTxPatchImpl", "patchVersion: " + patchVersion);
                StringBuilder sbCloudConfig = new StringBuilder();
                int finalIndex = customPatchPath ? lines.length : lines.length - 1;
                for (int i = 5; i < finalIndex; i++) {
                    sbCloudConfig.append(lines[i]).append("\n");
                }
                String metaStr = sbCloudConfig.toString();

                JSONObject json = new JSONObject(metaStr);
                JSONObject metaJns = json.getJSONObject("@metadata@");
                //引擎版本
                engineVersion = metaJns.optString("@EngineVersionForCloud@", engineVersion);
                JSONObject sdataListmd5Json = metaJns.getJSONObject("@shadercachelistmd5@");
                //当前引擎sdata列表的md5
                String sData_ListMD5 = sdataListmd5Json.optString(String.format("shadercachelist_es3_%s.txt", engineVersion));
                //大包下载补丁md5值
                String bigPatchMD5 = metaJns.optString("@bigpatchmd5@");

                // Both downloads finish before buildPatches, because addPatchEntries looks up
                // small patches that downloadBigPatchList puts into smallPatches.
                ParsedPatchLists lastUpdateLists = downloadPatchLists(context, patchVersion, patchListMD5, sData_ListMD5, patchMd5Result);
                BigPatchList bigPatchList = downloadBigPatchList(patchVersion, bigPatchMD5);

                // The APK asset lists are the baseline: an entry with the same name, MD5 and size
                // there is not queued.
                String patchListStr = AssetsUtils.readStringFromAssets(context, "patchlist_android64_highastc.txt");
                String sdataListStr = AssetsUtils.readStringFromAssets(context, "shadercachelist_es3.txt");
                ParsedPatchLists lastCheckLists = parsePatchLists(patchListStr, sdataListStr);
                return buildPatches(context, patchVersion, lastUpdateLists, lastCheckLists, bigPatchList);
            } else {
                // Caught below like any other failure, so the method returns null.
                throw new MessageException("https Failed to obtain patch data");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clears any partial sum left by an addPatchEntries pass that threw midway.
            totalSize = 0;
            LogUtil.d("WyTxPatchImpl", e.toString());
        }
        return null;
    }

    /**
     * 下载大包补丁列表
     *
     * @param patchVersion 补丁版本号
     * @param bigPatchMD5  大包下载补丁md5值
     * @return 包含大包补丁元数据和忽略列表的BigPatchList对象
     * @throws MessageException 当MD5校验失败时抛出
     * @throws JSONException    当JSON解析失败时抛出
     */
    public final BigPatchList downloadBigPatchList(String patchVersion, String bigPatchMD5) throws MessageException, JSONException {
        // Expected shape: "file_sections" lists section names, and each section is an object
        // mapping a big package name to [int, [small names]]. Example:
        // {"sec":{"big1":[1024,["a","b"]]}} yields key "sec/big1" with size 1024 and names [a,b],
        // and smallPatches entries a and b, each pointing to sec/big1.
        BigPatchList bigPatchList = new BigPatchList();
        String getBigPatchListUrl = String.format("http://g55.gph.netease.com/big_%s/bigpatchlist_android64_highastc.txt", patchVersion);
        String patchListResult = OkHttpRequest.getRequestBody(getBigPatchListUrl);
        // Runs before parsing, so a mismatched body aborts the whole loadPatches call.
        verifyMd5(patchListResult, bigPatchMD5);
        //大包补丁元数据
        JSONObject patchListJson = new JSONObject(patchListResult);
        JSONArray sections = patchListJson.optJSONArray("file_sections");
        if (sections == null) {
            throw new JSONException("big file_sections is non-existent");
        }
        Map<String, PatchEntry> patchMap = new HashMap<>();
        for (int i = 0; i < sections.length(); i++) {
            String section = sections.optString(i);
            LogUtil.d("WyTxPatchImpl", "section: " + section);
            //大包补丁分类，包含多个补丁包
            JSONObject sectionObject = patchListJson.optJSONObject(section);
            if (sectionObject == null) {
                throw new JSONException("big section: " + section + " is non-existent");
            }

            Iterator<String> iterator = sectionObject.keys();
            while (iterator.hasNext()) {
                //大包补丁名称
                String bigPatchName = iterator.next();
                JSONArray patchInfo = sectionObject.getJSONArray(bigPatchName);
                int downLoadTime = patchInfo.optInt(0);
                //大包补丁包含的小包补丁列表
                JSONArray smallPatchInfo = patchInfo.getJSONArray(1);
                if (smallPatchInfo == null) {
                    throw new JSONException("smallPatchNameList is non-existent");
                }
                List<String> smallPatchNameList = new ArrayList<>();
                for (int j = 0; j < smallPatchInfo.length(); j++) {
                    String smallName = smallPatchInfo.optString(j);
                    smallPatchNameList.add(smallName);
                    //存入
                    WyTxPatchBean.SmallPatch smallPatch = new WyTxPatchBean.SmallPatch();
                    smallPatch.bigSection = section;
                    smallPatch.bigPatchName = bigPatchName;
                    smallPatch.smallPatchName = smallName;
                    // If a small name appears in several big packages, the later put overwrites
                    // the earlier one, so only the last big package is remembered for it.
                    smallPatches.put(smallName, smallPatch);
                }
                PatchEntry patchEntry = new PatchEntry();
                patchEntry.name = bigPatchName;
                // The first array element, read as an int, becomes the size that addPatchEntries
                // queues and adds to totalSize.
                patchEntry.size = downLoadTime;
                // The big list carries no MD5 for a package, so the bean built from this entry
                // gets an empty MD5.
                patchEntry.md5 = "";
                patchEntry.section = section;
                patchEntry.names = smallPatchNameList;
                // Same key shape, section plus separator plus name, that addPatchEntries builds
                // for its lookup.
                String patchKey = section + File.separator + bigPatchName;
                patchMap.put(patchKey, patchEntry);
            }
        }
        // Version directory used for big packages that are not in the ignore list.
        String version = patchListJson.optString("mapping_version");
        JSONArray listJson = patchListJson.optJSONArray("mapping_ignorelist");
        Set<String> ignoreList = new HashSet<>();
        if (listJson != null) {
            for (int i = 0; i < listJson.length(); i++) {
                String ignorePatch = listJson.optString(i);
                ignoreList.add(ignorePatch);
            }
        }
        bigPatchList.sections = patchMap;
        bigPatchList.version = version;
        bigPatchList.ignoreList = ignoreList;
        return bigPatchList;
    }

    /**
     * 构建解析补丁列表数据对象
     *
     * @param patchListStr 补丁清单JSON字符串，包含普通补丁元数据和忽略列表
     * @param sdataListStr 着色器列表JSON字符串，包含着色器文件元数据和忽略列表
     * @return 包含解析后的补丁清单数据和着色器列表数据的ParsedPatchLists对象
     * @throws JSONException 当JSON数据格式无效时抛出
     */
    public final ParsedPatchLists parsePatchLists(String patchListStr, String sdataListStr) throws JSONException {
        // Each string is parsed independently. An empty string leaves its half of the result null,
        // and a missing required node throws JSONException.
        ParsedPatchLists lastCheckLists = new ParsedPatchLists();
        if (!TextUtils.isEmpty(patchListStr)) {
            JSONObject patchListJson = new JSONObject(patchListStr);
            JSONArray sections = patchListJson.optJSONArray("file_sections");
            if (sections == null) {
                throw new JSONException("file_sections is non-existent");
            }
            Map<String, PatchEntry> patchMap = new HashMap<>();
            // Each section maps a file name to [md5, size]. Entries are keyed by name alone, so a
            // name repeated in a later section overwrites the earlier entry.
            for (int i = 0; i < sections.length(); i++) {
                String section = sections.optString(i);
                //判断section节点是否存在
                JSONObject sectionObject = patchListJson.optJSONObject(section);
                if (sectionObject == null) {
                    throw new JSONException("section: " + section + " is non-existent");
                }

                Iterator<String> iterator = sectionObject.keys();
                while (iterator.hasNext()) {
                    String name = iterator.next();
                    JSONArray patchInfo = sectionObject.getJSONArray(name);
                    // A missing element yields an MD5 of "" and a size of 0 rather than an error.
                    String patchMd5 = patchInfo.optString(0);
                    int patchSize = patchInfo.optInt(1);
                    PatchEntry patchEntry = new PatchEntry();
                    patchEntry.name = name;
                    patchEntry.md5 = patchMd5;
                    patchEntry.size = patchSize;
                    patchEntry.section = section;
                    patchMap.put(name, patchEntry);
                }
            }
            // optString yields "" when the key is absent, and the empty version is then used as
            // the download directory.
            String version = patchListJson.optString("mapping_version");
            JSONArray listJson = patchListJson.optJSONArray("mapping_ignorelist");
            Set<String> ignoreList = new HashSet<>();
            if (listJson != null) {
                for (int i = 0; i < listJson.length(); i++) {
                    String ignorePatch = listJson.optString(i);
                    ignoreList.add(ignorePatch);
                }
            }
            lastCheckLists.patchMap = patchMap;
            lastCheckLists.patchVersion = version;
            lastCheckLists.patchIgnoreList = ignoreList;
        }

        if (!TextUtils.isEmpty(sdataListStr)) {
            JSONObject sdataListJson = new JSONObject(sdataListStr);
            // Shader lists have no sections: "file_list" maps a name straight to [md5, size], so
            // shader entries keep a null section.
            JSONObject sdataListJsonInfo = sdataListJson.optJSONObject("file_list");
            if (sdataListJsonInfo == null) {
                throw new JSONException("file_list is non-existent");
            }
            Map<String, PatchEntry> sdataMap = new HashMap<>();
            Iterator<String> iterator = sdataListJsonInfo.keys();
            while (iterator.hasNext()) {
                String name = iterator.next();
                JSONArray patchInfo = sdataListJsonInfo.getJSONArray(name);
                String patchMd5 = patchInfo.optString(0);
                int patchSize = patchInfo.optInt(1);
                PatchEntry patchEntry = new PatchEntry();
                patchEntry.name = name;
                patchEntry.md5 = patchMd5;
                patchEntry.size = patchSize;
                sdataMap.put(name, patchEntry);
            }
            String sdataVersion = sdataListJson.optString("mapping_version");
            JSONArray listJson = sdataListJson.optJSONArray("mapping_ignorelist");
            Set<String> ignoreSdataList = new HashSet<>();
            if (listJson != null) {
                for (int i = 0; i < listJson.length(); i++) {
                    String ignorePatch = listJson.optString(i);
                    ignoreSdataList.add(ignorePatch);
                }
            }
            lastCheckLists.shaderMap = sdataMap;
            lastCheckLists.shaderVersion = sdataVersion;
            lastCheckLists.shaderIgnoreList = ignoreSdataList;
        }
        return lastCheckLists;
    }

    /**
     * 下载补丁清单和着色器列表数据
     *
     * @param context      上下文对象，用于获取应用目录
     * @param patchVersion 补丁版本号，用于构建下载URL
     * @param patchListMD5 补丁清单文件的MD5值，用于文件完整性校验
     * @param sData_ListMD5 着色器列表文件的MD5值，用于文件完整性校验
     * @param patchMd5     补丁MD5校验数据，用于生成本地MD5文件
     * @return 包含下载并解析后的补丁数据和着色器数据的ParsedPatchLists对象
     * @throws MessageException 当文件MD5校验失败时抛出
     * @throws JSONException    当JSON解析失败时抛出
     */
    public final ParsedPatchLists downloadPatchLists(Context context, String patchVersion, String patchListMD5, String sData_ListMD5, String patchMd5) throws MessageException, JSONException {
        //下载补丁列表数据
        String getPatchListUrl = String.format("http://g55.gph.netease.com/%s/patchlist_android64_highastc.txt", patchVersion);
        String sdataListUrl = String.format("http://g55.gph.netease.com/%s/shadercachelist_es3_%s.txt", patchVersion, engineVersion);

        String patchListStr = OkHttpRequest.getRequestBody(getPatchListUrl);
        String sdataListStr = OkHttpRequest.getRequestBody(sdataListUrl);

        // Both lists are checked before anything is written, so only matching text reaches the
        // staging directory.
        verifyMd5(patchListStr, patchListMD5);
        verifyMd5(sdataListStr, sData_ListMD5);
        //补丁列表文件写入临时空间
        File filesDir = context.getFilesDir();
        File parentFile = new File(filesDir, "micro");
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        // These three staged files are exactly the ones isSupported later requires and promotes.
        // The full manifest text is stored as the MD5 file.
        FileUtil.writeFile(new File(parentFile, "patchlist_android64_highastc.txt"), patchListStr);
        FileUtil.writeFile(new File(parentFile, "shadercachelist_es3.txt"), sdataListStr);
        FileUtil.writeFile(new File(parentFile, "patchmd5_android64_highastc.txt"), patchMd5);

        return parsePatchLists(patchListStr, sdataListStr);
    }

    /**
     * 根据远端和本地补丁列表版本信息构建需要更新的补丁列表
     *
     * @param context        应用上下文
     * @param patchVersion   云端补丁版本号
     * @param lastUpdateLists     云端返回的最新补丁列表数据对象
     * @param lastCheckLists apk内置的补丁列表数据对象
     * @param bigPatchList     大包补丁列表数据
     * @return 需要更新的补丁Bean列表
     * @throws UnsupportedEncodingException 当URL编码不支持时抛出异常
     */
    public final List<PatchBean> buildPatches(Context context, String patchVersion, ParsedPatchLists lastUpdateLists, ParsedPatchLists lastCheckLists, BigPatchList bigPatchList) throws UnsupportedEncodingException {
        // totalSize is rebuilt from zero by the two passes below.
        totalSize = 0;
        List<PatchBean> beans = new ArrayList<>();
        //外部补丁目录
        File externalFilesDir = context.getExternalFilesDir("LocalData/Patch");
        String tempFilePath = context.getExternalFilesDir("Micro/Temp").getAbsolutePath();
        long pdataStart = System.currentTimeMillis();
        //避免大包补丁里同个包文件重复加入下载队列
        HashSet<String> saveBigPatchPathList = new HashSet<>();
        addPatchEntries(tempFilePath, externalFilesDir.getAbsolutePath(), true, lastUpdateLists.patchMap, patchVersion,
                lastUpdateLists.patchVersion, lastUpdateLists.patchIgnoreList, lastCheckLists, bigPatchList, saveBigPatchPathList, beans);
        long pdataEnd = System.currentTimeMillis();
        LogUtil.d("WyTxPatchImpl", "pdata take up time: " + (pdataEnd - pdataStart) + "ms");
        long sdataStart = pdataEnd;
        addPatchEntries(tempFilePath, externalFilesDir.getAbsolutePath(), false, lastUpdateLists.shaderMap, patchVersion,
                lastUpdateLists.shaderVersion, lastUpdateLists.shaderIgnoreList, lastCheckLists, bigPatchList, saveBigPatchPathList, beans);
        long sdataEnd = System.currentTimeMillis();
        LogUtil.d("WyTxPatchImpl", "sdata take up time: " + (sdataEnd - sdataStart) + "ms");
        return beans;
    }

    /**
     * Plain string equality, so a null or differently cased expected value also throws.
     */
    public final void verifyMd5(String content, String md5) throws MessageException {
        String currentMD5 = FileUtil.getTextMD5(content);
        if (!TextUtils.equals(currentMD5, md5)) {
            throw new MessageException("MD5 of file does not match," + "Expected MD5: " + md5);
        }
    }

    /**
     * Adds to beans every entry of patchMaps that differs from the APK baseline, and adds its size
     * to totalSize. For the patch pass, a file that belongs to a big package queues the whole
     * package once, while other files are queued one by one.
     */
    public final void addPatchEntries(String micro_temp_path, String patchSourcePath, boolean isPdata, Map<String, PatchEntry> patchMaps, String patchVersion,
                                 String patchVersionTemp, Set<String> patchIgnoreList, ParsedPatchLists lastCheckLists, BigPatchList bigPatchList, HashSet<String> saveBigPatchPathList, List<PatchBean> beans) throws UnsupportedEncodingException {
        if (patchMaps == null) return;
        for (Map.Entry<String, PatchEntry> pEntry : patchMaps.entrySet()) {
            PatchEntry pData = pEntry.getValue();
            // Shader entries never come from big packages, so the lookup is skipped when isPdata
            // is false.
            WyTxPatchBean.SmallPatch smallPatch = isPdata ? smallPatches.get(pData.name) : null;
            if (smallPatch != null) {
                // Filled in before the checks that skip the entry, so verifySmallPatches has the
                // MD5 and size even when the big package is not queued in this pass.
                smallPatch.smallPatchMd5 = pData.md5;
                smallPatch.smallPatchSize = pData.size;
                //小包补丁保存路径，便于后面从大包内分发
                String smallPatchSavePath = patchSourcePath + File.separator + pData.name;
                // Rejects names such as "../x" that would resolve outside the patch directory.
                if (!isInsideDirectory(patchSourcePath, smallPatchSavePath)) {
                    LogUtil.d("WyTxPatchImpl", "invalid patch name: " + pData.name);
                    continue;
                }
                smallPatch.smallPatchSavePath = smallPatchSavePath;
                String patchSection = smallPatch.bigSection + File.separator + smallPatch.bigPatchName;
                PatchEntry patch = bigPatchList.sections.get(patchSection);
                // Skips a big package that the big list does not know, or one already queued for
                // another of its small files.
                if (patch == null || saveBigPatchPathList.contains(patchSection)) {
                    continue;
                }
                //优先使用使用最新补丁下载
                String bigPatchVersion = containsPatch(bigPatchList.ignoreList, patchSection, true) ? patchVersion : bigPatchList.version;
                // Local target path: <temp>/big_<version>/<section>/<name>. The isSupported
                // cleanup deletes it together with Micro/Temp.
                String bigPatchNamePath = micro_temp_path + File.separator + "big_" + bigPatchVersion + File.separator + patchSection;
                if (!isInsideDirectory(micro_temp_path, bigPatchNamePath)) {
                    LogUtil.d("WyTxPatchImpl", "invalid big patch name: " + patchSection);
                    continue;
                }
                // URLEncoder turns spaces into "+", so they are rewritten to "%20" for the URL
                // path.
                String bigPatchName = URLEncoder.encode(patch.name, "UTF-8").replace("+", "%20");
                String downloadUrl = String.format("https://g55.gph.netease.com/%s/%s", "big_" + bigPatchVersion, patch.section + File.separator + bigPatchName);
                WyTxPatchBean patchBean = new WyTxPatchBean(downloadUrl, "", patch.size, bigPatchNamePath, true, patch.names);
                //判断是否需要加入下载队列
                if (lastCheckLists.patchMap != null) {
                    // The check compares the small file, not the package. Another small file of
                    // the same package can still queue it later, because the set is only updated
                    // when a bean is added.
                    PatchEntry entry = lastCheckLists.patchMap.get(pData.name);
                    if (entry != null && TextUtils.equals(pData.md5, entry.md5) && pData.size == entry.size) {
                        continue;
                    }
                }
                beans.add(patchBean);
                //记录大包
                saveBigPatchPathList.add(patchSection);
                totalSize += patch.size;
            } else {
                //存储补丁的路径
                String patchNamePath = patchSourcePath + File.separator + pData.name;
                if (!isInsideDirectory(patchSourcePath, patchNamePath)) {
                    LogUtil.d("WyTxPatchImpl", "invalid patch name: " + pData.name);
                    continue;
                }
                //优先使用使用最新补丁下载
                String versionTemp = containsPatch(patchIgnoreList, pData.name, isPdata) ? patchVersion : patchVersionTemp;
                // "%2F" is turned back into "/" so subdirectories in a name stay path segments.
                // Example: "dir/a b.pak" with section "res" and version "v1" becomes
                // ".../v1/res/dir/a%20b.pak".
                String name = URLEncoder.encode(pData.name, "UTF-8").replace("+", "%20").replace("%2F", "/");
                // Patch files live under their section, shader files under the engine version
                // directory.
                String downLoadFile = isPdata ? pData.section : engineVersion;
                String downloadUrl = String.format("https://g55.gph.netease.com/%s/%s", versionTemp, downLoadFile + File.separator + name);
                WyTxPatchBean patchBean = new WyTxPatchBean(downloadUrl, pData.md5, pData.size, patchNamePath, false, null);
                //判断是否需要加入下载队列
                Map<String, PatchEntry> patchMap = isPdata ? lastCheckLists.patchMap : lastCheckLists.shaderMap;
                if (patchMap != null) {
                    PatchEntry entry = patchMap.get(pData.name);
                    // A file is skipped only when the APK baseline has the same name with an equal
                    // MD5 and an equal size.
                    if (entry != null && TextUtils.equals(pData.md5, entry.md5) && pData.size == entry.size) {
                        continue;
                    }
                }
                beans.add(patchBean);
                totalSize += pData.size;
            }
        }
    }

    //判断路径是否位于指定目录内
    private static boolean isInsideDirectory(String basePath, String childPath) {
        try {
            String base = new File(basePath).getCanonicalPath();
            String child = new File(childPath).getCanonicalPath();
            return child.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    //判断补丁列表文件是否包含指定补丁的补丁配置
    public final boolean containsPatch(Set<String> patchIgnoreList, String fileName, boolean isPData) {
        if (isPData) return patchIgnoreList.contains(fileName);
        //拼接shader选项
        return patchIgnoreList.contains(engineVersion + File.separator + fileName);
    }

    //校验小包补丁，合包之前单独校验，会跳过已经校验的小包
    public boolean verifySmallPatches(String saveFilePath, List<String> smallPatchNameList) {
        if (TextUtils.isEmpty(saveFilePath) || smallPatchNameList == null) {
            LogUtil.d("WyTxPatchImpl", "savePath == null || smallPatchNameList == null");
            return false;
        }
        FileInputStream inFile = null;
        FileOutputStream outFile = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            File file = new File(saveFilePath);
            inFile = new FileInputStream(file);
            for (int i = 0; i < smallPatchNameList.size(); i++) {
                // Resets the digest for each small patch so hashes do not accumulate across files.
                md5.reset();
                String smallPatchName = smallPatchNameList.get(i);
                LogUtil.d("WyTxPatchImpl", "smallPatchName：" + smallPatchName);
                WyTxPatchBean.SmallPatch smallPatch = smallPatches.get(smallPatchName);
                if (smallPatch == null) {
                    LogUtil.d("WyTxPatchImpl", "SmallPatch details acquisition failed");
                    return false;
                }
                LogUtil.d("WyTxPatchImpl", "smallPatchSavePath: " + smallPatch.smallPatchSavePath);
                File smallPatchFile = new File(smallPatch.smallPatchSavePath);

                // An existing file is accepted by length alone. Its bytes must still be skipped to
                // keep the stream aligned with the next small patch.
                if (smallPatchFile.exists() && smallPatchFile.length() == smallPatch.smallPatchSize) {
                    LogUtil.d("WyTxPatchImpl", "small文件已存在：" + smallPatch.bigPatchName + "----" + smallPatch.smallPatchName);
                    //文件已存在跳过该补丁
                    inFile.skip(smallPatch.smallPatchSize);
                    continue;
                }
                File parentFile = smallPatchFile.getParentFile();
                if (parentFile != null && !parentFile.exists()) {
                    parentFile.mkdirs();
                }
                outFile = new FileOutputStream(smallPatchFile);
                // Buffer sized from the size recorded by addPatchEntries, which is an int, so each
                // small patch is read whole into memory.
                byte[] smallPatchBytes = new byte[smallPatch.smallPatchSize];
                inFile.read(smallPatchBytes);
                md5.update(smallPatchBytes);
                String realSmallPatchMD5 = FileUtil.digest(md5);
                //合包之前小包md5校验
                if (TextUtils.equals(realSmallPatchMD5, smallPatch.smallPatchMd5)) {
                    LogUtil.d("WyTxPatchImpl", "small文件MD5一致：" + smallPatch.bigPatchName + "----" + smallPatch.smallPatchName);
                    outFile.write(smallPatchBytes);
                    outFile.flush();
                    // Closed after each write, since a new stream is opened for every small patch.
                    FileUtil.closeQuietly(outFile);
                } else {
                    LogUtil.d("WyTxPatchImpl", "small文件MD5异常：" + smallPatch.bigPatchName + "----" + smallPatch.smallPatchName + " 实际MD5：" + realSmallPatchMD5 + " 期望MD5：" + smallPatch.smallPatchMd5);
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("WyTxPatchImpl", e.getMessage());
            return false;
        } finally {
            // Closes both streams on every exit path, including the early returns.
            FileUtil.closeQuietly(inFile);
            FileUtil.closeQuietly(outFile);
        }
        return true;
    }

    /**
     * Result of downloadBigPatchList. sections is keyed "section/bigName", and ignoreList holds
     * keys in the same form.
     */
    public static class BigPatchList {
        /**
         * 补丁版本号
         */
        public String version;
        /**
         * 忽略列表（Set集合）
         */
        public Set<String> ignoreList;
        /**
         * 补丁分区列表（Map集合）
         */
        public Map<String, PatchEntry> sections;
    }

    /**
     * Result of parsePatchLists. The patch half and the shader half are each null when their input
     * text was empty.
     */
    public static class ParsedPatchLists {
        /**
         * 补丁版本号
         */
        public String patchVersion;
        /**
         * 着色器版本号
         */
        public String shaderVersion;
        /**
         * 补丁忽略列表
         */
        public Set<String> patchIgnoreList;
        /**
         * 着色器忽略列表
         */
        public Set<String> shaderIgnoreList;
        /**
         * 补丁列表项集合
         */
        public Map<String, PatchEntry> patchMap;

        /**
         * Shader entries keyed by file name, with a null section.
         */
        public Map<String, PatchEntry> shaderMap;
    }

    /**
     * One list entry. Equality and hashing use only name, so two entries with the same name but
     * different MD5 or size are equal.
     */
    public static class PatchEntry {

        public String name;
        /**
         * Empty for big packages, whose list carries no MD5.
         */
        public String md5;
        /**
         * Byte size read from the lists, or the first array element for a big package.
         */
        public int size;
        // 补丁分类
        public String section;
        //大包对应的补丁列表
        public List<String> names;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PatchEntry pData = (PatchEntry) o;
            return name.equals(pData.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name);
        }
    }
}
