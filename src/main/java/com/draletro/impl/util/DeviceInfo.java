/*
 * Reads device details: the active network as a short label and the Settings.Secure android_id.
 * With a null Context each method returns its static fallback string instead of querying system
 * services.
 */
package com.draletro.impl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

/*
  设备信息：android_id、网络类型
*/
public final class DeviceInfo {
 /**
  * Fallbacks start out empty and are returned only when the Context is null.
  */
 public static String androidIdFallback = "";
 public static String networkTypeFallback = "";
 public static String networkFallback = "";
 public static String resolution = "";

 /**
  * 获取网络类型
  */
 public static String getNetworkType(Context context) {
  if (context == null) {
   return networkFallback;
  }

  ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
  NetworkInfo networkInfo = cm.getActiveNetworkInfo();
  // Codes are 1 for other or not connected, 2 for mobile and 3 for wifi; a connected TYPE_MOBILE
  // network gives 2 and so "4G" whatever its real generation, while ethernet or VPN gives "other".
  int currentNetWorkType = 1;
  if (networkInfo != null && networkInfo.isConnected()) {
   if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
    currentNetWorkType = 3;
   } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
    currentNetWorkType = 2;
   }
  }
  if (currentNetWorkType == 3) {
   return "wifi";
  }
  if (currentNetWorkType == 2) {
   return "4G";
  }
  return "other";
 }

 /**
  * 获取android_id
  */
 public static String getAndroidId(Context context) {
  if (context == null) {
   return androidIdFallback;
  }
  return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
 }
}
