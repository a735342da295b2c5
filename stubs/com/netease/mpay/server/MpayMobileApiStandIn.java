// Stand-in for the maker's mpay login API server, its mobile-number logins (password, SMS code, related accounts): answers on MpayServerStandIn's port from what each request carries.
package com.netease.mpay.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

/**
 * The mobile logins that MpayServerStandIn hands on: info on a number, password login (the MD5 of
 * the password checked; after three wrong ones the number logs in by SMS code only; a protected
 * number's login then waits for an SMS code), a login code sent by SMS (a new random one each time), the code checked
 * for a ticket and the number's related accounts, and login by that ticket as the number or one of
 * its related accounts; a login that waits for an SMS code (sent on get_sms2, checked on
 * verify_sms2 with the waiting login's token); a number without a password is told to set one (set_pwd, with the token
 * of its login); a carrier's one-tap token checked for a ticket of its number. null for a path that is not one of these.
 */
public class MpayMobileApiStandIn {
    private static final Map<String, String> uids = new HashMap<>();
    private static final Map<String, String> passwords = new HashMap<>();
    private static final Map<String, JSONArray> related = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> tickets = new HashMap<>();
    private static final Map<String, String> tokens = new HashMap<>();
    private static final Map<String, Integer> wrongPasswords = new HashMap<>();
    /** Logins waiting for an SMS code, by user id: their token, account and linked mobile. */
    private static final Map<String, String[]> awaitingSms = new HashMap<>();
    private static final Set<String> protectedNumbers = new HashSet<>();

    /** A number with an account (its user id) and its login password (null: none set yet). */
    public static synchronized void addAccount(String mobile, String uid, String password) {
        uids.put(mobile, uid);
        passwords.put(mobile, password == null ? null : md5Hex(password));
    }

    /** An account of another login type tied to the number. */
    public static synchronized void addRelated(String mobile, String username, int loginType, String relationId) throws JSONException {
        if (!related.containsKey(mobile)) {
            related.put(mobile, new JSONArray());
        }
        related.get(mobile).put(new JSONObject().put("username", username).put("login_type", loginType).put("relation_id", relationId));
    }

    /** A test's own call: the number's password logins must pass an SMS code sent to it. */
    public static synchronized void protectBySms(String mobile) {
        protectedNumbers.add(mobile);
    }

    /** A stored token's login (of the user) waits for an SMS code to the number. */
    static synchronized void awaitSms(String uid, String token, String mobile) {
        awaitingSms.put(uid, new String[]{token, mobile, mobile});
    }

    /** Whether the user's number has no password yet; if so, set_pwd takes the token of its login. */
    static synchronized boolean needsPassword(String uid, String token) {
        for (Map.Entry<String, String> number : uids.entrySet()) {
            if (number.getValue().equals(uid) && passwords.get(number.getKey()) == null) {
                tokens.put(uid, token);
                return true;
            }
        }
        return false;
    }

    /** The last login code sent to a number, or null. */
    public static synchronized String sentCode(String mobile) {
        return codes.get(mobile);
    }

    static synchronized void reset() {
        uids.clear();
        passwords.clear();
        related.clear();
        codes.clear();
        tickets.clear();
        tokens.clear();
        wrongPasswords.clear();
        awaitingSms.clear();
        protectedNumbers.clear();
    }

    static synchronized MpayUserApiStandIn.Answer answer(String method, String path, Map<String, String> form) throws JSONException {
        if (!path.startsWith("/api/users/login/mobile/")) {
            return null;
        }
        String api = path.substring("/api/users/login/mobile/".length());
        String mobile = form.containsKey("mobile_num") ? form.get("mobile_num") : form.get("mobile");
        if ("info".equals(api)) {
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("registered", uids.containsKey(mobile))
                    .put("force_sms", false).put("prefer_sms", false).put("service_rule_accepted", true));
        } else if ("password".equals(api)) {
            int wrong = wrongPasswords.containsKey(mobile) ? wrongPasswords.get(mobile) : 0;
            if (wrong >= 3) {
                return refuse(1342, "password login locked: log in by SMS code");
            }
            if (!uids.containsKey(mobile) || passwords.get(mobile) == null || !passwords.get(mobile).equals(form.get("password"))) {
                wrongPasswords.put(mobile, wrong + 1);
                return refuse(1341, "wrong account or password");
            }
            wrongPasswords.remove(mobile);
            MpayUserApiStandIn.Answer answer = login(form.get("device_id"), uids.get(mobile), mobile, 7);
            if (protectedNumbers.contains(mobile)) {
                // the login waits for the SMS code of the number (get_sms2, verify_sms2)
                JSONObject user = answer.body.getJSONObject("user").put("verify_steps", new JSONArray().put("verify_sms"));
                awaitingSms.put(uids.get(mobile), new String[]{user.getString("token"), mobile, mobile});
            }
            return answer;
        } else if ("get_sms".equals(api) && mobile != null) {
            codes.put(mobile, String.format("%06d", new Random().nextInt(1000000)));
            return new MpayUserApiStandIn.Answer(200, new JSONObject());
        } else if ("verify_sms".equals(api)) {
            if (codes.get(mobile) == null || !codes.get(mobile).equals(form.get("sms_code"))) {
                return refuse(1351, "wrong verification code");
            }
            codes.remove(mobile);
            wrongPasswords.remove(mobile);
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, mobile);
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("mobile", mobile).put("ticket", ticket)
                    .put("guide_text", "accounts of " + mobile)
                    .put("related_accounts", related.containsKey(mobile) ? related.get(mobile) : new JSONArray()));
        } else if ("get_sms2".equals(api) || "verify_sms2".equals(api)) {
            String[] waiting = awaitingSms.get(form.get("user_id"));
            if (waiting == null || !waiting[0].equals(form.get("token"))) {
                return refuse(1301, "login expired");
            }
            if ("get_sms2".equals(api)) {
                codes.put(waiting[2], String.format("%06d", new Random().nextInt(1000000)));
                return new MpayUserApiStandIn.Answer(200, new JSONObject());
            }
            if (codes.get(waiting[2]) == null || !codes.get(waiting[2]).equals(form.get("sms_code"))) {
                return refuse(1351, "wrong verification code");
            }
            codes.remove(waiting[2]);
            awaitingSms.remove(form.get("user_id"));
            return login(form.get("device_id"), form.get("user_id"), waiting[1], 7);
        } else if ("verify_one_click".equals(api)) {
            // the carrier's token names the number (see the one-tap SDK stand-in): its business id
            // and yd token are the ones sent, and its number is the masked one the page showed
            String[] token = new String(java.util.Base64.getDecoder().decode(form.containsKey("access_token") ? form.get("access_token") : ""),
                    Charset.forName("UTF-8")).split(":");
            String number = token.length == 4 ? token[3] : "";
            if (token.length != 4 || !"quicklogin".equals(token[0]) || !token[1].equals(form.get("business_id")) || !token[2].equals(form.get("yd_token"))
                    || number.length() < 7 || !(number.substring(0, 3) + "****" + number.substring(number.length() - 4)).equals(form.get("des_mobile"))) {
                return refuse(1354, "one-tap token not accepted");
            }
            String ticket = UUID.randomUUID().toString();
            tickets.put(ticket, number);
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("mobile", number).put("registered", uids.containsKey(number))
                    .put("ticket", ticket).put("related_accounts", related.containsKey(number) ? related.get(number) : new JSONArray()));
        } else if ("login_by_ticket".equals(api)) {
            String ticket = form.get("ticket");
            if (ticket == null || !mobile.equals(tickets.remove(ticket))) {
                return refuse(1352, "login ticket expired");
            }
            String relationId = form.get("relation_id");
            JSONArray accounts = related.containsKey(mobile) ? related.get(mobile) : new JSONArray();
            for (int i = 0; relationId != null && i < accounts.length(); i++) {
                JSONObject account = accounts.getJSONObject(i);
                if (relationId.equals(account.getString("relation_id"))) {
                    return login(form.get("device_id"), relationId, account.getString("username"), account.getInt("login_type"));
                }
            }
            if (relationId != null) {
                return refuse(1353, "no such related account");
            }
            String uid = uids.containsKey(mobile) ? uids.get(mobile) : "mob-" + mobile;
            uids.put(mobile, uid);
            return login(form.get("device_id"), uid, mobile, 7);
        } else if ("set_pwd".equals(api)) {
            for (Map.Entry<String, String> number : uids.entrySet()) {
                if (form.get("token") != null && form.get("token").equals(tokens.get(number.getValue()))) {
                    passwords.put(number.getKey(), md5Hex(form.get("password")));
                    return new MpayUserApiStandIn.Answer(200, new JSONObject());
                }
            }
            return refuse(1301, "login expired");
        }
        return refuse(404, "no such api: " + path);
    }

    private static MpayUserApiStandIn.Answer login(String deviceId, String uid, String account, int loginType) throws JSONException {
        String token = UUID.randomUUID().toString();
        tokens.put(uid, token);
        JSONObject user = new JSONObject().put("id", uid).put("token", token)
                .put("account", account).put("login_type", loginType);
        if (loginType == 7) {
            user.put("mobile", account).put("authorized", passwords.get(account) == null);
        }
        return new MpayUserApiStandIn.Answer(200, new JSONObject().put("device_id", deviceId).put("user", user));
    }

    private static MpayUserApiStandIn.Answer refuse(int code, String reason) throws JSONException {
        return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", code).put("reason", reason));
    }

    private static String md5Hex(String text) {
        try {
            StringBuilder out = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("GBK")))) {
                out.append(String.format("%02x", b));
            }
            return out.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
