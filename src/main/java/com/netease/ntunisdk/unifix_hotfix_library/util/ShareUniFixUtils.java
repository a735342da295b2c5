/*
 * Static helpers for a hotfix system's on-disk state and for facts about the installed app. JSON
 * info files are read whole by readFileContent, and getAttribute and its typed wrappers pick out
 * single keys. writeUnifixInfo updates one key by reading the file, merging the key and rewriting
 * it through createFile and writeFile. Package-manager queries supply version, meta-data and
 * signing-certificate hashes, and matchSignatures compares the current hashes against a supplied
 * list. Other helpers build per-patch directory and oat paths, check that a patch directory holds
 * the expected APK and native libraries, and delete trees while sparing named entries. The only
 * shared state is the instruction set cached on the first buildOatPath call.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ShareUniFixUtils {
    private static final String TAG = "ShareUniFixInternals";
    /**
     * Names of the JSON info files; the writers put them inside the directory passed in, while the
     * existence checks look directly in getUniFixDir.
     */
    public static final String UNIFIX_INFO_APK_CONFIG_FILE = "unifixApkConfig.info";
    public static final String UNIFIX_INFO_APPLICATION_FILE = "unifixApplication.info";
    public static final String UNIFIX_INFO_OTHER_FILE = "unifixOther.info";
    /**
     * Passed to Context.getDir, which on Android creates the directory under the app's data
     * directory with an "app_" prefix.
     */
    public static final String UNIFIX_FILE_DIR_NAME = "uf";

    /**
     * Subdirectory name that isApkDirComplete scans for native libraries.
     */
    private static String APK_LIB = "lib";

    /**
     * Filled on the first buildOatPath call on API 26 and later, then reused.
     */
    private static String currentInstructionSet = null;
 
    /**
     * 根据 json 格式的 infoStr，从中取出 attribute 键的 int 值项
     *
     * @param attribute       键
     * @param infoStr         json 格式的信息字符串
     * @param defaultInt 默认值
     *
     * @return 取出的对应整型值
     */
    public static int getIntAttribute(String attribute, String infoStr, int defaultInt) {
        // Only an Integer counts: org.json parses a small whole number such as 7 to Integer, but
        // 7.5 gives a Double and "7" gives a String, so both fall back to defaultInt, as do a
        // missing key and an unparseable infoStr.
        Object obj = getAttribute(attribute, infoStr);
        if (obj != null) {
            if (obj instanceof Integer) {
                return (Integer) obj;
            }
            LogUtil.w(TAG, "object type fail");
        }
        return defaultInt;
    }

    /**
     * Returns null when infoStr is not a JSON object or lacks the key; an explicit JSON null comes
     * back as JSONObject.NULL, which the typed getters treat as a wrong type.
     */
    public static Object getAttribute(String attribute, String infoStr) {
        LogUtil.i(TAG, "getAttributeInfo attribute = " + attribute + " | infoStr = " + infoStr);
        try {
            JSONObject json = new JSONObject(infoStr);
            if (json.has(attribute)) {
                return json.get(attribute);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "getAttributeInfo JSONException : " + e.getMessage());
        }
        return null;
    }

    /**
     * Returns "" when context is null; otherwise returns the absolute path of the private "uf"
     * directory, which getDir creates if it is absent.
     */
    public static final String getUniFixDir(Context context) {
        StringBuilder sb = new StringBuilder();
        if (context != null) {
            File file = context.getDir(UNIFIX_FILE_DIR_NAME, Context.MODE_PRIVATE);
            sb.append(file.getAbsolutePath());
        }
        LogUtil.i(TAG, "getDir dir = " + sb.toString());
        return sb.toString();
    }

    /**
     * Returns "" for a null context, an empty key, an unknown package or an absent key; any other
     * value is turned into text, so an integer meta-data value 3 yields "3".
     */
    public static String getMetaDataString(Context context, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            Bundle metaBundle = null;
            try {
                ApplicationInfo info = context.getPackageManager()
                        .getApplicationInfo(ShareUniFixUtils.getPackageName(context),
                                PackageManager.GET_META_DATA);
                    metaBundle = info.metaData;
                Object object = metaBundle != null ? metaBundle.get(key) : null;
                if (object != null) {
                    return String.valueOf(object);
                } else {
                    return "";
                }
            } catch (PackageManager.NameNotFoundException notFoundException) {
                notFoundException.printStackTrace();
            }
            return "";
        }
        return "";
    }

    /**
     * 对 {@link Signature} 对象的签名信息进行指定方式的哈希运算，返回。
     * <p>
     * 根据算法的不同，返回的字符串可能分别有以下长度：
     * <ul>
     * <li>MD5：长度 32</li>
     * <li>SHA-1：长度 40</li>
     * </ul>
     * </p>
     *
     * @param signature  需要取签名信息的 {@link Signature} 对象
     * @param hashMethod 哈希算法
     *
     * @return 签名信息哈希运算的结果
     */
    private static String hashSignature(final Signature signature,
                                        final String hashMethod) {
        // The raw encoded certificate bytes are what gets hashed.
        final byte[] hexBytes = signature.toByteArray();
        // Returned unchanged when the device lacks the requested algorithm.
        String hash = "error!";
        try {
            final MessageDigest msgDigest = MessageDigest.getInstance(hashMethod);
            if (msgDigest != null) {
                final byte[] digested = msgDigest.digest(hexBytes);
                StringBuilder stringBuilder = new StringBuilder();
                for (byte oneByte : digested) {
                    // Masking with 0xFF stops negative bytes from sign-extending, and one-digit
                    // results are left-padded so each byte takes exactly two lowercase hex
                    // characters, e.g. 0x0A becomes "0a" and -1 becomes "ff".
                    String hex = Integer.toHexString(0xFF & oneByte);
                    if (hex.length() == 1) {
                        stringBuilder.append("0").append(hex);
                    } else {
                        stringBuilder.append(hex);
                    }
                }
                hash = stringBuilder.substring(0, stringBuilder.length());
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hash;
    }

    /**
     * 读取文件内容，转化为字符串，返回。
     *
     * @param filePath 文件路径
     *
     * @return 转化获得的字符串
     */
    public static String readFileContent(String filePath) {
        LogUtil.i(TAG, "getFileInfo filePath = " + filePath);
        // A missing file gives "", the same as an empty one.
        if (!new File(filePath).exists()) {
            return "";
        }
        BufferedReader reader = null;
        String content = "";
        try {
            InputStreamReader inputStreamReader = new InputStreamReader(
                    new FileInputStream(filePath),
                    "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String line;
            // readLine strips line breaks, so lines are joined with no separator: "a\nb" reads as
            // "ab", which leaves JSON text intact.
            while ((line = reader.readLine()) != null) {
                content += line;
            }
        } catch (FileNotFoundException e) {
            LogUtil.e(TAG, "getUniHotFixConfigInfo FileNotFoundException : " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            LogUtil.e(TAG, "getUniHotFixConfigInfo UnsupportedEncodingException : " + e.getMessage());
        } catch (IOException e) {
            LogUtil.e(TAG, "getUniHotFixConfigInfo IOException : " + e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    LogUtil.i(TAG, "getUniHotFixConfigInfo IOException : " + e.getMessage());
                }
            }
        }
        // After a read error, the lines read before it are still returned.
        return content;
    }

    /**
     * 根据json格式的infoStr，从中取出attribute键的string值项
     *
     * @param attribute 键
     * @param infoStr   json格式的信息字符串
     *
     * @return 取出的对应字符串值
     */
    public static String getStringAttribute(String attribute, String infoStr, String defaultStr) {
        // Same lookup as getIntAttribute, but only String values are accepted; a number stored
        // under the key yields defaultStr rather than its text.
        Object obj = getAttribute(attribute, infoStr);
        if (obj != null) {
            if (obj instanceof String) {
                return (String) obj;
            }
            LogUtil.w(TAG, "object type fail");
        }
        return defaultStr;
    }

    /**
     * 从给定包名的 PackageInfo 取出 Signature 数组，进行指定方式的哈希运算，以列表形式返回。
     *
     * @param pm         PackageManager 实例
     * @param pkgName    包名
     * @param hashMethod 哈希算法
     *
     * @return 运算后得到的签名信息列表
     */
    private static List<String> getSignatureHashes(final PackageManager pm,
                                                   final String pkgName,
                                                   final String hashMethod) {
        try {
            PackageInfo packageInfo;
            // From API 28, signing data comes from GET_SIGNING_CERTIFICATES and SigningInfo
            // instead of GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= 28) {
                packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo == null || packageInfo.signingInfo == null) {
                    return null;
                }
                // With several signers, all current signers are hashed; with one signer, the
                // certificate history is used, which also holds earlier certificates after key
                // rotation, so an older hash can still match.
                if (packageInfo.signingInfo.hasMultipleSigners()) {
                    return computeSignatureHashes(packageInfo.signingInfo.getApkContentsSigners(), hashMethod);
                } else {
                    return computeSignatureHashes(packageInfo.signingInfo.getSigningCertificateHistory(), hashMethod);
                }
            } else {
                packageInfo = pm.getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
                // The pre-28 path needs a non-empty array with a non-null first entry; otherwise
                // it falls through to null.
                if (packageInfo != null
                        && packageInfo.signatures != null
                        && packageInfo.signatures.length != 0
                        && packageInfo.signatures[0] != null) {
                    return computeSignatureHashes(packageInfo.signatures, hashMethod);
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
            // Ignored. 没有找到对应包名的包，返回 null
        }
        // Null means the package or its signing data was not found; matchSignatures checks for it
        // before iterating.
        return null;
    }

    /**
     * 从 Signature 数组取得签名信息，进行哈希运算，以字符串列表的形式返回运算后的签名信息。
     *
     * @param sigArray   Signature 数组
     * @param hashMethod 哈希算法
     *
     * @return 运算后得到的签名信息列表
     */
    private static List<String> computeSignatureHashes(final Signature[] sigArray,
                                                       final String hashMethod) {
        List<String> sigHashes = new ArrayList<>();
        // Null entries are skipped, so the list can be shorter than the array.
        for (Signature info : sigArray) {
            if (info == null) {
                continue;
            }
            final String sigString = hashSignature(info, hashMethod);
            sigHashes.add(sigString);
        }
        return sigHashes;
    }

    /**
     * 将字符串写入到文件中
     *
     * @param file    文件
     * @param content 字符串
     */
    private static void writeFile(File file, String content) {
        LogUtil.i(TAG, "writeFile content : " + content);
        FileWriter writer = null;
        try {
            // FileWriter opens in overwrite mode, so afterwards the file holds only content.
            writer = new FileWriter(file);
            writer.write(content);
        } catch (IOException e) {
            LogUtil.i(TAG, "createApkConfigInfoFile IOException : " + e.toString());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioException) {
                    ioException.printStackTrace();
                }
            }
        }
    }

    /**
     * Closes Closeable objects, and on KitKat and later any AutoCloseable, swallowing every
     * Throwable from close; null is ignored, and any other type throws IllegalArgumentException.
     */
    public static void closeQuietly(final Object obj) {
        if (null == obj) {
            return;
        }
        if (obj instanceof Closeable) {
            try {
                ((Closeable) obj).close();
            } catch (final Throwable ignore) {
                // ignore
            }
            return;
        }
        // AutoCloseable exists on Android only from API 19, hence the KITKAT gate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (obj instanceof AutoCloseable) {
                try {
                    ((AutoCloseable) obj).close();
                } catch (final Throwable ignore) {
                    // ignore
                }
            } else {
                throw new IllegalArgumentException("obj: " + obj + " cannot be closed.");
            }
        } else {
            throw new IllegalArgumentException("obj: " + obj + " cannot be closed.");
        }
    }

    /**
     * Never creates the file: if unifixApkConfig.info is absent from uniFixApkDir, the write is
     * dropped.
     */
    public static void writeApkConfigInfo(String uniFixApkDir, String key, Object val) {
        LogUtil.i(TAG, "writeUnifixApkConfigInfo key | val : " + key + " | " + val);
        writeUnifixInfo(uniFixApkDir, UNIFIX_INFO_APK_CONFIG_FILE, key, val, false);
    }

    /**
     * 根据key，将val写入对应文件中
     *
     * @param dir     工作目录
     * @param infoFileName 文件名
     * @param key          键
     * @param value        键值
     * @param forceCreate  当文件不存在时，是否要强制创建
     */
    private static void writeUnifixInfo(String dir,
                                        String infoFileName,
                                        String key,
                                        Object value,
                                        boolean forceCreate) {
        // A null value is a silent no-op, which the value.toString() calls below rely on.
        if (value == null) {
            return;
        }
        LogUtil.i(TAG, "writeUnifixInfo key | val : " + key + " | " + value.toString());
        String err;
        // An empty dir, file name, key or value text is reported with the same directory message,
        // and nothing is written.
        if (anyEmpty(dir, infoFileName, key, value.toString())) {
            err = "writeUnifixInfo: file directory is null";
        } else {
            try {
                File file = new File(dir, infoFileName);
                // A new file, holding only this one key, is made only when forceCreate is set;
                // either way the method returns here.
                if (!file.exists()) {
                    LogUtil.e(TAG, "writeUnifixInfo: info file is not exist");
                    if (forceCreate) {
                        JSONObject json = new JSONObject();
                        json.putOpt(key, value);
                        createFile(dir, infoFileName, json.toString());
                    }
                    return;
                }
                err = null;
                // Read, merge, rewrite: the whole file is parsed, the key is set (replacing any
                // old value) and the full object is written back; an empty or malformed file
                // throws JSONException and is left untouched.
                String str = readFileContent(dir + File.separator + infoFileName);
                JSONObject json = new JSONObject(str);
                json.putOpt(key, value);
                createFile(dir, infoFileName, json.toString());
            } catch (JSONException e) {
                err = "writeUnifixInfo JSONException : " + e.getMessage();
            }
        }
        if (err != null) {
            LogUtil.e(TAG, err);
        }
    }

    /**
     * 判断应用的签名，与给定的签名是否匹配。匹配时为 true，否则为 false。
     *
     * @param context    应用上下文
     * @param sigHashes  给定签名信息列表
     * @param hashMethod 哈希算法
     *
     * @return 匹配结果标志
     */
    public static boolean matchSignatures(Context context, List<String> sigHashes, String hashMethod) {
        // context must be non-null; the app's own hashes are computed with the same hashMethod
        // that produced sigHashes.
        final List<String> currentSigHashes = getSignatureHashes(context.getPackageManager(),
                context.getPackageName(),
                hashMethod);
        // Null or empty current hashes mean no match.
        if (null != currentSigHashes && currentSigHashes.size() > 0) {
            // Every current hash must appear in sigHashes, and extra entries in sigHashes are
            // allowed: current [a,b] against [a,b,c] is true, against [a] false.
            for (String hash : currentSigHashes) {
                if (!sigHashes.contains(hash)) {
                    return false;
                }
            }
            // Reached only when every hash passed and the list is non-empty, so this returns true
            // on its first hash.
            for (String hash : currentSigHashes) {
                if (sigHashes.contains(hash)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 删除指定文件
     *
     * @param file 文件
     *
     * @return 删除成功时，为 true，否则为 false
     */
    private static boolean safeDeleteFile(File file) {
        // A null or missing file counts as already deleted.
        if (file == null) {
            return true;
        }
        if (file.exists()) {
            LogUtil.i(TAG, "safeDeleteFile, try to delete path: " + file.getPath());
            // File.delete fails on a non-empty directory; the file is then scheduled for removal
            // at VM exit, and false is returned.
            if (!file.delete()) {
                LogUtil.e(TAG, "Failed to delete file, try to delete when exit. path: " + file.getPath());

                file.deleteOnExit();
                return false;
            }
        }
        return true;
    }

    /**
     * 递归删除文件或文件夹，保留名称在给定列表中的文件或文件夹
     *
     * @param file  文件
     * @param names 需保留的文件名列表
     *
     * @return 文件存在时返回 true，否则返回 false
     */
    private static boolean deleteMatchingFiles(File file, List<String> names) {
        // Returns false only when the path is missing; true does not mean anything was deleted.
        if ((file == null) || !file.exists()) {
            return false;
        }
        // An entry whose name is in names is kept with everything below it, and this also applies
        // to the starting path itself.
        if (file.isFile()) {
            if (names.contains(file.getName())) {
                return true;
            }
        } else if (file.isDirectory()) {
            if (names.contains(file.getName())) {
                return true;
            }
            File[] files = file.listFiles();
            if (files == null) {
                return true;
            }
            // Children go first so the directory can be emptied; if a kept child remains, the
            // directory's own delete fails and it is only scheduled for exit.
            for (File f : files) {
                deleteMatchingFiles(f, names);
            }
        } else {
            // An entry that is neither a file nor a directory is left alone.
            return true;
        }
        safeDeleteFile(file);
        return true;
    }

    /**
     * 给定列表不为空时，递归删除文件或文件夹并保留名称在列表中的文件；否则递归删除文件或文件夹
     *
     * @param path 文件或文件夹路径
     *
     * @return 文件存在时返回 true，否则返回 false
     */
    public static final boolean deleteFileOrMatching(String path, List<String> names) {
        // names must be non-null; an empty list deletes the whole tree.
        if (path == null) {
            return false;
        }
        boolean result;
        if (names.size() > 0) {
            File file = new File(path);
            result = deleteMatchingFiles(file, names);
        } else {
            File file = new File(path);
            result = deleteRecursive(file);
        }
        return result;
    }

    /**
     * TextUtils.isEmpty is true for null as well as for "".
     */
    private static boolean anyEmpty(String... strings) {
        for (String str : strings) {
            if (TextUtils.isEmpty(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Looks only in the top-level uf directory, not in a per-patch subdirectory.
     */
    private static File getExistingFile(Context context, String name) {
        File internalFile = new File(ShareUniFixUtils.getUniFixDir(context), name);
        if (internalFile.exists()) {
            return internalFile;
        }
        return null;
    }

    /**
     * 构建uniFixApkDir的全路径
     *
     * @param uniFixDir 工作目录
     * @param md5       md5值
     *
     * @return uniFixApkDir
     */
    public static String buildDirPath(String uniFixDir, String md5) {
        // A null or empty input on either side gives "".
        if (anyEmpty(uniFixDir, md5)) {
            return "";
        }
        // The subdirectory name is md5.hashCode() in lowercase hex: "abc" hashes to 96354, so
        // uniFixDir "/d" gives "/d/17862"; a negative hash gives eight hex digits.
        return uniFixDir + File.separator + (TextUtils.isEmpty(md5) ? "FFFFFFFF" : Integer.toHexString(md5.hashCode()));
    }

    /**
     * Uses forceCreate, so the first write creates unifixApplication.info, and its directory,
     * holding just this key.
     */
    public static void writeApplicationInfo(String uniFixApkDir, String key, Object val) {
        LogUtil.i(TAG, "writeUnifixApplicationInfo key | val : " + key + " | " + val);
        writeUnifixInfo(uniFixApkDir, UNIFIX_INFO_APPLICATION_FILE, key, val, true);
    }

    /**
     * Creates the directory chain and the file as needed, then overwrites the file with constant;
     * IOExceptions here and in writeFile are logged, not thrown, so callers cannot tell whether
     * the write happened.
     */
    public static void createFile(String dirName, String fileName, String constant) {
        LogUtil.i(TAG, "createFile");
        try {
            File dir = new File(dirName);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            File file = new File(dirName, fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            writeFile(file, constant);
        } catch (IOException e) {
            LogUtil.e(TAG, "createFile IOException : " + e.getMessage());
        }
    }

    public static boolean isApkConfigInfoExist(Context context) {
        LogUtil.i(TAG, "isExistUniFixApkConfigInfo");
        if (null != getExistingFile(context, UNIFIX_INFO_APK_CONFIG_FILE)) {
            return true;
        }
        return false;
    }

    /**
     * 删除给定文件。在给定文件有内容时，需要递归删除其中所有内容。
     *
     * @param file 给定文件
     *
     * @return 文件存在时返回 true，否则返回 false
     */
    private static boolean deleteRecursive(File file) {
        // Returns false only when the path does not exist.
        if ((file == null) || !file.exists()) {
            return false;
        }
        if (file.isFile()) {
            // 是文件，直接删除
        } else if (file.isDirectory()) {
            // 是文件夹，递归删除其内容
            File[] files = file.listFiles();
            // listFiles returns null when the directory cannot be read; the directory is then left
            // in place.
            if (files == null) {
                return true;
            }
            for (File f : files) {
                deleteRecursive(f);
            }
        } else {
            return true;
        }
        // Reached for files, and for directories after their children; the result of
        // safeDeleteFile is ignored.
        safeDeleteFile(file);
        return true;
    }

    /**
     * 判断给定字符串str是否满足JSON格式，如果满足则返回 true，否则返回 false。
     *
     * @param str 字符串
     *
     * @return 真或假
     */
    public static final boolean isJson(String str) {
        // Only a JSON object passes; a JSON array or a plain value such as "[1]" or "3" returns
        // false.
        try {
            new JSONObject(str);
            return true;
        } catch (JSONException e) {
            LogUtil.w(TAG, "str is not json");
            return false;
        }
    }

    /**
     * 判断补丁包目录是否存在且正确
     *
     * @param dirName 补丁包路径
     * @param apkName 补丁包名称
     * @param libSum  期望的 so 库数量
     *
     * @return 补丁包存在且 so 库数量一致时为 true，否则为 false
     */
    public static boolean isApkDirComplete(String dirName, String apkName, int libSum) {
        LogUtil.i(TAG, "isExistUniFixApkDir " + "dir | apkName | dexSum | libSum : " + dirName + " | " + apkName + " | 1 | " + libSum);
        File file = new File(dirName);
        boolean existApk = false;
        int libraryHasFound = 0;
        // Expected layout: dirName holds a file named apkName and lib/<abi>/ directories of native
        // libraries.
        if (file.exists() && file.isDirectory()) {
            for (File f : file.listFiles()) {
                if (f.getName().equals(APK_LIB) && f.isDirectory()) {
                    for (File ff : f.listFiles()) {
                        if (ff.isDirectory()) {
                            // Counts only files directly inside an ABI directory whose names start
                            // with "lib" and end with ".so"; lib/arm64-v8a/libfoo.so plus
                            // lib/armeabi-v7a/libfoo.so counts as 2.
                            for (File fff : ff.listFiles()) {
                                if (!fff.isFile()) {
                                    continue;
                                }
                                if (fff.getName().endsWith(".so")
                                        && fff.getName().startsWith("lib")) {
                                    ++libraryHasFound;
                                }
                            }
                        }
                    }
                } else if (f.getName().equals(apkName) && f.isFile()) {
                    existApk = true;
                }
            }
        }
        // The dex count is fixed at 1 and appears only in the log.
        int classHasFound = 1;
        LogUtil.i(TAG, "isExistUniFixApkDir lib | dex = " + libraryHasFound + " | " + classHasFound);
        // The count must match exactly, so with libSum 0 any library found makes the directory
        // incomplete.
        if (existApk && libSum == libraryHasFound) {
            LogUtil.i(TAG, "isExistUniFixApkDir true");
            return true;
        }
        return false;
    }

    public static String buildOatPath(String dirName) {
        // Only API 26 and later get a path; older levels return "".
        if (Build.VERSION.SDK_INT > 25) {
            try {
                // The instruction set is looked up once, by reflection on
                // VMRuntime.getCurrentInstructionSet, and cached; a result such as "arm64" turns
                // dirName "/d" into "/d/oat/arm64".
                if (currentInstructionSet == null) {
                    Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
                    Method currentGet = clazz.getDeclaredMethod("getCurrentInstructionSet");
                    currentInstructionSet = (String) currentGet.invoke(null);
                    LogUtil.i(TAG, "getCurrentInstructionSet:" + currentInstructionSet);
                }
                return dirName + "/oat/" + currentInstructionSet;
            } catch (Exception e) {
                // A lookup failure is rethrown unchecked instead of yielding a fallback path.
                throw new RuntimeException("getCurrentInstructionSet fail:", e);
            }
        }
        return "";
    }

    /**
     * Checks for unifixOther.info in the top-level directory only.
     */
    public static boolean isOtherInfoExist(Context context) {
        LogUtil.i(TAG, "isExistUniFixOtherInfo");
        if (null != getExistingFile(context, UNIFIX_INFO_OTHER_FILE)) {
            return true;
        }
        return false;
    }

    public static int getVersionCode(Context context) {
        int versionCode = 0;
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // On API 28 and later the long version code is cast to int, keeping its low 32
                // bits, so versionCodeMajor is dropped.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
                    versionCode = (int) info.getLongVersionCode();
                } else {
                    versionCode = info.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        // 0 is also the result for a null context or an unknown package.
        return versionCode;
    }

    public static String getVersionName(Context context) {
        if (context != null) {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(ShareUniFixUtils.getPackageName(context), 0);
                return info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    public static String getPackageName(Context context) {
        if (context != null) {
            return context.getPackageName();
        }
        return "";
    }

    public static String getSourceApkPath(Context targetContext) {
        LogUtil.d(TAG, "getSourceApkPath");
        return getSourcePath(targetContext);
    }

    private static String getSourcePath(Context targetContext) {
        LogUtil.d(TAG, "getSourceApkPath");
        String sourceDir = null;
        if (TextUtils.isEmpty(sourceDir)) {
            // Returns the path of the app's installed APK as reported by the context.
            sourceDir = targetContext.getPackageResourcePath();
        } else {
            try {
                sourceDir = targetContext.getPackageManager().getApplicationInfo(null, 0).sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return sourceDir;
    }
}
