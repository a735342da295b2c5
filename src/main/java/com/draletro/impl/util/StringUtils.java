package com.draletro.impl.util;

/**
 * 工具类
 */
public final class StringUtils {
 /**
  * 去除字符串两边空白
  *
  * @param value 字符串
  * @return 去除后的字符串
  */
 public static String trimOrNull(String value) {
  // Null passes through as null instead of throwing.
  if (value != null) {
   return value.trim();
  }
  return null;
 }
}
