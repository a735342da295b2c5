/*
 * Static helpers for a patching runtime: app and device queries (versions, meta-data, signing
 * digests, storage, network, ABI), lookups of the installed and new APK locations, and JSON status
 * strings for patch events. Several results are computed once and then cached, either in static
 * fields (the debug flag and the instruction set) or in ShareFunc properties (the working
 * directory, the ABI list and the new APK's hex hash), so later calls read the cache.
 * getInstallApkPath and getNewApkDir both build on getDir. getInstalledApkAbis falls back from the
 * ShareFunc cache to the application info file and finally to scanning the APK zip.
 */
package com.netease.ntunisdk.unifix.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import com.netease.ntunisdk.modules.api.ModulesManager;
import com.netease.ntunisdk.modules.personalinfolist.HookManager;
import com.netease.ntunisdk.unifix.Share.ShareFunc;
import com.netease.ntunisdk.unifix.UniFixBase;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"TryFinallyCanBeTryWithResources","WeakerAccess"})
public class UniFixUtils {
    // Cached FLAG_DEBUGGABLE bit: -1 means not read yet, 0 means not debuggable, and any other
    // value means debuggable.
    private static int debugFlag = -1;

    // Set by getCurrentInstructionSet after its first successful reflective call and null until
    // then.
    private static String instructionSet;

    @SuppressLint("HardwareIds")
    public static String getAndroidId(final Context context) {
        // The id is not read from the context; it comes from ModulesManager.extendFunc with a JSON
        // request whose methodId is getUDID.
        return ModulesManager.getInst().extendFunc("rwadvbase", "deviceInfo", "{\"methodId\":\"getUDID\"}");
    }

    // Returns true only when the platform reports Wi-Fi. A null context, a missing service, a
    // missing network or capabilities object, and any exception all give false.
    public static final boolean isWifiState(final Context context) {
        if(null == context) {
            return false;
        }
        final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return false;
        }
        try {
            // getActiveNetwork exists only from API 23, so older devices use the per-type query
            // instead. That query tells whether Wi-Fi is available, not whether it is the active
            // network.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                final NetworkInfo networkinfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (networkinfo != null) {
                    return networkinfo.isAvailable();
                }
            } else {
                final Network network = connectivityManager.getActiveNetwork();
                if (network != null) {
                    final NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                    if (networkCapabilities != null) {
                        return networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * 签名加密
     * @param sig 签名
     * @param formatter 格式 例如MD5
     * @return 加密后16进制
     */
    private static String hashSignature(Signature sig, String formatter) {
        byte[] signatureBytes = sig.toByteArray();
        // If the algorithm name is unknown, this marker string is returned instead of throwing, so
        // callers always get a string.
        String hexString = "error!";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(formatter);
            if (messageDigest != null) {
                byte[] digest = messageDigest.digest(signatureBytes);
                StringBuilder sb = new StringBuilder();
                for (byte b : digest) {
                    // OR-ing 0x100 always yields three hex digits, so substring(1, 3) keeps a
                    // zero-padded pair. For example, byte 0x0A becomes 0x10A, which is "10a", and
                    // "0a" is kept.
                    sb.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
                }
                hexString = sb.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return hexString;
    }

    /**
     * 获取签名
     * @param sigs 执行签名数组
     * @param formatter 格式 例如MD5
     * @return 多个签名的列表
     */
    private static List<String> hashSignatures(Signature[] sigs, String formatter) {
        // Null entries are skipped, so the list can be shorter than the array. The list keeps the
        // array's order.
        List<String> signaturesList = new ArrayList<>();
        for (Signature sig : sigs) {
            if (null != sig) {
                signaturesList.add(hashSignature(sig, formatter));
            }
        }
        return signaturesList;
    }

    public static String getAppPackageName(Context context) {
        // Gives the empty string rather than null when there is no context.
        String packageName = "";
        if (null != context) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    public static int getAppVersionCode(Context context) {
        // Stays 0 for a null context or when the package cannot be found.
        int versionCode = 0;
        if (null != context) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // From API 28 the long code is cast to int, which keeps only its low 32 bits,
                    // so any major-version part is dropped.
                    versionCode = (int)pi.getLongVersionCode();
                } else {
                    versionCode = pi.versionCode;
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        String versionName = "";
        if (null != context) {
            try {
                PackageManager pm = context.getPackageManager();
                PackageInfo pi = pm.getPackageInfo(getAppPackageName(context), 0);
                versionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return versionName;
    }

    public static String getAppMetaDataValue(Context context, String metaDataName) {
        String value = "";
        if (null != context) {
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(getAppPackageName(context), PackageManager.GET_META_DATA);

                // appInfo.metaData is null if the app declares no meta-data.
                Object tempValue = null == appInfo.metaData ? null : appInfo.metaData.get(metaDataName);
                if (null != tempValue) {
                    // Any meta-data type, such as an int, boolean or string, is returned in string
                    // form. A missing key or a missing metaData bundle leaves the empty string.
                    value = String.valueOf(tempValue);
                }

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String getDebugSuffix(Context context) {
        // Depends on the flag that isApkInDebug caches, so it is worked out once per process.
        return isApkInDebug(context) ? "debug" : "";
    }

    public static String getHashHex(String str) {
        if (TextUtils.isEmpty(str)) {
            // Null or empty input maps to this fixed marker.
            return "FFFFFFFF";
        }
        // Unpadded hex of String.hashCode, so it has 1 to 8 digits. For example, "a" has hashCode
        // 97, which gives "61", and a negative hash always gives 8 digits.
        return Integer.toHexString(str.hashCode());
    }

    public static String getSystemModel() {
        return Build.MODEL;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static Locale[] getSystemLanguageList() {
        return Locale.getAvailableLocales();
    }

    public static String getSystemLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static final long getAvailableInternalMemorySize() {
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Free bytes on the data partition are available blocks times block size; 1000 blocks of
        // 4096 bytes give 4096000.
        long blockSize = stat.getBlockSizeLong();
        long availableBlocks = stat.getAvailableBlocksLong();
        return availableBlocks * blockSize;
    }

    public static boolean isApkInDebug(Context context) {
        if (null == context) {
            return false;
        }

        // Computed only once. A failure returns false without caching anything, so the next call
        // tries again.
        if (debugFlag < 0) {
            try {
                ApplicationInfo info = context.getApplicationInfo();
                // Stores the masked bit, which is nonzero exactly when the app is debuggable.
                debugFlag = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE);
            } catch (Exception e) {
                return false;
            }
        }
        return debugFlag != 0;
    }

    // ca must not be null, or equals throws. Null entries in cb never match, and an empty cb gives
    // false.
    public static boolean isEqualsAnyone(String ca, String... cb) {
        for (String cn : cb) {
            if (ca.equals(cn)) {
                return true;
            }
        }
        return false;
    }

    // True when any argument is null or empty. Calling it with no arguments gives false.
    public static boolean isNullOrNil(String... strings) {
        for (String string : strings) {
            if (TextUtils.isEmpty(string)) {
                return true;
            }
        }
        return false;
    }

    public static String getDir(Context context) {

        // The first call with a context creates the private directory from context.getDir("uf"),
        // which Android names app_uf, and stores its path. Later calls return the stored path even
        // without a context. With no stored path and no context, the empty string is returned.
        String dir = ShareFunc.getPropStr("directory", "");
        if (TextUtils.isEmpty(dir) && context != null) {
            dir = context.getDir("uf", Context.MODE_PRIVATE).getAbsolutePath();
            ShareFunc.setPropStr("directory", dir);
        }

        return dir;
    }

    // Lists the ABI folder names found under lib/ in the base APK. It tries three sources in
    // order: the ShareFunc property, then the base_apk_abi_list attribute in
    // unifixApplication.info, then a zip scan whose result is written back to that file. Every
    // successful path stores the string form in ShareFunc and returns a new array parsed from it.
    // The method is synchronized, so only one thread at a time can scan and write the cache.
    public static synchronized JSONArray getInstalledApkAbis(Context context) {
        try {
            String abisStr = ShareFunc.getPropStr("base_apk_abi_list", "");
            // A null context returns whatever is cached. If the cache is empty, parsing "" throws
            // a JSONException, and the outer catch turns that into a null result.
            if (!"".equals(abisStr) || (context == null)) {
                Logger2.debug("UniSDK UniFixUtils", "getInstalledApkAbis -> abisStr: " + abisStr);
                return new JSONArray(abisStr);
            }
            
        
            String infoDir = ShareUniFixUtils.getUniFixDir(context);
            JSONArray abisJson = (JSONArray) ShareUniFixUtils.getAttribute("base_apk_abi_list",
                    ShareUniFixUtils.readFileContent(infoDir + File.separator + "unifixApplication.info"));
        
            if (abisJson == null) {
                abisJson = new JSONArray();
                long startTime = System.currentTimeMillis();
            
                String baseApkPath = getInstallApkPath(context);
                // getInstallApkPath gives the empty string for paths inside app_uf, and then the
                // running package's own resource path is scanned instead.
                if ("".equals(baseApkPath)) {
                    baseApkPath = context.getPackageResourcePath();
                }
            
                File baseApkFile = new File(baseApkPath);
            
                HashSet<String> abis = new HashSet<>();
            
                ZipFile zipFile = null;
                try {
                    zipFile = new ZipFile(baseApkFile);
                    Enumeration entrys = zipFile.entries();
                    StringBuilder sb = new StringBuilder();
                    String basePath = null;
                    while (entrys.hasMoreElements()) {
                        ZipEntry entry = (ZipEntry) entrys.nextElement();
                        String name = entry.getName();
                        // The basePath check skips the rest of a folder once one .so in it has
                        // been seen, which saves work when a folder's entries are listed together.
                        // If the same ABI appears again later, the set simply absorbs the
                        // duplicate.
                        if (name.startsWith("lib/") && (basePath == null || !name.startsWith(basePath)) && name.endsWith(".so")) {
                            sb.delete(0, sb.length());
                            // Copies the characters from index 4, just after "lib/", up to the
                            // next slash. For example, lib/arm64-v8a/libx.so yields arm64-v8a.
                            char c = name.charAt(4);
                            int index = 4;
                            while ('/' != c) {//not safe
                                sb.append(c);
                                c = name.charAt(++index);
                            }
                            basePath = "lib/" + sb.toString() + "/";
                            abis.add(sb.toString());
                        }
                    }
                } catch (IOException e1) {
                    // After a scan error the set stays empty, and that empty list is still written
                    // to the info file and cached.
                    if (Logger2.debugEnabled) {
                        e1.printStackTrace();
                    }
                    Logger2.error("UniSDK UniFixUtils", "getInstalledApkAbis -> inner -> e: " + e1.getMessage());
                } finally {
                    if (zipFile != null) {
                        try {
                            zipFile.close();
                        } catch (IOException ignored) {
                        
                        }
                    }
                }
            
                // The set is a HashSet, so the order of the resulting array is not defined.
                for (String item : abis) {
                    abisJson.put(item);
                }
            
                // The list is saved to the info file, so a later process can read it there instead
                // of scanning again.
                ShareUniFixUtils.writeApplicationInfo(infoDir, "base_apk_abi_list", abisJson);
                long endTime = System.currentTimeMillis();
                Logger2.debug("UniSDK UniFixUtils", "getInstalledApkAbis -> time consuming\uff1a " + (endTime - startTime));
            }
        
            abisStr = abisJson.toString();
            
            ShareFunc.setPropStr("base_apk_abi_list", abisStr);
            Logger2.debug("UniSDK UniFixUtils", "getInstalledApkAbis -> abisStr: " + abisStr);

            // Parsing the string again gives the caller a new array rather than the one that was
            // just written.
            return new JSONArray(abisStr);
        } catch (Exception e) {
            if (Logger2.debugEnabled) {
                e.printStackTrace();
            }
            Logger2.error("UniSDK UniFixUtils", "getInstalledApkAbis -> e: " + e.getMessage());
        }

        return null;
    }

    // Returns the hex digests of the package's signing certificates. It returns null when the
    // package is unknown or the platform reports no signing data.
    public static List<String> getSignaturesList(PackageManager pm, String packageName,
                                                   String formatter) {
        // get signatures by different ways
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                final PackageInfo packageInfo =
                        pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo == null
                        || packageInfo.signingInfo == null) {
                    return null;
                }
                // With several signers, the current signer set is used. With a single signer, the
                // certificate rotation history is used, so the list can include past certificates
                // as well as the current one.
                final Signature[] historicalSignaturesArray =
                        packageInfo.signingInfo.hasMultipleSigners()
                                ? packageInfo.signingInfo.getApkContentsSigners()
                                : packageInfo.signingInfo.getSigningCertificateHistory();

                return hashSignatures(historicalSignaturesArray, formatter);
            }

            // Before API 28, GET_SIGNATURES is the only source here. A null first entry is treated
            // the same as having no signatures.
            @SuppressLint("PackageManagerGetSignatures")
            final PackageInfo packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);

            if (packageInfo == null
                    || packageInfo.signatures == null
                    || packageInfo.signatures.length == 0
                    || packageInfo.signatures[0] == null) {
                return null;
            }

            return hashSignatures(packageInfo.signatures, formatter);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // Builds a JSON object from the status, the base and current version pairs read from ShareFunc
    // (version codes default to 1) and the new version pair passed in. Its text goes to the
    // listener's patchSuccess when isEnhance is true and to patchFail otherwise. Nothing is sent
    // when no listener is set.
    public static void callbackPatchEvent(int status, int newVersionCode,
                                           String newVersionName, boolean isEnhance) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("status", status);
            int baseVersionCode = ShareFunc.getPropInt("base_version_code", 1);
            // putOpt leaves out any key whose value is null, so an unset version name is simply
            // absent from the JSON.
            String baseVersionName = ShareFunc.getPropStr("base_version_name");

            int versionCode = ShareFunc.getPropInt("version_code", 1);
            // The name field is read from the "version_name" key.
            String versionName = ShareFunc.getPropStr("version_name");
            jsonObject.putOpt("baseVersionCode", baseVersionCode);
            jsonObject.putOpt("baseVersionName", baseVersionName);
            jsonObject.putOpt("versionCode", versionCode);
            jsonObject.putOpt("versionName", versionName);
            jsonObject.putOpt("newVersionCode", newVersionCode);
            jsonObject.putOpt("newVersionName", newVersionName);
            if (UniFixBase.getInstance().eventListener != null) {
                if (isEnhance) {
                    UniFixBase.getInstance().eventListener.patchSuccess(jsonObject.toString());
                } else {
                    UniFixBase.getInstance().eventListener.patchFail(jsonObject.toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Uses the same status and version fields as callbackPatchEvent, without the new version pair
    // and with the boolean result added. It returns the text and returns null only if a
    // JSONException occurs.
    public static String callbackRecordStr(int status, boolean result) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("status", status);
            int baseVersionCode = ShareFunc.getPropInt("base_version_code", 1);
            String baseVersionName = ShareFunc.getPropStr("base_version_name");

            int versionCode = ShareFunc.getPropInt("version_code", 1);
            // The name field is read from the "version_name" key, as in callbackPatchEvent.
            String versionName = ShareFunc.getPropStr("version_name");
            jsonObject.putOpt("baseVersionCode", baseVersionCode);
            jsonObject.putOpt("baseVersionName", baseVersionName);
            jsonObject.putOpt("versionCode", versionCode);
            jsonObject.putOpt("versionName", versionName);
            jsonObject.putOpt("result", result);

            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String getInstallApkPath(Context context) {

        // Prefers base_apk_path from unifixApplication.info in the getDir directory. If that value
        // is absent or empty, it asks PackageManager for the running package's source path.
        String oldApkPath = "";
        //判断是否存在
        if (VerifyInfoUtils.isApplicationInfoExist(context)) {
            //读取
            String appInfoPath = UniFixUtils.getDir(context) + File.separator + "unifixApplication.info";
            String content = VerifyInfoUtils.readFileText(appInfoPath);
            if (!TextUtils.isEmpty(content)) {
                oldApkPath = VerifyInfoUtils.getAttributeString("base_apk_path", content, "");
            }
        }
    
        // context must not be null here, because getPackageName is called on it directly.
        oldApkPath = TextUtils.isEmpty(oldApkPath) ? getSourceApkPath(context, context.getPackageName()) : oldApkPath;

        // A path inside the app_uf directory created by getDir is replaced with the empty string,
        // so only a path outside that directory is returned.
        if (oldApkPath != null && oldApkPath.contains("app_uf")) {
            oldApkPath = "";
        }
    
        Logger2.debug("UniSDK UniFixUtils", "getInstallApkPath -> oldApkPath: " + oldApkPath);
    
        return oldApkPath;
    }

    public static String getSourceApkPath(Context context) {
        Logger2.debug("UniSDK UniFixUtils", "getSourceApkPath");
        // Passing a null package name makes the overload below return the context's package
        // resource path.
        return getSourceApkPath(context, null);
    }

    public static String getSourceApkPath(Context context, String packageName) {
        Logger2.debug("UniSDK UniFixUtils", "getSourceApkPath");
        // A null or empty name returns the context's own resource path. An unknown name returns
        // null after the stack trace is printed.
        if (TextUtils.isEmpty(packageName)) {
            return context.getPackageResourcePath();
        }

        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            return appInfo.sourceDir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }
    
    public static String getNewApkDir(Context context) {
        // The result is the getDir path plus the hex hash of the stored new_apk_md5 string. The
        // hex form is cached under new_apk_md5_hex after it is first computed. For example, an md5
        // string whose hashCode is 97 gives <dir>/61.
        String newHashHex = ShareFunc.getPropStr("new_apk_md5_hex", "");
        if (TextUtils.isEmpty(newHashHex)) {
            String newHash = ShareFunc.getPropStr("new_apk_md5", "");
            if (TextUtils.isEmpty(newHash)) {
                // With neither hash property set there is no new APK directory, so the empty
                // string is returned.
                return "";
            }
        
            newHashHex = UniFixUtils.getHashHex(newHash);
        
            ShareFunc.setPropStr("new_apk_md5_hex", newHashHex);
        }
    
        return UniFixUtils.getDir(context) + File.separator + newHashHex;
    }

    public static String getUseAbiFromNativeLibraryDir(Activity act) {
        String dir = getNativeLibraryDir(act);
        if (!TextUtils.isEmpty(dir)) {
            // Takes the last path segment, so a directory ending in /lib/arm64 gives arm64.
            String abi = dir.substring(dir.lastIndexOf(File.separator) + 1);
            Logger2.info("UniSDK UniFixUtils", "getUseAbiFromNativeLibraryDir abi : " + abi);
            return abi;
        }
        return "";
    }

    public static String getNativeLibraryDir(Activity act) {
        if (null == act) {
            return "";
        }

        try {
            PackageManager pm = act.getPackageManager();
            // The component comes from the activity's launching intent. getActivityInfo then
            // supplies the applicationInfo whose nativeLibraryDir is returned.
            ComponentName cn = act.getIntent().getComponent();
            ActivityInfo info = pm.getActivityInfo(cn, PackageManager.GET_META_DATA);
            String dir = info.applicationInfo.nativeLibraryDir;
            Logger2.info("UniSDK UniFixUtils", "getNativeLibraryDir dir : " + dir);
            return dir;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    // Makes a blocking HTTPS GET, so it must run off the main thread. The body is read line by
    // line, parsed as JSON, and its ip field is returned, or the empty string if that field is
    // missing.
    public static String getNetIp() {
        String ip = "";
        try {
            URL url = new URL("https://ipcheck.example");
            HttpURLConnection httpUrl = (HttpURLConnection) url.openConnection();
            // A response other than 200 leaves ip at its initial empty string.
            if (httpUrl.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = httpUrl.getInputStream();
                BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
                StringBuilder sb = new StringBuilder();
                // ip also serves as the line buffer, so it is null when the loop ends until the
                // JSON parse assigns it.
                while ((ip = br.readLine()) != null) {
                    sb.append(ip + "\n");
                }
                is.close();

                String result = sb.toString();
                if (result != null) {
                    try {
                        ip = new JSONObject(result).optString("ip");
                    } catch (Exception e) {
                        ip = "";
                        e.printStackTrace();
                    }
                }

                Logger2.info("UniSDK UniFixUtils", "getNetIp run: ip = " + ip);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return ip;
    }

    // The instruction set is looked up through reflection. Build.SUPPORTED_ABIS is checked only
    // when that lookup throws, so a successful lookup without x86 returns false without looking at
    // the ABI list.
    public static boolean isX86Equipment() {
        try {
            String currentInstructionSet = getCurrentInstructionSet();
            if (currentInstructionSet.contains("x86")) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();

            Logger2.warn("UniSDK UniFixUtils", "isX86Equipment Exception : " + e.getMessage());

            String[] abis = Build.SUPPORTED_ABIS;

            Logger2.info("UniSDK UniFixUtils", "isX86Equipment abis = " + Arrays.toString(abis));
            for (String abi : abis) {
                if (abi.contains("x86")) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isNoExistX86So(String baseApkPath) {
        boolean noExistX86So = true;

        Logger2.info("UniSDK UniFixUtils", "isNoExistX86So baseApkPath : " + baseApkPath);

        if (null == baseApkPath) {
            return noExistX86So;
        }

        try {
            //从apk中拿到所有.so文件
            ZipFile zipFile = new ZipFile(baseApkPath);
            zipFile.entries();
            Enumeration<? extends ZipEntry> ens = zipFile.entries();
            while (ens.hasMoreElements()) {
                ZipEntry next = ens.nextElement();
                String apkf = next.getName();
                if (next.isDirectory()) {
                } else {
                    if (apkf.startsWith("lib/") && apkf.endsWith(".so")) {
                        // The ABI is the text between the first and second slash. For example,
                        // lib/x86_64/libx.so gives x86_64.
                        String entryAbi = apkf.substring(apkf.indexOf("/") + 1, apkf.indexOf("/", apkf.indexOf("/") + 1));
                        Logger2.info("UniSDK UniFixUtils", "str = " + entryAbi);

                        if (entryAbi.contains("x86")) {

                            // The zip file is closed before the early return.
                            zipFile.close();
                            return false;
                        }
                    }
                }
            }
            zipFile.close();
        } catch (IOException e) {
            e.printStackTrace();

            Logger2.warn("UniSDK UniFixUtils", "isNoExistX86So IOException : " + e.getMessage());
        }

        return noExistX86So;
    }

    // 反射 dalvik.system.VMRuntime.getCurrentInstructionSet()获取指令集
    public static String getCurrentInstructionSet() throws ClassNotFoundException, IllegalAccessException,
            NoSuchMethodException, InvocationTargetException {
        // A failed call leaves the cache null, so the next call tries the reflection again.
        if (instructionSet != null) {
            return instructionSet;
        }

        Class<?> clazz = Class.forName("dalvik.system.VMRuntime");
        Method getCurrentInstructionSetMethod = clazz.getDeclaredMethod("getCurrentInstructionSet");
        instructionSet = (String) getCurrentInstructionSetMethod.invoke(null);

        Logger2.info("UniSDK UniFixUtils", "getCurrentInstructionSet:" + instructionSet);

        return instructionSet;
    }

    public static final void restartApplication(Context context) {
        if (null == context) {
            Logger2.error("UniSDK UniFixUtils", "restartApplication: context instance is null");
            return;
        }

        // Relaunches the package's launch intent with CLEAR_TOP through HookManager.startActivity,
        // then ends the current process. Nothing after this call runs in this process.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        HookManager.startActivity(context, intent);
        // The launch has to be requested before the process is killed, because nothing can be
        // requested after the kill.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
