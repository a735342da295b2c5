/*
 * Fetches a plain-text patch list, parses its tuple records into PatchItem objects, and turns the
 * newest full ex/astc package plus every later incremental one into PatchBeans with a URL, md5,
 * size and save path under the external "temp" dir. loadPatches stores that result in patchList,
 * and isSupported later relies on it: it unpacks each archive from its save path into res_ex and
 * writes user_default.json with the recorded versions. So loadPatches must succeed first, and the
 * files must already sit at their save paths. Both methods catch every exception and report
 * failure as null or false.
 */
package com.telderex.patch;

import android.content.Context;
import android.text.TextUtils;

import com.ralmevex.common.utils.FileUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.OkHttpRequest;
import com.ralmevex.common.utils.PackageUtil;
import com.telderex.entity.PatchBean;
import com.telderex.exception.MessageException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

public class LagrangePatchLoader extends AbstractPatchSource {

    /**
     * Result of the last successful loadPatches; null after a failure, emptied by isSupported once
     * all its archives are unpacked.
     */
    public List<PatchBean> patchList;
    /**
     * Highest incremental (type 0) ex/astc version above the base; written to user_default.json.
     */
    public int astcVersion;
    /**
     * Version of the chosen full (type 1) ex/astc package, or 0 when none exists.
     */
    public int astcBaseVersion;

    /**
     * Ordering by version alone lets collectPatches sort incremental patches in ascending order.
     */
    public static class PatchItem implements Comparable {
        public int patchNo;
        public int version;
        public long size;
        public String md5;
        public int patchType;
        public String category;
        public String format;

        @Override
        public int compareTo(Object obj) {
            PatchItem o = (PatchItem)obj;
            return Integer.compare(version, o.version);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null || PatchItem.class != obj.getClass()) return false;
            PatchItem that = (PatchItem) obj;
            return patchNo == that.patchNo && version == that.version
                    && size == that.size && patchType == that.patchType
                    && md5.equals(that.md5) && category.equals(that.category)
                    && format.equals(that.format);
        }

        @Override
        public int hashCode() {
            return Objects.hash(patchNo, version, size, md5, patchType, category, format);
        }
    }

    /**
     * Resets totalSize, fetches the list and returns the collected beans; any exception (empty
     * body, bad number, network error) is printed and yields null with totalSize 0 and patchList
     * null.
     */
    @Override
    public List<PatchBean> loadPatches(Context context, String url, boolean onlyReloadList) {
        try {
            totalSize = 0;
            String body = OkHttpRequest.getRequestBody("https://g86.update.netease.com/pl/patch_list_migrate");
            // An empty body becomes a MessageException so it takes the same failure path as other
            // errors.
            if (TextUtils.isEmpty(body)) {
                throw new MessageException("https Failed to obtain patch data");
            }
            List<PatchBean> list = collectPatches(context, parsePatchItems(body));
            // A separate copy, so clearing patchList in isSupported leaves the returned list
            // intact.
            patchList = new ArrayList<>();
            patchList.addAll(list);
            LogUtil.d("WyLglrPatchImpl", "patch_ex_astc_ver: " + astcVersion);
            LogUtil.d("WyLglrPatchImpl", "patch_ex_astc_base_ver: " + astcBaseVersion);
            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }
        totalSize = 0;
        patchList = null;
        return null;
    }

    // 解析形如 (no, version, size, 'md5', type, 'category', 'format') 的补丁记录
    public final List<PatchItem> parsePatchItems(String body) {
        // Each match becomes one PatchItem in source order, and text between tuples is ignored;
        // "(3, 12, 2048, 'ab', 1, 'ex', 'astc')" gives patchNo 3, version 12, size 2048, md5 ab,
        // patchType 1. An empty numeric group makes parseInt throw, which loadPatches catches.
        List<PatchItem> list = new ArrayList<>();
        Pattern pattern = Pattern.compile("\\(\\s*(\\d*?)\\s*,\\s*(\\d*?)\\s*,\\s*(\\d*?)\\s*,\\s*'(.*?)'\\s*,\\s*(.*?)\\s*,\\s*'(.*?)'\\s*,\\s*'(.*?)'\\s*\\)");
        Matcher matcher = pattern.matcher(body);
        while( matcher.find( ) ) {
            String input = matcher.group(0);
            String patchNo = matcher.group(1);
            String version = matcher.group(2);
            String size = matcher.group(3);
            String md5 = matcher.group(4);
            String patchType = matcher.group(5);
            String category = matcher.group(6);
            String format = matcher.group(7);
            PatchItem patchItem = new PatchItem();
            patchItem.patchNo = Integer.parseInt(patchNo);
            patchItem.version = Integer.parseInt(version);
            patchItem.size = Long.parseLong(size);
            patchItem.md5 = md5;
            patchItem.patchType = Integer.parseInt(patchType);
            patchItem.category = category;
            patchItem.format = format;
            list.add(patchItem);
        }
        return list;
    }

    /**
     * Returns the full package first, then incremental ones by ascending version; e.g. type 1 at
     * 10 and 12, type 0 at 11, 13, 15 gives base 12, then 13 and 15, with astcVersion 15.
     */
    public final List<PatchBean> collectPatches(Context context, List<PatchItem> patchItemList) {
        File baseDir = context.getExternalFilesDir("temp");
        List<PatchBean> patchList = new ArrayList<>();
        // With no type-1 ex/astc item, baseIndex stays -1 and the base version stays 0, so every
        // incremental item with a positive version is taken.
        int baseIndex = -1;
        int maxBaseVersion = 0;
        // 找出版本最高的 ex/astc 基础包
        for (int index = 0; index < patchItemList.size(); index++) {
            PatchItem item = patchItemList.get(index);
            // Strict comparison keeps the first of several items sharing the top version.
            if (item.version > maxBaseVersion && TextUtils.equals(item.category, "ex") && TextUtils.equals(item.format, "astc") && item.patchType == 1) {
                maxBaseVersion = item.version;
                baseIndex = index;
            }
        }
        astcBaseVersion = maxBaseVersion;
        if (baseIndex >= 0) {
            addDownloadTask(baseDir, patchList, patchItemList.get(baseIndex));
        }
        // 收集基础包之后的增量包，按版本排序
        List<PatchItem> filterList = new ArrayList<>();
        for (int index = 0; index < patchItemList.size(); index++) {
            PatchItem item = patchItemList.get(index);
            if (TextUtils.equals(item.category, "ex") && TextUtils.equals(item.format, "astc") && item.patchType == 0) {
                if (item.version > astcBaseVersion) {
                    // Compared against astcVersion's current value, which this method does not
                    // reset first.
                    astcVersion = Math.max(item.version, astcVersion);
                    filterList.add(item);
                }
            }
        }
        // Sorting uses PatchItem.compareTo, so only version decides the order.
        Collections.sort(filterList);
        for (int index = 0; index < filterList.size(); index++) {
            addDownloadTask(baseDir, patchList, filterList.get(index));
        }
        return patchList;
    }

    public final void addDownloadTask(File baseDir, List<PatchBean> patchList, PatchItem item) {
        // patchNo 3, version 12, type 1, "ex", "astc" gives "patch.3_12_1_ex_astc.all", used both
        // as the URL path and as the local file name.
        String fileName = String.format("patch.%d_%d_%d_%s_%s.all", item.patchNo, item.version, item.patchType, item.category, item.format);
        String url = String.format("https://g86.gph.netease.com/%s", fileName);
        File target = new File(baseDir, fileName);
        PatchBean patchBean = new PatchBean();
        patchBean.setUrl(url);
        patchBean.setFileMd5(item.md5);
        patchBean.setFileSize(item.size);
        patchBean.setSavePath(target.getAbsolutePath());
        patchList.add(patchBean);
        LogUtil.d("WyLglrPatchImpl", url);
        // Accumulates into totalSize, which loadPatches zeroes before collecting.
        totalSize += item.size;
    }

    /**
     * Besides reporting readiness, it unpacks every listed archive into Documents/res_ex and then
     * writes user_default.json; it returns false when nothing was loaded or when an unzip or the
     * config write throws.
     */
    @Override
    public boolean isSupported(Context context) {
        if (patchList == null || patchList.size() == 0)
            return false;
        try {
            File baseDir = context.getExternalFilesDir("Netease/lagrange");
            File resDir = new File(baseDir, "Documents/res_ex");
            for (int index = 0; index < patchList.size(); index++) {
                PatchBean bean = patchList.get(index);
                File target = new File(bean.getSavePath());
                // Archives are unpacked in list order, so an incremental patch overwrites files of
                // the same name from the base package.
                unzipResources(target, resDir);
            }
            // Cleared only after every archive unpacked, so a failure part-way leaves the list as
            // it was.
            patchList.clear();
            return writeUserDefaultConfig(context, baseDir);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // 解压 res/ 下的文件到目标目录，完成后删除压缩包
    public final void unzipResources(File file, File targetDir) throws IOException {
        try (ZipFile zipFile = new ZipFile(file)) {
            // The trailing separator stops the prefix check below from accepting a sibling
            // directory such as "res_exfoo".
            String targetPath = targetDir.getCanonicalPath() + File.separator;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory() && entry.getName().startsWith("res/")) {
                    int index = entry.getName().lastIndexOf('/');
                    // For "res/a/b.png" the last slash is at 5, giving parent "a" and file
                    // "a/b.png"; for "res/x.png" it is at 3, so the parent is empty and targetDir
                    // itself is used.
                    String parentName = entry.getName().substring(4, Math.max(4, index));
                    String fileName = entry.getName().substring(4);
                    File destFile = new File(targetDir, fileName);
                    // Entries that resolve outside targetDir, e.g. through "..", are skipped.
                    if (!destFile.getCanonicalPath().startsWith(targetPath)) {
                        continue;
                    }
                    File parentDir = new File(targetDir, parentName);
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    try (InputStream in = zipFile.getInputStream(entry); FileOutputStream fos = new FileOutputStream(destFile)) {
                        byte[] byteBuffer = new byte[1024 * 1024];
                        int byteCount;
                        while ((byteCount = in.read(byteBuffer)) != -1) {
                            fos.write(byteBuffer, 0, byteCount);
                        }
                    }
                }
            }
        }
        // Reached only when every entry was written; an exception leaves the archive in place.
        file.delete();
    }

    public final boolean writeUserDefaultConfig(Context context, File baseDir) throws JSONException {
        // Both version keys receive the installed app's versionName; the patch versions are stored
        // as strings, and FileUtil.writeFile's result is returned.
        String versionName = PackageUtil.getVersionName(context);
        File userDefaultConfig = new File(baseDir, "user_default.json");
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("_base_version_", versionName);
        jsonObject.put("_key_current_version_", versionName);
        jsonObject.put("_first_install", "True");
        jsonObject.put("patch_ex_astc_ver", String.valueOf(astcVersion));
        jsonObject.put("patch_ex_astc_base_ver", String.valueOf(astcBaseVersion));
        return FileUtil.writeFile(userDefaultConfig, jsonObject.toString());
    }

}
