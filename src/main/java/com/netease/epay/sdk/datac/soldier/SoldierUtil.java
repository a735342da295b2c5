/*
 * Builds the JSON envelope that every upload sends. It wraps one or many event objects in a
 * dataList array together with fixed cluster and model names, the device id from PacManHelper and
 * the current time. It also reads a user name by reflection.
 */
package com.netease.epay.sdk.datac.soldier;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SoldierUtil {

    public static String getUrsSdkUserName() {
        String userName = "";
        try {
            Class<?> c = Class.forName("com.netease.loginapi.NEConfig");
            Method m = c.getMethod("getUserName");
            // getUserName is invoked as a static method; the empty string is returned if the class
            // or method is absent, the call throws, or the result is not a String.
            Object obj = m.invoke(null);
            if (obj instanceof String) {
                userName = (String) obj;
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            //ignore
        }

        return userName;
    }


    public static String combineSoldier(JSONObject dataList) {
        try {
            JSONArray ja = new JSONArray();
            ja.put(dataList);
            return combineSoldier(ja);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String combineSoldier(List<String> dataList) {
        try {
            JSONArray ja = new JSONArray();
            // One malformed event string makes the whole batch return the empty string rather than
            // skipping that entry.
            for (String data : dataList) {
                ja.put(new JSONObject(data));
            }
            return combineSoldier(ja);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String combineSoldier(JSONArray dataList) throws JSONException {
        JSONObject reqJson = new JSONObject();
        reqJson.put("clusterName", "epay-app-online");
        // For example, three queued strings give a dataList of length 3 under one deviceId and
        // timestamp.
        reqJson.put("deviceId", PacManHelper.getDevId());
        reqJson.put("modelName", "wybSDKEventModel");
        reqJson.put("timestamp", System.currentTimeMillis());
        reqJson.put("dataList", dataList);
        return reqJson.toString();
    }


}
