/*
 * Describes a game package download: one ApkRes with package name, URL and MD5, plus a list of
 * main resource packages and a list of patch packages. @SerializedName ties each JSON key to its
 * m-prefixed field, so renaming a field does not change the key. Every class here is Serializable,
 * so a whole GameApk, lists included, can be written and read with Java serialization.
 */
package com.telderex.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Java serialization compares the serialVersionUID on read. Changing it makes earlier serialized
 * GameApk data fail to load with InvalidClassException, and each nested class has its own fixed
 * value (1337, 1338, 1339).
 */
public class GameApk implements Serializable {

    /**
     * 序列化版本号
     */
    private static final long serialVersionUID = 1336L;

    /**
     * Apk 资源， key: apk_res
     */
    @SerializedName("apk_res")
    private ApkRes apkRes;

    /**
     * 主包资源描述列表，key : main_res_list
     */
    @SerializedName("main_res_list")
    private List<MainRes> mainResList;

    /**
     * 补丁包资源描述列表，key : patch_res_list
     */
    @SerializedName("patch_res_list")
    private List<PatchRes> patchResList;

    public ApkRes getApkRes() {
        return apkRes;
    }

    public void setApkRes(ApkRes apkRes) {
        this.apkRes = apkRes;
    }

    /**
     * Serializing the whole object also needs this List implementation and every element to be
     * serializable; MainRes and PatchRes both are.
     */
    public List<MainRes> getMainResList() {
        return mainResList;
    }

    public void setMainResList(List<MainRes> mainResList) {
        this.mainResList = mainResList;
    }

    public List<PatchRes> getPatchResList() {
        return patchResList;
    }

    public void setPatchResList(List<PatchRes> patchResList) {
        this.patchResList = patchResList;
    }

    @Override
    public String toString() {
        // Lists print through List.toString, which calls each element's toString, so the output
        // nests MainRes and PatchRes text.
        return "GameApk{" +
                "apkRes=" + apkRes +
                ", mainResList=" + mainResList +
                ", patchResList=" + patchResList +
                '}';
    }

    /**
     * Apk 资源描述
     */
    public static class ApkRes implements Serializable {

        /**
         * 序列化版本号
         */
        private static final long serialVersionUID = 1339L;

        /**
         * Apk 包名， key: packageName
         */
        @SerializedName("packageName")
        private String mPackageName;

        /**
         * Apk 下载 Url，key：url
         */
        @SerializedName("url")
        private String mUrl;

        /**
         * Apk 资源包 MD5，key: md5
         */
        @SerializedName("md5")
        private String md5;

        /**
         * ApkRes has the default no-argument constructor and a setter for every field, so it can
         * be built empty and filled in one value at a time.
         */
        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getPackageName() {
            return mPackageName;
        }

        public void setPackageName(String packageName) {
            this.mPackageName = packageName;
        }

        public String getUrl() {
            return mUrl;
        }

        public void setUrl(String url) {
            this.mUrl = url;
        }

        @Override
        public String toString() {
            return "ApkRes{" +
                    "mPackageName='" + mPackageName + '\'' +
                    ", mUrl='" + mUrl + '\'' +
                    ", md5='" + md5 + '\'' +
                    '}';
        }
    }

    /**
     * 主包资源描述
     */
    public static class MainRes implements Serializable {

        /**
         * 序列化版本号
         */
        private static final long serialVersionUID = 1337L;

        /**
         * 主包资源包 MD5，key: res_md5
         */
        @SerializedName("res_md5")
        private String mResMd5;

        /**
         * 主包资源包文件大小，key: res_size
         */
        @SerializedName("res_size")
        private long mResSize;

        /**
         * 主包资源包的下载地址，key: res_url
         */
        @SerializedName("res_url")
        private String mResUrl;

        /**
         * 主包资源包版本，key: res_version_code
         */
        @SerializedName("res_version_code")
        private int mResVersionCode;

        /**
         * This is the only constructor, so MainRes has no no-argument constructor, and Gson then
         * creates instances without running it. mResSize is a long, so values above 2,147,483,647,
         * the int maximum, still fit.
         */
        public MainRes(String mResMd5, long mResSize, String mResUrl, int mResVersionCode) {
            this.mResMd5 = mResMd5;
            this.mResSize = mResSize;
            this.mResUrl = mResUrl;
            this.mResVersionCode = mResVersionCode;
        }

        public String getResMd5() {
            return mResMd5;
        }

        public void setResMd5(String resMd5) {
            this.mResMd5 = resMd5;
        }

        public long getResSize() {
            return mResSize;
        }

        public void setResSize(long resSize) {
            this.mResSize = resSize;
        }

        public String getResUrl() {
            return mResUrl;
        }

        public void setResUrl(String resUrl) {
            this.mResUrl = resUrl;
        }

        public int getResVersionCode() {
            return mResVersionCode;
        }

        /**
         * Unlike PatchRes, MainRes has setters, so its values can change after construction.
         */
        public void setResVersionCode(int resVersionCode) {
            this.mResVersionCode = resVersionCode;
        }

        @Override
        public String toString() {
            return "MainRes{" +
                    "mResMd5='" + mResMd5 + '\'' +
                    ", mResSize=" + mResSize +
                    ", mResUrl='" + mResUrl + '\'' +
                    ", mResVersionCode=" + mResVersionCode +
                    '}';
        }
    }

    /**
     * 补丁包资源描述
     */
    public static class PatchRes implements Serializable {

        /**
         * 序列化版本号
         */
        private static final long serialVersionUID = 1338L;

        /**
         * 补丁包资源包的描述，key：describe
         */
        @SerializedName("describe")
        private final String mDescribe;

        /**
         * 补丁包资源包的执行操作，key : operation
         */
        @SerializedName("operation")
        private final int mOperation;

        /**
         * 补丁包下载链接，key : url
         */
        @SerializedName("url")
        private final String mUrl;

        /**
         * 本补包是否启用多线程下载, key : enable_multi_thread
         */
        @SerializedName("enable_multi_thread")
        private final boolean mEnableMultiThread;

        /**
         * 是否是预下载, key : is_pre
         */
        @SerializedName("is_pre")
        private final boolean isPre;

        /**
         * The five final fields are assigned only here, and no setters exist, so a PatchRes built
         * by this constructor keeps these values. Arguments are taken in the order describe,
         * operation, url, enableMultiThread, isPre.
         */
        public PatchRes(String describe, int operation, String url, boolean enableMultiThread,
                        boolean isPre) {
            this.mDescribe = describe;
            this.mOperation = operation;
            this.mUrl = url;
            this.mEnableMultiThread = enableMultiThread;
            this.isPre = isPre;
        }

        public String getDescribe() {
            return mDescribe;
        }

        public int getOperation() {
            return mOperation;
        }


        public String getUrl() {
            return mUrl;
        }

        public boolean isEnableMultiThread() {
            return mEnableMultiThread;
        }

        public boolean isPre() {
            return isPre;
        }

        @Override
        public String toString() {
            return "PatchRes{" +
                    "mDescribe='" + mDescribe + '\'' +
                    ", mOperation=" + mOperation +
                    ", mUrl='" + mUrl + '\'' +
                    ", mEnableMultiThread=" + mEnableMultiThread +
                    ", isPre=" + isPre +
                    '}';
        }
    }
}
