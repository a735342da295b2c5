// Stand-in for the vendor captcha SDK: the configuration a captcha is built from (no captcha is shown).
package com.netease.nis.captcha;

public class CaptchaConfiguration {
    public static class Builder {
    }
}
