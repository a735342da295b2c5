/*
 * Holds process-wide report state in static fields. append adds each value plus "&", so "a=1" then
 * "b=2" give "a=1&b=2&". setUserProperties keeps only appId and userId.
 */
package com.draletro.impl.util;

public final class ReportInfo {
 public static final StringBuilder params = new StringBuilder();
 public static String lastValue;
 public static long lastTime;
 public static String appId;
 public static String userId;

 public static void append(String value) {
  params.append(value + "&");
 }

 public static void setUserProperties(String accessKey, String appId, String userId) {
  ReportInfo.appId = appId;
  ReportInfo.userId = userId;
 }
}
