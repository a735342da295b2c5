/*
 * Parses a semicolon-separated result string of key={value} pairs into public fields, keeping the
 * text between the first "{" and the last "}" of each value. Only the resultStatus, result and
 * memo keys are read and other keys are skipped; an empty input leaves every field null.
 */
package com.netease.oauth.alipay;

import android.text.TextUtils;

import com.netease.loginapi.expose.Reserved;
import com.netease.loginapi.util.Commons;

public class AuthResult implements Reserved {
    public String resultStatus;
    public String resultCode;
    public String authCode;
    public String message;
    public String openId;

    public AuthResult(String rawResult) {
        if (TextUtils.isEmpty(rawResult))
            return;

        String[] resultParams = rawResult.split(";");
        for (String resultParam : resultParams) {
            // An entry gets an empty value when it has no "=" after its first character, so a bare
            // key, or an entry starting with "=", never carries data.
            String key, value = "";
            if (resultParam.indexOf("=") > 0) {
                key = resultParam.substring(0, resultParam.indexOf("="));
                // The substring starts at "=" itself, so getValue receives "={...}" and keeps what
                // lies between the braces; for example, "memo={done}" yields "done".
                value = getValue(resultParam.substring(resultParam.indexOf("=")));
            } else {
                key = resultParam;
            }

            switch (key) {
                case "resultStatus":
                    resultStatus = value;
                    break;
                case "result":
                    if (value != null) {
                        value = value.replace("\"", "");
                        // Quotes are removed first, and the value is then read as a URL query into
                        // the token; resultCode becomes the string form of the token's result
                        // code.
                        AlipayAccessToken token = Commons.fromUrlQuery(value, AlipayAccessToken.class);
                        if (token != null) {
                            resultCode = token.getResultCode() + "";
                            authCode = token.getAuthCode();
                            openId = token.getAlipayOpenId();
                        }
                    }
                    break;
                case "memo":
                    message = value;
                    break;
            }
        }

    }

    private String getValue(String value) {
        return TextUtils.isEmpty(value) ? value : value.substring(value.indexOf("{") + 1, value.lastIndexOf("}"));
    }

    @Override
    public String toString() {
        return "result_status: " + resultStatus + ", result_code: " + resultCode
                + ", auth_code: " + authCode + ", openid: " + openId + ", memo: " + message;
    }
}
