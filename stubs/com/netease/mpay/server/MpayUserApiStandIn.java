// Stand-in for the maker's mpay login/pay API server, its user calls (third-party (QQ, WeChat, Yixin, Douyin), Douyin cloud login, its service-rule and SMS checks, companion-app token logins, mailbox): answers on MpayServerStandIn's port from what each request carries.
package com.netease.mpay.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The user calls of the mpay API that MpayServerStandIn hands on: a third-party login answers the
 * account the vendor's user id names (id and token made from it; WeChat, Yixin and Douyin send the
 * code their app issued for its user, taken once, and the Douyin cloud login the access token the
 * cloud-play host gave; a URS pre-auth token logs in the account the companion app confirmed it for), a call
 * missing what it needs answers 400 with a reason. A host token a test has checked by SMS answers
 * the Douyin cloud login with code 1372, a fresh ticket and the number; send_sms sends a random
 * code for that ticket (or refuses with a test's reason for its number), and auth_with_sms logs
 * the token's user in once the ticket comes with the sent code. A host token whose rules a test
 * asks for answers a device's first cloud login with code 1371 and the tip; the device has then
 * been shown them, and its next login goes through. null for a path that is not one of these.
 */
public class MpayUserApiStandIn {
    /** Pre-auth tokens given out, with the e-mail each was confirmed for ("" until then). */
    private static final Map<String, String> preauthAccounts = new HashMap<>();
    /** Cloud-play host tokens whose login the server checks by SMS, with the number it goes to. */
    private static final Map<String, String> smsCheckedTokens = new HashMap<>();
    /** Tickets of cloud logins waiting for the SMS check: the host token, the number and the code sent (null until sent). */
    private static final Map<String, String[]> cloudTickets = new HashMap<>();
    /** Cloud-play host tokens whose login asks the service rule first, with its tip. */
    private static final Map<String, String> ruleTokens = new HashMap<>();
    /** The host tokens and devices ("token device") the rule was asked of. */
    private static final Set<String> ruleAsked = new HashSet<>();
    /** Numbers the server sends no cloud login code to, with its reason. */
    private static final Map<String, String> refusedSmsNumbers = new HashMap<>();
    /** Auth codes the vendors' apps issued, not yet used: the vendor and its user's id there. */
    private static final Map<String, String[]> appCodes = new HashMap<>();

    /** An answer: the HTTP status and its JSON body. */
    public static class Answer {
        public final int status;
        public final JSONObject body;

        Answer(int status, JSONObject body) {
            this.status = status;
            this.body = body;
        }
    }

    /** form: what the request sent (query and body). */
    public static Answer answer(String method, String path, Map<String, String> form) throws JSONException {
        if ("POST".equals(method) && "/api/users/login/qq".equals(path)) {
            return externalLogin(10, "qq", form.get("ext_user_id"), form.get("ext_access_token"));
        }
        if ("POST".equals(method) && "/api/users/login/weixin/auth".equals(path)) {
            return appCodeLogin(9, "weixin", form.get("code"));
        }
        if ("POST".equals(method) && "/api/users/login/yixin/auth".equals(path)) {
            return appCodeLogin(19, "yixin", form.get("code"));
        }
        if ("POST".equals(method) && "/api/users/login/douyin/auth".equals(path)) {
            return appCodeLogin(21, "douyin", form.get("code"));
        }
        if ("POST".equals(method) && "/api/users/login/tiktok_cloud/auth".equals(path)) {
            Answer check = cloudRuleCheck(form.get("access_token"), form.get("device_id"));
            check = check != null ? check : cloudSmsCheck(form.get("access_token"));
            return check != null ? check : codeLogin(26, "tiktok_cloud", form.get("access_token"));
        }
        if ("POST".equals(method) && "/api/users/login/tiktok_cloud/send_sms".equals(path)) {
            return cloudSendSms(form.get("ticket"));
        }
        if ("POST".equals(method) && "/api/users/login/tiktok_cloud/auth_with_sms".equals(path)) {
            return cloudAuthWithSms(form.get("ticket"), form.get("sms_code"));
        }
        if ("/api/users/login/urs_preauth_token".equals(path)) {
            return preauthToken(form.get("device_id"));
        }
        if ("/api/users/login/urs_token_login".equals(path)) {
            return tokenLogin(form.get("access_token"));
        }
        if ("GET".equals(method) && "/api/mailbox/messages".equals(path)) {
            return messages(form.get("user_id"), form.get("token"));
        }
        return null;
    }

    /** The account of a vendor's user: its id and token follow from the vendor's id and token. */
    private static Answer externalLogin(int loginType, String vendor, String extUserId, String extToken) throws JSONException {
        if (isEmpty(extUserId) || isEmpty(extToken)) {
            return refuse(400, "missing " + vendor + " user or token");
        }
        JSONObject user = new JSONObject()
                .put("id", vendor + "-" + extUserId)
                .put("token", sha1(vendor + ":" + extUserId + ":" + extToken))
                .put("account", extUserId + "@" + vendor)
                .put("login_type", loginType)
                .put("nickname", vendor + " user " + extUserId);
        return new Answer(200, new JSONObject().put("user", user));
    }

    /**
     * A test's own call, playing the vendor's app (weixin, yixin or douyin): its user (the id
     * there) authorizes the game; the auth code the app hands back.
     */
    public static synchronized String issueAppCode(String vendor, String vendorUserId) {
        String code = vendor + "-code-" + UUID.randomUUID();
        appCodes.put(code, new String[]{vendor, vendorUserId});
        return code;
    }

    /** The account of the vendor's user an app's auth code was issued to; a code serves one login, a code not issued by that vendor's app is refused. */
    private static Answer appCodeLogin(int loginType, String vendor, String code) throws JSONException {
        String[] issued;
        synchronized (MpayUserApiStandIn.class) {
            issued = isEmpty(code) ? null : appCodes.get(code);
            if (issued != null && issued[0].equals(vendor)) {
                appCodes.remove(code);
            }
        }
        if (issued == null || !issued[0].equals(vendor)) {
            return refuse(400, "the " + vendor + " code is not valid");
        }
        return externalLogin(loginType, vendor, issued[1], code);
    }

    /** The account of the cloud-play host's user a token was issued to (that user's id follows from the token). */
    private static Answer codeLogin(int loginType, String vendor, String code) throws JSONException {
        if (isEmpty(code)) {
            return refuse(400, "missing " + vendor + " code");
        }
        return externalLogin(loginType, vendor, sha1(vendor + " code " + code).substring(0, 16), code);
    }

    /** A test's own call: the Douyin cloud login of the host's access token must pass an SMS code sent to the number. */
    public static synchronized void checkCloudLoginBySms(String accessToken, String mobile) {
        smsCheckedTokens.put(accessToken, mobile);
    }

    /** A test's own call: the Douyin cloud login of the host's access token asks each device to agree to the service rule first, with the tip. */
    public static synchronized void askCloudRule(String accessToken, String tip) {
        ruleTokens.put(accessToken, tip);
    }

    /** A test's own call: cloud login codes to the number are refused with the reason (null: sent again). */
    public static synchronized void refuseCloudSms(String mobile, String reason) {
        if (reason == null) {
            refusedSmsNumbers.remove(mobile);
        } else {
            refusedSmsNumbers.put(mobile, reason);
        }
    }

    /** The code sent for a waiting cloud login's SMS check to the number (the last one sent for its ticket), or null. */
    public static synchronized String sentCloudCode(String mobile) {
        for (String[] waiting : cloudTickets.values()) {
            if (waiting[1].equals(mobile) && waiting[2] != null) {
                return waiting[2];
            }
        }
        return null;
    }

    static synchronized void reset() {
        synchronized (preauthAccounts) {
            preauthAccounts.clear();
        }
        smsCheckedTokens.clear();
        cloudTickets.clear();
        ruleTokens.clear();
        ruleAsked.clear();
        refusedSmsNumbers.clear();
        appCodes.clear();
    }

    /** A rule-checked token's first login from a device: code 1371 with the tip; null once the device was asked, or for another token. */
    private static synchronized Answer cloudRuleCheck(String accessToken, String deviceId) throws JSONException {
        String tip = isEmpty(accessToken) ? null : ruleTokens.get(accessToken);
        if (tip == null || !ruleAsked.add(accessToken + " " + deviceId)) {
            return null;
        }
        return new Answer(400, new JSONObject().put("code", 1371).put("reason", tip));
    }

    /** A checked token's login waits for the SMS check: code 1372 with a fresh ticket and the number; null for another token. */
    private static synchronized Answer cloudSmsCheck(String accessToken) throws JSONException {
        String mobile = isEmpty(accessToken) ? null : smsCheckedTokens.get(accessToken);
        if (mobile == null) {
            return null;
        }
        String ticket = "cloud-ticket-" + UUID.randomUUID();
        cloudTickets.put(ticket, new String[]{accessToken, mobile, null});
        return new Answer(400, new JSONObject().put("code", 1372).put("reason", "verify the login by SMS")
                .put("ticket", ticket).put("mobile", mobile));
    }

    /** A new random code for a waiting ticket, sent to its number. */
    private static synchronized Answer cloudSendSms(String ticket) throws JSONException {
        String[] waiting = isEmpty(ticket) ? null : cloudTickets.get(ticket);
        if (waiting == null) {
            return refuse(400, "login ticket expired");
        }
        if (refusedSmsNumbers.containsKey(waiting[1])) {
            return refuse(400, refusedSmsNumbers.get(waiting[1]));
        }
        waiting[2] = String.format("%06d", new Random().nextInt(1000000));
        return new Answer(200, new JSONObject());
    }

    /** The ticket's login with the code sent for it: the host token's user, as the plain cloud login gives; the ticket serves one login. */
    private static synchronized Answer cloudAuthWithSms(String ticket, String smsCode) throws JSONException {
        String[] waiting = isEmpty(ticket) ? null : cloudTickets.get(ticket);
        if (waiting == null) {
            return refuse(400, "login ticket expired");
        }
        if (waiting[2] == null || !waiting[2].equals(smsCode)) {
            return refuse(400, "wrong verification code");
        }
        cloudTickets.remove(ticket);
        return codeLogin(26, "tiktok_cloud", waiting[0]);
    }

    /** A new pre-auth token of a device, not yet confirmed for any account. */
    private static Answer preauthToken(String deviceId) throws JSONException {
        if (isEmpty(deviceId)) {
            return refuse(400, "missing device");
        }
        String token = "preauth-" + UUID.randomUUID();
        synchronized (preauthAccounts) {
            preauthAccounts.put(token, "");
        }
        return new Answer(200, new JSONObject().put("access_token", token));
    }

    /** The companion app's user confirms the login of a pre-auth token for an e-mail account. */
    public static void confirmPreauthToken(String token, String email) {
        synchronized (preauthAccounts) {
            if (preauthAccounts.containsKey(token)) {
                preauthAccounts.put(token, email);
            }
        }
    }

    /** The account a confirmed pre-auth token was confirmed for; the token serves one login. */
    private static Answer tokenLogin(String token) throws JSONException {
        String email;
        synchronized (preauthAccounts) {
            email = isEmpty(token) ? null : preauthAccounts.get(token);
            if (!isEmpty(email)) {
                preauthAccounts.remove(token);
            }
        }
        if (isEmpty(email)) {
            return refuse(400, "token not confirmed");
        }
        JSONObject user = new JSONObject()
                .put("id", "urs-" + sha1(email).substring(0, 12))
                .put("token", UUID.randomUUID().toString())
                .put("account", email)
                .put("login_type", 24);
        return new Answer(200, new JSONObject().put("user", user));
    }

    /** A user's mailbox: a welcome message naming the user; a call without user or token is refused. */
    private static Answer messages(String userId, String token) throws JSONException {
        if (isEmpty(userId) || isEmpty(token)) {
            return refuse(401, "no user or token");
        }
        JSONObject welcome = new JSONObject()
                .put("id", userId + "-welcome")
                .put("title", "welcome " + userId)
                .put("summary", "mail of " + userId)
                .put("time", System.currentTimeMillis())
                .put("read_status", 0);
        return new Answer(200, new JSONObject().put("messages", new JSONArray().put(welcome)));
    }

    static Answer refuse(int status, String reason) throws JSONException {
        return new Answer(status, new JSONObject().put("code", status).put("reason", reason));
    }

    static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes("UTF-8"))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
