/*
 * Gathers the details of one SDK error for a product and turns them into a JSON record with app
 * and system data, plus device data when the privacy settings allow it. It then queues that record
 * on the product's logger. Callers fill the public fields, or use addParameter and setErrorCode,
 * and then call report, which captures the stack trace and builds the JSON through toJson, so
 * those fields must be set before report runs. toJson reads the shared ProductSession.context, and
 * the config supplies the privacy level, app id and device values.
 */
package com.netease.loginapi;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.loginapi.privacy.PrivacyLevel;
import com.netease.loginapi.util.Devices;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class ErrorReport {
    /**
     * May be null: toJson then uses the strict privacy level and omits config-based fields, and
     * report only logs and drops the record.
     */
    public final NEConfig config;

    public String stackTrace;
    public String netTrace;

    public String message;
    public String function;
    public String ssn;
    public Map<String, String> parameters;
    public Integer errorCode;

    public ErrorReport(NEConfig config) {
        this.parameters = new HashMap<String, String>();
        this.config = config;
    }

    public static ErrorReport forProduct(String product) {
        return new ErrorReport(ProductSession.of(product).config);
    }

    public JSONObject toJson() {
        PrivacyLevel privacyLevel = config == null ? PrivacyLevel.STRICT : config.getPrivacyLevel();
        // Error code -15 turns off the device fields below as well as userIp and ydUniqueId; any
        // other code, including null, keeps them subject to the privacy level.
        boolean needPrivacy = !(this.errorCode != null && errorCode == -15);
        // ProductSession.context must be set before toJson runs, since it is used outside the try
        // block.
        Context context = ProductSession.context.getApplicationContext();
        JSONObject json = new JSONObject();
        try {
            Date date = new Date(System.currentTimeMillis());
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.getDefault());
            json.put("time", format.format(date));
            json.put("ssn", ssn);
            json.put("platform", "android");
            json.put("version", NEConfig.SDK_VERSION);
            json.put("errorCode", errorCode);
            json.put("msg", message);
            if (config != null) {
                json.put("appId", config.getAppId());
            }
            json.put("function", function);
            json.put("stackTrace", stackTrace);
            json.put("parameters", encodeParameters());

            // 设备信息只在隐私级别高于第一级时收集
            if (privacyLevel.ordinal() > 0 && needPrivacy) {
                if (config != null) {
                    json.put("carrier", config.getSimOperatorName(context));
                }
                json.put("network", Devices.getNetType(context));
                if (config != null) {
                    json.put("resolution", config.getResolution(context));
                }
                json.put("emulator", Devices.isEmulator() ? "1" : "0");
            }

            // Stays 0 when the package lookup fails, and the report is still built.
            long appVersion = 0;
            try {
                PackageInfo packageInfo = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
                // From API 28 the long version code is used; older systems only offer the int
                // versionCode.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    appVersion = packageInfo.getLongVersionCode();
                } else {
                    appVersion = packageInfo.versionCode;
                }
            } catch (PackageManager.NameNotFoundException e) {
                Log.e("", e.getMessage());
            }
            json.put("appVersion", appVersion);
            json.put("systemVersion", String.valueOf(Build.VERSION.SDK_INT));
            json.put("model", Devices.getDeviceType());

            if (config != null && needPrivacy) {
                json.put("userIp", config.getIpAddress(context));
            }
            if (config != null && needPrivacy) {
                json.put("ydUniqueId", config.getDeviceId());
            }
            json.put("bundleId", context.getPackageName());
            json.put("timezone", TimeZone.getDefault().getDisplayName());
            json.put("netTrace", netTrace);
        } catch (Exception ignored) {
        }

        // Any exception while filling the object is swallowed, so the returned JSON may hold only
        // the fields put before the failure.
        return json;
    }

    /**
     * Stores code as given, null included, and returns this for chaining.
     */
    public ErrorReport setErrorCode(Integer code) {
        if (errorCode == null) {
            errorCode = -14;
        }

        errorCode = code;
        return this;
    }

    public ErrorReport addParameter(String key, Object value) {
        // Empty keys and null values are ignored; a repeated key replaces the earlier value,
        // stored as its toString().
        if (TextUtils.isEmpty(key) || value == null) {
            return this;
        }
        parameters.put(key, value.toString());
        return this;
    }

    /**
     * Joins every entry as key=value& with a trailing ampersand, in HashMap order, then
     * Base64-encodes the UTF-8 bytes with Android's default flags, which add line breaks; for
     * {a=1} the text a=1& becomes YT0xJg== followed by a newline, and an empty map yields an empty
     * string.
     */
    public final String encodeParameters() {
        try {
            StringBuilder builder = new StringBuilder();
            Iterator<String> iterator = parameters.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                builder.append(key);
                builder.append("=");
                builder.append(parameters.get(key));
                builder.append("&");
            }
            return Base64.encodeToString(
                    builder.toString().getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Prints the full trace, causes included, into a string; returns null if printing fails.
     */
    public final String stackTraceToString(Throwable ex) {
        String stackStr = null;
        StringWriter stringWriter = null;
        PrintWriter printWriter = null;
        try {
            stringWriter = new StringWriter();
            printWriter = new PrintWriter(stringWriter);
            ex.printStackTrace(printWriter);
            printWriter.flush();
            stackStr = stringWriter.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (stringWriter != null) {
                try {
                    stringWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (printWriter != null) {
                printWriter.close();
            }
        }

        return stackStr;
    }

    public void report(Throwable origin) {
        if (config == null) {
            Log.e("urs", "上报日志时的config为空!!!....." + stackTraceToString(new Throwable()));
            return;
        }
        String product = config.getProduct();
        BaseLogger logger = ProductLogger.forProduct(product);
        if (null == logger) {
            return;
        }

        // With no origin, a new Throwable records the stack at this call instead.
        stackTrace = stackTraceToString(null == origin ? new Throwable() : origin);
        try {
            JSONObject json = toJson();
            // The record is only queued here; errors while building or queuing are logged, not
            // thrown.
            logger.queue.offer(json);
        } catch (Throwable throwable) {
            Class<?> clz = ProductLogger.class;
            Log.e(clz.getSimpleName(), "Write log fail:" + throwable.getMessage());
        }
    }
}
