/*
 * Keeps a name and password pair that is never written in plain form: save runs each value through
 * DataDecoder.encode and then hex, and load reverses this with hexToBytes and DataDecoder.decode,
 * both using the same mode argument. The clone in copy can share its fields because both are
 * Strings.
 */
package com.netease.mpay.config.model;

import android.text.TextUtils;

import com.netease.mpay.widget.DataDecoder;
import com.netease.mpay.widget.WidgetUtils;

import java.util.HashMap;

public class EncodedPairPayload extends ConfigBase {
    public String name;
    public String password;

    // Values are stored as hex strings of the encoded bytes.
    private static String decrypt(String encData) {
        String ret = "";
        // A missing or empty stored value decodes to an empty string, not null.
        if (!TextUtils.isEmpty(encData)) {
            byte[] encDataBytes = WidgetUtils.hexToBytes(encData);
            ret = new String(DataDecoder.decode(encDataBytes, 4));
        }
        return ret;
    }

    private String encrypt(String data) {
        // getBytes uses the platform default charset, matching new String in decrypt, so a round
        // trip gives back the same text.
        byte[] bytes = DataDecoder.encode(data.getBytes(), 4);
        return WidgetUtils.bytesToHex(bytes);
    }

    public EncodedPairPayload copyEncoded() {
        return (EncodedPairPayload) cloneConfig();
    }

    @Override
    void save(HashMap<String, String> dest) {
        putString(dest, "0", encrypt(name));
        putString(dest, "1", encrypt(password));
    }

    @Override
    void load(HashMap<String, String> src, ConfigLoader.LoadParams loadParams) {
        name = decrypt(getString(src, "0"));
        password = decrypt(getString(src, "1"));
    }

    @Override
    public ConfigBase copy() {
        return copyEncoded();
    }
}
