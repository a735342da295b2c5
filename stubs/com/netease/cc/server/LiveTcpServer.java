// Stand-in for the live service's TCP server (the link libcsimpletcp talks to), on 127.0.0.1.
package com.netease.cc.server;

import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.MessageHeader;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Frames are a 4-byte little-endian length and a marshalled message (sid, cid, flags, msgpack
 * body). The session-key request (6144/105) is answered with a fresh key, sent with each character
 * shifted up by one, after which both directions run through RC4. The heartbeat (6144/5) gets
 * result 0; the default room of a game type (9/17, "gametype") gets that type's room and channel
 * ("rid", "cid", made on its first request); a voice room asked with auto_allocate (9/8) gets
 * the player's own room and channel as "default_cinfo"; the voice node's state (530/7) gives the
 * voice ticket service's address ("url") and the request it takes ("req": the asked node type,
 * vad and caller); a login (2/1) gets the account of its credentials (made on its first login:
 * "uid", "eid", nickname "2", user name "4"), the details of an account (6144/13: nickname and
 * CC number "cuteid"); an account's fans (-24574/3) are its
 * "follower_num" (set through {@link #followers}, else 0); while a test has set {@link #zhima}, a
 * real-name certify (-24316/2202) is refused with its reason, or gets an Alipay certify order
 * ("biz_no", "appid", "url") for the asked name and ID, and the certify result (-24316/2203) of an
 * order it handed out says whether its face check passed, and the real-name state (-24316/2213) of
 * an account is passed (2) once one of its orders passed, else not verified (0) with no wallet
 * real name; a verify code asked for a number (3/26) is sent to it ({@link #sentCode}) with a
 * 60 s wait ("rcode" 0, "countDown"), the bind (3/27) of a number with the code sent to it binds
 * that number to the link's logged-in account ("rcode" 0 and "mobile"; another code gets "rcode"
 * 1), and the phone-bind state (3/40) gives the account's bound number ("mobile", "mobile_bind");
 * any other request gets result 0 with its own body
 * echoed back under "data" (and its serial_number, so the client can match the reply). Every
 * request is recorded as "sid/cid".
 */
public final class LiveTcpServer {
    private final ServerSocket server;
    private final List<Socket> clients = Collections.synchronizedList(new ArrayList<Socket>());
    public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
    private int sessions;
    private final Map<Integer, Integer> rooms = new HashMap<Integer, Integer>();
    private final Map<String, Integer> accounts = new HashMap<String, Integer>();
    /** Fans of an account (uid), as the test has them follow it. */
    public final Map<Integer, Integer> followers = Collections.synchronizedMap(new HashMap<Integer, Integer>());
    /** The real-name certify of the running test; null: certify requests are echoed like others. */
    public volatile Zhima zhima;
    private final Map<String, String> certifyOrders = Collections.synchronizedMap(new HashMap<String, String>());
    private final List<Integer> certified = Collections.synchronizedList(new ArrayList<Integer>());
    /** The last verify code sent to each number, and the number bound to each account (uid). */
    private final Map<String, String> smsCodes = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<Integer, String> boundPhones = Collections.synchronizedMap(new HashMap<Integer, String>());

    /** How the real-name certify answers. */
    public static final class Zhima {
        /** The reason a certify request is refused with; null: it is taken. */
        public String refusal;
        /** Whether the Alipay face check of a taken certify passes. */
        public boolean passes;
    }

    public LiveTcpServer() throws IOException {
        server = new ServerSocket(0, 8, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(new Runnable() {
            @Override
            public void run() {
                acceptLoop();
            }
        }, "LiveTcpServer");
        accept.setDaemon(true);
        accept.start();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The last verify code the service sent to the number by SMS, or null. */
    public String sentCode(String mobile) {
        return smsCodes.get(mobile);
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                final Socket client = server.accept();
                clients.add(client);
                Thread t = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        serve(client);
                    }
                }, "LiveTcpServer-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        Rc4Stream in = null;
        Rc4Stream out = null;
        // the account the link logged in (2/1)
        int loggedIn = 0;
        try {
            DataInputStream is = new DataInputStream(client.getInputStream());
            OutputStream os = client.getOutputStream();
            while (true) {
                byte[] lenBytes = new byte[4];
                is.readFully(lenBytes);
                if (in != null) {
                    in.apply(lenBytes, 0, 4);
                }
                int len = ByteBuffer.wrap(lenBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] frame = new byte[len];
                is.readFully(frame);
                if (in != null) {
                    in.apply(frame, 0, len);
                }
                MessageHeader request = new MessageHeader();
                ByteBuffer body = request.unMarshalHeader(frame);
                request.unMarshal(body);
                received.add((request.mSid & 0xFFFF) + "/" + (request.mCid & 0xFFFF));
                JSONObject answer = new JSONObject().put("result", 0);
                String key = null;
                if (request.mSid == 6144 && request.mCid == 105) {
                    key = "session-" + (++sessions) + "-" + System.nanoTime();
                    StringBuilder shifted = new StringBuilder();
                    for (int i = 0; i < key.length(); i++) {
                        shifted.append((char) (key.charAt(i) + 1));
                    }
                    answer.put("key", shifted.toString());
                } else if (request.mSid == 9 && request.mCid == 17) {
                    int room = room(request.mData.mJsonData.optInt("gametype"));
                    answer.put("data", new JSONObject().put("rid", room).put("cid", room + 1));
                } else if (request.mSid == 9 && request.mCid == 8
                        && request.mData.mJsonData.optInt("auto_allocate") == 1) {
                    int room = room(0);
                    answer.put("data", new JSONObject().put("livetype", request.mData.mJsonData.optString("livetype"))
                            .put("default_cinfo", new JSONObject().put("rid", room).put("cid", room + 1)));
                } else if (request.mSid == 2 && request.mCid == 1) {
                    JSONObject credentials = new JSONObject(request.mData.mJsonData.toString());
                    credentials.remove("serial_number");
                    int uid = account(credentials.toString());
                    loggedIn = uid;
                    answer.put("uid", uid).put("eid", uid + 200000).put("2", "anchor" + uid)
                            .put("4", credentials.optString("urs", credentials.optString("mob_id", String.valueOf(uid))))
                            .put("data", request.mData.mJsonData);
                } else if (request.mSid == 6144 && request.mCid == 13) {
                    int uid = request.mData.mJsonData.optInt("uid");
                    answer.put("uid", String.valueOf(uid)).put("nickname", "anchor" + uid)
                            .put("cuteid", uid + 200000).put("ptype", 0).put("purl", "");
                } else if (request.mSid == (short) -24574 && request.mCid == 3) {
                    int uid = request.mData.mJsonData.optInt("uid");
                    Integer fans = followers.get(uid);
                    answer.put("uid", uid).put("follower_num", fans == null ? 0 : fans);
                } else if (request.mSid == 530 && request.mCid == 7) {
                    JSONObject asked = request.mData.mJsonData;
                    answer.put("data", new JSONObject().put("url", "https://api.stream.example/v1/voice/ticket")
                            .put("req", new JSONObject().put("nodetype", asked.optString("nodetype"))
                                    .put("vad", asked.optInt("vad")).put("from", asked.optString("from"))));
                } else if (request.mSid == (short) -24316 && request.mCid == 2202 && zhima != null) {
                    JSONObject asked = request.mData.mJsonData;
                    if (zhima.refusal != null) {
                        answer.put("result", 1).put("reason", zhima.refusal);
                    } else {
                        String bizNo = "zhima-" + asked.optInt("uid") + "-" + (certifyOrders.size() + 1);
                        certifyOrders.put(bizNo, asked.optString("name") + "/" + asked.optString("num"));
                        answer.put("data", new JSONObject().put("biz_no", bizNo).put("appid", "zhima-certify")
                                .put("url", "https://zmcert.example/certify?biz_no=" + bizNo
                                        + "&return=" + asked.optString("from_app")));
                    }
                } else if (request.mSid == (short) -24316 && request.mCid == 2203 && zhima != null) {
                    boolean known = certifyOrders.containsKey(request.mData.mJsonData.optString("biz_no"));
                    if (known && zhima.passes) {
                        certified.add(request.mData.mJsonData.optInt("uid"));
                    }
                    answer.put("data", new JSONObject().put("passed", known && zhima.passes).put("failedTooMuch", false));
                } else if (request.mSid == (short) -24316 && request.mCid == 2213 && zhima != null) {
                    int uid = request.mData.mJsonData.optInt("uid");
                    JSONObject state = new JSONObject().put("uid", uid).put("isAdult", 1);
                    if (certified.contains(uid)) {
                        state.put("status", 2);
                    } else {
                        state.put("status", 0).put("wallet_realname", new JSONObject());
                    }
                    answer.put("data", state);
                } else if (request.mSid == 3 && request.mCid == 26) {
                    String mobile = request.mData.mJsonData.optString("mobile");
                    JSONObject info = new JSONObject().put("rcode", 1);
                    if (!mobile.isEmpty()) {
                        smsCodes.put(mobile, String.format("%06d", new java.util.Random().nextInt(1000000)));
                        info.put("rcode", 0).put("countDown", 60);
                    }
                    answer.put("data", info);
                } else if (request.mSid == 3 && request.mCid == 27) {
                    String mobile = request.mData.mJsonData.optString("mobile");
                    String code = smsCodes.get(mobile);
                    JSONObject info = new JSONObject().put("rcode", 1);
                    if (code != null && code.equals(request.mData.mJsonData.optString("vcode"))) {
                        smsCodes.remove(mobile);
                        boundPhones.put(loggedIn, mobile);
                        info.put("rcode", 0).put("mobile", mobile);
                    }
                    answer.put("data", info);
                } else if (request.mSid == 3 && request.mCid == 40) {
                    String mobile = boundPhones.get(loggedIn);
                    answer.put("data", new JSONObject().put("mobile", mobile == null ? "" : mobile).put("mobile_bind", mobile == null ? 0 : 1));
                } else if (!(request.mSid == 6144 && request.mCid == 5)) {
                    answer.put("data", request.mData.mJsonData);
                }
                if (!(request.mSid == 6144 && (request.mCid == 5 || request.mCid == 105))) {
                    if (request.mData.mJsonData.has("serial_number")) {
                        answer.put("serial_number", request.mData.mJsonData.get("serial_number"));
                    }
                }
                write(os, out, new MessageHeader(request.mSid, request.mCid, 0, JsonData.obtain(answer)).marshal());
                if (key != null) {
                    byte[] k = key.getBytes();
                    in = new Rc4Stream(k, k.length);
                    out = new Rc4Stream(k, k.length);
                }
            }
        } catch (Throwable e) {
            try {
                client.close();
            } catch (IOException ignored) {
            }
        }
    }

    private synchronized int room(int gameType) {
        Integer room = rooms.get(gameType);
        if (room == null) {
            room = 1000 * (rooms.size() + 1);
            rooms.put(gameType, room);
        }
        return room;
    }

    private synchronized int account(String credentials) {
        Integer uid = accounts.get(credentials);
        if (uid == null) {
            uid = 100000 + accounts.size() + 1;
            accounts.put(credentials, uid);
        }
        return uid;
    }

    private static void write(OutputStream os, Rc4Stream out, byte[] frame) throws IOException {
        byte[] data = ByteBuffer.allocate(4 + frame.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(frame.length).put(frame).array();
        if (out != null) {
            out.apply(data, 0, data.length);
        }
        os.write(data);
        os.flush();
    }

    /** Drops every open link, as a server restart would. */
    public void dropClients() throws IOException {
        synchronized (clients) {
            for (Socket c : clients) {
                c.close();
            }
            clients.clear();
        }
    }

    public void stop() throws IOException {
        server.close();
        dropClients();
    }
}
