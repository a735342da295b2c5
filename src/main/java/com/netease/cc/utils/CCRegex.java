/*
 * String helpers for app-specific link formats, plus a small serializable holder for jump-link
 * text and play id.
 */
package com.netease.cc.utils;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CCRegex {

    static {
        Pattern.compile("\\[grouplink]([0-9]+)\\[/grouplink]", Pattern.CASE_INSENSITIVE);
        Pattern.compile("\\[roomlink\\]([\\s\\S]*?)\\[/roomlink\\]", Pattern.CASE_INSENSITIVE);
        Pattern.compile("\\[jumplink\\]([\\s\\S]*?)\\[/jumplink\\]", Pattern.CASE_INSENSITIVE);
        Pattern.compile("\\[extlink ([\\s\\S]*?)\\]([\\s\\S]*?)\\[/extlink\\]", Pattern.CASE_INSENSITIVE);

        Pattern.compile("[0-9]+");
        Pattern.compile("\\{([\\s\\S]*?)\\}");

        Pattern.compile("\\[img\\]([\\s\\S]*?)\\[\\/img\\]", Pattern.CASE_INSENSITIVE);
    }

    /**
     * Only the first dash is replaced, so "a-b-c" becomes "a/b-c"; a null argument throws.
     */
    public static String replaceDashWithSlash(String string) {
        return string.replaceFirst("-", "/");
    }

    public static boolean isQunLink(String url) {
        Pattern p = Pattern.compile("^cc://qun-[0-9]+");
        Matcher m = p.matcher(url);
        if (m.find()) {
            return true;
        }
        return false;
    }

    /**
     * Fields start as empty strings, so readers get "" rather than null unless a caller assigns
     * null.
     */
    public static class JumpLink implements Serializable {
        public String text = "";
        public String playid = "";
    }

}
