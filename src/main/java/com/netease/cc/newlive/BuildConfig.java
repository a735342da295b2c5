package com.netease.cc.newlive;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.netease.cc.newlive";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "screenCcaudioNotinker";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  public static final String FLAVOR_capture = "screen";
  public static final String FLAVOR_audio = "ccaudio";
  public static final boolean ENABLE_CC_ADDIO = true;
  public static final boolean IMAGE_LOADER_PROXY = true;
  public static final String FLAVOR_tinker = "notinker";
  public static final boolean BUILD_CAMERA = false;
  public static final boolean BUILD_RTMP_BRIDGE = false;
}
