/*
 * Holds the values gathered for one post request as a mutable bean: app and base-version data,
 * device and channel details, network data and several integer status or result codes. Each
 * private field has one plain getter and setter that return or store the value exactly as given.
 * Nothing is validated, defaulted or copied, so an unset String stays null and an unset int stays
 * 0. No call order is enforced: callers fill whichever fields they need and read them back later.
 */
package com.netease.ntunisdk.unifix.model;

import org.json.JSONArray;

public class PostRequestModel {
    private String appkey;
    private String unifix_device_id;
    private String version_name;
    private String base_version_name;
    /**
     * Like every int field here, this stays 0 until its setter runs, so an unset value cannot be
     * told apart from an explicit 0.
     */
    private int base_version_code;
    /**
     * Only the caller's JSONArray reference is stored, and the getter returns that same object, so
     * changes made to the array through either side show up in the model.
     */
    private JSONArray base_apk_abi_list;
    private int version_code;
    private String bundle_identifier;
    private String model;
    private String brand;
    private String project;
    private String system_level;
    private String unifix_level; //unifix版本
    private String channel_id;  // CPS渠道号
    private String language;
    private String device_id; // 设备id
    private String server_name;
    /**
     * This flag is kept as an int, not a boolean, and the class gives no meaning to any particular
     * value.
     */
    private int is_unifix;

    private int is_cps_apk;

    private int net_type;
    private String ip;
    /**
     * The codes from here down are plain ints written by callers; the class defines no allowed
     * values or ranges for them.
     */
    private int update_filter_code;
    private int patch_result_code;
    private int unifix_status;
    private int is_unifix_overlay;
    private int unifix_version_code;
    private int diff_download_code;

    public String getAppkey() {
        return appkey;
    }

    public JSONArray getBase_apk_abi_list() {
        return base_apk_abi_list;
    }

    public int getBase_version_code() {
        return base_version_code;
    }

    public String getBase_version_name() {
        return base_version_name;
    }

    public String getBrand() {
        return brand;
    }

    public String getBundle_identifier() {
        return bundle_identifier;
    }

    public String getChannel_id() {
        return channel_id;
    }

    public String getDevice_id() {
        return device_id;
    }

    public int getDiff_download_code() {
        return diff_download_code;
    }

    public String getIp() {
        return ip;
    }

    /**
     * This accessor uses camel case (IsUnifixOverlay) while its field and most other accessors
     * keep underscores, so code that maps accessor names to field names must handle it separately.
     */
    public int getIsUnifixOverlay() {
        return is_unifix_overlay;
    }

    public int getIs_cps_apk() {
        return is_cps_apk;
    }

    public int getIs_unifix() {
        return is_unifix;
    }

    public String getLanguage() {
        return language;
    }

    public String getModel() {
        return model;
    }

    public int getNet_type() {
        return net_type;
    }

    public int getPatch_result_code() {
        return patch_result_code;
    }

    public String getProject() {
        return project;
    }

    public String getServer_name() {
        return server_name;
    }

    public String getSystem_level() {
        return system_level;
    }

    public String getUnifix_device_id() {
        return unifix_device_id;
    }

    public String getUnifix_level() {
        return unifix_level;
    }

    public int getUnifix_status() {
        return unifix_status;
    }

    public int getUnifix_version_code() {
        return unifix_version_code;
    }

    /**
     * Like getIsUnifixOverlay, this name breaks the underscore pattern of its field
     * update_filter_code.
     */
    public int getUpdateFilterCode() {
        return update_filter_code;
    }

    public int getVersion_code() {
        return version_code;
    }

    public String getVersion_name() {
        return version_name;
    }

    /**
     * Each setter assigns its argument directly, with no null check, range check or conversion.
     */
    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setBase_apk_abi_list(JSONArray base_apk_abi_list) {
        this.base_apk_abi_list = base_apk_abi_list;
    }

    public void setBase_version_code(int base_version_code) {
        this.base_version_code = base_version_code;
    }

    public void setBase_version_name(String base_version_name) {
        this.base_version_name = base_version_name;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public void setBundle_identifier(String bundle_identifier) {
        this.bundle_identifier = bundle_identifier;
    }

    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public void setDiff_download_code(int diff_download_code) {
        this.diff_download_code = diff_download_code;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setIsUnifixOverlay(int is_unifix_overlay) {
        this.is_unifix_overlay = is_unifix_overlay;
    }

    public void setIs_cps_apk(int is_cps_apk) {
        this.is_cps_apk = is_cps_apk;
    }

    public void setIs_unifix(int is_unifix) {
        this.is_unifix = is_unifix;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNet_type(int net_type) {
        this.net_type = net_type;
    }

    public void setPatch_result_code(int patch_result_code) {
        this.patch_result_code = patch_result_code;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public void setServer_name(String server_name) {
        this.server_name = server_name;
    }

    public void setSystem_level(String system_level) {
        this.system_level = system_level;
    }

    public void setUnifix_device_id(String unifix_device_id) {
        this.unifix_device_id = unifix_device_id;
    }

    public void setUnifix_level(String unifix_level) {
        this.unifix_level = unifix_level;
    }

    public void setUnifix_status(int unifix_status) {
        this.unifix_status = unifix_status;
    }

    public void setUnifix_version_code(int unifix_version_code) {
        this.unifix_version_code = unifix_version_code;
    }

    public void setUpdateFilterCode(int update_filter_code) {
        this.update_filter_code = update_filter_code;
    }

    public void setVersion_code(int version_code) {
        this.version_code = version_code;
    }

    public void setVersion_name(String version_name) {
        this.version_name = version_name;
    }
}
