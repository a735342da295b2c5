/*
 * Loads key/value settings from the micro_settings.xml asset into a shared static map. init
 * streams the file through a pull parser and copies the key and value attributes of every
 * "setting" start tag into SETTINGS, which stays empty until init runs.
 */
package com.telderex.micro.hotsdk.app;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

public class MicroConfig {

    private static final String TAG = "MicroConfig";

    /**
     * A repeated key, in the file or from a second init call, overwrites the earlier value; a
     * missing attribute is stored as a null key or value.
     */
    public static final HashMap<String, String> SETTINGS = new HashMap<>();

    //解析assets/micro_settings.xml文件
    public static void init(Context context) {
        long now = System.currentTimeMillis();
        XmlPullParser parser = Xml.newPullParser();//XmlPullParser是一个接口
        InputStream is = null;
        try {
            is = context.getAssets().open("micro_settings.xml");
            parser.setInput(is, "UTF-8");//设置输入流 并指明编码方式
            int eventType = parser.getEventType();
            String key, value;
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;

                    case XmlPullParser.START_TAG:
                        // Only "setting" elements are read, at any nesting depth; all other events
                        // just advance the parser.
                        if (TextUtils.equals("setting", parser.getName())) {
                            key = parser.getAttributeValue(null, "key");
                            value = parser.getAttributeValue(null, "value");
                            Log.d(TAG, "key=" + key + " " + "value=" + value);
                            SETTINGS.put(key, value);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        break;
                }
                eventType = parser.next();
            }
        } catch (Exception e) {
            // A missing asset or malformed XML is only printed, so SETTINGS keeps whatever entries
            // were parsed before the failure.
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long time = System.currentTimeMillis() - now;
        Log.d(TAG, "take time: " + time);
    }

}
