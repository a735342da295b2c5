package com.privilin.hmcp.business;

import android.content.Context;
import android.content.res.Configuration;

import com.privilin.hmcp.beans.Language;
import com.privilin.hmcp.utils.LogUtils;

/**
 * Reads the SDK's strings in the SDK's current language, which may differ from the app's.
 */
public class ResourceManager {

    private static final String TAG = "ResourceManager";
    private static final ResourceManager INSTANCE = new ResourceManager();

    private Context mAppContext;
    private Context mLocalizedContext;

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init(Context context) {
        if (context != null) {
            mAppContext = context.getApplicationContext();
            updateLanguage(Language.getCurrentLanguage());
        }
    }

    /**
     * Switches the strings to the language; before init there is nothing to switch.
     */
    public synchronized void updateLanguage(Language language) {
        if (mAppContext == null || language == null) {
            return;
        }
        Configuration configuration = new Configuration(mAppContext.getResources().getConfiguration());
        configuration.setLocale(language.getLocale());
        mLocalizedContext = mAppContext.createConfigurationContext(configuration);
        LogUtils.d(TAG, "strings now in " + language);
    }

    /**
     * The string in the SDK's language; "" before init or for an unknown id.
     */
    public static String getString(int resId) {
        Context context;
        synchronized (INSTANCE) {
            context = INSTANCE.mLocalizedContext != null ? INSTANCE.mLocalizedContext : INSTANCE.mAppContext;
        }
        if (context == null) {
            return "";
        }
        try {
            return context.getString(resId);
        } catch (Exception e) {
            LogUtils.e(TAG, "no string " + resId);
            return "";
        }
    }
}
