/*
 * Reads business routing data from a URL's query string. The "biz" parameter is returned as plain
 * text. The "bizp" parameter is Base64 text that decodes to a list such as "a=1&b=2", which
 * becomes a JSONObject. Failures are reported through ExceptionUtil and give null or an empty
 * object instead of throwing.
 */
package com.netease.epay.sdk.router.biz;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.epay.sdk.base.util.ExceptionUtil;
import com.netease.epay.sdk.base.util.LogicUtil;

import org.json.JSONObject;

public class UrlBizParser implements IBizParser {

    private static final String TAG_BIZ = "biz";

    private static final String TAG_BIZ_PARAMS = "bizp";

    private static final String BIZP_EQUAL = "=";

    private static final String BIZ_SPLITER = "&";

    /**
     * Parsed once in the constructor and shared by both parse methods.
     */
    private Uri uri;

    public UrlBizParser(String url) {
        uri = Uri.parse(url);
    }

    @Override
    public String parseBiz() {
        return queryParameter(TAG_BIZ);
    }

    @Override
    public JSONObject parseBizParams() {
        String text = queryParameter(TAG_BIZ_PARAMS);
        String bizParams = null;
        if (!TextUtils.isEmpty(text)) {
            byte[] bytes = null;
            try {
                // A decode failure is reported and leaves bytes null, so the method returns an
                // empty object.
                bytes = Base64.decode(text, Base64.DEFAULT);
            } catch (Exception e) {
                ExceptionUtil.handleException(e, "EP1101_P");
            }
            if (bytes != null) {
                bizParams = new String(bytes);
            }
        }
        JSONObject jsonObject = new JSONObject();
        if (!TextUtils.isEmpty(bizParams)) {
            // Example: "a=1&b=2" gives {"a":"1","b":"2"}. "c=1=2" splits into three parts and is
            // skipped. "d=" splits into one part, because split drops trailing empty strings, and
            // is also skipped.
            String[] params = bizParams.split(BIZ_SPLITER);
            for (String param : params) {
                if (param.contains(BIZP_EQUAL)) {
                    String[] key_vlue = param.split(BIZP_EQUAL);
                    if (key_vlue.length == 2) {
                        LogicUtil.jsonPut(jsonObject, key_vlue[0], key_vlue[1]);
                    }
                }
            }
        }
        return jsonObject;
    }

    /**
     * Uri.getQueryParameter throws for a non-hierarchical URI such as "mailto:x". That error is
     * reported here and null is returned.
     */
    private String queryParameter(String key) {
        try {
            return uri.getQueryParameter(key);
        } catch (Exception e) {
            ExceptionUtil.handleException(e, "EP1102_P");
        }
        return null;
    }
}
