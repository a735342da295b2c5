package com.netease.epay.sdk.base.error;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Result codes the SDK's screens compare server and flow results against.
 */
public class ErrorConstant {
    public static final String SUCCESS = "000000";

    /** The card chosen cannot be used: the user picks another card. */
    public static final List<String> changeBankList = Arrays.asList("018001", "018002", "018003");
    /** As changeBankList, and the card list is loaded again first. */
    public static final List<String> changeBankNeedUpdateList = Arrays.asList("018004", "018005");
    /** The balance cannot pay this order. */
    public static final List<String> balanceErrorList = Arrays.asList("017001", "017002");
    /** Codes whose response carries a page to redirect to. */
    public static final Set<String> REDIRECT_ERROR_SET = new HashSet<>(Arrays.asList("070001", "070002"));

    /** The password was wrong and may be tried again. */
    public static final List<String> PWD_WRONG = Arrays.asList("060001");
    /** Too many wrong passwords: locked for now. */
    public static final List<String> PWD_LOCKED = Arrays.asList("060002");
    /** The server's risk check stopped the request. */
    public static final List<String> RISK_BLOCK = Arrays.asList("050002", "050025", "069056");

    public enum CUSTOM_CODE {
        USER_ABORT("FC0000", "用户手动退出该业务"),
        SDK_ERROR("FC0302", "SDK内部出现错误退出");

        public final String code;
        public final String msg;

        CUSTOM_CODE(String code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
