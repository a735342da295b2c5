package com.netease.mobile.link.core;

/**
 * One country zone offered in the phone input: its name and area code (digits without "+").
 */
public final class PhoneItem {
    public String countryName;
    public String areaCode;

    public PhoneItem(String countryName, String areaCode) {
        this.countryName = countryName;
        this.areaCode = areaCode;
    }
}
