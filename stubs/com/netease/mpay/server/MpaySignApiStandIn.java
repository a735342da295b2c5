// Stand-in for the maker's mpay login/pay API server, its sign (password-free pay) calls: answers on MpayServerStandIn's port from the users' contracts it keeps.
package com.netease.mpay.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The users' sessions (their token) and the contracts each signed, the preferred first. The sign
 * types offered: 1 by a sign page (url), 2 by a code to scan (qrcode). A user has no contract
 * unless a test's own call signs one; signing started here stays pending until then, and signing
 * one applied for with an order (apply_and_pay) pays that order. An order is paid by contract
 * only for a user holding one (MpayServerStandIn then has it paid); a one-step (Alipay) pay of an
 * order is paid by the user's Alipay contract, and without one the order stays unpaid with the
 * answer that another channel is needed (need_repay). A call
 * without a known session is refused as a login that expired. null for any other path.
 */
public class MpaySignApiStandIn {
    private static final String[] TYPE_NAMES = {null, "Alipay password-free", "WeChat password-free"};
    private static final Map<String, String> sessions = new HashMap<>();
    private static final Map<String, List<Integer>> contracts = new HashMap<>();
    /** Sign codes shown: the user, sign type and order (null for none) each stands for. */
    private static final Map<String, Object[]> codes = new HashMap<>();

    /** The server knows the user by this session token. */
    public static synchronized void addUser(String uid, String token) {
        sessions.put(token, uid);
        MpayServerStandIn.addSession(uid, token, null, 0);
    }

    /** A test's own call: the user has signed a contract of this type. */
    public static synchronized void sign(String uid, int signType) {
        List<Integer> signed = signed(uid);
        if (!signed.contains(signType)) {
            signed.add(signType);
        }
        for (Object[] code : codes.values()) {
            if (uid.equals(code[0]) && code[1].equals(signType) && code[2] != null) {
                MpayServerStandIn.markPaid((String) code[2]);
            }
        }
    }

    /** The sign types the user holds, the preferred first. */
    public static synchronized List<Integer> signed(String uid) {
        if (!contracts.containsKey(uid)) {
            contracts.put(uid, new ArrayList<Integer>());
        }
        return contracts.get(uid);
    }

    static synchronized void reset() {
        sessions.clear();
        contracts.clear();
        codes.clear();
    }

    static synchronized MpayUserApiStandIn.Answer answer(String method, String path, Map<String, String> form) throws JSONException {
        Matcher signPay = Pattern.compile("^/games/[^/]+/orders/([^/.]+)/payments/signpay$").matcher(path);
        Matcher oneStep = Pattern.compile("^/api/payments/one_step_payment/games/[^/]+/orders/([^/.]+)/pay$").matcher(path);
        if (!path.startsWith("/api/contract/") && !"/api/qrcode/contract/query".equals(path) && !signPay.matches() && !oneStep.matches()) {
            return null;
        }
        String uid = sessions.get(form.get("token"));
        if (uid == null || (form.containsKey("user_id") && !uid.equals(form.get("user_id")))) {
            return MpayUserApiStandIn.refuse(401, "login expired");
        }
        List<Integer> signed = signed(uid);
        if (oneStep.matches()) {
            boolean paid = "alipay".equals(form.get("pay_method")) && signed.contains(1);
            if (paid) {
                MpayServerStandIn.markPaid(oneStep.group(1));
            }
            return new MpayUserApiStandIn.Answer(200, new JSONObject().put("order", new JSONObject().put("id", oneStep.group(1))
                    .put("status", paid ? 4 : 0).put("need_repay", paid ? 0 : 1)
                    .put("reason", paid ? "paid" : "no Alipay password-free contract; pay by another channel")));
        }
        if (signPay.matches()) {
            if (signed.isEmpty()) {
                return MpayUserApiStandIn.refuse(400, "no password-free contract");
            }
            MpayServerStandIn.markPaid(signPay.group(1));
            return new MpayUserApiStandIn.Answer(200, new JSONObject());
        }
        switch (path) {
            case "/api/contract/info": {
                JSONArray types = new JSONArray();
                for (int type : signed) {
                    types.put(new JSONObject().put("sign_type", type).put("sign_type_name", TYPE_NAMES[type])
                            .put("icon_url", "").put("support_realtime", true));
                }
                return new MpayUserApiStandIn.Answer(200, new JSONObject().put("user_sign_types", types));
            }
            case "/api/contract/sign_methods":
                return new MpayUserApiStandIn.Answer(200, new JSONObject().put("sign_methods", new JSONArray()
                        .put(method(1, "url", "sign on the Alipay page"))
                        .put(method(2, "qrcode", "scan with WeChat"))));
            case "/api/contract/unsign":
            case "/api/contract/priority": {
                Integer type = Integer.valueOf(form.get("sign_type"));
                if (!signed.remove(type)) {
                    return MpayUserApiStandIn.refuse(400, "not signed");
                }
                if (path.endsWith("priority")) {
                    signed.add(0, type);
                }
                return new MpayUserApiStandIn.Answer(200, new JSONObject());
            }
            case "/api/contract/apply":
            case "/api/contract/apply_and_pay": {
                int type = Integer.parseInt(form.get("sign_method"));
                if (type < 1 || type >= TYPE_NAMES.length) {
                    return MpayUserApiStandIn.refuse(400, "no such sign method");
                }
                // a code applied for with an order stands for the order and type (its sign page known to tests)
                String order = form.get("order_id");
                String code = order == null ? UUID.randomUUID().toString() : order + "-" + type;
                codes.put(code, new Object[]{uid, type, order});
                JSONObject body = type == 1 ? new JSONObject().put("sign_url", MpayServerStandIn.URL + "/mpay/contract/sign/" + code)
                        : new JSONObject().put("qrcode_url", MpayServerStandIn.URL + "/mpay/qrcode/contract-" + code)
                        .put("qrcode_uid", code);
                return new MpayUserApiStandIn.Answer(200, body);
            }
            case "/api/qrcode/contract/query": {
                Object[] code = codes.get(form.get("qrcode_uid"));
                if (code == null || !uid.equals(code[0])) {
                    return MpayUserApiStandIn.refuse(400, "no such code");
                }
                return new MpayUserApiStandIn.Answer(200, new JSONObject().put("qrcode_status", 0)
                        .put("sign_status", signed.contains(code[1]) ? 1 : 0));
            }
            default:
                return MpayUserApiStandIn.refuse(404, "no such api: " + path);
        }
    }

    private static JSONObject method(int type, String responseType, String description) throws JSONException {
        return new JSONObject().put("sign_type", type).put("sign_type_name", TYPE_NAMES[type]).put("sign_method", type)
                .put("sign_method_name", TYPE_NAMES[type]).put("icon_url", "").put("description", description)
                .put("response_type", responseType);
    }
}
