/*
 * Checks AuthResult's parse of an Alipay answer. Brace-wrapped sections give resultStatus and
 * memo, and the result section's &-separated key=value pairs give result_code, auth_code and
 * alipay_open_id. An empty result section leaves authCode null and resultCode the string "null",
 * and a null answer leaves resultStatus null.
 */
package com.netease.oauth.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AuthResultTest {

    @Test
    public void alipayAnswerGivesStatusCodesAndMemo() {
        AuthResult result = new AuthResult("resultStatus={9000};memo={处理成功};result={success=true&result_code=200"
                + "&auth_code=A1b2&alipay_open_id=open-42&user_id=2088}");
        assertEquals("9000", result.resultStatus);
        assertEquals("200", result.resultCode);
        assertEquals("A1b2", result.authCode);
        assertEquals("open-42", result.openId);
        assertEquals("处理成功", result.message);
    }

    @Test
    public void aCancelledAuthHasNoCode() {
        AuthResult result = new AuthResult("resultStatus={6001};memo={用户取消};result={}");
        assertEquals("6001", result.resultStatus);
        assertEquals("null", result.resultCode);
        assertNull(result.authCode);
        assertNull(new AuthResult(null).resultStatus);
    }
}
