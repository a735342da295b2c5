/*
 * A UTF-8 form body from a QueryMap, with fields in the map's insertion order.
 */
package com.netease.loginapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class QueryMapBody extends FormBody {
    public QueryMapBody(QueryMap map) {
        super(toFields(map), "utf-8");
    }

    /**
     * Entries are copied once, so later changes to the map don't reach the body.
     */
    private static List<FieldInfo> toFields(QueryMap map) {
        List<FieldInfo> fields = new ArrayList<>();
        for (Map.Entry<String, String> e : map.entrySet()) {
            fields.add(new NameValue(e.getKey(), e.getValue()));
        }
        return fields;
    }
}
