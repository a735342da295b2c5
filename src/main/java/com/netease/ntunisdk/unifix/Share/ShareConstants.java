/*
 * Gathers in one class the literal key strings, file names and integer codes that the update and
 * hotfix logic refers to, so every use of a constant agrees on the same spelling or number. Most
 * entries are snake_case key strings. A few groups are numeric code families: the unifix status
 * codes, the query status codes and the hotfix bit masks. Within each family the values must stay
 * distinct. It also holds a precompiled pattern for dex entry names, ABI folder names, file
 * suffixes and digest algorithm names.
 */
package com.netease.ntunisdk.unifix.Share;

import java.util.regex.Pattern;

public class ShareConstants {
    /**
     * The string value, not the constant's name, is what lands in any map, file or request built
     * from it. Changing a value breaks matching against anything keyed by the old spelling, while
     * renaming a constant only touches Java sources.
     */
    public static final String EXTRAS = "extras";
    public final static String ABI = "abi";
    public final static String APP_VER = "app_ver";
    public final static String MOBILE_VER = "mobile_ver";
    public final static String UNISDK_VER = "unisdk_ver";
    public final static String UNISDK_SUB_VER = "unisdk_sub_ver";
    public final static String BRAND = "brand";
    public final static String MAC = "mac";
    public final static String MODEL = "model";
    public final static String SYSTEM_LEVEL = "system_level";
    public static final String GAME_ID = "game_id";
    public final static String LANGUAGE = "language";
    public final static String DISTRICT_COUNTRY_CN = "country_cn";
    public final static String DISTRICT_SUBDIVISION_CN = "subdivision_cn";
    public final static String DISTRICT_CITY_CN = "city_cn";
    public final static String TRANSID = "transid";
    public final static String CHANNEL_ID = "channel_id";
    public final static String IP = "ip";
    public final static String REGION = "region";
    public final static String CPS_CHANNEL = "cps_channel";
    public final static String DEVICE_ID = "device_id";
    public final static String APK_MD5 = "apk_md5";
    public final static String IMEI = "imei";
    public final static String PACKAGE_NAME = "package_name";
    public final static String APPKEY = "appkey";
    public final static String VERSION_CODE = "version_code";
    public final static String VERSION_NAME = "version_name";
    public final static String DIFF_MD5 = "diff_md5";
    public final static String APK_DOWNLOAD_ADDRESS = "apk_download_address";
    public final static String DIFF_DOWNLOAD_CODE = "diff_download_code";
    public final static String DIFF_SIZE = "diff_size";
    public final static String NOTIFICATION_PROMPT = "notification_prompt";
    public final static String PROMPT_NETWORK = "prompt_network";
    public final static String OVERLAY_UPDATE_OPTIONAL = "overlay_update_optional";
    public final static String FORCED_INSTALLATION = "forced_installation";
    public final static String PROMPT_AFTER = "prompt_after";
    public final static String PROMPT_TITLE = "prompt_title";
    public final static String PROMPT_CONTENT = "prompt_content";
    public final static String ONLINE_STATUS = "online_status";
    public final static String UNIFIX_LEVEL = "unifix_level";
    public final static String UPDATE_REGULARLY = "update_regularly";
    public final static String IS_UNIFIX_OVERLAY = "is_unifix_overlay";
    public final static String IS_NOT_NEXT_TIME_UNCONTROLLABLE_VER = "is_not_next_time_uncontrollable_ver";
    public final static String IS_NOT_NEXT_TIME_UNFORCED = "is_not_next_time_unforced";
    public final static String IS_UNIFIX_DEFAULT_UPDATE = "is_unifix_default_update";
    public final static String DIFF_NAME = "diff_name";
    public final static String APK_NAME = "apk_name";
    public final static String APK_SIZE = "apk_size";
    public final static String ANDROID_VER = "android_ver";
    public final static String NEW_APK_DOWNLOAD_SCORE = "new_apk_download_score";
    public final static String DIFF_DOWNLOAD_SCORE = "diff_download_score";
    public final static String DOWNLOAD_NET_LIMIT = "download_net_limit";
    public final static String DOWNLOAD_NET_LIMIT_WIFI = "download_net_limit_wifi";
    public final static String DOWNLOAD_THREAD_NUM = "download_thread_num";
    public final static String DOWNLOAD_THREAD_NUM_WIFI = "download_thread_num_wifi";
    /**
     * The value "lib" is the top-level APK folder holding native libraries, with one subfolder per
     * ABI, such as the ABI names declared further down.
     */
    public final static String SO_PATH = "lib";
    /**
     * These .info and .apk values are bare file names with no directory, so any path built from
     * them must supply its own parent folder.
     */
    public static final String UNIFIX_APPLICATION_INFO = "unifixApplication.info";
    public static final String UNIFIX_CONFIG_INFO = "unifixConfig.info";
    public static final String UNIFIX_OTHER_INFO = "unifixOther.info";
    public static final String UNIFIX_APK_NAME = "unifixApk.apk";
    /**
     * Unlike the snake_case keys around them, these values are uppercase and equal to their
     * constant names, so a lookup must use that exact spelling.
     */
    public static final String IS_DOWNLOAD_STATUS = "IS_DOWNLOAD_STATUS";
    public static final String IS_APP_LAUNCH_STATUS = "IS_APP_LAUNCH_STATUS";
    public static final String IS_EXECUTE_QUERY_UPDATE = "IS_EXECUTE_QUERY_UPDATE";
    public static final String UNIFIX_STATUS = "unifix_status";
    public final static String SUB_ABI = "sub_abi";
    public final static String IS_CPS_APK = "is_cps_apk";
    public final static String IS_UNIFIX = "is_unifix";
    public final static String ALLOW_UNIFIX = "allow_unifix";
    public final static String ALLOW_ROOT = "allow_root";
    public final static String ALLOW_EMULATOR = "allow_emulator";
    public final static String IS_EMULATOR = "is_emulator";
    public final static String OLD_APK_MD5 = "old_apk_md5";
    public final static String OLD_APK_VERSION_CODE = "old_apk_version_code";
    public final static String OLD_APK_VERSION_NAME = "old_apk_version_name";
    public final static String OLD_APK_DIGEST = "old_apk_digest";
    /**
     * Unifix status codes: together with PATCH_SUCCESS (1), PATCH_FAIL (2) and NULL (3), declared
     * further down, this family covers each value from 0 to 7 exactly once. A new status needs 8
     * or above to stay unambiguous.
     */
    public static final int UNIFIX_STATUS_DOWNLOAD_SUCCESS = 0;
    public static final int UNIFIX_STATUS_DOWNLOAD_FAILED = 4;
    public static final int UNIFIX_STATUS_FIX_START = 5;
    public static final int UNIFIX_STATUS_FIX_SUCCESS = 6;
    public static final int UNIFIX_STATUS_FIX_FAILED = 7;
    public static final String UNIFIX_PRE_DOWNLOAD_INFO = "unifixPreDownload.info";
    public static final String NEW_APK_SIZE = "new_apk_size";
    public static final String NEW_APK_ADDRESS = "new_apk_address";
    public static final String NEW_APK_MD5 = "new_apk_md5";
    public static final String NEW_APK_NAME = "new_apk_name";
    public static final String NEW_APK_MD5_HEX = "new_apk_md5_hex";
    public static final String DIFF_HASH_VALUE = "diff_hash_value";
    public static final String DIFF_ADDRESS = "diff_address";
    public static final String NEW_APK_VERSION_CODE = "new_apk_version_code";
    public static final String NEW_APK_VERSION_NAME = "new_apk_version_name";
    public static final String NEW_FULL_APK_VERSION_CODE = "new_full_apk_version_code";
    public static final String NEW_FULL_APK_VERSION_NAME = "new_full_apk_version_name";
    public static final String DIFF_ARITHMETIC = "diff_arithmetic";
    public static final String BUNDLE_IDENTIFIER = "bundle_identifier";
    public static final String CONFIG_INFO_STR = "config_info_str";
    /**
     * Query status codes: with the other QUERY_STATUS_ constants spread through this class, they
     * run from -1 to 18 with no gap and no duplicate, so the next free value is 19. Reusing a
     * number would make two outcomes indistinguishable.
     */
    public final static int QUERY_STATUS_SUCCESS = 0;
    public static final String APPLICATION_MATCH_FAILED = "application_match_failed";
    public final static int QUERY_STATUS_MATCH_FAIL = 1;
    public static final int QUERY_STATUS_CONFIG_ALREADY_EXIST = 2;
    public static final int QUERY_STATUS_ACQUIRE_CONFIG_FAIL = 3;
    public final static String GET_CONFIG_URL_PATH = "get_config_url_path";
    public final static String GET_UNCONTROLLABLE_URL_PATH = "get_uncontrollable_url_path";
    public final static String POST_URL_PATH = "post_url_path";
    public final static int QUERY_STATUS_CONTEXT_NULL = 4;
    public final static int QUERY_STATUS_URL_NULL = 5;
    public final static int QUERY_STATUS_RETRY = 6;
    public final static int QUERY_STATUS_NO_UPDATE = 7;
    public static final int QUERY_STATUS_APPLICATION_FAILED = 8;
    public static final int QUERY_STATUS_IS_BASE_VERSION_CODE = 9;
    public static final int QUERY_STATUS_UNCONTROLLABLE_VER_UPDATE = 10;
    /**
     * META_DATA_ values are uppercase names, distinct from the lowercase APPKEY, PROJECT,
     * SERVER_NAME and CHANNEL_ID values elsewhere in this class. The two groups are different
     * strings and are not interchangeable.
     */
    public static final String META_DATA_UNIFIX_APP_KEY = "UNIFIX_APP_KEY";
    public static final String META_DATA_UNIFIX_SERVER_NAME = "UNIFIX_SERVER_NAME";
    public static final String META_DATA_UNIFIX_PROJECT = "UNIFIX_PROJECT";
    public static final String META_DATA_UNIFIX_CHANNEL_ID = "UNIFIX_CHANNEL_ID";
    public static final String SPLIT_APK_DEX_SUM = "split_apk_dex_sum";
    public static final String SPLIT_APK_LIB_SUM = "split_apk_lib_sum";
    /**
     * Matches "classes.dex" (empty digit part), "classes2.dex" through "classes9.dex", and indices
     * of two or more digits starting nonzero, such as "classes10.dex". "classes1.dex" and
     * "classes01.dex" do not match. Optional group 1 captures a trailing ".jar", so
     * "classes3.dex.jar" matches with group 1 equal to ".jar". The dot before "dex" is escaped, so
     * "classes2Xdex" is rejected.
     */
    public static final Pattern CLASS_N_PATTERN = Pattern.compile("classes(?:[2-9]{0,1}|[1-9][0-9]+)\\.dex(\\.jar)?");
    public static final String UNIFIX_VERSION_CODE = "unifix_version_code";
    public static final String UNIFIX_DEVICE_ID = "unifix_device_id";
    public static final String DIRECTORY = "directory";
    public static final String IS_ROLLBACK = "is_rollback";
    /**
     * -1 lies below the 0 to 18 range of the other query statuses, so it collides with none of
     * them.
     */
    public static final int QUERY_STATUS_INVALID_VALUE = -1;
    public static final int QUERY_STATUS_ALREADY_PRE_DOWNLOAD = 11;
    public static final int QUERY_STATUS_PRE_DOWNLOAD_AND_OVERLAY_ONLINE = 12;
    public static final int QUERY_STATUS_DIRECTLY_OVERLAY_INSTALL = 13;
    public static final int QUERY_STATUS_DIRECTLY_OVERLAY_INSTALL_FORCE = 14;
    public static final int QUERY_STATUS_CRASH_TIME_MORE_THAN_3 = 15;
    public static final int QUERY_STATUS_INTERNET_PROBLEM = 16;
    public static final String IS_BASE_VERSION_CODE = "is_base_version_code";
    public static final String UNCONTROLLABLE_VER_FORCE = "uncontrollable_ver_force";
    public static final int QUERY_STATUS_UNCONTROLLABLE_VER_UPDATE_OPTIONAL = 17;
    public static final int QUERY_STATUS_UNCONTROLLABLE_VER_UPDATE_DIRECTLY_OVERLAY_INSTALL = 18;
    public static final String CHANGED_CLASSES_DEX_PREFIX = "changed_classes";
    public static final String TEST_DEX_NAME = "test.dex";
    //支持设置res ,native ,dex三种模式
    public static final int UNIHOTFIX_DISABLE = 0;
    public static final int UNIHOTFIX_DEX_MASK = 1;
    public static final int UNIHOTFIX_RESOURCE_MASK = 4;
    public final static String PROBABILITY = "probability";
    public final static String NETEASE = "netease";
    public final static String NETEASE_DEBUG = "netease_debug";
    public final static String NETWORK_LIMITATION = "network_limitation";
    public final static String PRE_DOWNLOAD = "pre_download";
    public final static String PROJECT = "project";
    public final static String SERVER_NAME = "server_name";
    public final static String NET_TYPE = "net_type";
    /**
     * Standard Android ABI folder names; spelling must match exactly, for example "arm64-v8a" uses
     * a hyphen while "x86_64" uses an underscore.
     */
    public static final String LIB_ARMEABI_V7A = "armeabi-v7a";
    public static final String LIB_ARMEABI = "armeabi";
    public static final String LIB_X86 = "x86";
    public static final String LIB_ARM64_V8A = "arm64-v8a";
    public static final String LIB_X86_64 = "x86_64";
    public static final String INTENT_PATCH_LIBS_PATH = "intent_patch_libs_path";
    public static final String UNIFIX_NATIVE_LIBRAY_DIR = "unifix_native_library_dir";
    /**
     * "MD5", like "SHA-256" below, is a standard java.security.MessageDigest algorithm name.
     */
    public static final String MD5 = "MD5";
    public static final String IS_RETRY_PATCH = "IS_RETRY_PATCH";
    /**
     * A message text rather than a key; comparing against it works only on an exact match,
     * including the space and casing.
     */
    public static final String CHECK_DEX_INSTALL_FAIL = "checkDexInstall failed";
    public static final String PATCH_RESULT_CODE = "patch_result_code";
    public static final String IS_REPORTED_FULL_FIX_SUCCESS_CODE = "is_reported_full_fix_success_code";
    public static final String UNIFIX_VERSION_CODE_CHANGE = "unifix_version_code_change";
    public static final String APPLICATION_FIX_FAILED = "application_fix_failed";
    public static final String SIGN_MD5 = "sign_md5";
    public static final String SIGN_SHA1 = "sign_sha1";
    public static final String BASE_VERSION_CODE = "base_version_code";
    public static final String BASE_VERSION_NAME = "base_version_name";
    public static final String UNIFIX_OPTIMIZE_DEX = "optimize_dex";
    /**
     * Both suffixes include the leading dot, so they append directly to a base name: "classes" +
     * ".odex" gives "classes.odex".
     */
    public static final String UNIFIX_DEX_SUFFIX = ".dex";
    public static final String UNIFIX_ODEX_SUFFIX = ".odex";
    /**
     * 102400 bytes is 100 × 1024, i.e. 100 KiB. Reading a file in chunks of this length keeps
     * memory bounded whatever the file's size.
     */
    public static final int MD5_FILE_BUF_LENGTH = 102400;
    public static final String SHA256 = "SHA-256";
    public static final String SHA1 = "SHA1";
    public static final String OVERLAY_INSTALLATION = "overlay_installation";
    public static final String OVERLAY_INSTALL_STATUS = "overlay_install_status";
    /**
     * Dialog info keys are uppercase and equal their constant names; the overlay-install variant
     * near the end of the class follows the same form.
     */
    public static final String UNIFIX_ALERT_DIALOG_INFO_BEFORE_UPDATE = "UNIFIX_ALERT_DIALOG_INFO_BEFORE_UPDATE";
    public static final String UNIFIX_ALERT_DIALOG_INFO_AFTER_UPDATE = "UNIFIX_ALERT_DIALOG_INFO_AFTER_UPDATE";
    public static final String UNIFIX_ALERT_DIALOG_INFO_APPLY_PERMISSION_REASON = "UNIFIX_ALERT_DIALOG_INFO_APPLY_PERMISSION_REASON";
    public static final String UNIFIX_ALERT_DIALOG_INFO_UNCONTROLLABLE_VERSION = "UNIFIX_ALERT_DIALOG_INFO_UNCONTROLLABLE_VERSION";
    public static final String UNIFIX_ALERT_DIALOG_INFO_UNWIFI_BEFORE_UPDATE = "UNIFIX_ALERT_DIALOG_INFO_UNWIFI_BEFORE_UPDATE";
    public static final String UNIFIX_PATCH_AND_HOTFIX_EVENT = "unifix_patch_and_hotfix_event";
    /**
     * 3 fills the slot between PATCH_FAIL (2) and DOWNLOAD_FAILED (4) in the unifix status family.
     */
    public static final int UNIFIX_STATUS_NULL = 3;
    public static final String IS_OVERLAY_UPDATE = "is_overlay_update";
    /**
     * 2 is the bit between DEX_MASK (1) and RESOURCE_MASK (4); for example, 7 = 1 | 2 | 4 enables
     * all three modes.
     */
    public static final int UNIHOTFIX_SO_MASK = 2;
    public static final String FAULT_TOLERANCE = "fault_tolerance";
    public static final String BASE_APK_ABI_LIST = "base_apk_abi_list";
    public final static String BASE_APK_PATH = "base_apk_path";
    public static final String FORCED_WIFI = "forced_wifi";
    public static final String UNFORCED_WIFI = "unforced_wifi";
    public static final String UNIFIX_APK_CONFIG_INFO = "unifixApkConfig.info";
    /**
     * 1 and 2 complete the 0 to 7 unifix status family begun with DOWNLOAD_SUCCESS (0).
     */
    public static final int UNIFIX_STATUS_PATCH_SUCCESS = 1;
    public static final int UNIFIX_STATUS_PATCH_FAIL = 2;
    public static final String UNIFIX_ALERT_DIALOG_INFO_OVERLAY_INSTALL_AFTER_UPDATE = "UNIFIX_ALERT_DIALOG_INFO_OVERLAY_INSTALL_AFTER_UPDATE";
    public static final String UNIFIX_PACKAGE_NAME = "uf";
}
