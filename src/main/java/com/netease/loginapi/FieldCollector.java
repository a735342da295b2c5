package com.netease.loginapi;

import java.lang.reflect.Field;
import java.util.List;

/**
 *  spec for collecting fields
 */
@SuppressWarnings("unused")
public interface FieldCollector {

    /**
     *  判断此加工器是否接受当前字段
     * @param field .
     * @param arrayClass .
     * @return .
     */
    boolean accepts(Field field, Class<?> arrayClass);

    /**
     * 提取字段并放到指定容器中
     * @param field .
     * @param label .
     * @param object .
     * @param fields .
     */
    void collect(Field field, String label, Object object, List<FieldInfo> fields);
}
