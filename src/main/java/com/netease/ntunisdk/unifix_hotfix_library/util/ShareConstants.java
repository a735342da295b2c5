/*
 * Holds shared string keys, file names, algorithm names and ABI directory names as constants, plus
 * one compiled pattern for dex entry names. Beyond initializing that pattern once when the class
 * loads, it has no state or behavior.
 */
package com.netease.ntunisdk.unifix_hotfix_library.util;

import java.util.regex.Pattern;

public class ShareConstants {
    public static final String ABI = "abi";
    public static final String ALLOW_EMULATOR = "allow_emulator";
    public static final String ALLOW_ROOT = "allow_root";
    public static final String ALLOW_UNIFIX = "allow_unifix";
    public static final String ANDROID_VER = "android_ver";
    public static final String APPKEY = "appkey";
    public static final String APPLICATION_FIX_FAILED = "application_fix_failed";
    public static final String APPLICATION_MATCH_FAILED = "application_match_failed";
    public static final String APP_VER = "app_ver";
    public static final String BASE_APK_PATH = "base_apk_path";
    public static final String BRAND = "brand";
    public static final String BUNDLE_IDENTIFIER = "bundle_identifier";
    public static final String CHANGED_CLASSES_DEX_PREFIX = "changed_classes";
    public static final String CHANNEL_ID = "channel_id";
    /**
     * Declared here but assigned in the static block at the end of the class. This is legal for a
     * static final field as long as it is assigned exactly once there.
     */
    public static final Pattern CLASS_N_PATTERN;
    public static final String CHECK_DEX_INSTALL_FAIL = "checkDexInstall failed";
    public static final String CONFIG_INFO_STR = "config_info_str";
    public static final String DEVICE_ID = "device_id";
    public static final String DIFF_ADDRESS = "diff_address";
    public static final String DIFF_HASH_VALUE = "diff_hash_value";
    public static final String DIFF_MD5 = "diff_md5";
    public static final String DIFF_NAME = "diff_name";
    public static final String DIFF_SIZE = "diff_size";
    public static final String DIRECTORY = "directory";
    public static final String DISTRICT_CITY_CN = "city_cn";
    public static final String DISTRICT_COUNTRY_CN = "country_cn";
    public static final String DISTRICT_SUBDIVISION_CN = "subdivision_cn";
    public static final String EXTRAS = "extras";
    public static final String FORCED_INSTALLATION = "forced_installation";
    public static final String FORCED_WIFI = "forced_wifi";
    public static final String GAME_ID = "game_id";
    public static final String IMEI = "imei";
    public static final String IP = "ip";
    public static final String IS_BASE_VERSION_CODE = "is_base_version_code";
    public static final String IS_EMULATOR = "is_emulator";
    public static final String IS_ROLLBACK = "is_rollback";
    public static final String IS_UNIFIX = "is_unifix";
    public static final String LANGUAGE = "language";
    /**
     * These five values are the standard Android ABI names, which also name the per-ABI
     * subdirectories under an APK's lib folder.
     */
    public static final String LIB_ARM64 = "arm64-v8a";
    public static final String LIB_ARMEABI = "armeabi";
    public static final String LIB_ARMEABI_V = "armeabi-v7a";
    public static final String LIB_X86 = "x86";
    public static final String LIB_X86_64 = "x86_64";
    public static final String MAC = "mac";
    /**
     * MD5 and SHA-256 are standard MessageDigest algorithm names, unlike the lower-case keys
     * around them.
     */
    public static final String MD5 = "MD5";
    /**
     * The META_DATA_ values are upper-case, in the same style as the UNIFIX_APPLICATION_CLASS_NAME
     * key that UFProxyApplication reads from manifest meta-data.
     */
    public static final String META_DATA_UNIFIX_APP_KEY = "UNIFIX_APP_KEY";
    public static final String META_DATA_UNIFIX_CHANNEL_ID = "UNIFIX_CHANNEL_ID";
    public static final String META_DATA_UNIFIX_PROJECT = "UNIFIX_PROJECT";
    public static final String META_DATA_UNIFIX_SERVER_NAME = "UNIFIX_SERVER_NAME";
    public static final String MOBILE_VER = "mobile_ver";
    public static final String MODEL = "model";
    public static final String NETWORK_LIMITATION = "network_limitation";
    public static final String NET_TYPE = "net_type";
    public static final String NEW_APK_MD5 = "new_apk_md5";
    public static final String NEW_APK_NAME = "new_apk_name";
    public static final String NEW_APK_VERSION_CODE = "new_apk_version_code";
    public static final String NEW_APK_VERSION_NAME = "new_apk_version_name";
    public static final String NOTIFICATION_PROMPT = "notification_prompt";
    public static final String OLD_APK_MD5 = "old_apk_md5";
    public static final String OLD_APK_VERSION_CODE = "old_apk_version_code";
    public static final String OLD_APK_VERSION_NAME = "old_apk_version_name";
    public static final String ONLINE_STATUS = "online_status";
    public static final String OVERLAY_INSTALLATION = "overlay_installation";
    public static final String PACKAGE_NAME = "package_name";
    public static final String PRE_DOWNLOAD = "pre_download";
    public static final String PROBABILITY = "probability";
    public static final String PROJECT = "project";
    public static final String PROMPT_AFTER = "prompt_after";
    public static final String PROMPT_CONTENT = "prompt_content";
    public static final String PROMPT_NETWORK = "prompt_network";
    public static final String PROMPT_TITLE = "prompt_title";
    public static final String REGION = "region";
    public static final String SERVER_NAME = "server_name";
    public static final String SHA1 = "SHA1";
    public static final String SHA256 = "SHA-256";
    public static final String SIGN_MD5 = "sign_md5";
    public static final String SIGN_SHA1 = "sign_sha1";
    /**
     * The value lib matches the top-level folder that holds native libraries inside an APK.
     */
    public static final String SO_PATH = "lib";
    public static final String SPLIT_APK_DEX_SUM = "split_apk_dex_sum";
    public static final String SPLIT_APK_LIB_SUM = "split_apk_lib_sum";
    public static final String SUB_ABI = "sub_abi";
    public static final String SYSTEM_LEVEL = "system_level";
    public static final String TEST_DEX_NAME = "test.dex";
    public static final String TRANSID = "transid";
    public static final String UNFORCED_WIFI = "unforced_wifi";
    public static final String UNIFIX_APK_CONFIG_INFO = "unifixApkConfig.info";
    public static final String UNIFIX_APPLICATION_INFO = "unifixApplication.info";
    /**
     * Suffixes include the leading dot, so they can be appended directly to a base name.
     */
    public static final String UNIFIX_DEX_SUFFIX = ".dex";
    public static final String UNIFIX_LEVEL = "unifix_level";
    public static final String UNIFIX_NATIVE_LIBRAY_DIR = "unifix_native_library_dir";
    public static final String UNIFIX_ODEX_SUFFIX = ".odex";
    public static final String UNIFIX_OTHER_INFO = "unifixOther.info";
    public static final String UNIFIX_OVERLAY_VERSION_CODE = "overlay_install_version_code";
    public static final String UNIFIX_PACKAGE_NAME = "uf";
    public static final String UNIFIX_PATCH_AND_HOTFIX_EVENT = "unifix_patch_and_hotfix_event";
    public static final String UNIFIX_STATUS = "unifix_status";
    /**
     * The only numeric constant in the class; a status value of 1 marks a successful patch.
     */
    public static final int UNIFIX_STATUS_PATCH_SUCCESS = 1;
    public static final String UNIFIX_VERSION_CODE_CHANGE = "unifix_version_code_change";
    public static final String UNISDK_SUB_VER = "unisdk_sub_ver";
    public static final String UNISDK_VER = "unisdk_ver";
    public static final String UPDATE_REGULARLY = "update_regularly";
    /**
     * Mixed-case urlPath, unlike the snake_case keys, so a lookup must use this exact spelling.
     */
    public static final String URL_PATH = "urlPath";
    public static final String VERSION_CODE = "version_code";
    public static final String VERSION_NAME = "version_name";

    static {
        // Matches classes.dex and classesN.dex, where N is either one digit from 2 to 9 or two or
        // more digits without a leading zero, optionally followed by .jar. For example,
        // classes.dex, classes7.dex, classes12.dex and classes3.dex.jar match. classes1.dex and
        // classes05.dex do not, because a lone 1 and a leading 0 fit neither alternative. The
        // pattern is not anchored, so find() also matches inside a longer path while matches()
        // needs the whole input to fit. Group 1 captures the .jar suffix when present.
        Pattern compile = Pattern.compile("classes(?:[2-9]{0,1}|[1-9][0-9]+)\\.dex(\\.jar)?");
        // Compiled once in the static block; Pattern instances are immutable and can be shared
        // across threads.
        CLASS_N_PATTERN = compile;
    }
}
