/*
 * Holds a locale choice picked by an integer mode and writes it into Android resource
 * configurations. The factories fix the mode: -1 changes nothing, 0 follows the JVM default locale
 * read at apply time, and any other value uses a fixed language and country. applyToContext
 * updates the resources of both the given context and its application context. getLocaleTag
 * reports a tag built by the same mode rules.
 */
package com.netease.mpay;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;

import java.util.Locale;

public class AppLocale {
    /**
     * Only -1 and 0 have special meaning; language and country are read only for other modes.
     */
    private int mode;
    private String language;
    private String country;

    /**
     * Reached only through the default branch of createForMode.
     */
    private AppLocale() {
        this(
                1,
                "ZH",
                "CN"
        );
    }

    private AppLocale(int mode, String language, String country) {
        this.mode = mode;
        this.language = language;
        this.country = country;
    }

    /**
     * Leaves resources untouched, so the app's own locale config applies.
     */
    public static AppLocale forSystemDefault() {
        return createForMode(-1);
    }

    /**
     * -1 leaves resources untouched, 0 follows the system locale, any other value uses zh-CN.
     */
    public static AppLocale createForMode(int mode) {
        switch (mode) {
            case -1:
                return new AppLocale(-1, null, null);
            case 0:
                return new AppLocale(0, null, null);
            default:
                return new AppLocale();
        }
    }

    /**
     * Joins with a hyphen when both parts are present. For example, ("ZH", "CN") gives "ZH-CN",
     * ("en", "") gives "en", and two empty parts give "".
     */
    private String joinLocale(String language, String country) {
        if (!TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            return language + "-" + country;
        } else if (!TextUtils.isEmpty(language)) {
            return language;
        } else if (!TextUtils.isEmpty(country)) {
            return country;
        } else {
            return "";
        }
    }

    private void applyLocale(Resources resources, Locale locale) {
        Configuration configuration = resources.getConfiguration();
        // setLocale is used above API 17; older releases get the locale field assigned directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLocale(locale);
        } else {
            //noinspection deprecation
            configuration.locale = locale;
        }
        //noinspection deprecation
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public void applyToContext(Context context) {
        if (null == context) {
            return;
        }
        if (-1 == mode) {
            return;
        }

        Locale locale;
        // Mode 0 reads Locale.getDefault() on every call, so a later change to the default is
        // picked up the next time this runs.
        if (0 == mode) {
            locale = new Locale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        } else {
            locale = new Locale(language, country);
        }

        // The application context's resources are updated too, so views inflated through that
        // context see the same locale.
        applyLocale(context.getResources(), locale);
        if (context.getApplicationContext() != null) {
            applyLocale(context.getApplicationContext().getResources(), locale);
        }
    }

    public int getMode() {
        return mode;
    }

    /**
     * Mode 0 might give "en-US", mode -1 always gives "", and the default mode gives "ZH-CN".
     */
    public String getLocaleTag() {
        if (0 == mode) {
            return joinLocale(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry());
        } else if (-1 == mode) {
            return "";
        } else {
            return joinLocale(language, country);
        }
    }
}
