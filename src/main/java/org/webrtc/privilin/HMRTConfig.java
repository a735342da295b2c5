/*
 * Holds an on/off flag read from the "enable" field of a config string parsed by
 * FiledStringParser. It keeps the parser so that subclasses can read more fields after the
 * four-argument constructor or loadData has run. A static helper reads an Android system property
 * through reflection.
 */
package org.webrtc.privilin;

import android.annotation.SuppressLint;

import java.lang.reflect.Method;

import org.webrtc.utils.FiledStringParser;

public class HMRTConfig {
    private static final String FIELD_NAME_ENABLE = "enable";

    public boolean mEnable = false;
    public FiledStringParser mParser;

    public HMRTConfig(boolean defEnable) {
        mEnable = defEnable;
    }

    public HMRTConfig(String filedString, String name, String defValue, boolean defEnable) {
        if(filedString == null){
            filedString = defValue;
        }
        mParser = new FiledStringParser(filedString);
        mEnable = mParser.getBoolValue(FIELD_NAME_ENABLE, defEnable);
    }

    /**
     * Repeats the four-argument constructor's steps so that one instance can be parsed again. A
     * null string is replaced by defValue before parsing, and defEnable is passed to the parser as
     * the fallback for the enable field.
     */
    public void loadData(String filedString, String name, String defValue, boolean defEnable) {
        if(filedString == null){
            filedString = defValue;
        }
        mParser = new FiledStringParser(filedString);
        mEnable = mParser.getBoolValue(FIELD_NAME_ENABLE, defEnable);
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        this.mEnable = enable;
    }

    /**
     * Yields "enable:1" or "enable:0"; subclasses append their own fields after it.
     */
    public String ToString() {
        return new StringBuilder()
                .append(FIELD_NAME_ENABLE)
                .append(":")
                .append(mEnable ? "1" : "0")
                .toString();
    }

    public FiledStringParser getFieldParser(){
        return this.mParser;
    }

    @SuppressLint("PrivateApi")
    public static String getSystemProp(String name) {
        String prop = "";
        // Calls the platform's SystemProperties.get through reflection. Any failure is printed and
        // leaves the empty string as the result.
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            prop = (String) get.invoke(c, name);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return prop;
    }
}
