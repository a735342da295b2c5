// Stand-in for the maker's mpay login/pay API server, its user-centre calls (the user centre, the mailbox's read states): answers on MpayServerStandIn's port from what each request carries.
package com.netease.mpay.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The user centre of a user: the mailbox, forum, top-up, guest bind, logout and a help page
 * (and the scan entry when a test offers it), with the mailbox marked new (toggle version 1); a
 * token the server did not give out to the user (1301), or one a test expired, is refused as a
 * login that expired. The mailbox's read states are taken for a session the server gave out.
 * null for any other path.
 */
public class MpayUserCenterStandIn {
    private static final Set<String> expired = new HashSet<>();
    private static boolean scan;

    /** A test's own call: the server refuses this token from now on. */
    public static synchronized void expire(String token) {
        expired.add(token);
    }

    /** A test's own call: the user centres list the scan entry (id qrcode) from now on. */
    public static synchronized void offerScan() {
        scan = true;
    }

    static synchronized void reset() {
        expired.clear();
        scan = false;
    }

    private static synchronized boolean isScanOffered() {
        return scan;
    }

    private static synchronized boolean isExpired(String token) {
        return expired.contains(token);
    }

    public static MpayUserApiStandIn.Answer answer(String method, String path, Map<String, String> form) throws JSONException {
        if ("GET".equals(method) && "/api/users/user_center".equals(path)) {
            return userCenter(form.get("user_id"), form.get("token"));
        }
        if ("POST".equals(method) && "/api/mailbox/update_messages_status".equals(path)) {
            if (!MpayServerStandIn.isSession(form.get("user_id"), form.get("token"))) {
                return MpayScanApiStandIn.expired();
            }
            return new MpayUserApiStandIn.Answer(200, new JSONObject());
        }
        return null;
    }

    private static MpayUserApiStandIn.Answer userCenter(String userId, String token) throws JSONException {
        if (!MpayServerStandIn.isSession(userId, token)) {
            return MpayScanApiStandIn.expired();
        }
        if (isExpired(token)) {
            return MpayUserApiStandIn.refuse(400, "login of " + userId + " expired");
        }
        JSONArray entries = new JSONArray()
                .put(entry("mail", "Mailbox"))
                .put(entry("forum", "Forum"))
                .put(entry("deposit", "Top up"))
                .put(entry("guest_bind", "Bind account"))
                .put(entry("logout", "Log out"))
                .put(entry("https://help.example/account?user=" + userId, "Help"));
        if (isScanOffered()) {
            entries.put(entry("qrcode", "Scan"));
        }
        JSONObject toggles = new JSONObject().put("mail", new JSONObject().put("enabled", true).put("version", 1));
        return new MpayUserApiStandIn.Answer(200, new JSONObject().put("entries", entries).put("toggles", toggles));
    }

    private static JSONObject entry(String id, String title) throws JSONException {
        return new JSONObject().put("id", id).put("title", title).put("icon_url", "");
    }
}
