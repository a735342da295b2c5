/*
 * Keeps push-module state in one private SharedPreferences file. The file name and every key come
 * from CryptoUtil.encode of fixed strings. It stores the NG token, a flag telling whether that
 * token was uploaded, and the account list. Every access goes through getPreferences, which
 * returns null for a null context; the savers then return silently and the readers fall back to
 * null, false or an empty list. Writes use apply, so they are queued asynchronously instead of
 * being committed before the method returns.
 */
package com.netease.payconfirm.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.netease.payconfirm.util.CryptoUtil;
import com.netease.payconfirm.widget.log.Logger2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 用于push模块存储数据的类
 */
public final class AccountStore {
    /**
     * 所有push模块存数据的key
     */
    public static final String pushModulesKey =
            CryptoUtil.encode("netease_push_manage_modules".getBytes());

    /**
     * push模块存token的key
     */
    public static final String tokenKey =
            CryptoUtil.encode("ng_token".getBytes());

    /**
     * push模块存所有账号的key
     */
    public static final String accountListKey =
            CryptoUtil.encode("account_list".getBytes());

    /**
     * token已经上传的key
     */
    private static final String tokenUploadKey =
            CryptoUtil.encode("ng_token_upload".getBytes());


    /**
     * 单例
     */
    static final class SingletonHolder {
        /**
         * The holder class is initialised on the first getInstance call, which creates the
         * instance lazily without explicit locking.
         */
        private static AccountStore INSTANCE = new AccountStore();
    }


    /**
     * 单例入口
     *
     * @return push模块账号存取
     */
    public static AccountStore getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * 读取偏好设置中的token
     *
     * @return NG的token
     */
    public static String getNgToken(Context context) {
        String token = null;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // If no token has been saved, this returns the null default, as it also does for a
            // null context.
            token = preferences.getString(tokenKey, null);
        }
        Logger2.log("ConfirmStore", "loadNgToken = " + token);
        return token;
    }

    /**
     * 将NG的token存到偏好设置中
     *
     * @param ngToken NG的token
     */
    public static void saveNgToken(Context context, String ngToken) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // A null ngToken removes the stored entry, so getNgToken reads null afterwards.
            preferences.edit().putString(tokenKey, ngToken).apply();
        }
    }

    /**
     * 保存账号列表
     *
     * @param accountList 账号列表
     */
    public static void saveAccountList(Context context, List<String> accountList) {
        if (context == null || accountList == null) {
            return;
        }

        // The list is stored as a string set, so duplicates are dropped and order is lost. For
        // example, [a, b, a] is read back as two entries in any order.
        Set<String> set = new HashSet<>(accountList);
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putStringSet(accountListKey, set).apply();
        }
    }

    /**
     * 标记token是否已经上传
     *
     * @param isUpload 是否已经上传
     */
    public static void saveNgTokenUpload(Context context, boolean isUpload) {
        if (context == null) {
            return;
        }

        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putBoolean(tokenUploadKey, isUpload).apply();
        }
    }

    /**
     * 读取偏好设置中的账号列表
     *
     * @return 存储过的账号列表
     */
    public static List<String> getAccountList(Context context) {
        Set<String> set = new HashSet<>();
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // The fallback is the empty set created above. It is used both when the key is missing
            // and when preferences cannot be obtained.
            set = preferences.getStringSet(accountListKey, set);
        }
        Logger2.log("ConfirmStore", "loadAccountList KEY_ACCOUNT_LIST = " + set);
        // The set is copied into a new list, so callers never hold the set instance returned by
        // SharedPreferences.
        return new ArrayList<>(set);
    }


    /**
     * 检查token是否已经上传
     *
     * @return true if 已经上传
     */
    public static boolean hasNgTokenUpload(Context context) {
        boolean isUpload = false;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // The flag defaults to false until saveNgTokenUpload(context, true) has run.
            isUpload = preferences.getBoolean(tokenUploadKey, false);
        }
        Logger2.log("ConfirmStore", "hasNgTokenUpload = " + isUpload);
        return isUpload;
    }

    /**
     * 获取偏好设置对象
     *
     * @param context AppContext
     * @return 偏好设置
     */
    private static SharedPreferences getPreferences(Context context) {
        if (context == null) {
            return null;
        }

        // Every method shares this one file name, so all of the keys above live in the same
        // preferences file.
        return context.getSharedPreferences(pushModulesKey, Context.MODE_PRIVATE);
    }
}
