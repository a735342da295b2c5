/*
 * String constants used as parameter keys, from signing and identity fields to game package,
 * download, config and resource-list settings.
 */
package com.telderex.sdk;

public class ParamsKey {

    /**
     * Values are the literal key strings, so editing one changes what is looked up, not just the
     * Java name.
     */
    public static final String BIZ_ID = "bizId";
    public static final String NATIVE_IME = "nativeIme";
    public static final String SING = "sign";
    public static final String TIMESTAMP = "timestamp";
    public static final String NONCE = "nonce";
    /**
     * USER_ID maps to the key uuid; match on the value, not the constant name.
     */
    public static final String USER_ID = "uuid";
    public static final String GID = "gid";
    public static final String GAME_PACKAGE_NAME = "gamePackageName";
    public static final String APP_ID = "appId";
    public static final String APP_USER_ID = "appUserId";
    public static final String TOKEN = "token";
    public static final String UDID = "udid";
    public static final String OAID = "oaid";
    public static final String IS_PHONE = "isPhone";
    public static final String GAME_ORIENTATION = "gameOrientation";
    public static final String AUTH_TYPE = "authType";
    public static final String ACCESS_KEY = "accessKey";
    /**
     * Key names only; no credential values are held in this class.
     */
    public static final String ACCESS_KEY_SECRET = "accessKeySecret";
    public static final String SDK_FLOW_ID = "sdkFlowId";

    /* 应用信息 */
    public static final String GAME_NAME = "gameName";
    public static final String AUTO_DOWNLOAD = "autoDownload";
    public static final String GAME_APK_URL = "gameApkUrl";
    public static final String GAME_APK_MD5 = "gameApkMd5";

    /**
     * From here on several values are snake_case while earlier ones are camelCase; copy each
     * string exactly.
     */
    public static final String LOCAL_PATH = "local_path";

    /* 游戏静默传参 */
    public static final String GAME_TO_CLOUD_CONFIG_PATH = "configPath";
    public static final String GAME_TO_CLOUD_CONFIG_CONTENT = "configContent";

    /* 游戏主资源参数 */
    public static final String GAME_MAIN_RES_LIST = "game_main_res_list";
    public static final String GAME_MAIN_RES_URL = "game_main_res_url";
    public static final String GAME_MAIN_RES_MD5 = "game_main_res_md5";
    public static final String GAME_MAIN_RES_SIZE = "game_main_res_size";
    public static final String GAME_MAIN_RES_CODE = "game_main_res_code";

    /**
     * 游戏补丁资源参数
     */
    public static final String GAME_PATCH_RES_LIST = "game_patch_res_list";
    public static final String GAME_PATCH_RES_URL = "game_patch_res_url";
    public static final String GAME_PATCH_RES_DESCRIBE = "game_patch_res_describe";
    public static final String GAME_PATCH_RES_OPERATION = "game_patch_res_operation";
    public static final String GAME_PATCH_RES_IS_PRE = "game_patch_res_is_pre";
    public static final String GAME_PATCH_RES_ENABLE_MULTI_THREAD = "game_patch_res_enable_multi_thread";

}
