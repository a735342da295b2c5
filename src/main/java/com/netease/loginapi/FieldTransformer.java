package com.netease.loginapi;

import java.lang.reflect.Field;

/**
 *  spec for mapping field to string
 */
@SuppressWarnings("unused")
public interface FieldTransformer {

    /**
     * 将字段转换为字符串
     * @param field 变量域
     * @param keyExpr 匹配的字符串
     * @param value 值
     * @return .
     */
    String work(Field field, String keyExpr, Object value);
}
