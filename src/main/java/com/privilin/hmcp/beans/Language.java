/*
 * Defines a fixed set of supported languages, simplified Chinese (zh_CN) and US English (en_US),
 * together with lookups by config string. The current language comes from a manager that overrides
 * nothing, so its answer depends wholly on AbsLanguageManager.
 */
package com.privilin.hmcp.beans;

import android.text.TextUtils;

import com.privilin.hmcp.language.AbsLanguageManager;
import com.privilin.hmcp.utils.LogUtils;

import java.util.ArrayList;
import java.util.Locale;

public class Language {
    public static final String LANGUAGE_CONFIG = "language_config";
    private static final String TAG = "Language";

    /**
     * This is declared before the static block, so the list exists by the time the block fills it.
     * Reordering them would leave it null during initialization.
     */
    private static final ArrayList<Language> SUPPORTED_LANGUAGES = new ArrayList<>(2);
    private static final AbsLanguageManager LANGUAGE_MANAGER = new AbsLanguageManager() {
    };

    private final String mName;
    private final String mConfig;
    private final Locale mLocale;

    static {
        // Each name is the locale's display name in that same locale.
        SUPPORTED_LANGUAGES.add(new Language(Locale.CHINA.getDisplayName(Locale.CHINA), getSimplifiedChineseConfig(), Locale.CHINA));
        SUPPORTED_LANGUAGES.add(new Language(Locale.US.getDisplayName(Locale.US), getAmericanEnglishConfig(), Locale.US));

        for (Language language : SUPPORTED_LANGUAGES) {
            LogUtils.d(TAG, "static init SupportedLanguages " + language);
        }
    }

    private Language(String name, String config, Locale locale) {
        mName = name;
        mConfig = config;
        mLocale = locale;
    }

    public String getName() {
        return mName;
    }

    public String getConfig() {
        return mConfig;
    }

    public Locale getLocale() {
        return mLocale;
    }

    @Override
    public String toString() {
        return "Language{" +
                "name='" + mName + '\'' +
                ", config='" + mConfig + '\'' +
                ", Locale=" + mLocale +
                '}';
    }

    /**
     * @return 支持的语言
     */
    public static ArrayList<Language> getSupportedLanguages() {
        // Returns the shared mutable list itself, so any change made by a caller affects every
        // later lookup.
        return SUPPORTED_LANGUAGES;
    }

    /**
     * @return 默认语言
     */
    public static Language getDefaultLanguage() {
        // Returns the zh_CN entry, since that config is always in the list.
        return getLanguageByConfig(getSimplifiedChineseConfig());
    }

    /**
     * @return 简体中文语言配置
     */
    public static String getSimplifiedChineseConfig() {
        return "zh_CN";
    }

    /**
     * @return 英文语言配置
     */
    public static String getAmericanEnglishConfig() {
        return "en_US";
    }

    /**
     * @param config 语言配置
     * @return true为query语言支持配置
     */
    public static boolean isSupportConfig(String config) {
        if (TextUtils.isEmpty(config)) {
            return false;
        }
        ArrayList<Language> languages = getSupportedLanguages();
        for (Language language : languages) {
            // The match is exact and case-sensitive, so "zh_cn" is not supported. Null or empty
            // input returns false.
            if (TextUtils.equals(language.mConfig, config)) {
                return true;
            }
        }
        return false;
    }

    /**
     * @param config 语言配置
     * @return 当前语言配置对应的语言
     */
    public static Language getLanguageByConfig(String config) {
        if (isSupportConfig(config)) {
            ArrayList<Language> languages = getSupportedLanguages();
            for (Language language : languages) {
                if (TextUtils.equals(language.mConfig, config)) {
                    return language;
                }
            }
        }
        // Returns null for any config that is not in the supported list.
        return null;
    }

    /**
     * @return 当前语言
     */
    public static Language getCurrentLanguage() {
        return LANGUAGE_MANAGER.getCurrentLanguage();
    }


}
