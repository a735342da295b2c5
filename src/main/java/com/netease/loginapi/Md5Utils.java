/*
 * Hashes a string with MD5 into a lowercase hex string of 32 characters, or returns null after
 * filing an error report under the given product.
 */
package com.netease.loginapi;

import java.security.MessageDigest;

public class Md5Utils {


    public static String md5(String product,String src) {
        String ret = null;
        try {
            byte[] bytes = src.getBytes();

            MessageDigest message = MessageDigest.getInstance("MD5");
            message.update(bytes);
            bytes = message.digest();

            StringBuffer builder = new StringBuffer();
            for (int i = 0; i < bytes.length; i++) {
                // Masking with 0xff drops sign extension; toHexString gives one digit below 16,
                // e.g. 0x0a becomes "a", padded to "0a".
                String s = Integer.toHexString(bytes[i] & 0xff);
                if (s.length() < 2) {
                    builder.append("0");
                }
                builder.append(s);
            }

            ret = builder.toString();
        } catch (Exception e) {
            ErrorReport.forProduct(product).setErrorCode(-29)
                    .addParameter("src", src)
                    .message = e.getMessage();
        }

        return ret;
    }
}
