package com.netease.loginapi;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;

/** A collection field goes as one parameter per element, under the field's name. */
public class CollectionFieldAdapter implements FieldCollector {
    @Override
    public boolean accepts(Field field, Class<?> type) {
        return Collection.class.isAssignableFrom(type);
    }

    @Override
    public void collect(Field field, String label, Object object, List<FieldInfo> fields) {
        if (object == null) {
            return;
        }
        for (Object item : (Collection<?>) object) {
            fields.add(new NameValue(label, item == null ? "" : item.toString()));
        }
    }
}
