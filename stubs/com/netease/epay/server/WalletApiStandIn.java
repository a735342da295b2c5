// Stand-in for the maker's wallet API server: answers the SDK's *.htm requests on 127.0.0.1 from what each request carries.
package com.netease.epay.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A request without a sessionId is refused ("010001"). The user's state (cards, balance,
 * password) lives in the stand-in per loginId/outerAccountId and is changed only by the
 * requests that change it.
 */
public class WalletApiStandIn {
    public static final int PORT = 18720;
    /** The pay password every user of the stand-in starts with; the SDK sends MD5(sessionId + password). */
    public static String payPassword = "123456";
    /** The long pay password; the SDK sends MD5(password). */
    public static String longPayPassword = "pay123456";
    public static final int MAX_WRONG_PASSWORD = 3;
    /** The password of every URS account the stand-in knows. */
    public static String ursPassword = "urs123456";

    private static HttpServer server;
    private static final Map<String, Account> accounts = new HashMap<>();

    static class Account {
        String balance = "100.00";
        JSONArray cards = new JSONArray();
        /** The user's short pay password (six digits), until set_short_pay_pwd.htm sets another. */
        String shortPwd = payPassword;
        int wrongPassword;
        boolean pwdProtect = true;
        boolean fingerprintOpen;
        /** The server offers the user no fingerprint pay: its answers carry no permission object. */
        boolean noFingerprintPermission;
        int withdrawCount;
        boolean meldaToOpen;
        String smsCode;
        String mobile = "13800000000";
        int smsSent;
        JSONArray paySequence = new JSONArray();
        String trueName = "张三";
        /** The face checks started for the user (upload_identity), by order number. */
        java.util.Set<String> faceOrders = new java.util.HashSet<>();
        /** The face checks whose face page sent the user's face. */
        java.util.Set<String> facesSent = new java.util.HashSet<>();
        /** The card number sent for binding, until its SMS code comes back. */
        String pendingCard;
        /** The URS account bound to the wallet (as the bind request sent it); null: none yet. */
        String ursAccount;
        /** A short pay password was set through set_short_pay_pwd.htm. */
        boolean shortPwdSet;
        /** The user's e-card (prepaid card) and what is left on it; null: none. */
        String precardName;
        String precardBalance;
    }

    /** Orders waiting for payment: id to amount; paid ones move to paidOrders. */
    private static final Map<String, String> orders = new HashMap<>();
    private static final Map<String, String> paidOrders = new HashMap<>();
    private static final Map<String, String> lastPaid = new HashMap<>();

    /** An order of the amount the game placed, unpaid until a payment of the SDK pays it. */
    public static synchronized void placeOrder(String orderId, String amount) {
        orders.put(orderId, amount);
    }

    public static synchronized boolean isPaid(String orderId) {
        return paidOrders.containsKey(orderId);
    }

    /** The code of the last SMS sent to the user, as the phone would show it. */
    public static synchronized String lastSmsCode(String user) {
        return account(user).smsCode;
    }

    public static synchronized String mobile(String user) {
        return account(user).mobile;
    }

    public static synchronized boolean isMeldaToOpen(String user) {
        return account(user).meldaToOpen;
    }

    /** The ids of the user's pay methods, in the order password-free pay takes them. */
    public static synchronized String paySequence(String user) {
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < account(user).paySequence.length(); i++) {
            ids.append(i > 0 ? "," : "").append(account(user).paySequence.optJSONObject(i).optString("id"));
        }
        return ids.toString();
    }

    /** The user's balance now. */
    public static synchronized String balance(String user) {
        return account(user).balance;
    }

    public static synchronized int wrongPasswords(String user) {
        return account(user).wrongPassword;
    }

    public static synchronized boolean isShortPwdSet(String user) {
        return account(user).shortPwdSet;
    }

    /** What the face page does once it took the user's face: sends it for the check of that order (the test plays the page). */
    public static synchronized void sendFace(String user, String orderNo) {
        if (account(user).faceOrders.contains(orderNo)) {
            account(user).facesSent.add(orderNo);
        }
    }

    public static synchronized void withholdFingerprintPermission(String user) {
        account(user).noFingerprintPermission = true;
    }

    public static synchronized int cardCount(String user) {
        return account(user).cards.length();
    }

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        // A free port when the usual one is taken (another build on this machine); the SDK's host
        // setting is pointed at wherever it listens.
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        } catch (java.net.BindException e) {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        }
        server.createContext("/epay/", WalletApiStandIn::handle);
        server.start();
        com.netease.epay.sdk.base.network.HttpClient.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/epay/";
    }

    /** Stops outside the class lock: a request still being answered needs it to finish. */
    public static void stop() {
        HttpServer running;
        synchronized (WalletApiStandIn.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
        clear();
    }

    private static synchronized void clear() {
        accounts.clear();
        orders.clear();
        paidOrders.clear();
        lastPaid.clear();
        devices.clear();
    }

    /** Gives the user a bank card, as binding one would. */
    public static synchronized void addCard(String user, String quickPayId, String bankName, String tail) {
        JSONObject card = new JSONObject();
        try {
            card.put("bankQuickPayId", quickPayId).put("bankName", bankName).put("cardNoTail", tail)
                    .put("cardType", "debit").put("useable", true).put("isCardInfoAndUserInfoFit", true)
                    .put("isInfoCompleted", true).put("mobilePhone", "13800000000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        account(user).cards.put(card);
    }

    /** Gives the user an e-card with the balance given, as buying one would. */
    public static synchronized void addPrecard(String user, String name, String balance) {
        account(user).precardName = name;
        account(user).precardBalance = balance;
    }

    public static synchronized String precardBalance(String user) {
        return account(user).precardBalance;
    }

    private static Account account(String user) {
        Account a = accounts.get(user);
        if (a == null) {
            a = new Account();
            accounts.put(user, a);
        }
        return a;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        JSONObject answer;
        try {
            answer = answer(endpoint, new JSONObject(read(exchange.getRequestBody())));
        } catch (JSONException e) {
            answer = fail("010002", "请求格式错误");
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Devices by fingerprint: the id the first registration of that device gave. */
    private static final Map<String, String> devices = new HashMap<>();

    /** The SDK's remote config: the crash guard on for Java crashes in the SDK's own modules. */
    private static JSONObject configs() throws JSONException {
        return new JSONObject()
                .put("NEPCrashManagerWhiteConfig", new JSONObject().put("enable", true).put("enableJavaCrash", true)
                        .put("careAbout", new JSONObject().put("com.netease.epay", "epaysdk")))
                .put("NEP_Batch_Hubble_Config", new JSONObject().put("size", 6).put("enableBatchHubblePost", false));
    }

    static synchronized JSONObject answer(String endpoint, JSONObject req) throws JSONException {
        // the device and config requests come before a session
        switch (endpoint) {
            case "query_config.data":
                return ok().put("configs", configs());
            case "get_demote_config.htm":
                return ok();
            case "replace_device_id.htm": {
                String known = devices.get(String.valueOf(req.opt("deviceFingerprint")));
                return ok().put("devId", known).put("matchDevId", known);
            }
            default:
                break;
        }
        if (req.optString("sessionId").isEmpty()) {
            return fail("010001", "会话已失效，请重新登录");
        }
        String user = req.optString("loginId", req.optString("outerAccountId"));
        Account account = account(user);
        switch (endpoint) {
            case "shutdown_pwd_protect_status.htm":
                account.pwdProtect = false;
                return ok();
            case "open_pwd_protect_status.htm":
                account.pwdProtect = true;
                return ok();
            case "main.htm":
                return ok().put("balanceInfo", new JSONObject().put("amount", account.balance).put("useable", "USEABLE"))
                        .put("cardCount", String.valueOf(account.cards.length())).put("hongbaoCount", "0")
                        .put("isAllowCharge", true).put("hasShortPwd", true).put("showProtectPhone", true)
                        .put("maskProtectPhone", account.mobile.substring(0, 3) + "****" + account.mobile.substring(7))
                        .put("couponMainUrl", "http://127.0.0.1:" + PORT + "/epay/coupon/index.htm?user=" + user)
                        .put("fingerprintPermissionDto", fingerprint(account));
            case "get_user_bank_card_list.htm":
                return ok().put("cardInfos", account.cards);
            case "delete_card.htm":
                for (int i = 0; i < account.cards.length(); i++) {
                    if (account.cards.getJSONObject(i).optString("bankQuickPayId").equals(req.optString("quickPayId"))) {
                        account.cards.remove(i);
                        return ok();
                    }
                }
                return fail("018010", "银行卡不存在");
            case "get_withdraw_quickPay_list.htm":
            case "get_charge_quickPay_list.htm":
                return ok().put("cardInfos", account.cards).put("minAmount", "0.00")
                        .put("canWithdrawAmount", account.balance).put("limitPerDeal", "50000.00")
                        .put("handleFee", "0.00").put("validateType", "shortPwd").put("mobilePhone", "13800000000")
                        .put("note", "单笔限额50000.00元");
            case "get_charge_quota.htm":
                return ok();
            case "withdraw_check_limit.htm":
                return new BigDecimal(req.optString("withdrawAmount", "0")).compareTo(new BigDecimal(account.balance)) > 0
                        ? fail("015001", "超出可提现金额") : ok();
            case "finish_withdraw.htm":
            case "charge.htm": {
                JSONObject check = checkPassword(account, req.optString("payPwd"), req.optString("sessionId"));
                if (!"000000".equals(check.optString("retcode"))) {
                    return check;
                }
                boolean withdraw = endpoint.startsWith("finish");
                BigDecimal amount = new BigDecimal(req.optString(withdraw ? "withDrawAmount" : "chargeAmount", "0"));
                BigDecimal balance = new BigDecimal(account.balance);
                if (withdraw && amount.compareTo(balance) > 0) {
                    return fail("015001", "超出可提现金额");
                }
                account.balance = (withdraw ? balance.subtract(amount) : balance.add(amount)).setScale(2).toPlainString();
                return ok().put("withdrawId", "w" + (++account.withdrawCount)).put("totalAmount", amount.setScale(2).toPlainString())
                        .put("actualAmount", amount.setScale(2).toPlainString()).put("handFee", "0.00")
                        .put("finishTimeDesc", "预计2小时内到账");
            }
            case "validate_pwd.htm": {
                String pwd = req.optString("password");
                return checkPassword(account, md5(longPayPassword).equals(pwd) ? md5(req.optString("sessionId") + account.shortPwd) : pwd,
                        req.optString("sessionId"));
            }
            case "send_auth_code.htm":
            case "send_phone_auth_code.htm":
                account.smsCode = String.format("%06d", (account.smsSent++ * 7919 + user.length() * 104729) % 1000000);
                return ok().put("chargeId", "sms" + account.smsSent);
            case "security_validate.htm": {
                String session = req.optString("sessionId");
                JSONObject item;
                if ((item = req.optJSONObject("challengeInfo")) != null && "ursToken".equals(item.optString("challengeType"))) {
                    // the URS session the URS login gave for that account
                    return ("ssn-" + Integer.toHexString(item.optString("loginId").hashCode())).equals(item.optString("loginToken"))
                            ? ok() : fail("420", "URS登录已失效");
                }
                if ((item = req.optJSONObject("shortPwdValidItem")) != null) {
                    return checkPassword(account, item.optString("validContent"), session);
                }
                if ((item = req.optJSONObject("pwdValidItem")) != null) {
                    return checkPassword(account, md5(longPayPassword).equals(item.optString("validContent"))
                            ? md5(session + account.shortPwd) : "", session);
                }
                if ((item = req.optJSONObject("protectSmsValidItem")) == null) {
                    item = req.optJSONObject("phoneVVCValidItem");
                }
                if (item != null) {
                    return account.smsCode != null && account.smsCode.equals(item.optString("validContent"))
                            ? ok() : fail("061001", "验证码错误");
                }
                return fail("010002", "缺少验证信息");
            }
            case "query_valid_methods.htm":
                // a user with a card and a real name may prove himself either way
                return ok().put("resultList", new JSONArray().put("AUTHCODE_CARDINFO").put("IDENTITYINFO_FACEDETECT"));
            case "get_account_info.htm":
                return ok().put("accountInfo", new JSONObject().put("mobile", account.mobile));
            case "query_biz_precheck_list.htm":
                return ok().put("preCheckList", new JSONArray().put(new JSONObject().put("checkType", "SHORT_PAY_PASSWORD&MOBILE_SMS").put("checkName", "支付密码+短信验证")));
            case "validate_allow_operate_business.htm":
                return req.optString("phoneNo").matches("1\\d{10}") ? ok() : fail("062001", "手机号格式不正确");
            case "modify_security_phone.htm":
                if (account.smsCode == null || !account.smsCode.equals(req.optString("phoneAuthCode"))) {
                    return fail("061001", "验证码错误");
                }
                account.mobile = req.optString("phoneNo");
                return ok();
            case "query_fingerprint.htm":
                return ok().put("fingerprintPermissionDto", fingerprint(account));
            case "open_fingerprint_pay.htm":
                if (req.optString("fingerprintToken").isEmpty()) {
                    return fail("019001", "指纹信息缺失");
                }
                account.fingerprintOpen = true;
                return ok();
            case "close_fingerprint_pay.htm":
                account.fingerprintOpen = false;
                return ok();
            case "open_passwd_free_pay_check_with_info.htm":
            case "get_passwd_free_pay.htm":
                return ok().put("meldaToInfo", new JSONObject().put("meldaToId", "melda-" + user)
                        .put("platformAccountId", user).put("serviceContent", "游戏内小额免密支付").put("limitTips", "单笔200元")
                        .put("defaultPaySequenceList", paySequence(account)));
            case "open_passwd_free_pay.htm":
                account.meldaToOpen = true;
                if (req.has("defaultPaySequence")) {
                    account.paySequence = sequence(req.getJSONArray("defaultPaySequence"));
                }
                return ok().put("meldaToStatus", "open");
            case "update_passwd_free_pay.htm":
                account.paySequence = sequence(req.getJSONArray("defaultPaySequence"));
                return ok();
            case "passwd_free_pay.htm": {
                if (!account.meldaToOpen) {
                    return fail("069001", "未开通免密支付");
                }
                String amount = orders.get(req.optString("orderId"));
                if (amount == null) {
                    return fail("017404", "订单不存在或已支付");
                }
                BigDecimal balance = new BigDecimal(account.balance);
                if (new BigDecimal(amount).compareTo(balance) > 0) {
                    return fail("017001", "余额不足");
                }
                account.balance = balance.subtract(new BigDecimal(amount)).setScale(2).toPlainString();
                paidOrders.put(req.optString("orderId"), orders.remove(req.optString("orderId")));
                return ok();
            }
            case "get_pay_methods.htm": {
                String amount = orders.get(req.optString("orderId"));
                if (amount == null) {
                    return fail("017404", "订单不存在或已支付");
                }
                boolean enough = new BigDecimal(account.balance).compareTo(new BigDecimal(amount)) >= 0;
                return ok().put("orderId", req.optString("orderId")).put("orderAmount", amount).put("realPayAmount", amount)
                        .put("prepayInfo", prepayInfo(account, amount))
                        .put("hasShortPwd", true).put("accountState", "NATURAL").put("accountId", user)
                        .put("balanceInfo", new JSONObject().put("amount", account.balance)
                                .put("useable", enough ? "USEABLE" : "BALANCE_NOT_ENOUGH").put("msg", enough ? "" : "余额不足"))
                        .put("cardInfos", account.cards).put("fingerprintPermissionDto", fingerprint(account))
                        .put("discounts", new JSONArray().put(new JSONObject().put("id", VOUCHER_ID).put("type", "voucher")
                                .put("name", "立减券").put("amount", VOUCHER_AMOUNT))
                                .put(new JSONObject().put("id", HONGBAO_ID).put("type", "hongbao").put("name", "红包").put("amount", HONGBAO_AMOUNT)));
            }
            case "get_market_position.htm":
            case "upload_risk_info.htm":
                return ok();
            case "get_pay_amount.htm": {
                String amount = orders.get(req.optString("orderId"));
                if (amount == null) {
                    return fail("017404", "订单不存在或已支付");
                }
                return ok().put("orderAmount", amount).put("realPayAmount", payAmount(amount, req.optString("discountId")).toPlainString());
            }
            case "pay.htm": {
                String amount = orders.get(req.optString("orderId"));
                if (amount == null) {
                    return fail("017404", "订单不存在或已支付");
                }
                String session = req.optString("sessionId");
                JSONObject check;
                switch (req.optString("challengeType")) {
                    case "paypwd":
                        check = checkPassword(account, req.optBoolean("hasShortPwd") ? req.optString("payPwd")
                                : md5(longPayPassword).equals(req.optString("payPwd")) ? md5(session + account.shortPwd) : "", session);
                        break;
                    case "sms":
                        check = account.smsCode != null && account.smsCode.equals(req.optString("authcode"))
                                ? ok() : fail("061001", "验证码错误");
                        break;
                    case "fingerprint":
                        check = account.fingerprintOpen && !req.optString("fingerprintToken").isEmpty()
                                ? ok() : fail("019001", "指纹信息缺失");
                        break;
                    default:
                        check = fail("010002", "缺少验证信息");
                }
                if (!"000000".equals(check.optString("retcode"))) {
                    return check;
                }
                return payOrder(account, req.optString("orderId"), req.optString("voucherId"), req.optString("hongbaoId"),
                        "balance".equals(req.optString("payMethod")) ? null : req.optString("quickPayId"), req.optBoolean("usePrecard"));
            }
            case "send_sign_pay_authcode.htm": {
                String cardNo = req.optString("cardNo");
                if (!cardNo.matches("\\d{16,19}")) {
                    return fail("016003", "卡号有误，请重新输入");
                }
                String amount = orders.get(req.optString("orderId"));
                account.smsCode = String.format("%06d", (account.smsSent++ * 7919 + user.length() * 104729) % 1000000);
                account.pendingCard = cardNo;
                return ok().put("quickPayId", "card-" + cardNo.substring(cardNo.length() - 4)).put("chargeId", "sms" + account.smsSent)
                        .put("attach", "bind").put("bankId", "ICBC").put("mobilePhone", account.mobile)
                        .put("amount", new JSONObject().put("orderAmount", amount).put("payOrderAmount", amount));
            }
            case "sign_pay.htm": {
                if (account.pendingCard == null || account.smsCode == null || !account.smsCode.equals(req.optString("authCode"))) {
                    return fail("061001", "验证码错误");
                }
                String cardNo = account.pendingCard;
                account.pendingCard = null;
                addCard(user, req.optString("quickPayId"), "工商银行", cardNo.substring(cardNo.length() - 4));
                return payOrder(account, req.optString("orderId"), null, null, req.optString("quickPayId"), false).put("isSignSuccess", true);
            }
            case "get_risk_challenge_info.htm":
                account.smsCode = String.format("%06d", (account.smsSent++ * 7919 + user.length() * 104729) % 1000000);
                return ok().put("chargeId", "sms" + account.smsSent);
            case "risk_challenge.htm": {
                JSONObject info = req.optJSONObject("challengeInfo");
                if (info == null) {
                    return fail("010002", "缺少验证信息");
                }
                String session = req.optString("sessionId");
                if (info.has("payShortPassword")) {
                    return checkPassword(account, info.optString("payShortPassword"), session);
                }
                if (info.has("payPassword")) {
                    return checkPassword(account, md5(longPayPassword).equals(info.optString("payPassword"))
                            ? md5(session + account.shortPwd) : "", session);
                }
                if (info.has("sms")) {
                    return account.smsCode != null && account.smsCode.equals(info.optString("sms")) ? ok() : fail("061001", "验证码错误");
                }
                if (info.has("riskNotice")) {
                    return info.optString("riskNotice").isEmpty() ? fail("010002", "缺少验证信息") : ok();
                }
                if (info.has("payFingerPrint")) {
                    return account.fingerprintOpen ? ok() : fail("019001", "指纹信息缺失");
                }
                return fail("010002", "缺少验证信息");
            }
            case "query_support_banks.htm":
                return ok().put("supportBanks", new JSONArray()
                        .put(new JSONObject().put("bankId", "ICBC").put("bankName", "工商银行").put("cardType", "debit"))
                        .put(new JSONObject().put("bankId", "CMB").put("bankName", "招商银行").put("cardType", "credit")));
            case "query_card_bin.htm": {
                String cardNo = req.optString("cardNo");
                if (!cardNo.matches("\\d{16,19}")) {
                    return fail("016003", "卡号有误，请重新输入");
                }
                boolean credit = cardNo.startsWith("5");
                return ok().put("bankId", credit ? "CMB" : "ICBC").put("bankName", credit ? "招商银行" : "工商银行")
                        .put("cardType", credit ? "credit" : "debit").put("canContinue", true);
            }
            case "get_prefill_mobile_phone.htm":
                return ok().put("mobilePhone", account.mobile).put("phoneType", "Account");
            case "send_sign_authcode.htm": {
                String key = md5(req.optString("sessionId")).substring(0, 16);
                String cardNo = aesDecode(req.optString("cardNo"), key);
                if (cardNo == null || !cardNo.matches("\\d{16,19}")) {
                    return fail("016003", "卡号有误，请重新输入");
                }
                if (!account.mobile.equals(aesDecode(req.optString("mobilePhone"), key))) {
                    return fail("016072", "手机号与银行预留手机号不一致");
                }
                // a forgotten password is found again only with a card the user has bound
                JSONObject own = boundCard(account, cardNo);
                boolean forgot = "forgetPwd".equals(req.optString("bizType"));
                if (forgot && own == null) {
                    return fail("016073", "请使用本人已绑定的银行卡");
                }
                account.smsCode = String.format("%06d", (account.smsSent++ * 7919 + user.length() * 104729) % 1000000);
                account.pendingCard = cardNo;
                return ok().put("quickPayId", forgot ? own.optString("bankQuickPayId") : "card-" + cardNo.substring(cardNo.length() - 4))
                        .put("attach", "bind");
            }
            case "sign.htm": {
                if (account.pendingCard == null || account.smsCode == null || !account.smsCode.equals(req.optString("authCode"))) {
                    return fail("061001", "验证码错误");
                }
                String cardNo = account.pendingCard;
                account.pendingCard = null;
                if ("forgetPwd".equals(req.optString("bizType"))) {
                    // the card proves the user; it is bound already
                    JSONObject own = boundCard(account, cardNo);
                    return own == null ? fail("016073", "请使用本人已绑定的银行卡") : ok().put("cardInfo", own);
                }
                String tail = cardNo.substring(cardNo.length() - 4);
                addCard(user, req.optString("quickPayId"), cardNo.startsWith("5") ? "招商银行" : "工商银行", tail);
                return ok().put("cardInfo", account.cards.getJSONObject(account.cards.length() - 1));
            }
            case "query_gate_sign_bank_list.htm":
                return ok().put("supportBanks", new JSONArray());
            case "query_order_info.htm": {
                String id = req.optString("orderId");
                String amount = orders.containsKey(id) ? orders.get(id) : paidOrders.get(id);
                if (amount == null) {
                    return fail("017404", "订单不存在");
                }
                return ok().put("order", new JSONObject().put("orderId", id).put("orderAmount", amount)
                        .put("orderStatus", paidOrders.containsKey(id) ? "SUCCESS" : "WAIT_PAY")
                        .put("orderStatusDesc", paidOrders.containsKey(id) ? "已支付" : "待支付"));
            }
            case "faceDetect_main_config.data":
                return ok().put("suggestChannel", "h5").put("checkType", "h5")
                        .put("agreementInfo", new JSONObject().put("agreementTitle", "人脸识别服务协议")
                                .put("agreementAddress", "http://127.0.0.1/face_agreement.html"));
            case "get_identity_info.htm":
                return ok().put("identityInfo", new JSONObject().put("identified", true).put("trueName", account.trueName));
            case "upload_identity.data": {
                String orderNo = "face-" + user + "-" + (account.faceOrders.size() + 1);
                account.faceOrders.add(orderNo);
                return ok().put("orderNo", orderNo).put("faceUrl", "http://127.0.0.1/face.html?orderNo=" + orderNo);
            }
            case "fetch_face_result.data":
                return account.facesSent.contains(req.optString("orderNo"))
                        ? ok().put("orderNo", req.optString("orderNo")) : fail("FC0103", "人脸识别未通过");
            case "valid_outer_url.htm": {
                String url = req.optString("requestUrl");
                String host = android.net.Uri.parse(url).getHost();
                boolean legal = url.startsWith("http") && ("127.0.0.1".equals(host) || "localhost".equals(host));
                return legal ? ok().put("legal", true).put("redirectUrl", url) : ok().put("legal", false);
            }
            case "query_account_bind_info.htm": {
                String mask = account.mobile.substring(0, 3) + "****" + account.mobile.substring(7);
                JSONObject answer = ok().put("bindUrsAccountFlag", account.ursAccount != null)
                        .put("payAccounts", new JSONArray().put(new JSONObject().put("accountId", user)
                                .put("displayAccountId", user).put("mobileEncrypt", encode(account.mobile))))
                        .put("mobileInfo", new JSONObject().put("mobileMask", mask).put("mobileEncrypt", encode(account.mobile)));
                if (account.ursAccount != null) {
                    answer.put("bindUrsAccount", account.ursAccount);
                }
                if (req.optBoolean("sdkDegradeFlag")) {
                    answer.put("sdkDegradeForm", "<form method=\"post\" action=\"account_bind.htm\"><input name=\"user\" value=\""
                            + user + "\"/></form>");
                }
                return answer;
            }
            case "account_bind_urs.htm":
                if (req.optString("bindAccount").isEmpty()) {
                    return fail("069081", "账号与手机号不匹配");
                }
                account.ursAccount = req.optString("bindAccount");
                return ok().put("token", "bind-" + Integer.toHexString((user + account.ursAccount).hashCode()))
                        .put("nonce", Integer.toHexString(account.ursAccount.hashCode()));
            case "account_bind_urs_quickpay_info.htm":
                return ok().put("bindResult", account.ursAccount != null)
                        .put("mobileInfo", new JSONObject().put("mobileMask", account.mobile.substring(0, 3) + "****" + account.mobile.substring(7))
                                .put("mobileEncrypt", encode(account.mobile)));
            case "get_secret.htm":
                // the carrier number check's business id, per host user
                return "YIDUN".equals(req.optString("secretType"))
                        ? ok().put("secret", md5(user + "YIDUN").substring(0, 16)) : fail("010002", "不支持的密钥类型");
            case "set_short_pay_pwd.htm": {
                String session = req.optString("sessionId");
                String pwd = req.optString("shortPayPwd");
                String digits = pwd.matches("[0-9a-f]{32}") && session.equals(req.optString("shortPwdEncodeFactor"))
                        ? sixDigits(session, pwd) : null;
                if (digits == null) {
                    return fail("010002", "密码格式错误");
                }
                if (digits.equals(account.mobile.substring(account.mobile.length() - 6))) {
                    return fail("062027", "支付密码不能为手机号后六位");
                }
                account.shortPwd = digits;
                account.shortPwdSet = true;
                return ok();
            }
            case "device_regist.htm": {
                String fp = String.valueOf(req.opt("deviceFingerprint"));
                String deviceId = devices.containsKey(fp) ? devices.get(fp) : req.optString("deviceId");
                if (deviceId.isEmpty()) {
                    return fail("010003", "设备信息缺失");
                }
                if (req.optBoolean("reRegister")) {
                    // after a URS bind: the token it gave and the device id salted with its nonce
                    String nonce = account.ursAccount == null ? null : Integer.toHexString(account.ursAccount.hashCode());
                    String token = account.ursAccount == null ? null : "bind-" + Integer.toHexString((user + account.ursAccount).hashCode());
                    if (nonce == null || !req.optString("epayToken").equals(token)
                            || !md5(req.optString("deviceId") + nonce).equals(req.optString("saltDeviceId"))) {
                        return fail("016001", "设备注册校验失败");
                    }
                }
                devices.put(fp, deviceId);
                return ok().put("deviceId", deviceId);
            }
            case "urs_send_sms.htm":
                account.smsCode = String.format("%06d", (account.smsSent++ * 7919 + req.optString("ursAccount").length() * 104729) % 1000000);
                return ok();
            case "urs_pwd_login.htm":
                if (!ursPassword.equals(req.optString("password"))) {
                    return fail("420", "账号或密码错误");
                }
                return ok().put("loginId", req.optString("ursAccount"))
                        .put("ssn", "ssn-" + Integer.toHexString(req.optString("ursAccount").hashCode()));
            case "urs_sms_login.htm":
                if (account.smsCode == null || !account.smsCode.equals(req.optString("smsCode"))) {
                    return fail("412", "验证码错误");
                }
                return ok().put("loginId", req.optString("ursAccount"))
                        .put("ssn", "ssn-" + Integer.toHexString(req.optString("ursAccount").hashCode()));
            default:
                return fail("010404", "接口不存在: " + endpoint);
        }
    }

    /** The voucher every order may take, and what it takes off. */
    public static final String VOUCHER_ID = "voucher-1";
    public static final String VOUCHER_AMOUNT = "1.00";
    /** The red packet every order may take, and what it takes off. */
    public static final String HONGBAO_ID = "hongbao-1";
    public static final String HONGBAO_AMOUNT = "2.00";

    private static BigDecimal payAmount(String amount, String discountId) {
        BigDecimal pay = new BigDecimal(amount);
        if (VOUCHER_ID.equals(discountId)) {
            pay = pay.subtract(new BigDecimal(VOUCHER_AMOUNT)).max(BigDecimal.ZERO);
        } else if (HONGBAO_ID.equals(discountId)) {
            pay = pay.subtract(new BigDecimal(HONGBAO_AMOUNT)).max(BigDecimal.ZERO);
        }
        return pay.setScale(2, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Pays the order, less the voucher and then the red packet chosen, from the user's e-card as far
     * as it goes (when he chose it), the rest from the balance (no card) or the user's card.
     */
    private static JSONObject payOrder(Account account, String orderId, String voucherId, String hongbaoId, String quickPayId, boolean usePrecard) throws JSONException {
        String amount = orders.get(orderId);
        if (amount == null) {
            return fail("017404", "订单不存在或已支付");
        }
        BigDecimal beforeHongbao = payAmount(amount, voucherId);
        BigDecimal afterHongbao = HONGBAO_ID.equals(hongbaoId) ? payAmount(beforeHongbao.toPlainString(), hongbaoId) : beforeHongbao;
        BigDecimal precard = usePrecard && account.precardBalance != null ? afterHongbao.min(new BigDecimal(account.precardBalance)) : BigDecimal.ZERO;
        BigDecimal pay = afterHongbao.subtract(precard);
        if (quickPayId == null) {
            BigDecimal balance = new BigDecimal(account.balance);
            if (pay.compareTo(balance) > 0) {
                return fail("017001", "余额不足");
            }
            account.balance = balance.subtract(pay).setScale(2).toPlainString();
        } else if (!hasCard(account, quickPayId)) {
            return fail("018010", "银行卡不存在");
        }
        if (precard.signum() > 0) {
            account.precardBalance = new BigDecimal(account.precardBalance).subtract(precard).setScale(2).toPlainString();
        }
        paidOrders.put(orderId, orders.remove(orderId));
        lastPaid.put(orderId, pay.toPlainString());
        return ok().put("orderAmount", beforeHongbao.toPlainString()).put("hongbaoAmount", beforeHongbao.subtract(afterHongbao).toPlainString());
    }

    /** The user's e-card as the cashier offers it: usable while it holds money, taking off at most the order's amount; null: none. */
    private static JSONObject prepayInfo(Account account, String amount) throws JSONException {
        if (account.precardName == null) {
            return null;
        }
        BigDecimal left = new BigDecimal(account.precardBalance);
        return new JSONObject().put("isUseable", left.signum() > 0)
                .put("deductionAmount", left.min(new BigDecimal(amount)).setScale(2).toPlainString())
                .put("precardList", new JSONArray().put(new JSONObject().put("cardName", account.precardName).put("balance", account.precardBalance)));
    }

    /** The user's bound card the number is of (the stand-in keeps a card's last four digits); null: none. */
    private static JSONObject boundCard(Account account, String cardNo) {
        for (int i = 0; i < account.cards.length(); i++) {
            if (cardNo.endsWith(account.cards.optJSONObject(i).optString("cardNoTail"))) {
                return account.cards.optJSONObject(i);
            }
        }
        return null;
    }

    private static boolean hasCard(Account account, String quickPayId) {
        for (int i = 0; i < account.cards.length(); i++) {
            if (quickPayId.equals(account.cards.optJSONObject(i).optString("bankQuickPayId"))) {
                return true;
            }
        }
        return false;
    }

    /** What the paid order was paid, after its discount. */
    public static synchronized String paidAmount(String orderId) {
        return lastPaid.get(orderId);
    }

    private static JSONArray paySequence(Account account) throws JSONException {
        if (account.paySequence.length() == 0) {
            account.paySequence.put(new JSONObject().put("id", "balance").put("name", "余额"));
            for (int i = 0; i < account.cards.length(); i++) {
                JSONObject card = account.cards.getJSONObject(i);
                account.paySequence.put(new JSONObject().put("id", card.optString("bankQuickPayId")).put("name", card.optString("bankName")));
            }
        }
        return account.paySequence;
    }

    /** The pay methods in the order of the ids given. */
    private static JSONArray sequence(JSONArray ids) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < ids.length(); i++) {
            out.put(new JSONObject().put("id", ids.getString(i)).put("name", ids.getString(i)));
        }
        return out;
    }

    private static JSONObject fingerprint(Account account) throws JSONException {
        if (account.noFingerprintPermission) {
            return null;
        }
        return new JSONObject().put("isOpenFingerprintPay", account.fingerprintOpen).put("isCanSetFingerprintPay", true)
                .put("isCanUseFingerprintPay", account.fingerprintOpen);
    }

    private static JSONObject checkPassword(Account account, String password, String sessionId) throws JSONException {
        if (account.wrongPassword >= MAX_WRONG_PASSWORD) {
            return fail("060002", "密码已锁定，请稍后再试");
        }
        if (!md5(sessionId + account.shortPwd).equals(password)) {
            account.wrongPassword++;
            int left = MAX_WRONG_PASSWORD - account.wrongPassword;
            return left > 0 ? fail("060001", "密码错误，还可以输入" + left + "次") : fail("060002", "密码已锁定，请稍后再试");
        }
        account.wrongPassword = 0;
        return ok();
    }

    /** The card details the SDK sends AES-encoded (ECB) under the session's key. */
    private static String aesDecode(String text, String key) {
        try {
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(cipher.doFinal(java.util.Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The short password the digest was made of: the SDK sends the six digits digested with the
     * session, so the server finds them among the million a short password can be; null if none.
     */
    private static String sixDigits(String session, String digest) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] sum = java.util.HexFormat.of().parseHex(digest);
            byte[] salt = session.getBytes(StandardCharsets.UTF_8);
            byte[] text = java.util.Arrays.copyOf(salt, salt.length + 6);
            for (int i = 0; i < 1000000; i++) {
                for (int k = 5, v = i; k >= 0; k--, v /= 10) {
                    text[salt.length + k] = (byte) ('0' + v % 10);
                }
                if (MessageDigest.isEqual(md.digest(text), sum)) {
                    return new String(text, salt.length, 6, StandardCharsets.UTF_8);
                }
            }
            return null;
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("retcode", "000000").put("retdesc", "成功");
    }

    private static JSONObject fail(String code, String desc) {
        try {
            return new JSONObject().put("retcode", code).put("retdesc", desc);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** How the server hands a mobile number back to the SDK: Base64 of its digits. */
    static String encode(String text) {
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
