/*
 * Builds the list of patch files to download by comparing a remote manifest with the manifest
 * bundled in the app's assets. loadPatches fetches a checksum index, then downloadManifests
 * fetches and verifies the patch list and shader cache list, stages them in the internal micro
 * directory and hands them to parseManifests. The bundled copies are parsed the same way, and
 * buildPatchList emits a PatchBean for each remote entry that is new or changed. The abi field set
 * by loadPatches picks the 32- or 64-bit file names in every later step, and isSupported later
 * moves the staged files into the external patch directory.
 */
package com.telderex.patch;

import android.content.Context;
import android.text.TextUtils;

import com.ralmevex.common.utils.AssetsUtils;
import com.ralmevex.common.utils.FileUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.OkHttpRequest;
import com.ralmevex.common.utils.PackageUtil;
import com.ralmevex.common.utils.ZlibUtils;
import com.telderex.entity.PatchBean;
import com.telderex.exception.MessageException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ManifestPatchSource extends AbstractPatchSource {
    /**
     * Set from PackageUtil.getAbi() in loadPatches and null until then. Every ternary below picks
     * the 32-bit names only for the exact string armeabi-v7a, so a null abi selects the 64-bit
     * names.
     */
    public String abi;

    @Override
    public boolean isSupported(Context context) {
        String patchListName = TextUtils.equals("armeabi-v7a", abi) ? "patchlist_android_medium-astc.txt" : "patchlist_android64_medium-astc.txt";
        String patchMd5Name = TextUtils.equals("armeabi-v7a", abi) ? "patchmd5_android_medium-astc.txt" : "patchmd5_android64_medium-astc.txt";

        File sourcePatch = new File(context.getFilesDir(), "micro");
        File destDir = context.getExternalFilesDir("LocalData/Patch");

        File localPatchList = new File(sourcePatch, patchListName);
        File localPatchMd5 = new File(sourcePatch, patchMd5Name);
        File localShaderCacheList = new File(sourcePatch, "shadercachelist_es3.txt");
        File localDownloadMods = new File(sourcePatch, "downloaded_mods");

        File externalPatchList = new File(destDir, patchListName);
        File externalPatchMd5 = new File(destDir, patchMd5Name);
        File externalShaderCacheList = new File(destDir, "shadercachelist_es3.txt");
        File externalDownloadMods = new File(destDir, "downloaded_mods");

        // Each staged file is copied from the internal micro directory to the external patch
        // directory, and its source is deleted only after the copy call. The method returns true
        // whatever the copies do.
        FileUtil.copy(localPatchList, externalPatchList);
        localPatchList.delete();

        FileUtil.copy(localShaderCacheList, externalShaderCacheList);
        localShaderCacheList.delete();

        FileUtil.copy(localPatchMd5, externalPatchMd5);
        localPatchMd5.delete();

        FileUtil.copy(localDownloadMods, externalDownloadMods);
        localDownloadMods.delete();
        return true;
    }

    @Override
    public List<PatchBean> loadPatches(Context context, String providerData, boolean encode) {
        try {
            // The 32-bit checksum index is the default, and it is replaced by the 64-bit one for
            // any other ABI string.
            String patchmd5 = "https://meta.game.example/pl/patchmd5_android_medium-astc.txt";
            abi = PackageUtil.getAbi();
            if (!TextUtils.equals("armeabi-v7a", abi)) {
                patchmd5 = "https://meta.game.example/pl/patchmd5_android64_medium-astc.txt";
            }

            String patch_md5 = OkHttpRequest.getRequestBody(patchmd5);
            if (TextUtils.isEmpty(patch_md5)) {
                throw new MessageException("https Failed to obtain patch data");
            }

            String[] info = patch_md5.split("\n");
            String patchVersion = info[0].trim();
            String md5Patchlist = info[1].trim();

            LogUtil.d("WyCfxfPatchImpl", "patchVersion: " + patchVersion);

            StringBuilder sbStr = new StringBuilder();
            for (int i = 5, len = info.length; i < len; i++) {
                sbStr.append(info[i]);
                sbStr.append("\n");
            }

            String patchList = sbStr.toString();

            JSONObject jsonObject = new JSONObject(patchList);
            JSONObject jsonMap = jsonObject.getJSONObject("@metadata@");
            JSONObject shaderKeys = jsonMap.getJSONObject("@pkgshaderkey@");

            // The shader key is read under a fixed numeric key suffixed with _android, and
            // optString gives an empty string when that key is missing. The same key also picks
            // the expected shader cache list MD5 from @shadercachelistmd5@ in the next call.
            String shaderKey = shaderKeys.optString((513129) + "_android");

            // 请求 patchlist_xxx.txt
            PatchManifest remoteDiff = downloadManifests(context, patchVersion, shaderKey,
                                                         md5Patchlist,
                                                         jsonMap.getJSONObject("@shadercachelistmd5@").optString(String.format("shadercachelist_es3_%s.txt", shaderKey)), patch_md5);

            // 本地 patchlist_xxx.txt
            String localPatchList = AssetsUtils.readStringFromAssets(context,
                                                                     TextUtils.equals("armeabi-v7a", abi) ? "patchlist_android_medium-astc.txt" : "patchlist_android64_medium-astc.txt");

            String localShaderCacheList = AssetsUtils.readStringFromAssets(context, "shadercachelist_es3.txt");

            // The bundled copy is parsed with writeMods false, so only the remote download
            // rewrites downloaded_mods.
            PatchManifest localDiff = parseManifests(context, localPatchList, localShaderCacheList, false);

            return buildPatchList(context, patchVersion, remoteDiff, localDiff, shaderKey);
        } catch (Exception e) {
            e.printStackTrace();
            totalSize = 0;
            LogUtil.d("WyCfxfPatchImpl", e.toString());
        }
        return null;
    }

    public final PatchManifest downloadManifests(
            Context context,
            String fullVersionName,
            String shaderKey,
            String md5PatchList,
            String md5ShaderCacheList,
            String patchMd5Str
    ) throws MessageException, JSONException {
        String patchListUrl = "https://cdn.game.example/%s/patchlist_android_medium-astc.txt";
        if (!TextUtils.equals("armeabi-v7a", abi)) {
            patchListUrl = "https://cdn.game.example/%s/patchlist_android64_medium-astc.txt";
        }
        patchListUrl = String.format(patchListUrl, fullVersionName);

        String remoteShaderCacheListUrl = String.format("https://cdn.game.example/%s/shadercachelist_es3_%s.txt", fullVersionName, shaderKey);
        String body = OkHttpRequest.getRequestBody(patchListUrl);
        String strShaderCache = OkHttpRequest.getRequestBody(remoteShaderCacheListUrl);

        //校验 MD5值是否一致
        verifyMd5(body, md5PatchList);
        // Both bodies are checked before anything is written. A mismatch therefore throws
        // MessageException before this method touches the micro directory.
        verifyMd5(strShaderCache, md5ShaderCacheList);

        // 下载文件并保存在本地
        File downloadedMods = new File(context.getFilesDir(), "micro");
        if (!downloadedMods.exists()) {
            downloadedMods.mkdirs();
        }
        String patchListName = TextUtils.equals("armeabi-v7a", abi) ? "patchlist_android_medium-astc.txt" : "patchlist_android64_medium-astc.txt";
        // Three files are staged here: the patch list, the shader cache list and the raw checksum
        // index. They use the same names that isSupported later copies out.
        FileUtil.writeFile(new File(downloadedMods, patchListName), body);
        FileUtil.writeFile(new File(downloadedMods, "shadercachelist_es3.txt"), strShaderCache);

        String patchMd5Name = TextUtils.equals("armeabi-v7a", abi) ? "patchmd5_android_medium-astc.txt" : "patchmd5_android64_medium-astc.txt";
        FileUtil.writeFile(new File(downloadedMods, patchMd5Name), patchMd5Str);

        // The verified remote text is parsed with writeMods true, which also writes
        // downloaded_mods.
        return parseManifests(context, body, strShaderCache, true);
    }

    public final PatchManifest parseManifests(
            Context context,
            String strPatchList,
            String strShaderCacheList,
            boolean writeMods
    ) throws JSONException {
        // The fields for whichever input string is empty stay null. addPatchEntries skips a null
        // file map, and a null local map makes it queue every remote entry.
        PatchManifest diff = new PatchManifest();
        if (!TextUtils.isEmpty(strPatchList)) {
            JSONObject jsonPatchList = new JSONObject(strPatchList);
            // The patch list names its sections in file_sections. Each named section is an object
            // mapping a file path to an array whose element 0 is the MD5 and element 1 an integer
            // stored as size. A missing array or section throws JSONException.
            JSONArray patchDir = jsonPatchList.optJSONArray("file_sections");
            if (patchDir == null) {
                throw new JSONException("file_sections is non-existent");
            }
            Map<String, PatchFileInfo> listPatch = new HashMap<>();
            for (int i = 0; i < patchDir.length(); i++) {
                String section = patchDir.optString(i);
                JSONObject patchList = jsonPatchList.optJSONObject(section);
                if (patchList == null) {
                    throw new JSONException("section: " + section + " is non-existent");
                }
                Iterator<String> keys = patchList.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray fileInfo = patchList.getJSONArray(key);
                    String md5 = fileInfo.optString(0);
                    int version = fileInfo.optInt(1);
                    PatchFileInfo info = new PatchFileInfo();
                    info.path = key;
                    info.md5 = md5;
                    info.size = version;
                    info.section = section;
                    // The map is keyed by path alone, so a path listed in two sections keeps only
                    // the entry from the later section.
                    listPatch.put(key, info);
                }
            }
            String mappingVersion = jsonPatchList.optString("mapping_version");
            // Paths in mapping_ignorelist are later fetched from the full-version folder instead
            // of the mapping_version folder.
            JSONArray ignoreMap = jsonPatchList.optJSONArray("mapping_ignorelist");
            HashSet<String> ignoreSet = new HashSet<>();
            if (ignoreMap != null) {
                for (int i = 0; i < ignoreMap.length(); i++) {
                    ignoreSet.add(ignoreMap.optString(i));
                }
            }
            diff.sectionFiles = listPatch;
            diff.mappingVersion = mappingVersion;
            diff.ignoreSet = ignoreSet;

            if (writeMods) {
                // Only the ver number of each mod is kept. For example, a mod m1 with ver 3
                // becomes {"m1":{"ver":3}}. A missing mods object throws.
                JSONObject mods = jsonPatchList.optJSONObject("mods");
                if (mods == null) {
                    throw new JSONException("mods: is non-existent");
                }
                JSONObject patchSections = new JSONObject();
                Iterator<String> keys = mods.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject mod = mods.getJSONObject(key);
                    int ver = mod.optInt("ver");
                    JSONObject patchModInfo = new JSONObject();
                    patchModInfo.put("ver", ver);
                    patchSections.put(key, patchModInfo);
                }

                File destDir = new File(context.getFilesDir(), "micro");
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                // 把 patchlist 中 mods 的版本信息压缩后写入本地
                File downloadedMods = new File(destDir, "downloaded_mods");

                // The JSON text is UTF-8 encoded and passed to ZlibUtils.compressfile with 9 and
                // the full byte length. The returned bytes replace downloaded_mods.
                byte[] bytes = patchSections.toString().getBytes(StandardCharsets.UTF_8);
                FileUtil.writeFile(downloadedMods, ZlibUtils.compressfile(bytes, 9, bytes.length));
            }
        }

        if (!TextUtils.isEmpty(strShaderCacheList)) {
            JSONObject jsonPatchList = new JSONObject(strShaderCacheList);
            // The shader cache list uses a single file_list object with the same path-to-[MD5,
            // integer] shape but no sections, so section stays null on these entries.
            JSONObject fileList = jsonPatchList.optJSONObject("file_list");
            if (fileList == null) {
                throw new JSONException("file_list is non-existent");
            }
            Map<String, PatchFileInfo> listPatch = new HashMap<>();
            Iterator<String> keys = fileList.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray fileInfo = fileList.getJSONArray(key);
                String md5 = fileInfo.optString(0);
                int version = fileInfo.optInt(1);

                PatchFileInfo info = new PatchFileInfo();
                info.path = key;
                info.md5 = md5;
                info.size = version;
                listPatch.put(key, info);
            }

            String mappingVersion = jsonPatchList.optString("mapping_version");
            JSONArray ignoreMap = jsonPatchList.optJSONArray("mapping_ignorelist");
            HashSet<String> ignoreSet = new HashSet<>();
            if (ignoreMap != null) {
                for (int i = 0; i < ignoreMap.length(); i++) {
                    ignoreSet.add(ignoreMap.optString(i));
                }
            }
            diff.listFiles = listPatch;
            diff.listMappingVersion = mappingVersion;
            diff.listIgnoreSet = ignoreSet;
        }
        return diff;
    }

    public final List<PatchBean> buildPatchList(
            Context context,
            String fullVersionName,
            PatchManifest remote,
            PatchManifest local,
            String shaderKey
    ) throws UnsupportedEncodingException {
        // totalSize is reset here and then summed by addPatchEntries over both passes. After the
        // call it covers only the entries in the returned list.
        totalSize = 0;
        long lastTime = System.currentTimeMillis();

        ArrayList<PatchBean> listBeans = new ArrayList<>();
        File destDir = context.getExternalFilesDir("LocalData/Patch");
        // Section files are added first and shader cache files second, into one list. Each pass
        // compares against the matching map of the local manifest.
        addPatchEntries(destDir.getAbsolutePath(), true, remote.sectionFiles, fullVersionName, remote.mappingVersion, remote.ignoreSet, shaderKey, local, listBeans);

        long nowTime = System.currentTimeMillis();
        LogUtil.d("WyCfxfPatchImpl", "pdata take up time: " + (nowTime - lastTime) + "ms");
        lastTime = nowTime;

        addPatchEntries(destDir.getAbsolutePath(), false, remote.listFiles, fullVersionName, remote.listMappingVersion, remote.listIgnoreSet, shaderKey, local, listBeans);
        nowTime = System.currentTimeMillis();
        LogUtil.d("WyCfxfPatchImpl", "sdata take up time: " + (nowTime - lastTime) + "ms");

        return listBeans;
    }

    public final void addPatchEntries(
            String root,
            boolean isSection,
            Map<String, PatchFileInfo> files,
            String fullVersionName,
            String mappingVersion,
            Set<String> ignoreSet,
            String shaderKey,
            PatchManifest localDiff,
            List<PatchBean> listBeans
    ) throws UnsupportedEncodingException {
        if (files != null) {
            for (Map.Entry<String, PatchFileInfo> entry : files.entrySet()) {
                PatchFileInfo diffValue = entry.getValue();
                // The target path is the patch root joined with the manifest path. Entries whose
                // resolved location is not under root are logged and left out.
                String filePath = root + File.separator + diffValue.path;
                if (!isInsideDir(root, filePath)) {
                    LogUtil.d("WyCfxfPatchImpl", "skip patch entry outside patch dir: " + diffValue.path);
                    continue;
                }
                // Example: with fullVersionName v2, mapping_version m1 and section entry ui/x
                // y.png in section s, a path not in the ignore set gives the URL folder
                // m1/s/ui/x%20y.png. A path in the ignore set uses v2 in place of m1. Shader
                // entries use shaderKey in place of the section.
                String baseDir = ignoreSet.contains(diffValue.path) ? fullVersionName : mappingVersion;

                // Slashes are kept after encoding so the URL keeps the directory layout; for
                // example "a b/c" becomes "a%20b/c".
                String encodedName = URLEncoder.encode(diffValue.path, "UTF-8").replace("+", "%20").replace("%2F", "/");
                String url = String.format("https://cdn.game.example/%s/%s", baseDir, isSection ? diffValue.section + File.separator + encodedName : shaderKey + File.separator + encodedName);
                // The download size is the integer from element 1 of the manifest array.
                long diffSize = diffValue.size;
                PatchBean patchBean = new PatchBean(url, diffValue.md5, diffSize, filePath);
                Map<String, PatchFileInfo> localFiles = isSection ? localDiff.sectionFiles : localDiff.listFiles;
                // 本地已有相同 md5 和大小的文件则跳过
                if (localFiles == null || !localFiles.containsKey(diffValue.path) || !TextUtils.equals(diffValue.md5, localFiles.get(diffValue.path).md5) || diffValue.size != localFiles.get(diffValue.path).size) {
                    listBeans.add(patchBean);
                    totalSize += diffSize;
                }
            }
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links, so a manifest path like ../x lands
     * outside root and is rejected. The separator appended to base stops a sibling such as Patch2
     * from passing as inside Patch. Any IOException counts as outside.
     */
    private static boolean isInsideDir(String root, String filePath) {
        try {
            String base = new File(root).getCanonicalPath();
            String target = new File(filePath).getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public final void verifyMd5(String content, String md5) throws MessageException {
        // TextUtils.equals treats two nulls as equal and otherwise compares strings exactly, so
        // the text from FileUtil.getTextMD5 must match the expected value character for character,
        // including case.
        String localMd5 = FileUtil.getTextMD5(content);
        if (!TextUtils.equals(localMd5, md5)) {
            throw new MessageException("MD5 of file does not match,Expected MD5: " + md5);
        }
    }

    public static class PatchFileInfo {
        public String path;
        public String md5;
        public int size;
        public String section;

        /**
         * Equality and hash use only path, so two entries for the same path with different MD5 or
         * size compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || PatchFileInfo.class != o.getClass()) return false;
            PatchFileInfo that = (PatchFileInfo) o;
            return path.equals(that.path);
        }

        @Override
        public int hashCode() {
            return Objects.hash(path);
        }
    }


    /**
     * Holds both parsed lists. The section-prefixed fields come from the patch list and the
     * list-prefixed ones from the shader cache list. Each group stays null when its source text
     * was empty.
     */
    public static class PatchManifest {
        public Map<String, PatchFileInfo> sectionFiles;
        public String mappingVersion;
        public Set<String> ignoreSet;

        public Map<String, PatchFileInfo> listFiles;
        public String listMappingVersion;
        public Set<String> listIgnoreSet;
    }
}
