// Stand-in for the maker's mpay login API server, its real-name calls (an account's name and ID number verified, then confirmed; a real name on record confirmed; tickets for the real-name SDK's steps): answers on MpayServerStandIn's port from what each request carries.
package com.netease.mpay.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * verify checks a name and a mainland ID number (18 characters, birth date, check character) for
 * the user and token sent and keeps them; update_by_token confirms what verify kept for that user.
 * Both answer the ID type and whether the holder, under 18, needs anti-addiction. A refusal names
 * the field it refuses (invalid_field). An ID a test marks needs a face check before it is
 * confirmed (1430, listing the face-check failure types a test lets it take with their token):
 * get_face_token gives the user a token for the face check of the identity sent, ticket a ticket
 * for the real-name SDK's step (purpose) it names. verify_by_alipay takes an auth code Alipay issued
 * to the game's Alipay app (app_id) for a person, once, and gives the user a verify ticket for that
 * person's identity (masked in the answer); update_by_token with that verify_ticket confirms it.
 * A user whose real name a test rolled back is refused the ticket (1391) until a real name is
 * confirmed for the user again. A real name a test put on record for a user, not confirmed by the
 * user, goes (masked) with each login answer of the user until confirm_realname confirms it;
 * status tells whether the user has a real name and whether it is confirmed. Each call needs a
 * session token the server gave out to the user (else 1301, a login that expired).
 * null for a path that is not one of these.
 */
public class MpayRealnameApiStandIn {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECKS = "10X98765432";
    private static final Map<String, String[]> verified = new HashMap<>();
    private static final Map<String, String> confirmed = new HashMap<>();
    private static final Set<String> faceIds = new HashSet<>();
    /** The face-check token each user was given last, with the identity it was asked for. */
    private static final Map<String, String[]> faceTokens = new HashMap<>();
    /** Face-check failure types whose token the server still takes (1430's list). */
    private static JSONArray faceFailTypes = new JSONArray();
    /** Auth codes Alipay issued, not yet used: the Alipay app id, the person's name and ID number. */
    private static final Map<String, String[]> alipayCodes = new HashMap<>();
    /** The verify ticket each user was given last by verify_by_alipay, with the name and ID number. */
    private static final Map<String, String[]> alipayTickets = new HashMap<>();
    /** Users whose real name the server rolled back, not confirmed again since. */
    private static final Set<String> rolledBack = new HashSet<>();
    /** Real names on record for users (name, ID number) that the users have not confirmed. */
    private static final Map<String, String[]> onRecord = new HashMap<>();

    /**
     * A test's own call, playing Alipay: the person (name, ID number) signed in to Alipay authorizes
     * the Alipay app; the auth code Alipay issues for it.
     */
    public static synchronized String issueAlipayAuthCode(String alipayAppId, String name, String idNum) {
        String code = "alipay-" + UUID.randomUUID();
        alipayCodes.put(code, new String[]{alipayAppId, name, idNum});
        return code;
    }

    /** The real name the server holds as confirmed for the user, or null. */
    public static synchronized String confirmedName(String uid) {
        return confirmed.get(uid);
    }

    /** A test's own call: the server rolled back the user's real name (it holds none confirmed for the user). */
    public static synchronized void rollBack(String uid) {
        confirmed.remove(uid);
        rolledBack.add(uid);
    }

    /** A test's own call: the server holds this real name for the user (given elsewhere), not confirmed by the user. */
    public static synchronized void putOnRecord(String uid, String name, String idNum) {
        onRecord.put(uid, new String[]{name, idNum});
    }

    /** Adds to a login answer's user the real name on record for it, masked, and the page to set another. */
    static synchronized void addOnRecord(JSONObject user) throws JSONException {
        String[] person = onRecord.get(user.optString("id"));
        if (person != null) {
            String name = "*" + person[0].substring(1);
            String id = person[1].substring(0, 3) + "***********" + person[1].substring(14);
            user.put("realname", new JSONObject().put("name", name).put("id_card", id)
                    .put("message", "Real name on record: " + name + ", " + id + ". Confirm it or set another.")
                    .put("url", MpayServerStandIn.URL + "/mpay/web/realname_reset"));
        }
    }

    /** A test's own call: confirming this ID number needs a face check first. */
    public static synchronized void requireFace(String idNum) {
        faceIds.add(idNum);
    }

    /** A test's own call: a face check failing with this type still confirms with its token. */
    public static synchronized void acceptFaceFailType(int type) {
        faceFailTypes.put(type);
    }

    /** The face-check token and identity (token, scene, name, region, ID) the user was given last, or null. */
    public static synchronized String[] faceToken(String uid) {
        return faceTokens.get(uid);
    }

    static synchronized void clear() {
        verified.clear();
        confirmed.clear();
        faceIds.clear();
        faceTokens.clear();
        faceFailTypes = new JSONArray();
        alipayCodes.clear();
        alipayTickets.clear();
        rolledBack.clear();
        onRecord.clear();
    }

    static synchronized MpayUserApiStandIn.Answer answer(String method, String path, Map<String, String> form) throws JSONException {
        boolean verify = "/api/users/realname/verify".equals(path);
        boolean face = "/api/users/realname/get_face_token".equals(path);
        boolean ticket = "/api/user/realname/ticket".equals(path);
        boolean alipay = "/api/users/realname/verify_by_alipay".equals(path);
        boolean confirm = "/api/users/realname/confirm_realname".equals(path);
        boolean status = "GET".equals(method) && "/api/users/realname/status".equals(path);
        if (!status && (!"POST".equals(method) || !verify && !face && !ticket && !alipay && !confirm
                && !"/api/users/realname/update_by_token".equals(path))) {
            return null;
        }
        String uid = form.get("user_id");
        if (!MpayServerStandIn.isSession(uid, form.get("token"))) {
            return MpayScanApiStandIn.expired();
        }
        if (status) {
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("realname_set", confirmed.containsKey(uid) || onRecord.containsKey(uid))
                    .put("confirmed", confirmed.containsKey(uid)));
        }
        if (confirm) {
            String[] person = onRecord.remove(uid);
            if (person == null) {
                return refuse("realname", "no real name on record to confirm");
            }
            confirmed.put(uid, person[0]);
            rolledBack.remove(uid);
            return new MpayUserApiStandIn.Answer(200, new JSONObject());
        }
        if (ticket && rolledBack.contains(uid)) {
            return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1391).put("reason", "the real name was rolled back; set it again"));
        }
        if (ticket) {
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("ticket", "realname-" + uid + "-" + form.get("purpose") + "-" + UUID.randomUUID()));
        }
        if (face) {
            String token = "face-" + UUID.randomUUID();
            faceTokens.put(uid, new String[]{token, form.get("scene"), form.get("realname"), form.get("id_region"), form.get("id_num")});
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("face_token", token));
        }
        if (alipay) {
            String[] person = alipayCodes.remove(form.get("auth_code"));
            if (person == null || !person[0].equals(form.get("app_id"))) {
                return refuse("auth_code", "the Alipay authorization is not valid");
            }
            String verifyTicket = "alipay-verify-" + UUID.randomUUID();
            alipayTickets.put(uid, new String[]{verifyTicket, person[1], person[2]});
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("realname_type", "ID card").put("need_aas", minor(person[2]))
                    .put("mask_realname", "*" + person[1].substring(1)).put("id_region", "86")
                    .put("mask_id_num", person[2].substring(0, 3) + "***********" + person[2].substring(14)).put("verify_ticket", verifyTicket));
        }
        String verifyTicket = form.get("verify_ticket");
        if (!verify && !MpayUserApiStandIn.isEmpty(verifyTicket)) {
            String[] kept = alipayTickets.get(uid);
            if (kept == null || !kept[0].equals(verifyTicket)) {
                return refuse("verify_ticket", "the verify ticket is not valid");
            }
            confirmed.put(uid, kept[1]);
            rolledBack.remove(uid);
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("realname_type", "ID card").put("need_aas", minor(kept[2])));
        }
        String name = form.get("realname");
        String id = form.get("id_num");
        if (MpayUserApiStandIn.isEmpty(name)) {
            return refuse("realname", "the name is empty");
        }
        if (!validId(id)) {
            return refuse("id_num", "the ID number is not valid");
        }
        if (verify) {
            verified.put(uid, new String[]{name, id});
        } else {
            String[] kept = verified.get(uid);
            if (kept == null || !kept[0].equals(name) || !kept[1].equals(id)) {
                return refuse("id_num", "the name and ID number were not verified");
            }
            String[] faceToken = faceTokens.get(uid);
            if (faceIds.contains(id) && (faceToken == null || !faceToken[0].equals(form.get("face_token")))) {
                return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1430).put("reason", "a face check is needed")
                        .put("face_fail_types", faceFailTypes));
            }
            confirmed.put(uid, name);
            rolledBack.remove(uid);
        }
        return new MpayUserApiStandIn.Answer(200, new JSONObject().put("realname_type", "ID card").put("need_aas", minor(id)));
    }

    private static boolean minor(String id) {
        return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(id.substring(6, 10)) < 18;
    }

    private static boolean validId(String id) {
        if (id == null || !id.matches("^\\d{17}[\\dX]$")) {
            return false;
        }
        int month = Integer.parseInt(id.substring(10, 12));
        int day = Integer.parseInt(id.substring(12, 14));
        if (month < 1 || month > 12 || day < 1 || day > 31) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECKS.charAt(sum % 11) == id.charAt(17);
    }

    private static MpayUserApiStandIn.Answer refuse(String field, String reason) throws JSONException {
        return new MpayUserApiStandIn.Answer(400, new JSONObject().put("code", 1441).put("reason", reason).put("invalid_field", field));
    }
}
