// Stand-in for the maker's mpay login API server, its scanned-code calls (a PC's login code confirmed on the phone, a PC's pay code naming its order), the QR login (a code this device shows, confirmed on another, exchanged for the login) and the stored-token login (of a session token the server's logins gave out to that user, which may wait for an SMS code or a password, or be refused in the account's deletion period): answers on MpayServerStandIn's port from what each request carries.
package com.netease.mpay.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Users a test says the server knows (their login name and type), the login codes PCs show (a uuid
 * each) and who confirmed each code. A stored account logs in again with a session token the
 * server gave it (MpayServerStandIn's sessions), answered with that login's account name and login
 * type; a scanned code answers what it stands for; confirming it needs such a token. The QR login:
 * a code this device asks for and shows, its status polled, confirmed by another device
 * (confirmQrLogin), and its ticket, sealed with the asking device's key, exchanged once for its
 * user's login. null for a path that is not one of these.
 */
public class MpayScanApiStandIn {
    private static final Map<String, String[]> users = new HashMap<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final Map<String, String> confirmed = new HashMap<>();
    /** Pay codes: the order, its user and the user's login type. */
    private static final Map<String, String[]> payCodes = new HashMap<>();
    /** QR login codes this device shows, by uuid: the game, the device that asked, status (0 shown, 1 scanned, 2 confirmed), the confirming user, the ticket. */
    private static final Map<String, String[]> loginCodes = new HashMap<>();
    /** Users whose next token login waits for an SMS code to their number, who must set a password first, who are in their deletion period. */
    private static final Set<String> smsChecks = new HashSet<>(), passwordAsked = new HashSet<>(), inDeletion = new HashSet<>();
    /** The client type of the app that confirms a QR login code (the game's Android app). */
    private static final int SCANNER_CLIENT_TYPE = 1;

    /** A user the server knows: its login name, login type and the token its last login gave. */
    public static synchronized void addUser(String uid, String name, int loginType, String token) {
        users.put(uid, new String[]{name, String.valueOf(loginType)});
        MpayServerStandIn.addSession(uid, token, name, loginType);
    }

    /** A PC shows a login code for the game: the address its QR code holds. */
    public static synchronized String showLoginCode(String gameName) {
        String uuid = UUID.randomUUID().toString();
        codes.put(uuid, gameName);
        return MpayServerStandIn.URL + "/mpay/api/qrcode/scan?uuid=" + uuid;
    }

    /** A PC shows a pay code for an order of the user (of that login type): the address its QR code holds. */
    public static synchronized String showPayCode(String gameName, String orderId, String uid, int loginType) {
        String uuid = UUID.randomUUID().toString();
        codes.put(uuid, gameName);
        payCodes.put(uuid, new String[]{orderId, uid, String.valueOf(loginType)});
        return MpayServerStandIn.URL + "/mpay/api/qrcode/scan?uuid=" + uuid;
    }

    /** A test's own call: another device, signed in as the user, scans the QR login code (uuid) shown here and confirms it. */
    public static synchronized void confirmQrLogin(String uuid, String uid) {
        String[] code = loginCodes.get(uuid);
        if (code == null || !users.containsKey(uid)) {
            throw new IllegalStateException("no such code or user");
        }
        code[2] = "2";
        code[3] = uid;
        code[4] = UUID.randomUUID().toString();
    }

    /** A test's own call: another device scans the QR login code (uuid) shown here and has not confirmed it yet. */
    public static synchronized void scanQrLogin(String uuid) {
        loginCodes.get(uuid)[2] = "1";
    }

    /** A test's own call: the QR login code (uuid) shown here outlives its time and is dropped. */
    public static synchronized void expireQrLogin(String uuid) {
        loginCodes.remove(uuid);
    }

    /** A test's own call: the user's next token login waits for an SMS code sent to its number (its login name). */
    public static synchronized void checkBySms(String uid) {
        smsChecks.add(uid);
    }

    /** A test's own call: the user's token logins are refused until its number has a password (set_pwd). */
    public static synchronized void askPassword(String uid) {
        passwordAsked.add(uid);
    }

    /** A test's own call: the user asked to delete the account, whose token logins are refused in its deletion period. */
    public static synchronized void startDeletion(String uid) {
        inDeletion.add(uid);
    }

    static synchronized boolean isLoginCode(String uuid) {
        return uuid != null && loginCodes.containsKey(uuid);
    }

    /** The user who confirmed the code at this address, or null. */
    public static synchronized String confirmedBy(String codeUrl) {
        return confirmed.get(codeUrl.substring(codeUrl.indexOf("uuid=") + 5));
    }

    static synchronized void clear() {
        users.clear();
        codes.clear();
        confirmed.clear();
        payCodes.clear();
        loginCodes.clear();
        smsChecks.clear();
        passwordAsked.clear();
        inDeletion.clear();
    }

    static synchronized MpayUserApiStandIn.Answer answer(String method, String path, Map<String, String> form) throws JSONException {
        Matcher login = Pattern.compile("^/games/[^/]+/devices/([^/]+)/users/([^/]+)/login$").matcher(path);
        if ("POST".equals(method) && login.matches()) {
            String[] user = MpayServerStandIn.session(login.group(2), form.get("token"));
            if (user == null) {
                return expired();
            }
            if (inDeletion.contains(login.group(2))) {
                return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1373).put("reason", "the account is being deleted"));
            }
            if (smsChecks.remove(login.group(2))) {
                MpayMobileApiStandIn.awaitSms(login.group(2), form.get("token"), user[0]);
                return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1361).put("reason", "verify the login by SMS"));
            }
            if (passwordAsked.contains(login.group(2)) && MpayMobileApiStandIn.needsPassword(login.group(2), form.get("token"))) {
                return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1362).put("reason", "set a password first"));
            }
            JSONObject json = new JSONObject().put("id", login.group(2)).put("account", user[0])
                    .put("login_type", Integer.parseInt(user[1])).put("token", UUID.randomUUID().toString());
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("device_id", login.group(1)).put("user", json));
        }
        if ("GET".equals(method) && "/api/qrcode/create_login".equals(path)) {
            String uuid = UUID.randomUUID().toString();
            loginCodes.put(uuid, new String[]{form.get("game_id"), form.get("device_id"), "0", null, null});
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("uuid", uuid).put("query_interval", 1)
                    .put("scanner_guide_text", "scan with the app of game " + form.get("game_id")));
        }
        if ("GET".equals(method) && "/api/qrcode/query".equals(path)) {
            String[] code = loginCodes.get(form.get("uuid"));
            if (code == null) {
                return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1402).put("reason", "the code has expired"));
            }
            JSONObject json = new JSONObject().put("qrcode", new JSONObject().put("status", Integer.parseInt(code[2])));
            if (code[4] != null) {
                json.put("login_info", new JSONObject().put("code", code[4]).put("src_client_type", SCANNER_CLIENT_TYPE));
            }
            return new MpayUserApiStandIn.Answer(200, json);
        }
        if ("POST".equals(method) && "/api/users/login/qrcode/exchange_token".equals(path)) {
            // the ticket, sealed with the key of the device that showed the code, logs its user in once
            String ticket = MpayServerStandIn.decryptText(form.get("device_id"), form.get("encrypt_code"));
            for (Map.Entry<String, String[]> entry : loginCodes.entrySet()) {
                String[] code = entry.getValue();
                if (ticket != null && ticket.equals(code[4]) && code[1] != null && code[1].equals(form.get("device_id"))) {
                    loginCodes.remove(entry.getKey());
                    String[] user = users.get(code[3]);
                    JSONObject json = new JSONObject().put("id", code[3]).put("account", user[0])
                            .put("login_type", Integer.parseInt(user[1])).put("token", UUID.randomUUID().toString());
                    return new MpayUserApiStandIn.Answer(200, new JSONObject().put("device_id", code[1]).put("user", json));
                }
            }
            return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1402).put("reason", "the ticket is not valid"));
        }
        if ("POST".equals(method) && "/api/qrcode/scan".equals(path)) {
            String game = codes.get(form.get("uuid"));
            if (game == null) {
                return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1402).put("reason", "the code has expired"));
            }
            String[] order = payCodes.get(form.get("uuid"));
            if (order != null) {
                return new MpayUserApiStandIn.Answer(200, new JSONObject().put("type", "pay").put("game_name", game)
                        .put("order_id", order[0]).put("user", new JSONObject().put("id", order[1]).put("login_type", Integer.parseInt(order[2]))));
            }
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("type", "login").put("scan_id", form.get("uuid"))
                    .put("auth_type", "pc_login").put("app_name", "PC").put("game_name", game).put("login_method", 1));
        }
        if ("POST".equals(method) && "/api/qrcode/authorize".equals(path)) {
            if (!codes.containsKey(form.get("scan_id"))) {
                return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1402).put("reason", "the code has expired"));
            }
            if (!MpayServerStandIn.isSession(form.get("user_id"), form.get("token"))) {
                return expired();
            }
            confirmed.put(form.get("scan_id"), form.get("user_id"));
            return new MpayUserApiStandIn.Answer(200, new JSONObject());
        }
        return null;
    }

    static MpayUserApiStandIn.Answer expired() throws JSONException {
        return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1301).put("reason", "login expired"));
    }
}
