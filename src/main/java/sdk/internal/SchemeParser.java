/*
 * Validates an epaysdk scheme string and converts its JSON query into a SchemeInfo. getSchemeInfo
 * calls parseRawScheme, which URL-decodes the string, strips the prefix, checks that the remainder
 * parses as JSON and stores it in schemeJson. Every rejection is reported as an FC1812 tracking
 * event along with its reason.
 */
package sdk.internal;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.SdkGson;
import com.netease.epay.sdk.datac.SWBuilder;
import com.netease.epay.sdk.datac.soldier.PacManHelper;
import com.netease.epay.sdk.datac.soldier.Watch;
import com.netease.epay.sdk.scheme.SchemeInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class SchemeParser {

    private String schemeJson;

    /**
     * 校验scheme，并将结果赋值到schemeJson
     */
    private boolean parseRawScheme(final String scheme) {
        String msg;
        logSchemeEvent("EPayUEPayScheme", "RawScheme : " + scheme);
        LogUtil.d("RawScheme : " + scheme);

        String decodeScheme = scheme;
        try {
            // If decoding throws, checking continues on the undecoded string.
            decodeScheme = Uri.decode(scheme);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(decodeScheme) && decodeScheme.startsWith("epaysdk://?")) {

            // Only the leading prefix is removed; the rest is kept as is.
            String params = decodeScheme.substring("epaysdk://?".length());
            if (!TextUtils.isEmpty(params)) {
                try {
                    new JSONObject(params);
                    schemeJson = params;
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    msg = Log.getStackTraceString(e);
                }
            } else {
                msg = "schema parmas is empty";
            }
        } else {
            msg = "schema is not start with epaysdk://?";
        }
        logSchemeEvent("EPayUEPaySchemeException", msg);
        return false;
    }

    public SchemeInfo getSchemeInfo(final String scheme) {
        if (parseRawScheme(scheme)) {
            // schemeJson keeps the last successful parse, but it is read only right after a
            // successful one, so a rejected scheme returns null rather than stale data.
            return SdkGson.toObject(schemeJson, SchemeInfo.class);
        }
        return null;
    }

    private void logSchemeEvent(String action, String msg) {
        Watch.Builder builder = new SWBuilder();
        builder.action(action).errorDes(msg).errorCode("FC1812");
        PacManHelper.eat(builder.build());
    }
}
