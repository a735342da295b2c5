/*
 * RSA helpers that take Base64 keys and data. doCheck verifies a SHA1WithRSA signature with an
 * X.509 public key, and decrypt undoes PKCS#1 v1.5 encryption with a PKCS#8 private key, block by
 * block. Both catch every exception, print it and report failure through their return value.
 */
package com.netease.ntunisdk.core.security;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import android.util.Base64;

import javax.crypto.Cipher;

public class Rsa {

    public static final String SIGN_ALGORITHMS = "SHA1WithRSA";

    /**
     * Verifies over the UTF-8 bytes of content. A malformed key, bad Base64 or mismatched
     * signature all return false rather than throwing.
     */
    public static boolean doCheck(String content, String sign, String publicKey) {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");

            byte[] encodedKey = Base64.decode(publicKey, 0);
            PublicKey pubKey = keyFactory.generatePublic(new X509EncodedKeySpec(encodedKey));

            Signature signature = Signature.getInstance(SIGN_ALGORITHMS);

            signature.initVerify(pubKey);
            signature.update(content.getBytes("UTF-8"));

            return signature.verify(Base64.decode(sign, 0));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    public static String decrypt(String data, String privateKeyStr) {
        String outStr = null;
        ByteArrayOutputStream outputStream = null;
        try {
            byte[] keyByte = Base64.decode(privateKeyStr, 0);

            PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(keyByte));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);

            byte[] decodeByte = Base64.decode(data, 0);

            int inputlen = decodeByte.length;
            outputStream = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            // Each ciphertext block is decrypted on its own with doFinal, and the plaintext pieces
            // are joined. Example: with a 256-byte block size, 512 input bytes give two doFinal
            // calls, at offsets 0 and 256.
            int blockSize = cipher.getBlockSize();
            //分段解密
            while (offSet < inputlen) {
                if (inputlen - offSet < blockSize) {
                    cache = cipher.doFinal(decodeByte, offSet, inputlen - offSet);
                } else {
                    cache = cipher.doFinal(decodeByte, offSet, blockSize);
                }
                outputStream.write(cache);

                offSet += blockSize;
            }
            //转换为字符串
            outStr = new String(outputStream.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Null when any step fails. Otherwise it holds the joined bytes decoded with the platform
        // default charset.
        return outStr;
    }

}
