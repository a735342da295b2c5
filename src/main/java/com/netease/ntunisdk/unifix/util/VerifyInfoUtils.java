/*
 * Reads small text files from the directory given by UniFixUtils.getDir, extracts typed attributes
 * from JSON strings, merges or extends JSON strings, and checks an APK's signatures against an
 * allow list. Every attribute lookup parses the JSON anew through getAttributeInfo;
 * getIntAttribute and getAttributeString narrow its result to one type, and matchAttribute is
 * built on getAttributeString. Errors are logged or swallowed, so callers receive defaults, empty
 * strings, null or false rather than exceptions.
 */
package com.netease.ntunisdk.unifix.util;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public final class VerifyInfoUtils {
    private static final String TAG = "UniSDK VerifyInfoUtils";

    /**
     * Only a value parsed as Integer is returned; a decimal such as 3.0, a quoted "3" or a missing
     * key gives defaultReturn.
     */
    public static int getIntAttribute(String attribute, String infoStr, int defaultReturn) {
        Object object = getAttributeInfo(attribute, infoStr);
        if (object != null) {
            if (object instanceof Integer) {
                return (int) object;
            } else {
                Logger2.warn(TAG, "object type fail");
            }
        }
        return defaultReturn;
    }

    /**
     * Null when the named file is absent, so the existence checks below reduce to a null test.
     */
    private static File getExistingFile(Context ctx, String name) {
        final File f = new File(UniFixUtils.getDir(ctx), name);
        if (f.exists()) {
            return f;
        }
        return null;
    }

    public static String getApkConfigInfo(Context ctx) {
        String InfoFileName = "unifixApkConfig.info";
        final String path = UniFixUtils.getDir(ctx) + File.separator + InfoFileName;

        // An absent file gives an empty string without attempting a read.
        return isApkConfigExist(ctx) ? readFileText(path) : "";
    }

    /**
     * Reads the file as UTF-8 and joins its lines with their terminators dropped, so a file
     * holding "a", a newline and "b" returns "ab". On a read error the text gathered so far is
     * returned.
     */
    public static String readFileText(String filePath) {
        String content = "";
        Logger2.debug(TAG, "getFileInfo filePath = " + filePath);
        File file = new File(filePath);
        if (!file.exists()) {
            return content;
        }
        BufferedReader mBufferedReader = null;
        try {
            FileInputStream inputStream = new FileInputStream(filePath);
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "UTF-8");
            mBufferedReader = new BufferedReader(inputStreamReader);
            String line;
            while ((line = mBufferedReader.readLine()) != null) {
                content += line;
            }
        } catch (FileNotFoundException e) {
            Logger2.error(TAG, "getFileInfo FileNotFoundException : " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Logger2.error(TAG, "getFileInfo UnsupportedEncodingException : " + e.getMessage());
        } catch (IOException e) {
            Logger2.error(TAG, "getFileInfo IOException : " + e.getMessage());
        } finally {
            if (mBufferedReader != null) {
                try {
                    mBufferedReader.close();
                } catch (IOException e) {
                    Logger2.debug(TAG, "getUniHotFixConfigInfo IOException : " + e.getMessage());
                }
            }
        }
        return content;
    }

    /**
     * When exactly one input is empty the other is returned as is, unparsed; both empty gives "".
     * Otherwise every key of twoJson is copied into oneJson, replacing same-named keys:
     * {"a":1,"b":2} with {"b":3} gives {"a":1,"b":3}. Invalid JSON leaves the result empty.
     */
    public static String mergeJsonString(final String oneJson, final String twoJson) {
        Logger2.debug(TAG, "mergeJsonString: oneJson | twoJson = " + oneJson + " | " + twoJson);
        String result = "";
        try {
            if (TextUtils.isEmpty(oneJson) && !TextUtils.isEmpty(twoJson)) {
                result = twoJson;
            } else if (!TextUtils.isEmpty(oneJson) && TextUtils.isEmpty(twoJson)) {
                result = oneJson;
            } else if (TextUtils.isEmpty(oneJson) && TextUtils.isEmpty(twoJson)) {
                result = "";
            } else {
                JSONObject one = new JSONObject(oneJson);
                JSONObject two = new JSONObject(twoJson);
                Iterator<?> keys = two.keys();
                while (keys.hasNext()) {
                    String key = keys.next().toString();
                    one.putOpt(key, two.get(key));
                }
                result = one.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The input comes back unchanged when isNullOrNil reports true for the arguments or jsonString
     * fails to parse; otherwise the key is set to the string value, replacing any earlier value.
     */
    public static String addKeyToJson(final String jsonString, final String key, final String value) {
        Logger2.debug(TAG, "addKeyToJson jsonString | key | value : " + jsonString + " | " + key + " | " + value);
        String result = jsonString;
        try {
            if (UniFixUtils.isNullOrNil(result, key, value)) {
                return result;
            }
            JSONObject one = new JSONObject(result);
            one.putOpt(key, value);
            result = one.toString();
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * True only when the signature list read for apkPath is non-empty and every entry appears in
     * signaturesListWhite; a null or empty list, or one unlisted signature, gives false. Once the
     * first loop passes, the second returns true at its first entry.
     */
    public static boolean verifySignatures(Context context, List<String> signaturesListWhite, final String apkPath) {
        List<String> list = UniFixUtils.getSignaturesList(context.getPackageManager(), context.getPackageName(), apkPath);
        if (list != null && list.size() > 0) {
            for (String str : list) {
                boolean flag = signaturesListWhite.contains(str);
                if (!flag) {
                    return false;
                }
            }
            for (String str : list) {
                boolean flag = signaturesListWhite.contains(str);
                if (flag) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A missing key or a null or malformed infoStr gives null; otherwise the value keeps the type
     * org.json parsed it into, such as String, Integer, Long, Double, Boolean, JSONObject or
     * JSONArray.
     */
    public static Object getAttributeInfo(final String attribute, final String infoStr) {
        Logger2.debug(TAG, "getAttributeInfo attribute = " + attribute + " | infoStr = " + infoStr);
        try {
            final JSONObject jsonObject = new JSONObject(infoStr);
            if (jsonObject.has(attribute)) {
                return jsonObject.get(attribute);
            }
        } catch (Exception e) {
            Logger2.error(TAG, "getAttributeInfo Exception : " + e.getMessage());
        }
        return null;
    }

    public static boolean isApkConfigExist(Context ctx) {
        Logger2.debug(TAG, "isExistUniFixApkConfigInfo");
        final File file = getExistingFile(ctx, "unifixApkConfig.info");
        return file != null;
    }

    /**
     * True when the attribute's string value is "*" or equals value exactly. A null value or
     * infoStr gives false, and a missing or non-string attribute reads as "", which only an empty
     * value matches. Example: value "1.2" matches {"v":"1.2"} and {"v":"*"} but not {"v":1.2},
     * whose value parses as a Double.
     */
    public static boolean matchAttribute(String value, String attribute, final String infoStr) {
        Logger2.debug(TAG, "matchAttributeInfo  value = " + value + " | attribute = " + attribute + " infoStr = " + infoStr);
        if (value != null && infoStr != null) {
            String configVersion = getAttributeString(attribute, infoStr, "");
            if (configVersion.equals("*")) {
                return true;
            }
            if (value.equals(configVersion)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Numbers, booleans and nested objects are logged as a type mismatch and replaced by
     * defaultReturn, as is a missing key.
     */
    public static String getAttributeString(String attribute, final String infoStr, String defaultReturn) {
        Object object = getAttributeInfo(attribute, infoStr);
        if (object != null) {
            if (object instanceof String) {
                return (String) object;
            } else {
                Logger2.warn(TAG, "object type fail");
            }
        }
        return defaultReturn;
    }

    public static boolean isApplicationInfoExist(Context ctx) {
        Logger2.debug(TAG, "isExistUniFixApplicationInfo");
        final File file = getExistingFile(ctx, "unifixApplication.info");
        return file != null;
    }

    /**
     * Looks in the caller's dir, not the getDir directory the other existence checks use.
     */
    public static boolean isApkExist(String dir, String name) {
        Logger2.debug(TAG, "isExistUniFixApk");
        final File file = new File(dir, name);
        if (file.exists()) {
            return true;
        }
        return false;
    }

    public static boolean isOtherInfoExist(Context ctx) {
        Logger2.debug(TAG, "isExistUniFixOtherInfo");
        final File file = getExistingFile(ctx, "unifixOther.info");
        return file != null;
    }

    public static boolean isPreDownloadInfoExist(Context ctx) {
        Logger2.debug(TAG, "isExistUniFixPreDownloadInfo");
        final File file = getExistingFile(ctx, "unifixPreDownload.info");
        return file != null;
    }
}
