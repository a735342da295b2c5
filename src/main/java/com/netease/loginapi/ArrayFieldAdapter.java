/*
 * Field collector that accepts any array type and expands the value into one name-value pair per
 * element, in index order.
 */
package com.netease.loginapi;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.util.List;

/** An array field goes as one parameter per element, under the field's name. */
public class ArrayFieldAdapter implements FieldCollector {
    @Override
    public boolean accepts(Field field, Class<?> type) {
        return type.isArray();
    }

    @Override
    public void collect(Field field, String label, Object object, List<FieldInfo> fields) {
        // A null array adds nothing, not even an empty parameter.
        if (object == null) {
            return;
        }
        for (int i = 0; i < Array.getLength(object); i++) {
            Object item = Array.get(object, i);
            // Null elements become empty strings, so an array {1, null} yields two pairs, (label,
            // "1") and (label, "").
            fields.add(new NameValue(label, item == null ? "" : item.toString()));
        }
    }
}
