/*
 * Holds a salted MD5 of a password. The salt is a random UUID fixed per instance at construction.
 * setPassword stores MD5(salt + plain), and verify recomputes that value and compares. Until
 * setPassword runs, or after clear, verify returns false and isEmpty returns true.
 */
package verifypwd;

import android.text.TextUtils;

import com.netease.epay.sdk.base.util.DigestUtil;

import java.util.UUID;

public class PwdHash {

    private String hash;
    private String salt;

    public PwdHash() {
        salt = UUID.randomUUID().toString();
    }


    public boolean verify(String plain) {
        String hashed = DigestUtil.getMD5(salt + plain);

        if (TextUtils.isEmpty(hash)) {
            return false;
        } else {
            return hash.equals(hashed);
        }
    }

    public void setPassword(String plain) {
        hash = DigestUtil.getMD5(salt + plain);
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(hash);
    }

    public void clear() {
        hash = null;
    }
}
