package com.netease.loginapi.expose.vo;

import android.content.Context;

import com.netease.nis.captcha.CaptchaConfiguration;

/** The captcha shown when the server asks for one before it sends an SMS code. */
public class URSCaptchaConfiguration {
    public final CaptchaConfiguration.Builder builder;
    public final Context context;

    private URSCaptchaConfiguration(CaptchaConfiguration.Builder builder, Context context) {
        this.builder = builder;
        this.context = context;
    }

    public static URSCaptchaConfiguration createCaptchaConfigurationBuilder(CaptchaConfiguration.Builder builder,
            Context context) {
        return new URSCaptchaConfiguration(builder, context);
    }
}
