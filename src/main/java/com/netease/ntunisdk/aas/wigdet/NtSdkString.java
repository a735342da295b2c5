/*
 * Holds one segment of tag-parsed text, together with its link, action and formatting fields.
 */
package com.netease.ntunisdk.aas.wigdet;

public class NtSdkString {
    public boolean isPureText = false;
    public String content = null;
    public String attributes = null;
    public String href = null;
    public String href_2 = null;
    public String openType = null;
    public String scene = null;
    public String action = null;
    public boolean bold = false;
    
    public boolean underline = false;
    public String color  = null;

    public NtSdkString(String content) {
        this.content = content;
        // The one-argument form marks the segment as plain text with no attributes.
        this.isPureText = true;
    }

    public NtSdkString(String content, String attributes) {
        this.content = content;
        this.attributes = attributes;
        // The two-argument form keeps the raw attributes string and marks the segment as tagged.
        this.isPureText = false;
    }
}
