/*
 * Turns a Parameterizable object into a list of name/value pairs by reflecting over its declared
 * fields, from the concrete class up to but not including Object. serialize handles a null entity
 * and the optional SerializeCallback hooks that run before and after collection. collectFields
 * handles each field: it skips some fields, applies a SerializeField rename, and lets a
 * FieldTransformer entity override the value. It then emits JSON, hands the field to the first
 * matching collector, or falls back to toString.
 */
package com.netease.loginapi;

import com.netease.loginapi.httpexecutor.utils.parameter.library.Parameterizable;
import com.netease.loginapi.util.json.SJson;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 对象转换器实现类，把对象转换为键值对
 * 
 * 
 */
public class ParameterSerializer {

    /**
     * Shared by every call and tried in registration order, so the first collector that accepts a
     * field wins and collections are checked before arrays.
     */
    public static List<FieldCollector> converters = new ArrayList<FieldCollector>();

    public static LogTag defaultConverter = new LogTag() {};
    
    public static JsonSerializer jsonSerializer;

    static {
        converters.add(new CollectionFieldAdapter());
        converters.add(new ArrayFieldAdapter());
    }

    /**
     * 对象转换主方法
     */
    public static List<FieldInfo> serialize(Parameterizable entity) throws SerializationException {
        List<FieldInfo> fields = new ArrayList<FieldInfo>();

        // A null entity yields an empty list and triggers no callbacks.
        if (entity == null) {
            return fields;
        }

        if (entity instanceof SerializeCallback) {
            ((SerializeCallback) entity).onPreSerialize();
        }

        // addNullValue is read once from the entity and then applies to its superclass fields as
        // well.
        collectFields(entity.getClass(), entity, fields, entity.addNullValue());

        if (entity instanceof SerializeCallback) {
            List<FieldInfo> ret = ((SerializeCallback) entity).onSerialized(fields);
            // A null result from onSerialized keeps the collected list.
            if (ret != null) {
                return ret;
            }
        }

        return fields;
    }

    public static void collectFields(Class<?> klass, Object entity, List<FieldInfo> fields,
            boolean addNullValue) throws SerializationException {

        // Ends the superclass recursion.
        if (Object.class.equals(klass)) {
            return;
        }

        // Reflection or collector failures for this class level are wrapped in
        // SerializationException.
        try {
            // 逐个遍历字段
            for (Field field : klass.getDeclaredFields()) {

                // Needed so that field.get can read private fields.
                field.setAccessible(true);

                // 过滤静态字段， transient修饰的字段，加上注解的字段
                if (Modifier.isStatic(field.getModifiers())
                        || Modifier.isTransient(field.getModifiers())
                        || field.getAnnotation(SerializeIgnore.class) != null) {
                    continue;
                }

                Class<?> classTpe = field.getType();
                String fieldName = field.getName();
                Object fieldValue = field.get(entity);

                // 字段别名
                boolean valueToJson = false;
                SerializeField serializField = field.getAnnotation(SerializeField.class);
                if (serializField != null) {
                    valueToJson = serializField.valueToJson();
                    // A non-blank value wins over paramName, and if both are blank the Java field
                    // name stays; for example, value "" with paramName "uid" gives "uid".
                    if (serializField.value() == null || serializField.value().trim().length() == 0) {
                        if (serializField.paramName() != null
                                && serializField.paramName().trim().length() != 0) {
                            fieldName = serializField.paramName();
                        }
                    } else {
                        fieldName = serializField.value();
                    }
                }

                if (entity instanceof FieldTransformer) {
                    // Runs before the null filter, so a transformer can emit a pair for a null
                    // field; a null return falls through to normal handling.
                    String transformedValue = ((FieldTransformer) entity).work(field, fieldName, fieldValue);
                    if (transformedValue != null) {
                        fields.add(new NameValue(fieldName, transformedValue));
                        continue;
                    }
                }

                if (!addNullValue && fieldValue == null) {
                    continue;
                }

                if (valueToJson) {
                    // 对字段使用 JSON 装箱
                    String value = "";
                    // A null field marked for JSON still becomes an empty string.
                    if (fieldValue != null) {
                    	// JSON output requires jsonSerializer to be set; otherwise the thrown
                    	// exception is wrapped as a SerializationException.
                    	if(jsonSerializer == null) {
                    		throw new NullPointerException();
                    	}
                        value = SJson.toJson(fieldValue);
                    }
                    fields.add(new NameValue(fieldName, value));
                } else {
                    // 查找合适的field collector
                    boolean handled = false;
                    for (FieldCollector converter : converters) {
                        if (converter.accepts(field, classTpe)) {
                            converter.collect(field, fieldName, fieldValue, fields);
                            handled = true;
                            break;
                        }
                    }
                    if (!handled) {
                        String value = "";
                        // A null value reaches this point only when addNullValue is true, and it
                        // becomes "".
                        if (fieldValue != null) {
                            value = fieldValue.toString();
                        }
                        fields.add(new NameValue(fieldName, value));
                    }
                }
            }
        } catch (Exception e) {
            throw new SerializationException(e);
        }
        
        // Superclass fields are appended after subclass fields, so a field name hidden by a
        // subclass can appear twice.
        collectFields(klass.getSuperclass(), entity, fields, addNullValue);
    }
    
}
