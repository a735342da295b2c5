/*
 * Models a patch manifest read from JSON with Gson. The top-level object holds version values, a
 * force flag, checksums and a list of entries, one per file, of the nested FileListDTO. Each
 * SerializedName maps a snake_case JSON key to a camelCase field, so a Java field can be renamed
 * freely but changing an annotation value stops that key being read. Keys missing from the JSON
 * leave the Java defaults: false, 0 or null.
 */
package com.telderex.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape. Adding,
 * removing or retyping a field changes it, and copies serialized before the change will not load.
 */
public class WyHarryPatchBean implements Serializable {

    /**
     * file_list : [{"md5":"0fca2a21ed6c350f899c366469b673d2","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\process_regionManager.csv","is_exe":false,"size":20,"silent":1,"is_dlc":2},{"md5":"00d37d72196f096595524de482bd7c84","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\game.ini","is_exe":false,"size":1751,"silent":1,"is_dlc":2},{"md5":"f582e8a282c9f822484353a1aa4842a7","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\launcher.ini","is_exe":false,"size":1070,"silent":1,"is_dlc":2},{"md5":"50f53119be68dfc5ee7112dc9393d90d","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\nginx\\4G.dat","is_exe":false,"size":14838,"silent":1,"is_dlc":2},{"md5":"39cdc17265855145b78a0cda6f998a70","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\nginx\\gamingengine0.dat","is_exe":false,"size":0,"silent":1,"is_dlc":2},{"md5":"38905c3bb98b1ca2c463021c7a42390e","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\nginx\\max.dat","is_exe":false,"size":99942,"silent":1,"is_dlc":2},{"md5":"c28ea9109deeeab7d7e6c107f4389cc4","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\nginx\\original.dat","is_exe":false,"size":892055,"silent":1,"is_dlc":2},{"md5":"6c38ab07614f4f0f8e6597118acf18bc","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\nginx\\nginx.conf","is_exe":false,"size":16677,"silent":1,"is_dlc":2},{"md5":"771b443957afca9f466d3b765026431f","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\nginx\\html\\50x.html","is_exe":false,"size":104,"silent":1,"is_dlc":2},{"md5":"a43aed2e1a5026c0be5b6393c5d21b7b","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\nginx\\html\\4G.dat","is_exe":false,"size":29337,"silent":1,"is_dlc":2},{"md5":"d1a0b95ca6b1d51a1b6b6ff483920034","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\autoSetupFlag.ini","is_exe":false,"size":255,"silent":1,"is_dlc":2},{"md5":"6feb3d2464fdb6e4d830e6ff8aa2e7e0","file":"\\steamapps\\common\\MuMu12\\vms\\MuMuPlayer-12.0-1\\rom\\nginx\\html\\index.html","is_exe":false,"size":617,"silent":1,"is_dlc":2}]
     * force_patch : false
     * min_engine_version : 220
     * min_patch_client_version : 12.0.1.0
     * precast_current_version : 0
     * script_patch_md5 : c273f9be72d31e2ef635cf7c36d99a5a
     * script_patch_version : 4.3.135
     * total_list_separate_md5 : 4448d776eddbd344cf8478b623e27adb
     * version : 4.3.146
     */

    @SerializedName("force_patch")
    private boolean forcePatch;
    /**
     * Must be an integer in the JSON. A fractional or non-numeric value makes Gson fail the whole
     * parse rather than skip this field.
     */
    @SerializedName("min_engine_version")
    private int minEngineVersion;
    /**
     * Kept as a String because the sample value is a dotted four-part version, which an int cannot
     * hold. No comparison against it happens in this class.
     */
    @SerializedName("min_patch_client_version")
    private String minPatchClientVersion;
    @SerializedName("precast_current_version")
    private int precastCurrentVersion;
    /**
     * The MD5 values here and in each file entry are stored as the text received. Nothing in this
     * class computes or compares them.
     */
    @SerializedName("script_patch_md5")
    private String scriptPatchMd5;
    @SerializedName("script_patch_version")
    private String scriptPatchVersion;
    @SerializedName("total_list_separate_md5")
    private String totalListSeparateMd5;
    @SerializedName("version")
    private String version;
    /**
     * Null when file_list is missing from the JSON and empty when it is an empty array. Code that
     * loops over getFileList must handle both cases.
     */
    @SerializedName("file_list")
    private List<FileListDTO> fileList;

    /**
     * Returns the stored list itself, not a copy, so adding or removing entries through it changes
     * this manifest.
     */
    public List<FileListDTO> getFileList() {
        return fileList;
    }

    public int getMinEngineVersion() {
        return minEngineVersion;
    }

    public String getMinPatchClientVersion() {
        return minPatchClientVersion;
    }

    public int getPrecastCurrentVersion() {
        return precastCurrentVersion;
    }

    public String getScriptPatchMd5() {
        return scriptPatchMd5;
    }

    public String getScriptPatchVersion() {
        return scriptPatchVersion;
    }

    public String getTotalListSeparateMd5() {
        return totalListSeparateMd5;
    }

    public String getVersion() {
        return version;
    }

    public boolean isForcePatch() {
        return forcePatch;
    }

    public void setFileList(List<FileListDTO> fileList) {
        this.fileList = fileList;
    }

    public void setForcePatch(boolean forcePatch) {
        this.forcePatch = forcePatch;
    }

    public void setMinEngineVersion(int minEngineVersion) {
        this.minEngineVersion = minEngineVersion;
    }

    public void setMinPatchClientVersion(String minPatchClientVersion) {
        this.minPatchClientVersion = minPatchClientVersion;
    }

    public void setPrecastCurrentVersion(int precastCurrentVersion) {
        this.precastCurrentVersion = precastCurrentVersion;
    }

    public void setScriptPatchMd5(String scriptPatchMd5) {
        this.scriptPatchMd5 = scriptPatchMd5;
    }

    public void setScriptPatchVersion(String scriptPatchVersion) {
        this.scriptPatchVersion = scriptPatchVersion;
    }

    public void setTotalListSeparateMd5(String totalListSeparateMd5) {
        this.totalListSeparateMd5 = totalListSeparateMd5;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * One entry of file_list. The class is static, so an instance can be created without an outer
     * manifest. It is Serializable, so entries can be written along with a serialized manifest.
     */
    public static class FileListDTO implements Serializable {
        /**
         * md5 : 0fca2a21ed6c350f899c366469b673d2
         * file : \steamapps\common\MuMu12\vms\MuMuPlayer-12.0-1\rom\process_regionManager.csv
         * is_exe : false
         * size : 20
         * silent : 1
         * is_dlc : 2
         */

        @SerializedName("md5")
        private String md5;
        /**
         * Holds the path text exactly as received, backslash separators included. Nothing here
         * adapts it to the local file system.
         */
        @SerializedName("file")
        private String file;
        /**
         * Because the field is named isExe, bean conventions see a property named exe, hence
         * isExe() and setExe(). Gson ignores these methods and reads the is_exe key straight into
         * the field.
         */
        @SerializedName("is_exe")
        private boolean isExe;
        /**
         * As an int, this holds at most 2,147,483,647. A larger JSON number fails the parse.
         */
        @SerializedName("size")
        private int size;
        /**
         * silent and isDlc are integer codes stored as given; the sample uses 1 and 2. This class
         * gives them no meaning.
         */
        @SerializedName("silent")
        private int silent;
        @SerializedName("is_dlc")
        private int isDlc;

        public String getFile() {
            return file;
        }

        public int getIsDlc() {
            return isDlc;
        }

        public String getMd5() {
            return md5;
        }

        public int getSilent() {
            return silent;
        }

        public int getSize() {
            return size;
        }

        public boolean isExe() {
            return isExe;
        }

        /**
         * Assigns without this because the parameter is named exe, not isExe.
         */
        public void setExe(boolean exe) {
            isExe = exe;
        }

        public void setFile(String file) {
            this.file = file;
        }

        public void setIsDlc(int isDlc) {
            this.isDlc = isDlc;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public void setSilent(int silent) {
            this.silent = silent;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }
}
