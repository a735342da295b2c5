package com.netease.loginapi.util.json;

import com.netease.loginapi.ParameterSerializer;

/** JSON text of a value, by the serializer the host set on ParameterSerializer. */
public final class SJson {
    private SJson() {
    }

    public static String toJson(Object value) {
        return ParameterSerializer.jsonSerializer.toJson(value);
    }
}
