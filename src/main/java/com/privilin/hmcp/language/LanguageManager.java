/*
 * Eager singleton that holds the process-wide current language in a static volatile field,
 * starting from Language.getDefaultLanguage(). An update turns the config string into a Language,
 * stores it and then pushes it to ResourceManager. The languageManager argument is only logged
 * here.
 */
package com.privilin.hmcp.language;

import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.business.ResourceManager;
import com.privilin.hmcp.utils.LogUtils;

/**
 * 多语言类 self class
 */
public class LanguageManager extends AbsLanguageManager {
    private static final String TAG = "LanguageManager";
    private static final LanguageManager INSTANCE = new LanguageManager();
    private static volatile Language sCurrentLanguage = Language.getDefaultLanguage();

    private LanguageManager() {
    }

    public static AbsLanguageManager getImpl() {
        return INSTANCE;
    }

    @Override
    public Language getCurrentLanguage() {
        return sCurrentLanguage;
    }

    @Override
    public boolean updateLanguage(String languageConfig, String caller, AbsLanguageManager languageManager) {
        // A null result means the config is not supported; the stored language and resources then
        // stay as they were.
        Language newLanguage = Language.getLanguageByConfig(languageConfig);
        if (newLanguage == null) {
            LogUtils.d(TAG, caller + " updateLanguage fail,languageConfig is : " + languageConfig + " not Support!");
            return false;
        }
        LogUtils.d(TAG, caller + " updateLanguage success,origin "
                + sCurrentLanguage + " update to " + newLanguage + ", languageManager = " + languageManager);
        sCurrentLanguage = newLanguage;
        // Runs after the field is written, so a reader during this call already sees the new
        // language.
        ResourceManager.getInstance().updateLanguage(newLanguage);
        return true;
    }
}
