/*
 * Holds the settings for a JavaScript-enabled web view: orientation, version code, debug flag, app
 * type, file-upload settings and a URL prefix allow-list. The constructor installs a disabled
 * upload config and a disabled allow-list, and the chainable enableUploadFile and setWhiteList
 * replace them with enabled ones. checkWhiteList delegates to WhiteList.isAllowed, which accepts
 * an http or https URL only when it starts with a listed prefix that ends at a host boundary.
 */
package com.netease.mpay.widget.webview.js;

import android.text.TextUtils;

import java.util.ArrayList;

public class Config {

    public String versionCode;

    public boolean debug;

    public UploadFileConfig uploadFile;

    public WhiteList whiteList;

    public String appType;

    public boolean isLandscape;

    public Config(boolean isLandscape, String versionCode, boolean debug, String appType) {
        this.isLandscape = isLandscape;
        this.versionCode = versionCode;
        this.debug = debug;
        this.appType = appType;
        this.uploadFile = new UploadFileConfig();
        this.whiteList = new WhiteList();
    }

    public Config enableUploadFile(Integer limit) {
        this.uploadFile = new UploadFileConfig(limit);
        return this;
    }

    public Config setWhiteList(ArrayList<String> allowedPrefixList) {
        this.whiteList = new WhiteList(allowedPrefixList);
        return this;
    }

    /**
     * False when whiteList is null or when it rejects the url.
     */
    public boolean checkWhiteList(String url) {
        if ((null != whiteList) && (whiteList.isAllowed(url))) {
            return true;
        } else {
            return false;
        }
    }

    public class UploadFileConfig {

        boolean enabled = false;

        /**
         * Stays -1 with the default constructor, while enableUploadFile stores the given limit,
         * which may be null.
         */
        Integer limit = -1;

        private UploadFileConfig() {
            // default to no limit
        }

        private UploadFileConfig(Integer limit) {
            enabled = true;
            this.limit = limit;
        }

    }

    public class WhiteList {

        boolean enabled = false;

        ArrayList<String> prefixes = null;

        private WhiteList() {
            // default to no white list, every non-empty url is allowed
        }

        private WhiteList(ArrayList<String> allowedPrefixList) {
            enabled = true;
            // A null list becomes an empty one, so an enabled list with no prefixes rejects every
            // URL.
            prefixes = allowedPrefixList == null ? new ArrayList<String>() : allowedPrefixList;
        }

        public boolean isAllowed(String url) {
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            if (!enabled) {
                return true;
            }
            for (String prefix : prefixes) {
                if (!TextUtils.isEmpty(prefix) && (matchesPrefix(url, "http://", prefix) || matchesPrefix(url, "https://", prefix))) {
                    return true;
                }
            }
            return false;
        }

        private boolean matchesPrefix(String url, String scheme, String prefix) {
            String base = scheme + prefix;
            if (!url.startsWith(base)) {
                return false;
            }
            // A prefix holding a path, query or fragment character matches on startsWith alone.
            if (prefix.indexOf('/') >= 0 || prefix.indexOf('?') >= 0 || prefix.indexOf('#') >= 0) {
                return true;
            }
            int i = base.length();
            if (i < url.length() && url.charAt(i) == ':' && prefix.indexOf(':') < 0) {
                i++;
                while (i < url.length() && Character.isDigit(url.charAt(i))) {
                    i++;
                }
            }
            if (i == url.length()) {
                return true;
            }
            char next = url.charAt(i);
            return next == '/' || next == '?' || next == '#';
        }
    }

}
