/*
 * Static helpers for string slicing and masking, hex, MD5 and Base64 conversion, query strings,
 * device and system-property lookups, password scoring and local broadcasts. Receivers live in a
 * shared map keyed by a caller-chosen id, and registerReceiver and unregisterReceiver, both
 * synchronized on the class, use that id to pair up. notifyAccountDeleteStatusChanged packs a uid
 * and two deletion flags into a local broadcast whose extras parseAccountIntent reads back into an
 * AccountIntentInfo. Many string helpers return the input or a default instead of throwing, and
 * substringBetween and maskMiddle build on substringRange and substringFrom.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.net.Endpoint;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class WidgetUtils {
    /**
     * Holds at most one receiver per id ("which"), so an id can later be unregistered without the
     * caller keeping the receiver object; the action key it listens on is not stored here.
     */
    private static final Map<String, BroadcastReceiver> receivers = new ConcurrentHashMap<>();

    // URL-safe Base64 encoding, then URL encoding
    public static String encodeBase64Url(String contents) {
        // A null input gives null rather than an empty encoding.
        if (contents == null) {
            return null;
        }

        try {
            // Line breaks are stripped before URL encoding, so the result is one unbroken token;
            // bytes come from the platform default charset.
            return URLEncoder.encode(DataDecoder.encodeToString(contents.getBytes(), Base64.URL_SAFE).replace("\n", ""), "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            // Fallback for the checked exception only: the one-argument encode is used when the
            // named charset is reported unsupported.
            return URLEncoder.encode(DataDecoder.encodeToString(contents.getBytes(), Base64.URL_SAFE).replace("\n", ""));
        }
    }

    /**
     * Indices out of range give back the whole origin unchanged rather than throwing; for example
     * ("abc", 1, 9) returns "abc".
     */
    public static String substringRange(String origin, int start, int end) {
        String ret = origin;
        try {
            ret = origin.substring(start, end);
        } catch (StringIndexOutOfBoundsException ex) {
        }

        return ret;
    }

    public static String bytesToHex(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuffer md5str = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns a negative byte into 0..255 before conversion, so -1 becomes
            // "ff" and not a sign-extended value.
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Single-digit values are zero-padded so every byte takes two characters; 0x0A gives
            // "0a" and the output is always twice the input length.
            if (hex.length() == 1) {
                md5str.append("0");
            }
            md5str.append(hex);
        }
        return md5str.toString();
    }

    /**
     * Reads the same extra keys that notifyAccountDeleteStatusChanged writes; a null intent yields
     * an info with a null uid and both flags false.
     */
    public static AccountIntentInfo parseAccountIntent(Intent intent) {
        AccountIntentInfo info = new AccountIntentInfo();
        if (intent != null) {
            info.logoutUid = intent.getStringExtra("logout_uid");
            info.isDeleted = intent.getBooleanExtra("is_deleted", false);
            info.isInDeletion = intent.getBooleanExtra("is_in_deletion", false);
        }
        return info;
    }

    public static String getAppName(Activity activity) {
        String appName;
        try {
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            appName = pm.getApplicationLabel(pm.getApplicationInfo(activity.getPackageName(), 0)).toString();
        } catch (Throwable t) {
            // Any failure, including a missing package, yields an empty label rather than null.
            appName = "";
        }

        return appName;
    }

    /**
     * Keeps `start` leading and `end` trailing characters around five asterisks. Example:
     * ("13812345678", 3, 4) has length 11, 3+4 < 11, so it returns "138" + "*****" + "5678". For
     * ("12345", 3, 2), 3+2 is not below 5, so the head is cut at 5-2=3, giving "123*****45". Null
     * or empty input returns just "*****".
     */
    public static String maskMiddle(String source, int start, int end) {
        int length = source != null ? source.length() : 0;
        if (length > 0) {
            if (end >= length) {
                // When the tail to keep is as long as the text itself, the whole source is shown
                // after the mask.
                return "*****" + source;
            }
            if (start + end < length) {
                return substringRange(source, 0, start) + "*****" + substringFrom(source, length - end);
            } else {
                return substringRange(source, 0, length - end) + "*****" + substringFrom(source, length - end);
            }
        } else {
            return "*****";
        }
    }

    public static synchronized void unregisterReceiver(Context context, String which) {
        // The entry is removed from the map before the null check, so the id is forgotten even if
        // the call then returns early.
        BroadcastReceiver receiver = receivers.remove(which);
        if (context == null || receiver == null) {
            Logger2.debug("RECEIVER_TAG" + String.format("Enter unregisterReceiver %s ignore", which));
            return;
        }

        Logger2.debug("RECEIVER_TAG" + "Enter unregisterReceiver " + which + " " + receiver.hashCode());

        try {
            // Local broadcasts stay inside this process.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception ex) {
            Logger2.error(ex);
        }
    }

    public static void sendBroadcast(Context context, String key, Bundle bundle) {
        Logger2.debug("RECEIVER_TAG" + String.format("Enter sendBroadcast %s", key));

        // The key doubles as the intent action, which receivers match through the filter built in
        // registerReceiver.
        Intent intent = new Intent(key);
        if (bundle != null) {
            intent.putExtras(bundle);
        }

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void notifyOpenQRCodeScanner(Activity activity, String tag, String message) {
        Logger2.debug("RECEIVER_TAG" + String.format("Enter notifyOpenQRCodeScanner %s, %s", tag, message));
        // Only the action is sent; the tag and message appear in the log only, and the bundle is
        // empty.
        sendBroadcast(activity, "ACTION_OPEN_QRCODE_SCANNER", new Bundle());
    }

    public static void notifyAccountDeleteStatusChanged(Activity activity, String uid, boolean isInDeletion, boolean isDeleted) {
        Logger2.debug("RECEIVER_TAG" + String.format("Enter notifyAccountDeleteStatusChanged %s, %b, %b", uid, isInDeletion, isDeleted));
        Bundle bundle = new Bundle();
        // These keys are the ones parseAccountIntent reads, so both sides must change together.
        bundle.putString("logout_uid", uid);
        bundle.putBoolean("is_in_deletion", isInDeletion);
        bundle.putBoolean("is_deleted", isDeleted);
        sendBroadcast(activity, "ACTION_ACCOUNT_DELETE_STATUS_CHANGED", bundle);
    }

    public static synchronized void registerReceiver(Context context, String which, String key, BroadcastReceiver receiver) {
        if (context == null || receiver == null) {
            Logger2.debug("RECEIVER_TAG" + String.format("Enter registerReceiver %s ignore", which));
            return;
        }

        Logger2.debug("RECEIVER_TAG" + "Enter registerReceiver " + which + " " + receiver.hashCode());
        // Registering under an id that is already in use first unregisters the earlier receiver,
        // keeping one live receiver per id.
        if (receivers.containsKey(which)) {
            unregisterReceiver(context, which);
        }

        IntentFilter filter = new IntentFilter();

        // The map entry is stored before the manager registration; the same key string becomes the
        // filter's single action.
        receivers.put(which, receiver);

        filter.addAction(key);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
    }

    public static boolean isMainThread() {
        return (Looper.myLooper() == Looper.getMainLooper());
    }

    /**
     * Cached result of isSimReady; it stays null until a TelephonyManager has been obtained, after
     * which the first answer is kept for the process.
     */
    private static Boolean simReadyCache = null;


    public static boolean assetExists(Context context, String root, String path) {
        AssetManager manager = context.getAssets();
        try {
            Boolean ret = false;
            // Lists only the direct children of root, so path must be a plain entry name, not a
            // nested path.
            for (String item : manager.list(root)) {
                if (item.equals(path)) {
                    ret = true;
                }
            }
            return ret;
        } catch (IOException e) {
            // A listing failure is treated as absence.
            return false;
        }
    }

    public static boolean equalsAsStrings(String lhs, String rhs) {
        // Concatenating with "" turns null into "null", so two nulls compare equal, and so do null
        // and the text "null".
        return ("" + lhs).equals("" + rhs);
    }

    /**
     * Like substringRange, an out-of-range start returns the whole origin.
     */
    public static String substringFrom(String origin, int start) {
        String ret = origin;
        try {
            ret = origin.substring(start);
        } catch (StringIndexOutOfBoundsException ex) {
        }

        return ret;
    }

    /**
     * Returns the text after the first `left` and before the first `right`. Example: ("a=1&b=2",
     * "a=", "&") gives from=2, to=3, so "1". An empty `left` starts at 0 and an empty `right` runs
     * to the end.
     */
    public static String substringBetween(String origin, String left, String right) {
        if (origin == null) {
            return origin;
        }

        int from = 0, to = origin.length();
        if (TextUtils.isEmpty(left)) {
            from = 0;
        } else {
            if (origin.contains(left)) {
                from = origin.indexOf(left) + left.length();
            } else {
                // indexOf yields -1 here, which the check below turns into an empty result.
                from = origin.indexOf(left);
            }
        }

        if (TextUtils.isEmpty(right)) {
            to = origin.length(); // exclude
        } else {
            // `right` is searched from the start of origin, not after `left`, so a `right` that
            // occurs before `left` gives an empty result.
            to = origin.indexOf(right);
        }

        if (from < 0) {
            return "";
        }

        if (to < 0) {
            // With no `right` found, the rest of origin after `left` is returned.
            return WidgetUtils.substringFrom(origin, from);
        }

        if (to <= from) {
            return "";
        }

        return WidgetUtils.substringRange(origin, from, to);
    }

    /**
     * Rewrites look-alike characters to ASCII: caller mappings first, then built-in rules. A null
     * or empty origin gives "".
     */
    public static String convertToAscii(String origin, JSONObject mappings) {
        byte[] cast = null;
        if (TextUtils.isEmpty(origin)) {
            return "";
        }

        try {
            cast = origin.getBytes("UTF-8");
            // A UTF-8 byte count equal to the char count means every char is ASCII, so nothing
            // needs rewriting.
            if (cast.length == origin.length()) {
                return origin;
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }

        char chars[] = origin.toCharArray();
        for (int index = 0; index < chars.length; index++) {
            boolean alreadyDecoded = false;

            if (mappings != null) {
                try {
                    // Mapping keys are decimal code points as strings; for example full-width
                    // comma U+FF0C is looked up as "65292". A missing key makes getInt throw
                    // JSONException, which leaves the char for the built-in rules.
                    chars[index] = (char) mappings.getInt(Integer.toString(chars[index]));
                    alreadyDecoded = true;
                } catch (JSONException e) {
                    // ignored
                } catch (Exception e) {
                    Logger2.error(e);
                }
            }

            if (alreadyDecoded) {
                continue;
            }

            // 12288 is the ideographic (full-width) space, mapped to an ordinary space.
            if (chars[index] == (char) 12288) {
                chars[index] = (char) 32;
            } else if ((chars[index] > 65280) && (chars[index] < (char) 65375)) {
                // Full-width forms 65281..65374 shift down by 65248 onto ASCII 33..126; for
                // example 65281 (full-width '!') becomes 33 '!'.
                chars[index] = (char) (chars[index] - (char) 65248);
            } else if (chars[index] == '\u0441') {
                // 看上去没啥区别的两个字符
                // "\u0441"
                // "c"
                chars[index] = 'c';
            }
        }

        String output = new String(chars);

        try {
            Logger2.debug(String.format("convertToAscii from %s to %s", Arrays.toString(cast), Arrays.toString(new String(output).getBytes("UTF-8"))));
        } catch (Throwable t) {
            Logger2.error(t);
        }

        return output;
    }

    /**
     * Subtracts the key and value lengths from the budget one entry at a time and stops as soon as
     * it goes negative. Example: {"ab":"cde"} with limit 4 gives 4-2=2, then 2-3=-1, so true. Null
     * or empty maps are never over the limit, and null keys or values count as zero.
     */
    public static boolean exceedsLengthLimit(Map<String, String> map, long maxLenInBytes) {
        if (map == null || map.size() < 1) {
            return false;
        }

        long availableLen = maxLenInBytes;

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            if (null != key) {
                availableLen -= key.length();
            }
            if (availableLen < 0) {
                return true;
            }

            String value = entry.getValue();
            if (null != value) {
                availableLen -= value.length();
            }
            if (availableLen < 0) {
                return true;
            }
        }

        return false;
    }


    /**
     * Fills a new array of `len` bytes from a fresh SecureRandom; a negative `len` throws when the
     * array is allocated, outside the try.
     */
    public static byte[] randomBytes(int len) {
        byte[] result = new byte[len];
        try {
            SecureRandom random = new SecureRandom();
            random.nextBytes(result);
            return result;
        } catch (Exception ex) {
            Logger2.error(ex);
        }

        // should never get here
        Arrays.fill(result, (byte) 0x00);
        return result;
    }

    public static byte[] hexToBytes(String data) {
        // Odd-length or null input returns null; each pair of characters becomes one byte, so
        // "0aff" gives {0x0A, (byte) 0xFF}.
        if ((data != null) && (data.length() % 2 == 0)) {
            byte[] result = new byte[data.length() / 2];

            int i = 0;
            while (i < data.length()) {
                int firstIndex = Character.digit(data.charAt(i), 0x10);
                int secondIndex = Character.digit(data.charAt(i + 1), 0x10);
                // Shifting the first digit left by four places makes it the high nibble; the cast
                // keeps the low eight bits.
                byte octet = (byte) ((firstIndex << 4) + secondIndex);
                result[i / 2] = octet;
                i += 2;
            }

            return result;
        }

        return null;
    }

    /**
     * Returns the 16-byte digest, or null if the digest cannot be made.
     */
    public static byte[] md5(byte[] what) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(what);
            return md.digest();
        } catch (Exception ex) {
            Logger2.error(ex);
            return null;
        }
    }

    /**
     * Reads a system property through reflection on the platform's SystemProperties class; every
     * failure is logged and `def` is returned.
     */
    public static int getSystemPropertyInt(String key, int def) {
        int ret = def;
        try {
            ret = (Integer) Class.forName("android.os.SystemProperties").getMethod("getInt", String.class, int.class).invoke(null, key, def);
        } catch (SecurityException e) {
            Logger2.error(e);
        } catch (NoSuchMethodException e) {
            Logger2.error(e);
        } catch (ClassNotFoundException e) {
            Logger2.error(e);
        } catch (IllegalAccessException e) {
            Logger2.error(e);
        } catch (IllegalArgumentException e) {
            Logger2.error(e);
        } catch (InvocationTargetException e) {
            Logger2.error(e);
        } catch (Throwable e) {
            Logger2.error(e);
        }

        return ret;
    }

    /**
     * Same reflective lookup as getSystemPropertyInt but for strings; `def` is passed through as
     * the platform's own default too.
     */
    public static String getSystemProperty(String key, String def) {
        String ret = def;
        try {
            ret = (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (SecurityException e) {
            Logger2.error(e);
        } catch (NoSuchMethodException e) {
            Logger2.error(e);
        } catch (ClassNotFoundException e) {
            Logger2.error(e);
        } catch (IllegalAccessException e) {
            Logger2.error(e);
        } catch (IllegalArgumentException e) {
            Logger2.error(e);
        } catch (InvocationTargetException e) {
            Logger2.error(e);
        } catch (Throwable e) {
            Logger2.error(e);
        }

        return ret;
    }

    public static String getDeviceName(Context context) {
        String name = null;
        try {
            // Prefers the Bluetooth name the user set; on any failure or empty value, brand and
            // device code joined by "_" are used.
            name = Settings.Secure.getString(context.getContentResolver(), "bluetooth_name");
        } catch (Throwable t) {
            // ignored
        }

        if (TextUtils.isEmpty(name)) {
            name = Build.BRAND + "_" + Build.DEVICE;
        }
        return name;
    }

    /**
     * UTF-8 is always supported, so the null path is not expected in practice.
     */
    public static String buildQuery(ArrayList<Endpoint> endpoints) {
        try {
            return buildQuery(endpoints, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    public static String buildQuery(ArrayList<Endpoint> endpoints, String defaultEncoding) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (int index = 0; index < endpoints.size(); index++) {
            Endpoint ep = endpoints.get(index);
            // Pairs are joined with "&" only between entries, so an empty list gives "".
            if (index != 0) {
                result.append("&");
            }
            result.append(URLEncoder.encode(ep.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(ep.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    /**
     * Keeps the order of the query and a later duplicate key overwrites an earlier one. A pair
     * with no "=" has index -1, so substringRange returns the whole text as key and
     * substringFrom(0) returns it as value as well.
     */
    public static Map<String, String> parseQuery(URL url) throws UnsupportedEncodingException {
        Map<String, String> result = new LinkedHashMap<String, String>();
        for (String keyValue : url.getQuery().split("&")) {
            int index = keyValue.indexOf("=");
            result.put(
                    URLDecoder.decode(substringRange(keyValue, 0, index), "UTF-8"),
                    URLDecoder.decode(substringFrom(keyValue, index + 1), "UTF-8")
            );
        }

        return result;
    }

    public static boolean isLowMemory(int level) {


        // From API 26 (Android O) on, this always reports false without looking at memory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return false;
        }

        try {
            Runtime rt = Runtime.getRuntime();
            long maxMemory = rt.maxMemory();
            long freeMemory = rt.freeMemory();
            long totalMemory = rt.totalMemory();
            // Free space in the current heap plus the room the heap may still grow by, that is,
            // memory still obtainable before maxMemory.
            long availableMemory = freeMemory + maxMemory - totalMemory;
            Logger2.info("TrimLevel @" + level + ", availableMemory = " + availableMemory + ", maxMemory = " + rt.maxMemory());
            if (1 == level) {
                // Level 1 is low if the heap cap is under 90 MiB or under 40 MiB is obtainable;
                // levels 2, 4 and 8 use 20, 15 and 10 MiB. Any other level returns false.
                return (rt.maxMemory() < 90 * 1048576) || (availableMemory < 40 * 1048576);
            } else if (2 == level) {
                return availableMemory < 20 * 1048576;
            } else if (4 == level) {
                return availableMemory < 15 * 1048576;
            } else if (8 == level) {
                return availableMemory < 10 * 1048576;
            }
        } catch (Throwable t) {
            Logger2.error(t);
        }
        return false;
    }

    public static boolean isSimReady(Context context) {
        if (simReadyCache != null) {
            return simReadyCache;
        }

        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null != manager) {
            // The assignment caches the answer, so later SIM state changes are not seen by this
            // process.
            return simReadyCache = (manager.getSimState() == TelephonyManager.SIM_STATE_READY);
        }

        return false;
    }

    public static boolean regexMatches(String pattern, String origin) {
        try {
            // Pattern.matches needs the whole origin to match, not just a part; bad patterns or
            // input are logged and count as no match.
            return Pattern.matches(pattern, origin);
        } catch (PatternSyntaxException ex) {
            Logger2.error(ex);
        } catch (Exception ex) {
            Logger2.error(ex);
        }
        return false;
    }

    public static String getScreenResolution(Context context) {
        if (context == null) {
            return "";
        }
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return "";
        }
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        // Formatted as width*height in pixels, for example "1080*1920".
        return width + "*" + height;
    }

    /**
     * Stricter than parseQuery: any pair without "=" or any decoding failure makes the whole
     * result null rather than partial.
     */
    public static HashMap<String, String> parseQueryMap(String query) {
        if (query == null) {
            return null;
        }

        HashMap<String, String> params = new HashMap<String, String>();
        for (String keyValue : query.split("&")) {
            int index = keyValue.indexOf("=");
            if (index < 0) {
                return null;
            }

            try {
                params.put(
                        URLDecoder.decode(substringRange(keyValue, 0, index), "UTF-8"),
                        URLDecoder.decode(substringFrom(keyValue, index + 1), "UTF-8")
                );
            } catch (UnsupportedEncodingException ex) {
                return null;
            }
        }

        return params;
    }

    /**
     * Scores 0..3. Examples: "abcde" (under 6) gives 1, "12345678" (only digits) gives 1,
     * "abcdefgh" (letters, 8+) gives 2, "abc123" (mixed, under 8) gives 2, "abc12345" (mixed, 8+)
     * gives 3. Null or empty gives 0.
     */
    public static int getPasswordStrength(String pwd) {
        if (pwd == null) {
            return 0;
        }
        int length = pwd.length();
        boolean onlyLetter = pwd.matches("[a-zA-Z]+");
        boolean onlyNumber = pwd.matches("\\d+");
        boolean onlySpecial = pwd.matches("[^0-9a-zA-Z]+");
        boolean hasLetter = pwd.matches(".*[a-zA-Z].*");
        boolean hasNotLetter = pwd.matches(".*[^a-zA-Z].*");
        boolean hasNumber = pwd.matches(".*\\d.*");
        boolean hasNotNumber = pwd.matches(".*[^\\d].*");

        if (length <= 0) {
            return 0;
        } else if (length < 6 || (onlyLetter && length < 8) || onlyNumber || onlySpecial) {
            return 1;
        } else if ((onlyLetter && length >= 8)
                || (hasLetter && hasNotLetter && length < 8)
                || (hasNumber && hasNotNumber && length < 8)) {
            return 2;
        } else if ((hasLetter && hasNotLetter && length >= 8)
                || (hasNumber && hasNotNumber && length >= 8)) {
            return 3;
        } else {
            return 0;
        }
    }

    public static String md5GbkHex(String content) {
        try {
            // Hashes the GBK bytes, so the hex differs from a UTF-8 MD5 for non-ASCII text; the
            // result is 32 hex characters.
            byte[] encryptBytes = md5(content.getBytes("GBK"));
            return WidgetUtils.bytesToHex(encryptBytes);
        } catch (UnsupportedEncodingException e) {
            Logger2.debug("unsupported encoding");
            // If GBK is reported unsupported, the unhashed input is returned.
            return content;
        }
    }

    public static String toLowerEnglish(String s) {
        if (!TextUtils.isEmpty(s)) {
            // A fixed English locale avoids locale-specific case rules such as the Turkish dotless
            // i.
            return s.toLowerCase(Locale.ENGLISH);
        } else {
            return s;
        }
    }

    public static boolean isSupportedCallingCode(String code) {//区号是否在目前支持的手机号区号列表
        // Accepts each code with or without a leading "+".
        if (code.equals("86") || code.equals("+86")//大陆手机
                || code.equals("886") || code.equals("+886")//台湾
                || code.equals("852") || code.equals("+852")//香港
                || code.equals("853") || code.equals("+853")) {//澳门
            return true;
        }
        return false;
    }

    public static boolean isChinaCallingCode(String code) {//该区号是否为中国区号
        // Unlike isSupportedCallingCode, the constant is the receiver here, so a null code returns
        // false.
        if ("86".equals(code) || "+86".equals(code)) {
            return true;
        }
        return false;
    }

    /**
     * Result holder for parseAccountIntent; the defaults are what a null intent or missing extras
     * produce.
     */
    public static class AccountIntentInfo {
        public String logoutUid = null;
        public boolean isDeleted = false;
        public boolean isInDeletion = false;
    }
}
