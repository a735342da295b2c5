/*
 * Holds SDK-wide switches and builds the paths in the app's private storage for the SDK's native
 * libraries, APK and optimized-dex cache. getLibDir picks an ABI subdirectory from what LiteJni
 * reports, getApkPath gives a fixed APK location, and getOptLibDir picks the cache root by API
 * level. debugEnabled gates the logging in Logger2 and the proxy classes.
 */
package com.draletro.impl.util;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.draletro.play.sdk.LiteJni;

/*
  SDK私有目录路径工具
*/
public final class DexPaths {
 public static boolean debugEnabled = true;

 public static boolean optLibEnabled;

 public static boolean apkReady;

 // 调试开关：本地插件包、测试配置、外部存储插件包
 public static boolean localDebug;

 public static boolean useTestConfig;

 public static boolean useExternal;

 // 插件配置地址
 public static String configUrl = "https://config.sdkvendor.example:18116/v1/config/groove/34/litesdkloader";

 /**
  * 获取私有目录lib路径，优先满足cpu架构版本
  */
 public static String getLibDir(Context context) {
  String supportCpuArch = "armeabi-v7a";
  try {
   // Catching Throwable means errors, such as a native link failure, also fall back to armeabi-v7a
   // rather than escaping.
   supportCpuArch = LiteJni.getCpuArch();
  } catch (Throwable throwable) {
   if (debugEnabled) {
    Log.i("LppSDK", Logger2.formatMessage("SystemUtils", "get liteLib so failed, use armeabi-v7a default"));
   }
  }
  // Only arm64-v8a, x86 and x86_64 pass through, and any other value, null included, becomes
  // armeabi-v7a; "arm64-v8a" gives <filesDir>/lp-sdk/lib/arm64-v8a.
  if (!"arm64-v8a".equals(supportCpuArch) && !"x86".equals(supportCpuArch) && !"x86_64".equals(supportCpuArch)) {
   supportCpuArch = "armeabi-v7a";
  }
  return context.getFilesDir().getAbsolutePath() + "/lp-sdk/lib/" + supportCpuArch;
 }

 /**
  * 获取私有目录SDK的apk路径
  */
 public static String getApkPath(Context context) {
  return context.getFilesDir().getAbsolutePath() + "/lp-sdk/lp-sdk-release.apk";
 }

 /**
  * 获取dex优化的缓存目录，低版本使用私有files目录
  */
 public static String getOptLibDir(Context context) {
  // getCodeCacheDir exists only from API 21 (LOLLIPOP), so older devices keep the cache under
  // files/lp-sdk/opt/.
  return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
  context.getCodeCacheDir().getAbsolutePath() + "/lp-sdk/" :
  context.getFilesDir().getAbsolutePath() + "/lp-sdk/opt/");
 }
}
