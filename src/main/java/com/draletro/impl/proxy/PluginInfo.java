/*
 * Compares plugin packages by value: two are equal only when version, url and md5 all match.
 */
package com.draletro.impl.proxy;

import android.text.TextUtils;

/**
 * 插件包信息：版本、下载地址、MD5
 */
public final class PluginInfo {
    public final String version;
    public final String url;
    public final String md5;

    public PluginInfo(String version, String url, String md5) {
        this.version = version;
        this.url = url;
        this.md5 = md5;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PluginInfo)) {
            return false;
        }
        PluginInfo other = (PluginInfo) o;
        // TextUtils.equals treats two nulls as equal.
        return TextUtils.equals(version, other.version) && TextUtils.equals(url, other.url)
                && TextUtils.equals(md5, other.md5);
    }

    @Override
    public int hashCode() {
        // Equal objects give the same concatenated string, which keeps hashCode consistent with
        // equals; a null field adds the text "null".
        return (version + url + md5).hashCode();
    }
}
