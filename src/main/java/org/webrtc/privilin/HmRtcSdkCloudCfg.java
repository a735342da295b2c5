/*
 * Decides whether a cloud-delivered RTC SDK config stays enabled on the current device. The
 * constructor loads the config string through the parent class and copies five list fields into
 * this object. It then keeps the parent's enable flag only if the device passes the white list,
 * black list, OS-version and brand/model checks, and finally the cloud-ID tail-number range. The
 * check methods read those copied fields and the Build values, and the shown code only ever
 * switches the flag off. Bad entries and parse errors are logged and reported through CountlyUtil,
 * prefixed with the caller's key.
 */
package org.webrtc.privilin;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.privilin.hmcp.countly.CountlyUtil;

import org.webrtc.Logging;
import org.webrtc.utils.FiledStringParser;

public class HmRtcSdkCloudCfg extends HMRTConfig {
    /**
     * Caller-supplied label, used only as the prefix of the Countly error reports.
     */
    private String key;
    private static final String TAG = "HmRtcSdkCloudCfg";
    private static final String FIELD_VERSION_LIST = "os_ver_list";
    private static final String FIELD_MODEL_LIST = "model_list";
    private static final String FIELD_WHITE_LIST = "white_list";
    private static final String FIELD_BLACK_LIST = "black_list";
    private static final String FIELD_CID_TAIL_NUM = "cid_tail_num";
    private static final String HMRTC_KEY = "HmRtcSdkCloudCfg";
    /**
     * Fallback config for loadData, presumably used when cfgStr holds nothing usable, so a missing
     * config leaves the feature off.
     */
    private static final String DEFAULT_CFG = "enable:0";
    private static final Boolean DEFAULT_ENABLE = false;

    private String mVersionList;
    private String mModelList;
    private String mWhiteList;
    private String mBlackList;
    /**
     * Raw range text such as "10-80", checked against the cloud ID in checkCID.
     */
    private String mCidTailNum;

    /**
     * Exposes the same key that the constructor passes to loadData.
     */
    public static String getHMRTCName() {
        return HMRTC_KEY;
    }

    /**
     * Order matters: extractValue must follow loadData because it reads the parsed fields,
     * isSupported needs those fields, and the CID check runs last so it only narrows an already
     * enabled config. Any exception leaves the config disabled and is reported once.
     */
    public HmRtcSdkCloudCfg(String key, String cfgStr, String cidString) {
        super(DEFAULT_ENABLE.booleanValue());
        this.key = key;
        try {
            loadData(cfgStr, HMRTC_KEY, DEFAULT_CFG, DEFAULT_ENABLE);
            extractValue(getFieldParser());
            // Both conditions are required; a config loaded with enable:1 is still turned off on
            // an unsupported device.
            if (isEnable() && isSupported()) {
                Log.i(TAG, "HMConf enable the config! " + ToString());
            } else {
                setEnable(false);
                Log.i(TAG, "HMConf disable the config! " + ToString());
            }
            checkCIDWithTailNum(cidString);
        } catch (Exception ex) {
            setEnable(false);
            CountlyUtil.recordEvent("13339", this.key + ": parse Exception:" + ex.toString());
            Log.i(TAG, "because of crashed:" + ex.toString());
        }
    }

    /**
     * Every field defaults to "", so an absent key reads as an empty list and the matching check
     * returns -1 (ignored) rather than 0 (failed).
     */
    private void extractValue(FiledStringParser parser) {
        // Version config
        mVersionList = mParser.getStringValue(FIELD_VERSION_LIST, "");
        mModelList = mParser.getStringValue(FIELD_MODEL_LIST, "");
        mWhiteList = mParser.getStringValue(FIELD_WHITE_LIST, "");
        mBlackList = mParser.getStringValue(FIELD_BLACK_LIST, "");
        mCidTailNum = mParser.getStringValue(FIELD_CID_TAIL_NUM, "");
    }

    /**
     * Precedence is white list, then black list, then the OS and model lists combined with OR,
     * where any list scored -1 is skipped. Example: no OS or model list and a configured white
     * list that misses gives deviceRet 0, so the result is false. With no white list either,
     * deviceRet is -1 and the device passes.
     */
    private boolean isSupported() {
        // check device list firstly(white or black)
        // the result of white list has a more high weight
        int deviceRet = checkDeviceList(mWhiteList, "white");
        if (deviceRet == 1) {
            // passed the white list
            return true;
        } else if (checkDeviceList(mBlackList, "black") == 1) {
            // black list has the most high weight
            return false;
        } else {
            // check os version checkOsVersion: -1 bad config, 1 ok, 0: failed   third
            int osVersionRet = checkOsVersion();

            // check Model checkModel: -1 bad config, 1 ok, 0: failed   fourth
            int brandModelRet = checkModel();

            // the relationship with os version list and model list is "or"
            // so return true when at least one of them passed otherwise failed
            if (osVersionRet < 0 && brandModelRet < 0) {
                // only white list works
                return (deviceRet !=0);
            } else if (osVersionRet >= 0 && brandModelRet < 0) {
                // always may ignore invalid relation
                return (osVersionRet != 0);
            } else if (osVersionRet < 0 && brandModelRet >= 0) {
                // always may ignore invalid relation
                return (brandModelRet != 0);
            } else {
                // both is configurable, just one of them passed, then return true;
                return (osVersionRet > 0 || brandModelRet > 0);
            }

        }
    }

    /**
     * Keeps only the major part of the release string and adds "andr": "8.1.0" gives "andr8", and
     * "13" (one part) stays whole and gives "andr13".
     */
    private String getOsVersion() {
        String osVersion = Build.VERSION.RELEASE;
        try {
            String[] ver = osVersion.split("\\.");
            if (ver != null && ver.length > 1) {
                osVersion = ver[0];
            }
        } catch(final Exception e) {
            // swallow no need
        }

        osVersion = "andr" + osVersion;

        return osVersion;
    }

    /**
     * check os version, format os_ver_list:"andr10|andr11|andr12"
     *
     * @return 1:Pass; -1:bad config, need be ignored; 0:Do not pass
     */
    private int checkOsVersion() {
        // check os version
        String ver = getOsVersion();
        Log.i(TAG, "HMConf checkOsVersion ver=" + ver);
        if (!TextUtils.isEmpty(ver) && !TextUtils.isEmpty(mVersionList)) {
            // Entries must match the whole "andrN" string exactly, or by prefix when they end in
            // '?'; for example "andr1?" matches andr10 through andr19 and also andr1.
            String[] verList = mVersionList.split("\\|");
            if (verList == null) {
                return -1;
            }
            for (int i = 0; i < verList.length; i++) {
                if (osMatch(verList[i], ver)) {
                    return 1;
                }
            }

            Log.d(TAG, "OS Version is not matched");
            // A configured but non-matching list returns 0, which fails the device only when the
            // model list is missing or also fails.
            return 0;

        }
        return -1; // bad config always return -1
    }

    /**
     * check brand and model
     * @return 1:Pass; -1:bad config, need be ignored; 0:Do not pass
     */
    private int checkModel() {
        // check brand and model
        String model = Build.MODEL;
        String brand = Build.BRAND;

        Log.i(TAG, "HMConf checkModel:" + ((model != null) ? model : "null") + "." + ((brand != null) ? brand : "null"));

        // An empty Build brand or model, or an empty list, yields -1 so that isSupported ignores
        // this check.
        if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(brand) && !TextUtils.isEmpty(mModelList)) {

            String[] modelList = mModelList.split("\\|");
            if (modelList == null) {
                return -1;
            }
            boolean hasCountLyRecorded = false;
            String cloudBrand = "";
            String cloudModel = "";
            for (int i = 0; i < modelList.length; i++) {
                // Each entry must split into exactly "brand.model"; a model name containing '.'
                // gives more than two parts and is skipped, as is an entry without a dot.
                String[] cloudBrandModel = modelList[i].split("\\.");
                if (cloudBrandModel.length != 2) {
                    Log.d(TAG, "cloudBrandModel:" + modelList[i]);
                    // Only the first malformed entry per call is reported, so a broken list does
                    // not flood Countly.
                    if (!hasCountLyRecorded) {
                        CountlyUtil.recordEvent("13339", this.key + ": BrandModel err:" + modelList[i]);
                        hasCountLyRecorded = true;
                    }
                    continue;
                }
                cloudBrand = cloudBrandModel[0];
                cloudModel = cloudBrandModel[1];

                Log.d(TAG, "config brand:" + cloudBrand + ",model:" + cloudModel);

                boolean brandMatched = false;
                // Brand may be "?" to match any brand; the model may end in '?' for a prefix
                // match, for example "?.SM-G?" matches any brand with a model starting "SM-G".
                if (brandMatch(cloudBrand, brand)) {
                    brandMatched = true;
                }

                if (brandMatched) {
                    boolean modelMatched = false;
                    if (modelMatch(cloudModel, model)) {
                        modelMatched = true;
                    }

                    if (brandMatched && modelMatched) {
                        Log.d(TAG, "model and branch is matched");
                        // The first matching entry wins, and the remaining entries are not
                        // inspected.
                        return 1; // pass it
                    }
                }
            }

            Log.d(TAG, "model and branch is not matched");
            return 0;
        }

        return -1; // bad config always return -1
    }

    /**
     * check device list(white and black), format list:andr10-Samsung.SM-G890F|androxx-xx.yyy
     *
     * @param deviceList: Input device list
     * @param listType: the type of the list
     * return: 1:Pass; -1:bad config, need be ignored; 0:Do not pass
     */
    private int checkDeviceList(String deviceList, String listType) {
        // An absent list returns -1, so isSupported moves on to the next rule instead of treating
        // it as a failure.
        if (TextUtils.isEmpty(deviceList)) {
            return -1;
        }

        String[] devlist = deviceList.split("\\|");
        if (devlist == null || devlist.length == 0) {
            return -1;
        }

        Log.i(TAG, "HMConf checkDeviceList " + listType);

        String brand = Build.BRAND;
        String model = Build.MODEL;

        // Without a local brand and model no entry can be compared, so the list is treated as
        // unusable (-1), not as a miss.
        if (TextUtils.isEmpty(model) || TextUtils.isEmpty(brand)) {
            return -1;
        }

        String os = "";
        String b = "";
        String m = "";

        String osVersion = getOsVersion();

        Log.i(TAG, "local device OS: " + osVersion + ",branch: " + brand + ",model: " + model);

        boolean hasCountLyRecorded = false;
        for (int i = 0; i < devlist.length; i++) {
            // Splits on the first '-' and the first '.', so the OS part may not contain either
            // character, while the model may contain '-'. For "andr10-Samsung.SM-G890F", pos is 6
            // and pos1 is 14.
            int pos = devlist[i].indexOf("-");
            Log.d(TAG, "pos:" + pos);
            if (pos < 1) {
                Log.d(TAG, "@@@ can not find Separator between OS and Brand");
                if (!hasCountLyRecorded) {
                    CountlyUtil.recordEvent("13339", this.key + ": checkDeviceList pos < 1:" + devlist[i]);
                    hasCountLyRecorded = true;
                }
                continue;
            }

            int pos1 = devlist[i].indexOf(".");
            Log.d(TAG, "pos1:" + pos1);
            if (pos1 < 1) {
                Log.d(TAG, "@@@ can not find Separator between Brand and Model");
                if (!hasCountLyRecorded) {
                    CountlyUtil.recordEvent("13339", this.key + ": checkDeviceList pos1 < 1:" + devlist[i]);
                    hasCountLyRecorded = true;
                }
                continue;
            }

            // Requires the dot to come after the dash with at least one brand character between
            // them; for example "andr10-.X" has pos 6 and pos1 7 and is skipped.
            if (pos1 <= pos + 1) {
                Log.d(TAG, "@@@ OS,Brand and Model sequence is error");
                if (!hasCountLyRecorded) {
                    CountlyUtil.recordEvent("13339", this.key + ": checkDeviceList pos1 <= pos + 1:" + devlist[i]);
                    hasCountLyRecorded = true;
                }
                continue;
            }

            // With the example above, os is "andr10", b is "Samsung" and m is "SM-G890F".
            os = devlist[i].substring(0, pos);
            b = devlist[i].substring(pos + 1, pos1);
            m = devlist[i].substring(pos1 + 1, devlist[i].length());

            boolean brandMatched = false;
            boolean modelMatched = false;

            // os match
            boolean osMatched = false;
            // The OS, brand and model matchers are the same ones used by the OS-version and model
            // lists, so '?' wildcards work here too.
            if (osMatch(os, osVersion)) {
                osMatched = true;
            }


            if (osMatched) {
                // brand matching
                if (brandMatch(b, brand)) {
                    brandMatched = true;
                }

                if (brandMatched) {
                    if (modelMatch(m, model)) {
                        modelMatched = true;
                    }

                    if (osMatched && brandMatched && modelMatched) {
                        Log.d(TAG, "os,model and branch is matched");
                        return 1; // pass it
                    }
                }
            }
        }

        // Reached when every entry was malformed or failed to match; unlike an empty list, this
        // counts as a real miss (0).
        Log.d(TAG, "os,model and branch is not matched");
        return 0;
    }

    /**
     * Without '?' the match is exact and case-insensitive. With '?' only the text before the first
     * '?' is compared as a case-insensitive prefix, so "andr?" matches any version and anything
     * after the '?' is ignored.
     */
    private boolean osMatch(String os, String local) {
        if (os == null || local == null) {
            return false;
        }

        boolean find = false;
        int pos = os.indexOf("?");
        if (pos < 0) {
            find = true;
            Log.d(TAG, "osVersion is precise");
        }

        if (find) {
            if (local.equalsIgnoreCase(os)) {
                Log.d(TAG, "OS Version is matched precise");
                return true;
            }
        } else {
            String fuzzyOsVersion = os.substring(0, pos);
            Log.d(TAG, "fuzzyOsVersion:" + fuzzyOsVersion);
            if (local.toLowerCase().startsWith(fuzzyOsVersion.toLowerCase())) {
                Log.d(TAG, "OS Version is matched fuzzy");
                return true;
            }
        }

        return false;
    }

    /**
     * Brands support only the all-or-nothing "?" wildcard; a partial pattern like "Sam?" is
     * compared literally and will not match "Samsung".
     */
    private boolean brandMatch(String brand, String local) {
        if (brand == null || local == null) {
            return false;
        }

        if (brand.equalsIgnoreCase("?")) {
            Log.d(TAG, "branch is fuzzy matched");
            return true;
        } else {
            if (local.equalsIgnoreCase(brand)) {
                Log.d(TAG, "branch is precise matched");
                return true;
            }
        }

        return false;
    }

    /**
     * Uses the same rules as osMatch: exact when there is no '?', otherwise a prefix match on the
     * text before the first '?'.
     */
    private boolean modelMatch(String model, String local) {
        if (model == null || local == null) {
            return false;
        }

        boolean find = false;
        int pos = model.indexOf("?");
        if (pos < 0) {
            find = true;
            Log.d(TAG, "model is precise");
        }

        if (find) {
            if (local.equalsIgnoreCase(model)) {
                Log.d(TAG, "model is matched precise");
                return true;
            }
        } else {
            String fuzzyModel = model.substring(0, pos);
            Log.d(TAG, "fuzzyModel:" + fuzzyModel);
            if (local.toLowerCase().startsWith(fuzzyModel.toLowerCase())) {
                Log.d(TAG, "model is matched fuzzy");
                return true;
            }
        }

        return false;
    }

    @Override
    public String ToString() {
        String ret = super.ToString();
        if (!TextUtils.isEmpty(mVersionList)) {
            ret += ",os_ver_list:" + mVersionList;
        }
        if (!TextUtils.isEmpty(mModelList)) {
            ret += ",model_list:" + mModelList;
        }
        if (!TextUtils.isEmpty(mWhiteList)) {
            ret += ",white_list:" + mWhiteList;
        }
        if (!TextUtils.isEmpty(mBlackList)) {
            ret += ",black_list:" + mBlackList;
        }
        if (!TextUtils.isEmpty(mCidTailNum)) {
            ret += ",cid_tail_num:" + mCidTailNum;
        }
        return ret;
    }

    public String getCidTailNum() {
        return mCidTailNum;
    }

    /**
     * 检查云端ID是否允许使用RTC SDK, 不允许的CID，disable RTC SDK
     * @param cidString
     */
    public void checkCIDWithTailNum(String cidString) {
        if (mCidTailNum != null) {
            if (isEnable() && !checkCID(cidString, mCidTailNum)) {
                Logging.d(TAG, "cloudId:" + cidString + " is not allowed to use");
                setEnable(false);
            }
        }
    }

    /**
     * @param cidString 云端ID
     * @param cidTailNumString,格式如"10-80", 表示"cid%100"的取值范围：大于等于10，小于80，则认为pass
     * @return true: 合法cloudId，false: 非法cloudId
     */
    public boolean checkCID(String cidString, String cidTailNumString) {
        // Rules: an empty range allows every ID, an empty ID is rejected, and a range that does
        // not split into two parts allows every ID. A non-numeric value ends in the catch block
        // and rejects the ID.
        Logging.d(TAG, "HMConf checkCID cid:" + cidString);
        Logging.d(TAG, "HMConf checkCID cidTailNumString:" + cidTailNumString);

        if (TextUtils.isEmpty(cidTailNumString)) {
            return true;
        }
        if (TextUtils.isEmpty(cidString)) {
            return false;
        }

        try {
            String[] cidRange = cidTailNumString.split("-");
            // Splitting on '-' means negative bounds cannot be written, since "-5-10" gives three
            // parts and falls into this allow-all branch.
            if (cidRange != null && cidRange.length != 2) {
                Logging.d(TAG, "HMConf checkCID cidRange format err!");
                return true;
            }

            int tailFrom = Integer.parseInt(cidRange[0]);
            int tailTo = Integer.parseInt(cidRange[1]);
            long cid = Long.parseLong(cidString);
            // IDs of zero or below are rejected before the tail is computed.
            if (cid <= 0) {
                return false;
            }
            // The lower bound is inclusive and the upper bound exclusive: with "10-80", ID 12345
            // has tail 45 and passes, while 12380 has tail 80 and fails.
            int tailNum = (int) (cid % 100);
            if (tailNum >= tailFrom && tailNum < tailTo) {
                return true;
            }
        } catch (Exception ex) {
            Logging.d(TAG, "HMConf checkCID err:" + ex.toString());
            CountlyUtil.recordEvent("13339", key + ":HMConf checkCID err:" + ex.toString());
        }
        // Reached for an out-of-range tail or after a parse error, so a malformed range bound or
        // ID rejects the ID.
        return false;
    }
}
