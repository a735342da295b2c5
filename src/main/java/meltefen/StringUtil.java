/*
 * Offers null-tolerant string helpers: joining, truncating, emptiness checks, IP matching and
 * lenient parsing into numbers, colors and JSON. Most parsers first test input with isNullOrBlank,
 * then catch any failure and return a fallback such as 0, -1 or null, logging through CLog.
 */
package meltefen;

import android.graphics.Color;

import com.netease.cc.common.log.CLog;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class StringUtil {
    private static final String TAG = "StringUtil";

    static {
        new DecimalFormat("#,###");
        Pattern.compile(
                "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\" +
                        ".)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Pattern.compile("[\u4e00-\u9fa5]");
    }

    /**
     * Null and empty pieces are skipped with no separator, so join("a", null, "", "b") gives "ab".
     */
    public static String join(String... strings) {
        if (strings != null && strings.length != 0) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < strings.length; i++) {
                String str = strings[i];
                if (str != null && str.length() > 0) {
                    builder.append(str);
                }
            }
            return builder.toString();
        }
        return "";
    }

    public static String truncate(String str, int maxLength) {
        if (isBlankOrNull(str)) {
            return "";
        }
        // Keeps maxLength characters and appends "...", so ("abcdef", 3) gives "abc..."; strings
        // of length maxLength or less come back unchanged.
        return str.length() > maxLength ? String.format("%s...", new Object[]{str.substring(0, maxLength)}) : str;
    }

    public static boolean isBlankOrNull(String str) {
        // Counts the word "null" in any case, after trimming, as blank.
        return str == null || str.equals("") || str.trim().equals("") || str.trim().equalsIgnoreCase("null") || str.trim().length() == 0;
    }

    public static boolean isIpAddress(String str) {
        return Pattern.compile("\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\" +
                ".((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\" +
                ".((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b").matcher(str).matches();
    }

    public static boolean isNotEmptyOrNull(String str) {
        // Neither check here trims, so " " counts as not empty.
        return (str == null || "".equals(str) || "null".equals(str)) ? false : true;
    }

    public static boolean isNullOrEmpty(String str) {
        // Only the "null" check trims, so "  " is not empty here but " null " is.
        return str == null || "".equals(str) || "null".equals(str.trim());
    }

    public static boolean isNullOrBlank(String str) {
        return str == null || "".equals(str.trim()) || "null".equals(str.trim());
    }

    /**
     * An empty string returns true. Character.isDigit also accepts non-ASCII digits.
     */
    public static boolean isAllDigits(String str) {
        for (int i = str.length() - 1; i >= 0; i--) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns -1 both for blank input and for input BigDecimal cannot parse.
     */
    public static BigDecimal toDecimalSafe(String str) {
        try {
            if (!isNullOrBlank(str)) {
                return new BigDecimal(str);
            }
            CLog.i(TAG, "safe2Decimal with null or empty");
            return new BigDecimal("-1");
        } catch (Exception e) {
            return new BigDecimal("-1");
        }
    }

    public static int parseIntSafe(String str) {
        return parseIntOrDefault(str, 0);
    }

    public static int parseColorSafe(String str) {
        try {
            if (!isNullOrBlank(str)) {
                // Adds the leading '#' that Color.parseColor requires, so "ff0000" is read as
                // "#ff0000".
                if (!str.startsWith("#")) {
                    str = "#" + str;
                }
                return Color.parseColor(str);
            }
            CLog.i(TAG, "safeParseColor with null or empty");
        } catch (Exception e) {
            logWarning(String.format("Color.parse: %s exception", new Object[]{str}), e);
        }
        return -1;
    }

    public static int parseIntLogged(String str) {
        try {
            if (!isNullOrBlank(str)) {
                // Unlike parseIntOrDefault, this does not trim: " 42 " passes the blank check,
                // then fails parsing and returns 0.
                return Integer.parseInt(str);
            }
            CLog.i(TAG, "toInt with null or empty");
            return 0;
        } catch (Exception e) {
            logWarning(String.format("cast %s exception", new Object[]{str}), e);
            return 0;
        }
    }

    public static JSONObject toJsonObject(String str) {
        try {
            if (!isNullOrBlank(str)) {
                // Any Throwable, including malformed JSON, yields null, the same result as blank
                // input.
                return new JSONObject(str);
            }
            CLog.i(TAG, "toJSONObj with null or empty");
            return null;
        } catch (Throwable th) {
            CLog.e(TAG, th.toString());
            return null;
        }
    }

    public static String urlDecode(String str) {
        try {
            // Decodes '+' as a space and percent escapes as UTF-8. On any exception the input is
            // returned unchanged.
            return URLDecoder.decode(str, "utf-8");
        } catch (Exception e) {
            return str;
        }
    }

    public static String joinList(List<String> list, String separator) {
        if (list == null) {
            // A null list gives null rather than an empty string, and null elements are appended
            // as "null".
            return null;
        }
        if (separator == null) {
            separator = "";
        }
        StringBuilder builder = new StringBuilder();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                builder.append(separator);
            }
            builder.append(list.get(i));
        }
        return builder.toString();
    }

    public static int parseIntOrDefault(String str, int defValue) {
        try {
            if (!isNullOrBlank(str)) {
                // Trimming lets " 42 " parse as 42. Overflowing or non-numeric text returns
                // defValue.
                return Integer.parseInt(str.trim());
            }
            CLog.i(TAG, "safe case int with null or empty");
            return defValue;
        } catch (Exception e) {
            logWarning(String.format("cast %s exception", new Object[]{str}), e);
            return defValue;
        }
    }

    public static void logWarning(String message, Exception exception) {
        CLog.w(TAG, message, exception, new Object[0]);
    }

    // Drops characters from the Hebrew and Arabic blocks.
    public static String removeRtlChars(String str) {
        // Null and empty input are returned unchanged.
        if (str != null) {
            String ret = "";
            char[] chars = str.toCharArray();
            int len = chars.length;
            if (len > 0) {
                for (char c : chars) {
                    if (c < '\u0590' || c > '\u05ff') {
                        if (c < '\u0600' || c > '\u06ff') {
                            ret = ret + c;
                        }
                    }
                }
                return ret;
            }
        }
        return str;
    }

    public static String formatLocale(String format, Object... args) {
        // A fixed locale keeps number formatting the same whatever the device locale is.
        return String.format(Locale.CHINA, format, args);
    }

    public static String describeThrowable(Throwable th) {
        // Uses Class.toString, so an IllegalStateException with message "boom" gives "class
        // java.lang.IllegalStateException:boom".
        return th == null ? "" : th.getClass() + ":" + th.getMessage();
    }
}
