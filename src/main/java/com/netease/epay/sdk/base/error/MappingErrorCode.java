/*
 * Defines the string error codes the SDK reports, grouped by feature into nested interfaces. Each
 * grouped constant joins STD_CODE_PREFIX with a four-character suffix, so a code reads like
 * FC0002. Because the prefix and the suffix are both constants, each code is a compile-time
 * constant and can serve as a switch case label. The nested WebView class is the one place where
 * codes are built at run time, from an integer argument, and its codes start with FCW instead. The
 * comments on some groups give the range their suffixes are meant to stay in.
 */
package com.netease.epay.sdk.base.error;

/**
 * FC 分发体系
 */
public interface MappingErrorCode {

    /**
     * Fields of an interface are implicitly public static final. Every FC constant below is built
     * from this value, so changing it changes all of them at once.
     */
    String STD_CODE_PREFIX = "FC";

    /**
     * 通用错误code FC0000-FC0099
     */
    interface Common {
        /**
         * Suffixes in this group are digits only and sit in the 0000-0099 range named above. For
         * example, FAIL_NETWORK_ERROR is the string FC0002.
         */
        String FAIL_USER_ABORT_CODE = STD_CODE_PREFIX + "0000";
        String FAIL_NETWORK_ERROR = STD_CODE_PREFIX + "0002";
        String FAIL_NETWORK_HTTP_ERROR = STD_CODE_PREFIX + "0003";
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "0004";
        String FAIL_ERROR_SERVER_SIGN = STD_CODE_PREFIX + "0006";
        String FAIL_ERROR_CODE = STD_CODE_PREFIX + "0008";
        String CRASH_ERROR_CODE = STD_CODE_PREFIX + "0010";
        String FAIL_NETWORK_ERROR_SEC_CHANNEL = STD_CODE_PREFIX + "0011";
        /**
         * The TRACK_ codes share the prefix and range of the failure codes, so a tracking code
         * cannot be told from a failure code by its shape alone.
         */
        String TRACK_PROGRESS_LOADING = STD_CODE_PREFIX + "0012";
        String TRACK_COMMON_EXCEPTION = STD_CODE_PREFIX + "0013";
        String TRACK_START_UP_SPEED = STD_CODE_PREFIX + "0014";
        String TRACK_EPAY_ERROR_INFO = STD_CODE_PREFIX + "0015";
        String TRACK_EPAY_LAUNCH_COUNT = STD_CODE_PREFIX + "0016";
        String TRACK_DEVICE_FINGERPRINT = STD_CODE_PREFIX + "0017";
        /**
         * Nested in an interface, this class is implicitly public and static. Its methods build
         * codes with String.format because the suffix depends on the argument.
         */
        class WebView {
            /**
             * Math.abs makes a negative argument positive before formatting, and %02d pads to at
             * least two digits. So -2 gives FCW002 and -15 gives FCW015, while values of 100 or
             * more give longer codes, such as -404 giving FCW0404.
             */
            public static String webResourceError(int errorCode) {
                return String.format("FCW0%02d", Math.abs(errorCode));
            }
            /**
             * Uses the argument as given, with no abs. %02d pads only up to two digits, so 5 gives
             * FCW105 and 404 gives FCW1404.
             */
            public static String webHttpError(int errorCode) {
                return String.format("FCW1%02d", errorCode);
            }
            /**
             * Same pattern with the FCW2 lead, so 3 gives FCW203 and 12 gives FCW212.
             */
            public static String sslError(int errorCode) {
                return String.format("FCW2%02d", errorCode);
            }
        }
    }

    /**
     * 人脸识别
     */
    interface Face {
        /**
         * Digit-only suffixes in the 01xx block, FC0101 to FC0105. They are declared out of order,
         * with UNKNOWN taking FC0101 further down.
         */
        String FAIL_ERROR_PERMISSIONS = STD_CODE_PREFIX + "0102";
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "0103";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "0104";
        String FAIL_BANK_CARD_ERROR_PERMISSIONS = STD_CODE_PREFIX + "0105";

        String UNKNOWN = STD_CODE_PREFIX + "0101";
        /**
         * These suffixes mix digits with lowercase letters. Java strings compare case-sensitively,
         * so 01a1 here and 01A1 further down are different codes, and the case must be kept
         * exactly. The values are plain literals, not derived from the digits in each name.
         */
        String FAIL_WBFACE_INIT = STD_CODE_PREFIX + "01a0";
        String FAIL_WBFACE_H5 = STD_CODE_PREFIX + "01d8";
        String FAIL_WBFACE_NO_PERMISSION_CAMERA = STD_CODE_PREFIX + "01a1";
        String FAIL_WBFACE_11000 = STD_CODE_PREFIX + "01a2";
        String FAIL_WBFACE_11001 = STD_CODE_PREFIX + "01a3";
        String FAIL_WBFACE_11002 = STD_CODE_PREFIX + "01a4";
        String FAIL_WBFACE_11003 = STD_CODE_PREFIX + "01a5";
        String FAIL_WBFACE_11004 = STD_CODE_PREFIX + "01a6";
        String FAIL_WBFACE_11005 = STD_CODE_PREFIX + "01a7";
        String FAIL_WBFACE_11006 = STD_CODE_PREFIX + "01a8";
        String FAIL_WBFACE_11007 = STD_CODE_PREFIX + "01a9";
        String FAIL_WBFACE_21100 = STD_CODE_PREFIX + "01b0";
        String FAIL_WBFACE_21200 = STD_CODE_PREFIX + "01b1";
        String FAIL_WBFACE_31100 = STD_CODE_PREFIX + "01b2";
        String FAIL_WBFACE_31200 = STD_CODE_PREFIX + "01b3";
        String FAIL_WBFACE_41001 = STD_CODE_PREFIX + "01b4";
        String FAIL_WBFACE_41002 = STD_CODE_PREFIX + "01b5";
        String FAIL_WBFACE_41003 = STD_CODE_PREFIX + "01b6";
        String FAIL_WBFACE_41004 = STD_CODE_PREFIX + "01b7";
        String FAIL_WBFACE_41005 = STD_CODE_PREFIX + "01b8";
        String FAIL_WBFACE_41006 = STD_CODE_PREFIX + "01b9";
        String FAIL_WBFACE_41007 = STD_CODE_PREFIX + "01c0";
        String FAIL_WBFACE_41008 = STD_CODE_PREFIX + "01c1";
        String FAIL_WBFACE_41009 = STD_CODE_PREFIX + "01c2";
        String FAIL_WBFACE_41010 = STD_CODE_PREFIX + "01c3";
        String FAIL_WBFACE_41011 = STD_CODE_PREFIX + "01c4";
        String FAIL_WBFACE_41012 = STD_CODE_PREFIX + "01c5";
        String FAIL_WBFACE_51100 = STD_CODE_PREFIX + "01c6";
        String FAIL_WBFACE_51200 = STD_CODE_PREFIX + "01c7";

        /**
         * Uppercase-letter suffixes run up to 01AQ, and the suffix order does not follow the
         * declaration order: 01AB is declared before 01AA, and 01A0 comes last in this run. Refer
         * to these codes by constant name, not by position.
         */
        String FAIL_STID_E_LICENSE_FILE_NOT_FOUND = STD_CODE_PREFIX + "01A1";
        String FAIL_STID_E_CALL_API_IN_WRONG_STATE = STD_CODE_PREFIX + "01A2";
        String FAIL_STID_E_LICENSE_INVALID = STD_CODE_PREFIX + "01A3";
        String FAIL_STID_E_MODEL_INVALID = STD_CODE_PREFIX + "01A4";
        String FAIL_STID_E_LICENSE_BUNDLE_ID_INVALID = STD_CODE_PREFIX + "01A5";
        String FAIL_STID_E_LICENSE_EXPIRE = STD_CODE_PREFIX + "01A6";
        String FAIL_STID_E_LICENSE_VERSION_MISMATCH = STD_CODE_PREFIX + "01A7";
        String FAIL_STID_E_LICENSE_PLATFORM_NOT_SUPPORTED = STD_CODE_PREFIX + "01A8";
        String FAIL_STID_E_MODEL_FILE_NOT_FOUND = STD_CODE_PREFIX + "01A9";
        String FAIL_STID_E_FRAME_SELECTOR_MODEL_FILE_NOT_FOUND = STD_CODE_PREFIX + "01AB";
        String FAIL_STID_E_ALIGNMENT_MODEL_FILE_NOT_FOUND = STD_CODE_PREFIX + "01AA";
        String FAIL_STID_E_ANTI_SPOOFING_MODEL_FILE_NOT_FOUND = STD_CODE_PREFIX + "01AC";
        String FAIL_STID_E_API_KEY_INVALID = STD_CODE_PREFIX + "01AD";
        String FAIL_STID_E_MODEL_EXPIRE = STD_CODE_PREFIX + "01AE";
        String FAIL_STID_E_DETECTION_MODEL_FILE_NOT_FOUND = STD_CODE_PREFIX + "01A0";
        String FAIL_STID_E_TIMEOUT = STD_CODE_PREFIX + "01AF";

        String FAIL_STID_E_SERVER_ACCESS = STD_CODE_PREFIX + "01AG";
        String FAIL_STID_E_CHECK_CONFIG_FAIL = STD_CODE_PREFIX + "01AH";

        String FAIL_STID_E_NOFACE_DETECTED = STD_CODE_PREFIX + "01AI";
        String FAIL_STID_E_FACE_COVERED = STD_CODE_PREFIX + "01AJ";
        String FAIL_STID_E_DETECT_FAIL = STD_CODE_PREFIX + "01AK";
        String FAIL_STID_E_HACK = STD_CODE_PREFIX + "01AL";
        String FAIL_STID_E_SERVER_TIMEOUT = STD_CODE_PREFIX + "01AM";
        String FAIL_STID_E_SERVER_DETECT_FAIL = STD_CODE_PREFIX + "01AN";


        /**
         * Declared in reverse suffix order: FAIL_STID_E_INVALID_ARGUMENTS is FC01AQ and
         * FAIL_STID_E_CAPABILITY_NOT_SUPPORTED is FC01AP.
         */
        String FAIL_STID_E_INVALID_ARGUMENTS = STD_CODE_PREFIX + "01AQ";
        String FAIL_STID_E_CAPABILITY_NOT_SUPPORTED = STD_CODE_PREFIX + "01AP";
    }

    /**
     * 境外支付 FC0200-FC0299
     */
    interface AbroadPay {
        /**
         * Two parameter codes in the 0200-0299 range named above: FC0202 and FC0203.
         */
        String FAIL_ERROR_PARAM01 = STD_CODE_PREFIX + "0202";
        String FAIL_ERROR_PARAM02 = STD_CODE_PREFIX + "0203";
    }

    /**
     * 通用支付能力
     */
    interface BasePay {

    }

    /**
     * 通用基础错误
     */
    interface Base {
        /**
         * The only code in this group, FC0302.
         */
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "0302";
    }

    /**
     * 卡相关业务 FC0500-FC0599
     */
    interface Card {
        /**
         * Three consecutive codes, FC0502 to FC0504, inside the 0500-0599 range.
         */
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "0502";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "0503";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "0504";
    }

    /**
     * C端请求错误码
     */
    interface Cphone {
        /**
         * Same layout as Card, but in the 06xx block: FC0602 to FC0604.
         */
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "0602";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "0603";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "0604";
    }

    /**
     * autopay相关业务 FC0700-FC0799
     */
    interface Autopay {
        /**
         * Protocol codes take FC0702 to FC0705.
         */
        String FAIL_ERROR_PROTOCOL_INVALID = STD_CODE_PREFIX + "0702";
        String FAIL_ERROR_PROTOCOL_SIGNED = STD_CODE_PREFIX + "0703";
        String FAIL_ERROR_PROTOCOL_CLOSED = STD_CODE_PREFIX + "0704";
        String FAIL_ERROR_PROTOCOL_EXPIRED = STD_CODE_PREFIX + "0705";
        /**
         * Several groups reuse the name FAIL_SERVER_RESPONSE_ERROR with different values, so it
         * must be qualified with its group. Autopay's is FC0706, while Common's is FC0004.
         */
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "0706";
    }

    /**
     * Dark Support
     */
    interface DarkSupport {


    }

    /**
     * H5 Router
     */
    interface H5Router {
        /**
         * Codes in the 09xx block, FC0902 to FC0904.
         */
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "0902";
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "0903";
        String FAIL_ERROR_PARAM = STD_CODE_PREFIX + "0904";
    }

    interface Prepay {

    }

    /**
     * The first five Pay codes are FC1002 to FC1006 but are not in name order.
     * FAIL_SERVER_RESPONSE_ERROR takes FC1004, between _02 and _03.
     */
    interface Pay {
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "1002";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "1003";
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1004";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "1005";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "1006";

        /**
         * Lies outside the 10xx block of the other Pay codes; its value is FC1811.
         */
        String FAIL_SDK_ERROR_CODE_05 = STD_CODE_PREFIX + "1811";
    }

    /**
     * 12xx block: FC1202 to FC1204.
     */
    interface Psw {
        String FAIL_PSW_ERROR_LOCK = STD_CODE_PREFIX + "1202";
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1203";
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "1204";
    }

    /**
     * 14xx block: FC1402 to FC1404.
     */
    interface Rsa {
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "1402";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "1403";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "1404";
    }

    interface Risk {

    }

    interface Sdk {
        /**
         * Declared out of numeric order: FAIL_ERROR_PARAM is FC1503 and FAIL_SERVER_RESPONSE_ERROR
         * is FC1502.
         */
        String FAIL_ERROR_PARAM = STD_CODE_PREFIX + "1503";
        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1502";

    }

    interface Transport {
        /**
         * The only Transport code, FC1702.
         */
        String FAIL_SDK_ERROR_CODE = STD_CODE_PREFIX + "1702";

    }

    interface SwitchAccount {
        /**
         * Mixes lowercase-letter suffixes (16a0, 16a1) with digit suffixes in the same 16xx block.
         */
        String FAIL_ERROR_CODE_01 = STD_CODE_PREFIX + "16a0";
        String FAIL_ERROR_CODE_02 = STD_CODE_PREFIX + "16a1";
        String FAIL_ERROR_PARAM = STD_CODE_PREFIX + "1603";

        String FAIL_SERVER_RESPONSE_ERROR = STD_CODE_PREFIX + "1602";

        /**
         * The number in each name is part of the identifier only, and values are assigned
         * separately. For example, _414 is FC1609 while _400 is FC1604, and the six-digit names
         * such as _412414 take FC1630 and up.
         */
        String FAIL_URS_Login_414 = STD_CODE_PREFIX + "1609";
        String FAIL_URS_Login_400 = STD_CODE_PREFIX + "1604";
        String FAIL_URS_Login_401 = STD_CODE_PREFIX + "1605";
        String FAIL_URS_Login_402 = STD_CODE_PREFIX + "1606";
        String FAIL_URS_Login_412 = STD_CODE_PREFIX + "1607";
        String FAIL_URS_Login_412414 = STD_CODE_PREFIX + "1630";
        String FAIL_URS_Login_412415 = STD_CODE_PREFIX + "1631";
        String FAIL_URS_Login_412417 = STD_CODE_PREFIX + "1632";
        String FAIL_URS_Login_413 = STD_CODE_PREFIX + "1608";
        String FAIL_URS_Login_4301 = STD_CODE_PREFIX + "1627";
        String FAIL_URS_Login_4302 = STD_CODE_PREFIX + "1628";
        String FAIL_URS_Login_4401 = STD_CODE_PREFIX + "1629";
        String FAIL_URS_Login_415 = STD_CODE_PREFIX + "1610";
        String FAIL_URS_Login_416 = STD_CODE_PREFIX + "1611";
        String FAIL_URS_Login_417 = STD_CODE_PREFIX + "1612";
        String FAIL_URS_Login_418 = STD_CODE_PREFIX + "1613";
        String FAIL_URS_Login_419 = STD_CODE_PREFIX + "1614";
        String FAIL_URS_Login_420 = STD_CODE_PREFIX + "1615";
        String FAIL_URS_Login_422 = STD_CODE_PREFIX + "1616";
        String FAIL_URS_Login_423 = STD_CODE_PREFIX + "1617";
        String FAIL_URS_Login_427 = STD_CODE_PREFIX + "1618";
        String FAIL_URS_Login_460 = STD_CODE_PREFIX + "1619";
        String FAIL_URS_Login_460416 = STD_CODE_PREFIX + "1633";
        String FAIL_URS_Login_460417 = STD_CODE_PREFIX + "1634";
        String FAIL_URS_Login_460418 = STD_CODE_PREFIX + "1635";
        String FAIL_URS_Login_460419 = STD_CODE_PREFIX + "1636";
        String FAIL_URS_Login_500 = STD_CODE_PREFIX + "1620";
        String FAIL_URS_Login_503 = STD_CODE_PREFIX + "1621";
        String FAIL_URS_Login_601 = STD_CODE_PREFIX + "1622";
        String FAIL_URS_Login_602 = STD_CODE_PREFIX + "1623";
        String FAIL_URS_Login_605 = STD_CODE_PREFIX + "1624";
        String FAIL_URS_Login_609 = STD_CODE_PREFIX + "1625";
        String FAIL_URS_Login_635 = STD_CODE_PREFIX + "1626";

        /**
         * FC1641 is declared before FC1638 to FC1640 and FC1642.
         */
        String FAIL_URS_INIT_01 = STD_CODE_PREFIX + "1641";
        String FAIL_ERROR_CODE_04 = STD_CODE_PREFIX + "1638";
        String FAIL_ERROR_CODE_05 = STD_CODE_PREFIX + "1639";
        String FAIL_ERROR_CODE_06 = STD_CODE_PREFIX + "1640";
        String FAIL_ERROR_CODE_07 = STD_CODE_PREFIX + "1642";
    }

    interface UniversalPay {
        /**
         * 18xx block; the values jump from FC1804 to FC1811.
         */
        String FAIL_ERROR_PARAM01 = STD_CODE_PREFIX + "1802";
        String FAIL_ERROR_PARAM02 = STD_CODE_PREFIX + "1803";
        String FAIL_ERROR_PARAM03 = STD_CODE_PREFIX + "1804";
        String FAIL_ERROR_PARAM11 = STD_CODE_PREFIX + "1811";
        String FAIL_ERROR_PARAM12 = STD_CODE_PREFIX + "1812";
    }


    interface Wallet {
        /**
         * 19xx block: FC1902 to FC1905.
         */
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "1902";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "1903";
        String FAIL_ERROR_PARAM_01 = STD_CODE_PREFIX + "1904";
        String FAIL_ERROR_PARAM_02 = STD_CODE_PREFIX + "1905";
    }

    interface Popo {
        /**
         * 20xx block: FC2002 to FC2004.
         */
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2002";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "2003";
        String FAIL_ERROR_PARAM_01 = STD_CODE_PREFIX + "2004";
    }

    interface Dcep {
        /**
         * These start at FC2101 rather than at xx02 like most groups above.
         */
        String FAIL_SDK_DCEP_NOT_INSTALLED = STD_CODE_PREFIX + "2101";
        String FAIL_SDK_DCEP_OPENING = STD_CODE_PREFIX + "2102";
    }

    interface MeldaTo {
        /**
         * Six consecutive codes, FC2201 to FC2206.
         */
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2201";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "2202";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "2203";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "2204";
        String FAIL_SDK_ERROR_CODE_05 = STD_CODE_PREFIX + "2205";
        String FAIL_SDK_ERROR_CODE_06 = STD_CODE_PREFIX + "2206";
    }

    interface AutoRenewal {
        /**
         * Eight consecutive codes, FC2301 to FC2308.
         */
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2301";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "2302";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "2303";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "2304";
        String FAIL_SDK_ERROR_CODE_05 = STD_CODE_PREFIX + "2305";
        String FAIL_SDK_ERROR_CODE_06 = STD_CODE_PREFIX + "2306";
        String FAIL_SDK_ERROR_CODE_07 = STD_CODE_PREFIX + "2307";
        String FAIL_SDK_ERROR_CODE_08 = STD_CODE_PREFIX + "2308";
    }

    interface OpenUpAccount {
        /**
         * The only code in this group, FC2401.
         */
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2401";
    }

    interface BindAccount {
        /**
         * Five consecutive codes, FC2501 to FC2505.
         */
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "2501";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "2502";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "2503";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "2504";
        String FAIL_SDK_ERROR_CODE_05 = STD_CODE_PREFIX + "2505";
    }

    interface HostChecker{
        /**
         * Twelve codes in the 88xx block, FC8801 to FC8812. The number in each name matches the
         * last two digits of its value.
         */
        String FAIL_SDK_ERROR_CODE_01 = STD_CODE_PREFIX + "8801";
        String FAIL_SDK_ERROR_CODE_02 = STD_CODE_PREFIX + "8802";
        String FAIL_SDK_ERROR_CODE_03 = STD_CODE_PREFIX + "8803";
        String FAIL_SDK_ERROR_CODE_04 = STD_CODE_PREFIX + "8804";
        String FAIL_SDK_ERROR_CODE_05 = STD_CODE_PREFIX + "8805";
        String FAIL_SDK_ERROR_CODE_06 = STD_CODE_PREFIX + "8806";
        String FAIL_SDK_ERROR_CODE_07 = STD_CODE_PREFIX + "8807";
        String FAIL_SDK_ERROR_CODE_08 = STD_CODE_PREFIX + "8808";
        String FAIL_SDK_ERROR_CODE_09 = STD_CODE_PREFIX + "8809";
        String FAIL_SDK_ERROR_CODE_10 = STD_CODE_PREFIX + "8810";
        String FAIL_SDK_ERROR_CODE_11 = STD_CODE_PREFIX + "8811";
        String FAIL_SDK_ERROR_CODE_12 = STD_CODE_PREFIX + "8812";
    }

}
