// Stand-in for the cloud-play service (its HTTP API, file transfer and websockets): a small server on 127.0.0.1.
package com.privilin.hmcp.standin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers the SDK's requests from what they ask: the API actions (JSON posted to /api; a play, a
 * take-over and a play's pin code and broadcast calls only with an access key id its sign-in gave
 * out), files under /files/ (with Range), and websocket connections whose text frames go to a
 * {@link WsHandler}. Host addresses for the DNS action come from its zone table, else the
 * machine's resolver.
 */
public class CloudPlayService {

    public interface WsHandler {
        /** Answers one text frame; returns the frames to send back. */
        List<String> onText(WsSession session, String text);
    }

    public static class WsSession {
        private final OutputStream out;
        public final String path;

        WsSession(OutputStream out, String path) {
            this.out = out;
            this.path = path;
        }

        public synchronized void send(String text) throws IOException {
            byte[] payload = text.getBytes(StandardCharsets.UTF_8);
            ByteArrayOutputStream frame = new ByteArrayOutputStream();
            frame.write(0x81);
            if (payload.length < 126) {
                frame.write(payload.length);
            } else if (payload.length < 65536) {
                frame.write(126);
                frame.write(payload.length >> 8);
                frame.write(payload.length & 0xff);
            } else {
                frame.write(127);
                for (int i = 7; i >= 0; i--) {
                    frame.write((int) ((long) payload.length >> (8 * i)) & 0xff);
                }
            }
            frame.write(payload);
            out.write(frame.toByteArray());
            out.flush();
        }
    }

    private final ServerSocket serverSocket;
    private final Map<String, List<String>> zone = new ConcurrentHashMap<>();
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private final Map<String, Long> keepAlive = new ConcurrentHashMap<>();
    private final List<JSONObject> requests = new CopyOnWriteArrayList<>();
    private final List<WsSession> sessions = new CopyOnWriteArrayList<>();
    private volatile WsHandler wsHandler = this::instanceAnswer;
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile boolean answerOrientation = true;
    private final List<String> fileRanges = new CopyOnWriteArrayList<>();
    private volatile int fileBytesPerSecond;
    private volatile boolean running = true;
    private final Map<String, JSONObject> plays = new ConcurrentHashMap<>();
    /** The access key ids its sign-in gave out: only they get plays and play calls. */
    private final Set<String> accessKeyIds = ConcurrentHashMap.newKeySet();
    private final java.util.concurrent.atomic.AtomicInteger playCount = new java.util.concurrent.atomic.AtomicInteger();
    private volatile JSONArray resolutions = new JSONArray();
    /** The settings the service keeps for the app (promotions, the full game's url, size, md5). */
    private volatile JSONObject appConfig = new JSONObject();
    private volatile int queueAhead = 1;
    /** The stream type the service gives (null: the one the play asked for). */
    private volatile String streamType;
    /** The host name in the RTMP stream urls. */
    private volatile String streamHost = "127.0.0.1";
    /** The DNS take-over settings the sign-in answer carries. */
    private final JSONObject dnsSettings = new JSONObject();
    private final List<String> streamRequests = new CopyOnWriteArrayList<>();
    private final List<Integer> wantedSensors = new CopyOnWriteArrayList<>();
    private final java.util.concurrent.atomic.AtomicInteger silentStreams = new java.util.concurrent.atomic.AtomicInteger();
    /** Per instance: the pin code another device may take it over with, and its live broadcast. */
    private final Map<String, String> pins = new ConcurrentHashMap<>();
    private final Map<String, String> livings = new ConcurrentHashMap<>();
    private final java.security.SecureRandom random = new java.security.SecureRandom();

    public CloudPlayService() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread acceptor = new Thread(this::acceptLoop, "cloud-play-stand-in");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    public String wsUrl(String path) {
        return "ws://127.0.0.1:" + serverSocket.getLocalPort() + path;
    }

    /** The service streams every play this way ("WEBRTC" or "RTMP"), whatever the play asked. */
    public void setStreamType(String type) {
        streamType = type;
    }

    /** The stream urls name this host (put it in the zone to have it resolved). */
    public void setStreamHost(String host) {
        streamHost = host;
    }

    /**
     * The sign-in answer turns the DNS take-over on for the percent of instances, looking hosts
     * up through this service (action 307), asynchronously.
     */
    public void takeOverDns(int grayPercent) {
        dnsSettings.fluentPut("grayEnablePercent", grayPercent).fluentPut("openResolveIp", true).fluentPut("openAsyncParser", true);
    }

    /** The stream paths players asked for (/stream/video?cid=...). */
    public List<String> streamRequests() {
        return streamRequests;
    }

    /** Adds a resolution the service streams: id, name, size and peak bit rate. */
    public void addResolution(String id, String name, String resolution, String peakBitRate) {
        resolutions.add(new JSONObject().fluentPut("id", id).fluentPut("name", name).fluentPut("resolution", resolution)
                .fluentPut("peakBitRate", peakBitRate).fluentPut("defaultChoice", resolutions.isEmpty() ? "1" : "0"));
    }

    /** Sets the settings the service keeps for the app; a sign-in gets them with its answer. */
    public void setAppConfig(JSONObject config) {
        appConfig = config;
    }

    /** A sensor type the game on the instance asks for when the device sends its sensor list request. */
    public void wantSensor(int sensorType) {
        wantedSensors.add(sensorType);
    }

    /** The streamer stays silent on the next count signalling connections (no answer, no offer). */
    public void setSilentStreams(int count) {
        silentStreams.set(count);
    }

    /** How many players wait before a new play in the queue report. */
    public void setQueueAhead(int ahead) {
        queueAhead = ahead;
    }

    /** Puts a host's addresses in the service's DNS zone. */
    public void addHost(String host, String... addresses) {
        List<String> list = new ArrayList<>();
        for (String address : addresses) {
            list.add(address);
        }
        zone.put(host.toLowerCase(Locale.US), list);
    }

    /** Puts a file on the instance, served under /files/name. */
    public void putFile(String name, byte[] data) {
        files.put(name, data);
    }

    public void setWsHandler(WsHandler handler) {
        wsHandler = handler;
    }

    /** The Range header of each file request ("" without one). */
    public List<String> fileRanges() {
        return fileRanges;
    }

    /** Sends file bodies at this rate, like a slow link; 0 sends at once. */
    public void setFileBytesPerSecond(int bytesPerSecond) {
        fileBytesPerSecond = bytesPerSecond;
    }

    /** A file on the instance (put there or uploaded); null if there is none. */
    public byte[] file(String name) {
        return files.get(name);
    }

    /** Text frames the websockets received, oldest first. */
    public List<String> received() {
        return received;
    }

    /** Whether the instance confirms screen orientation messages. */
    public void setAnswerOrientation(boolean answer) {
        answerOrientation = answer;
    }

    /**
     * The instance's ws server: a screen orientation message is confirmed with the orientation
     * it set as code.
     */
    private List<String> instanceAnswer(WsSession session, String text) {
        List<String> replies = new ArrayList<>();
        JSONObject message;
        try {
            message = JSON.parseObject(text);
        } catch (Exception notJson) {
            return replies;
        }
        JSONObject head = message == null ? null : message.getJSONObject("head");
        if (head != null && "request".equals(head.getString("type")) && "handshake".equals(head.getString("method"))) {
            // the streamer accepts the handshake and offers its stream
            String cid = head.getString("cid");
            replies.add(new JSONObject().fluentPut("head", new JSONObject().fluentPut("type", "response")
                    .fluentPut("method", "handshake").fluentPut("cid", cid).fluentPut("errcode", 0))
                    .fluentPut("body", new JSONObject().fluentPut("streamer_info", new JSONObject().fluentPut("version", "1")))
                    .toJSONString());
            String sdp = "v=0\r\no=- " + Math.abs(cid.hashCode()) + " 2 IN IP4 127.0.0.1\r\ns=" + cid
                    + "\r\nt=0 0\r\nm=video 9 UDP/TLS/RTP/SAVPF 96\r\na=rtpmap:96 H264/90000\r\n";
            replies.add(new JSONObject().fluentPut("head", new JSONObject().fluentPut("type", "request")
                    .fluentPut("method", "setoffer").fluentPut("cid", cid))
                    .fluentPut("body", new JSONObject().fluentPut("media_description",
                            new JSONObject().fluentPut("type", "offer").fluentPut("sdp", sdp)))
                    .toJSONString());
        }
        if (message != null && "getSensorList".equals(message.getString("type"))) {
            JSONArray list = new JSONArray();
            for (Integer sensorType : wantedSensors) {
                list.add(new JSONObject().fluentPut("cmd", 1).fluentPut("sensorType", sensorType)
                        .fluentPut("samplingPeriodUs", 20000).fluentPut("sendPeriodMs", 0));
            }
            replies.add(new JSONObject().fluentPut("type", "getSensorList").fluentPut("mid", message.getString("mid"))
                    .fluentPut("data", list).toJSONString());
        }
        if (message != null && "upload".equals(message.getString("type"))) {
            // the phone's file is stored on the instance
            String name = message.getString("name");
            byte[] data = Base64.getDecoder().decode(String.valueOf(message.getString("data")));
            boolean whole = name != null && !name.isEmpty() && data.length == message.getIntValue("size");
            if (whole) {
                files.put(name, data);
            }
            replies.add(new JSONObject().fluentPut("type", "upload").fluentPut("name", name).fluentPut("code", whole ? 0 : 1)
                    .fluentPut("message", whole ? "ok" : "incomplete file").toJSONString());
        }
        if (message != null && "download_file".equals(message.getString("type"))
                && "download_file_list".equals(message.getString("event"))) {
            // the files on the instance: the folder (path) and name each is stored under
            JSONArray list = new JSONArray();
            for (Map.Entry<String, byte[]> file : files.entrySet()) {
                int slash = file.getKey().lastIndexOf('/');
                list.add(new JSONObject().fluentPut("name", file.getKey().substring(slash + 1))
                        .fluentPut("path", slash < 0 ? "" : file.getKey().substring(0, slash))
                        .fluentPut("size", file.getValue().length).fluentPut("type", "file"));
            }
            replies.add(new JSONObject().fluentPut("type", "download_file").fluentPut("event", "download_file_list")
                    .fluentPut("data", list.toJSONString()).toJSONString());
        }
        if (answerOrientation && message != null && "type_screen_orientation".equals(message.getString("type"))) {
            JSONObject data = message.getJSONObject("data");
            replies.add(new JSONObject().fluentPut("type", "type_screen_orientation")
                    .fluentPut("code", data == null ? -1 : data.getIntValue("orientation"))
                    .fluentPut("message", "ok").toJSONString());
        }
        return replies;
    }

    public List<JSONObject> requests() {
        return requests;
    }

    public List<WsSession> sessions() {
        return sessions;
    }

    public void stop() throws IOException {
        running = false;
        serverSocket.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                final Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "cloud-play-stand-in-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            while (running) {
                String requestLine = readLine(in);
                if (requestLine == null || requestLine.isEmpty()) {
                    return;
                }
                Map<String, String> headers = new HashMap<>();
                String line;
                while ((line = readLine(in)) != null && !line.isEmpty()) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
                    }
                }
                String[] parts = requestLine.split(" ");
                String path = parts.length > 1 ? parts[1] : "/";
                if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                    webSocket(in, out, headers, path);
                    return;
                }
                int length = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                byte[] body = readFully(in, length);
                http(out, parts[0], path, headers, body);
            }
        } catch (Exception ignored) {
            // the connection ends
        }
    }

    private void http(OutputStream out, String method, String path, Map<String, String> headers, byte[] body) throws IOException {
        if (path.startsWith("/stream/")) {
            // an FLV header and a little data, as an RTMP/FLV stream starts
            streamRequests.add(path);
            int query = path.indexOf("?cid=");
            if (query < 0 || !plays.containsKey(path.substring(query + "?cid=".length()))) {
                // a play it did not give out: the connection closes with no stream
                throw new IOException("no such play");
            }
            byte[] flv = new byte[]{'F', 'L', 'V', 1, 5, 0, 0, 0, 9, 0, 0, 0, 0};
            respond(out, 200, "video/x-flv", flv, null);
            return;
        }
        if (path.startsWith("/files/")) {
            byte[] data = files.get(path.substring("/files/".length()));
            if (data == null) {
                respond(out, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8), null);
                return;
            }
            String range = headers.get("range");
            fileRanges.add(range == null ? "" : range);
            if (range != null && range.startsWith("bytes=")) {
                String[] bounds = range.substring(6).split("-");
                int from = Integer.parseInt(bounds[0]);
                int to = bounds.length > 1 && !bounds[1].isEmpty() ? Integer.parseInt(bounds[1]) : data.length - 1;
                byte[] part = new byte[Math.max(0, to - from + 1)];
                System.arraycopy(data, from, part, 0, part.length);
                respond(out, 206, "application/octet-stream", part,
                        "Content-Range: bytes " + from + "-" + to + "/" + data.length + "\r\n");
            } else {
                respond(out, 200, "application/octet-stream", data, null);
            }
            return;
        }
        JSONObject request = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        requests.add(request);
        JSONObject response = answer(request);
        respond(out, 200, "application/json", response.toJSONString().getBytes(StandardCharsets.UTF_8), null);
    }

    private JSONObject answer(JSONObject request) {
        JSONObject response = new JSONObject();
        int action = request == null ? 0 : request.getIntValue("action");
        switch (action) {
            case 101: {
                // the SDK signs in with its access key; the answer carries the resolutions and the
                // app's settings
                String accessKey = request.getString("accessKey");
                if (accessKey == null || accessKey.isEmpty()) {
                    response.put("code", 100000001);
                    response.put("msg", "no access key");
                } else {
                    response.put("code", 0);
                    response.put("accessKeyId", "ak-" + Integer.toHexString(accessKey.hashCode()));
                    accessKeyIds.add(response.getString("accessKeyId"));
                    response.put("resolutionList", resolutions);
                    response.putAll(dnsSettings);
                    response.put("appConfig", appConfig);
                }
                break;
            }
            case 211: {
                // an instance for the named game; queue and stream follow on the access socket
                String appName = request.getString("appName");
                if (appName == null || appName.isEmpty() || !signedIn(request)) {
                    response.put("code", 100000002);
                    response.put("msg", "no game or not signed in");
                    break;
                }
                // a request naming a running play (a refresh) keeps its instance
                boolean refresh = plays.containsKey(String.valueOf(request.getString("cid")));
                String cid = refresh ? request.getString("cid") : "cid-" + playCount.incrementAndGet() + "-" + appName;
                request.put("refresh", refresh);
                plays.put(cid, request.clone());
                response.put("code", 0);
                response.put("cid", cid);
                response.put("accessUrl", wsUrl("/access?cid=" + cid));
                response.put("resolutionId", String.valueOf(request.getIntValue("resolutionId")));
                break;
            }
            case 307: {
                // hosts are looked up for a play it gave out
                if (!plays.containsKey(String.valueOf(request.getString("cid")))) {
                    response.put("code", 100000002);
                    response.put("msg", "no such play");
                    break;
                }
                JSONArray results = new JSONArray();
                for (Object host : request.getJSONArray("hostList")) {
                    results.add(resolve(String.valueOf(host)));
                }
                response.put("code", 0);
                response.put("result", results);
                break;
            }
            case 310:
                keepAlive.put(request.getString("cid"), request.getLong("time"));
                response.put("code", 0);
                response.put("msg", "keep alive " + request.getLong("time"));
                // the instance confirms the keep-alive on the access socket (operation 41)
                pushToAccess(41, new JSONObject().fluentPut("flag", true).toJSONString());
                break;
            case 311:
                keepAlive.remove(request.getString("cid"));
                response.put("code", 0);
                response.put("msg", "keep alive stopped");
                break;
            case 401: {
                // another device takes over the play with the instance's pin code (used once)
                String cid = request.getString("cid");
                JSONObject play = cid == null ? null : plays.get(cid);
                String pin = cid == null ? null : pins.get(cid);
                if (play == null || !signedIn(request)) {
                    response.put("code", 100000002);
                    response.put("msg", "no such play or not signed in");
                } else if (pin == null || !pin.equals(request.getString("pinCode"))) {
                    response.put("code", 100000004);
                    response.put("msg", "wrong pin code");
                } else {
                    pins.remove(cid);
                    // the devices playing it lose control
                    sendToAccess(cid, new JSONObject().fluentPut("operation", 54).fluentPut("code", 0));
                    response.put("code", 0);
                    response.put("cid", cid);
                    response.put("pkgName", play.getString("appName"));
                    response.put("accessUrl", wsUrl("/access?cid=" + cid + "&control=1"));
                }
                break;
            }
            case 402:
            case 403:
            case 404: {
                // accepted for a running play; the result comes on its access socket
                String cid = request.getString("cid");
                if (cid == null || !plays.containsKey(cid) || !signedIn(request)) {
                    response.put("code", 100000002);
                    response.put("msg", "no such play or not signed in");
                    break;
                }
                response.put("code", 0);
                response.put("msg", "accepted");
                if (action == 402) {
                    String pin = String.format(Locale.US, "%06d", random.nextInt(1000000));
                    pins.put(cid, pin);
                    sendToAccess(cid, new JSONObject().fluentPut("operation", 52).fluentPut("code", 0)
                            .fluentPut("data", new JSONObject().fluentPut("masterId", cid).fluentPut("pin", pin)));
                } else {
                    // a broadcast starts only when none runs and stops only when one does
                    boolean start = action == 403;
                    boolean done = start ? livings.putIfAbsent(cid, String.valueOf(request.getString("streamUrl"))) == null
                            : livings.remove(cid) != null;
                    sendToAccess(cid, new JSONObject().fluentPut("operation", start ? 51 : 53).fluentPut("code", done ? 0 : 1)
                            .fluentPut("errorCode", done ? "" : "100000005")
                            .fluentPut("errorMsg", done ? "" : (start ? "already living" : "not living")));
                }
                break;
            }
            case 405: {
                // the instance streams the other way from now on
                String cid = request.getString("cid");
                JSONObject play = cid == null ? null : plays.get(cid);
                if (play == null) {
                    response.put("code", 100000002);
                    response.put("msg", "no such play");
                    break;
                }
                play.put("streamType", "RTMP".equals(play.getString("streamType")) ? "WEBRTC" : "RTMP");
                response.put("code", 0);
                response.put("apkType", "NotPooled");
                response.put("addressInfo", streamData(cid, play));
                break;
            }
            case 406: {
                String cid = request.getString("cid");
                JSONObject play = cid == null ? null : plays.get(cid);
                if (play == null || request.getString("cToken") == null) {
                    response.put("code", 100000002);
                    response.put("msg", "no such play or no token");
                    break;
                }
                play.put("cToken", request.getString("cToken"));
                play.put("userId", request.getString("userId"));
                response.put("code", 0);
                break;
            }
            default:
                response.put("code", 404);
                response.put("msg", "unknown action " + action);
        }
        return response;
    }

    /** Whether the request carries an access key id the sign-in gave out. */
    private boolean signedIn(JSONObject request) {
        return accessKeyIds.contains(String.valueOf(request.getString("accessKeyId")));
    }

    /** The instance sends text on its input sockets. */
    public void sendToInput(String text) throws IOException {
        for (WsSession session : sessions) {
            if (session.path.startsWith("/input")) {
                session.send(text);
            }
        }
    }

    /** The game on the instance sends the app a message (type 1) over the access sockets. */
    public void sendToApp(String payload) {
        String message = new JSONObject().fluentPut("type", 1).fluentPut("payload", payload).toJSONString();
        for (WsSession session : sessions) {
            if (session.path.startsWith("/access")) {
                try {
                    session.send(message);
                } catch (IOException ignored) {
                    // the session is going away
                }
            }
        }
    }

    /** The service takes the play off the device (operation 22) with the error code and text. */
    public void forceOffline(String errorCode, String errorMsg) {
        JSONObject payload = new JSONObject().fluentPut("operation", 22).fluentPut("errorCode", errorCode).fluentPut("errorMsg", errorMsg);
        String message = new JSONObject().fluentPut("type", 2).fluentPut("payload", payload.toJSONString()).toJSONString();
        for (WsSession session : sessions) {
            if (session.path.startsWith("/access")) {
                try {
                    session.send(message);
                } catch (IOException ignored) {
                    // the session is going away
                }
            }
        }
    }

    /** Sends a type-2 message with the operation and data to every access socket. */
    public void pushToAccess(int operation, String data) {
        JSONObject payload = new JSONObject().fluentPut("operation", operation).fluentPut("data", data);
        String message = new JSONObject().fluentPut("type", 2).fluentPut("payload", payload.toJSONString()).toJSONString();
        for (WsSession session : sessions) {
            if (session.path.startsWith("/access")) {
                try {
                    session.send(message);
                } catch (IOException ignored) {
                    // the session is going away
                }
            }
        }
    }

    /** Sends a type-2 message with the payload to the access sockets of the play. */
    private void sendToAccess(String cid, JSONObject payload) {
        String message = new JSONObject().fluentPut("type", 2).fluentPut("payload", payload.toJSONString()).toJSONString();
        for (WsSession session : sessions) {
            if (session.path.startsWith("/access?cid=" + cid)) {
                try {
                    session.send(message);
                } catch (IOException ignored) {
                    // the session is going away
                }
            }
        }
    }

    /**
     * The access socket of a play opened: the queue report, then the instance's stream in the
     * type and resolution the play asked for. A device that took the play over gets the stream
     * at once (operation 55).
     */
    private void accessOpened(WsSession session, String path) throws IOException {
        String cid = path.substring("/access?cid=".length());
        boolean control = cid.endsWith("&control=1");
        cid = control ? cid.substring(0, cid.length() - "&control=1".length()) : cid;
        JSONObject play = plays.get(cid);
        if (play == null) {
            return;
        }
        if (control) {
            JSONObject stream = new JSONObject().fluentPut("operation", 55).fluentPut("code", 0).fluentPut("msg", "control taken")
                    .fluentPut("data", streamData(cid, play));
            session.send(new JSONObject().fluentPut("type", 2).fluentPut("payload", stream.toJSONString()).toJSONString());
            return;
        }
        JSONObject queue = new JSONObject().fluentPut("operation", 6).fluentPut("data",
                new JSONObject().fluentPut("index", queueAhead).fluentPut("time", queueAhead * 10).fluentPut("waitTotalNum", queueAhead + 1));
        session.send(new JSONObject().fluentPut("type", 2).fluentPut("payload", queue.toJSONString()).toJSONString());
        JSONObject stream = new JSONObject().fluentPut("operation", 5).fluentPut("data", streamData(cid, play));
        session.send(new JSONObject().fluentPut("type", 2).fluentPut("payload", stream.toJSONString()).toJSONString());
    }

    /** The instance's stream as the play asked for it (type, resolution), with its sockets. */
    private JSONObject streamData(String cid, JSONObject play) {
        JSONObject chosen = null;
        for (Object item : resolutions) {
            JSONObject resolution = (JSONObject) item;
            if (resolution.getString("id").equals(String.valueOf(play.getIntValue("resolutionId")))
                    || (chosen == null && "1".equals(resolution.getString("defaultChoice")))) {
                chosen = resolution;
            }
        }
        String type = streamType != null ? streamType : play.getString("streamType");
        JSONObject data = new JSONObject().fluentPut("streamType", type)
                .fluentPut("videoUrl", streamUrl("video", cid)).fluentPut("audioUrl", streamUrl("audio", cid))
                .fluentPut("inputUrl", wsUrl("/input?cid=" + cid)).fluentPut("screenUrl", wsUrl("/instance-ws?cid=" + cid))
                .fluentPut("screenRecordUrl", baseUrl() + "/files/").fluentPut("instanceIP", "127.0.0.1")
                .fluentPut("resolutionList", resolutions).fluentPut("resolutionInfo", chosen)
                .fluentPut("reconnectStream", play.getBooleanValue("refresh"))
                .fluentPut("webRtcInfo", new JSONObject().fluentPut("signalUrl", wsUrl("/signal?cid=" + cid))
                        .fluentPut("coTurnUrl", "turn:127.0.0.1:3478").fluentPut("roomId", cid).fluentPut("signalV2Url", ""));
        return data;
    }

    private String streamUrl(String kind, String cid) {
        return "http://" + streamHost + ":" + serverSocket.getLocalPort() + "/stream/" + kind + "?cid=" + cid;
    }

    private JSONObject resolve(String host) {
        JSONObject result = new JSONObject();
        result.put("host", host);
        List<String> v4 = new ArrayList<>();
        List<String> v6 = new ArrayList<>();
        List<String> known = zone.get(host.toLowerCase(Locale.US));
        try {
            if (known != null) {
                for (String address : known) {
                    (address.contains(":") ? v6 : v4).add(address);
                }
            } else {
                for (InetAddress address : InetAddress.getAllByName(host)) {
                    (address.getAddress().length == 16 ? v6 : v4).add(address.getHostAddress());
                }
            }
        } catch (Exception e) {
            result.put("code", 1);
            return result;
        }
        JSONArray data = new JSONArray();
        if (!v4.isEmpty()) {
            data.add(new JSONObject().fluentPut("type", 1).fluentPut("ip", v4));
        }
        if (!v6.isEmpty()) {
            data.add(new JSONObject().fluentPut("type", 2).fluentPut("ip", v6));
        }
        result.put("code", data.isEmpty() ? 1 : 0);
        result.put("data", data);
        return result;
    }

    private void webSocket(InputStream in, OutputStream out, Map<String, String> headers, String path) throws Exception {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(
                (headers.get("sec-websocket-key") + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        WsSession session = new WsSession(out, path);
        sessions.add(session);
        if (path.startsWith("/access?cid=")) {
            accessOpened(session, path);
        }
        boolean silent = path.startsWith("/signal") && silentStreams.getAndUpdate(n -> Math.max(0, n - 1)) > 0;
        try {
            while (running) {
                int b0 = in.read();
                if (b0 < 0) {
                    return;
                }
                int b1 = in.read();
                long length = b1 & 0x7f;
                if (length == 126) {
                    length = (in.read() << 8) | in.read();
                } else if (length == 127) {
                    length = 0;
                    for (int i = 0; i < 8; i++) {
                        length = (length << 8) | in.read();
                    }
                }
                byte[] mask = (b1 & 0x80) != 0 ? readFully(in, 4) : null;
                byte[] payload = readFully(in, (int) length);
                if (mask != null) {
                    for (int i = 0; i < payload.length; i++) {
                        payload[i] ^= mask[i % 4];
                    }
                }
                int opcode = b0 & 0x0f;
                if (opcode == 8) {
                    return;
                }
                if (opcode == 9) {
                    synchronized (session) {
                        out.write(new byte[]{(byte) 0x8a, 0});
                        out.flush();
                    }
                    continue;
                }
                WsHandler handler = silent ? null : wsHandler;
                if (opcode == 1) {
                    received.add(new String(payload, StandardCharsets.UTF_8));
                }
                if (opcode == 1 && handler != null) {
                    List<String> replies = handler.onText(session, new String(payload, StandardCharsets.UTF_8));
                    if (replies != null) {
                        for (String reply : replies) {
                            session.send(reply);
                        }
                    }
                }
            }
        } finally {
            sessions.remove(session);
        }
    }

    private void respond(OutputStream out, int status, String type, byte[] body, String extra) throws IOException {
        String head = "HTTP/1.1 " + status + (status < 300 ? " OK" : " Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\n" + (extra == null ? "" : extra) + "\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
        int rate = fileBytesPerSecond;
        if (rate <= 0 || !"application/octet-stream".equals(type)) {
            out.write(body);
        } else {
            int chunk = Math.max(1, rate / 20);
            for (int offset = 0; offset < body.length; offset += chunk) {
                out.write(body, offset, Math.min(chunk, body.length - offset));
                out.flush();
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        return line.toString("UTF-8");
    }

    private static byte[] readFully(InputStream in, int length) throws IOException {
        byte[] data = new byte[length];
        int read = 0;
        while (read < length) {
            int count = in.read(data, read, length - read);
            if (count < 0) {
                throw new IOException("closed");
            }
            read += count;
        }
        return data;
    }
}
