/*
 * Routes language reads and updates to the single LanguageManager instance from
 * LanguageManager.getImpl(). An update is forwarded only when a non-null manager is passed whose
 * toString contains the package name of HmcpManager; otherwise it returns false and changes
 * nothing.
 */
package com.privilin.hmcp.language;

import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.utils.LogUtils;

/**
 * 多语言类 abstract class
 */
public abstract class AbsLanguageManager {
    private static final String TAG = "AbsLanguageManager";
    private static final String SDK_PACKAGE = HmcpManager.class.getPackage().getName();

    private AbsLanguageManager getInstance() {
        return LanguageManager.getImpl();
    }

    /**
     * 获取当前使用语言
     */
    public Language getCurrentLanguage() {
        return getInstance().getCurrentLanguage();
    }

    /**
     * 更新语言设置
     *
     * @param languageConfig   语言配置
     * @param languageManager  语言管理器
     * @return 更新结果
     */
    public boolean updateLanguage(String languageConfig, String caller, AbsLanguageManager languageManager) {
        LogUtils.d(TAG, caller + "updateLanguage: languageConfig = " + languageConfig
                + " ,languageManager = " + languageManager);
        if (languageManager == null) {
            return false;
        }
        // With Object's default toString, which starts with the fully qualified class name, this
        // matches classes in the SDK package or in any package below it.
        String toString = languageManager.toString();
        // 安全机制，sdk内部才允许传入manager
        if (toString.contains(SDK_PACKAGE)) {
            return getInstance().updateLanguage(languageConfig, caller, languageManager);
        }
        return false;
    }
}
