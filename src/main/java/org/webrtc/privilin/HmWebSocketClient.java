/*
 * Runs the JSON signaling channel for one WebRTC session over a single WebSocket. It opens the
 * socket and handshakes. It passes received offers, ICE candidates and extension payloads to an
 * HmWebSocketClientEvents listener, and sends answers, candidates, reconnect and extension
 * requests. Every message carries a head with type, method and the client's cid, plus an optional
 * body, and incoming messages with a different cid are dropped. Handshakes, handshake timeout
 * checks, retries and reconnects run as runnables on a private handler thread, with retry and
 * delay limits taken from HmWebSocketConnectOptions. innerDisconnect cancels all of that pending
 * work and drops the connection under the same instance lock the senders use.
 */
package org.webrtc.privilin;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.websocket.WebSocketConnection;
import com.privilin.hmcp.websocket.WebSocketConnectionHandler;
import com.privilin.hmcp.websocket.exceptions.WebSocketException;
import com.privilin.hmcp.websocket.types.WebSocketOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * websocket client wrapper
 * implement hmwebsocket features
 */
public class HmWebSocketClient {
    private final static String TAG = "HmWebSocketClient";

    /**
     * Passed to each new WebSocketConnection that connect creates.
     */
    private Context mContext;

    /**
     * The caller's uri with "&proto=6&act=1" appended; the suffix starts with '&', so it extends a
     * query string the uri already carries.
     */
    private String mHostUri;
    /**
     * Sent as head.cid in every outgoing message; parseMessage drops any incoming message whose
     * cid differs from this.
     */
    private String mCloudId;
    private String mSdkVersion;
    /**
     * Stays empty until the first successful handshake response that carries streamer_info; after
     * that it is never overwritten.
     */
    private String mStreamerVersion;

    /**
     * Empty means no offer yet. It is cleared by connect on a live socket, by innerDisconnect and
     * by onClose, so the next offer after any of these counts as a first offer.
     */
    private String mOfferSdp; // recvd offer sdp

    /**
     * Bound to this client's own HandlerThread, so posted handshakes, timeout checks, retries and
     * heartbeats run one at a time in posting order.
     */
    private final Handler mHandler;

    /**
     * Rebuilt from mOptions.mCoturnServer each time a connection is reported, then passed to
     * onWebSocketConnected.
     */
    private List<PeerConnection.IceServer> iceServers = new ArrayList<>();

    /**
     * Set by innerDisconnect and cleared by connect; sendHandShake refuses to send while it is
     * true, even if a socket still reports connected.
     */
    private boolean mIsDisconnected = false;
    /**
     * Null until the first connect and again after innerDisconnect; the senders and
     * innerDisconnect read and replace it under synchronized(this).
     */
    private WebSocketConnection webSocketConnection;
    /**
     * Used as both the auto-ping interval and the auto-ping timeout in the socket options.
     */
    private static final int PING_INTERVAL = 2; // 2s ping inteval
    /**
     * Milliseconds mHandshakeCheckRunable waits for a handshake response before it posts a retry.
     */
    private static final int HANDSHAKE_TIMEOUT = 3000; // 3s
    private static final int PING_TIME_OUT_COUNT_MAX = 5; // ping 超时计数
    private final HmWebSocketConnectOptions mOptions;
    /**
     * Reconnects run since the last successful open; onOpen resets it, and onClose resets it after
     * giving up.
     */
    private int mReConnectNum;
    /**
     * Handshake retries sent since the last success; compared with mOptions.mReHandShakeCount and
     * reset on success or on giving up.
     */
    private int mReHandShakeNum;
    /**
     * A fresh zero-permit semaphore exists only while mHandshakeCheckRunable is waiting. A
     * handshake response releases it if it is non-null, which ends that wait early.
     */
    private Semaphore mHandShakeSem;
    /**
     * Receives every callback; most call sites skip the call when it is null.
     */
    private HmWebSocketClientEvents mEvents;

    /**
     * Value of head.type; outgoing messages are always requests, and among responses only the
     * handshake is acted on.
     */
    private final String TYPE_REQUEST = "request";
    private final String TYPE_RESPONSE = "response";
    /**
     * Values of head.method; parseMessage maps incoming requests for setoffer, candidate,
     * extension and reconnect, and ignores any other method.
     */
    private final String METHOD_HANDSHAKE = "handshake";
    private final String METHOD_SETOFFER = "setoffer";
    private final String METHOD_RECONNECT = "reconnect";
    private final String METHOD_SETANSWER = "setanswer";
    private final String METHOD_HEARTBEAT = "heartbeat";
    private final String METHOD_CANDIDATE = "candidate";
    private final String METHOD_EXTENSION = "extension";

    // return error code
    private final int Error_Unknown = 400;
    private final int Error_Verify_Failed = 401;
    private final int Error_Streamer_NotExist = 402;

    /**
     * Set to true only by the handshake that onOpen posts. Handshakes sent from connect on a live
     * socket or on a server reconnect request therefore never fire onWebSocketHandShakeSucceed.
     * The flag is cleared after that event fires or when handshake retries run out.
     */
    private boolean mEnableHandShakeEvent = false; // Whether to send 'OnWebSocketHandShakeSucceed'

    /**
     * Only stores state and starts the handler thread; no socket is opened until connect is
     * called.
     */
    public HmWebSocketClient(Context context, String cid, String uri, String version, HmWebSocketConnectOptions options, HmWebSocketClientEvents events) {
        this.mContext = context;
        this.mCloudId = cid;
        this.mHostUri = uri + "&proto=6&act=1";
        this.mSdkVersion = version;
        this.mStreamerVersion = "";
        this.mOptions = options;
        mReConnectNum = 0;
        mReHandShakeNum = 0;
        mOfferSdp = "";
        this.mEvents = events;
        mHandShakeSem = null;
        mEnableHandShakeEvent = false;
        LogUtils.d(TAG, "rtcmessage create version:" + version + " cid:" + cid);
        // The thread is started before the Handler is built because getLooper needs a running
        // thread to return its looper.
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Has two paths. On an existing live socket it repeats the handshake and connected report
     * without reconnecting. Otherwise it opens the socket asynchronously, and onOpen or onClose of
     * webSocketHandler continue the flow.
     */
    public void connect() {
        if (TextUtils.isEmpty(mHostUri)) return;

        // The object is reused across calls; innerDisconnect nulls it, which forces a fresh
        // instance on the next call.
        if(null == webSocketConnection) {
            webSocketConnection = new WebSocketConnection("rtcmessage", mContext);
        }if (webSocketConnection.isConnected()) {
            mOfferSdp = "";
            mHandler.post(new Runnable() { // send handshake msg
                @Override
                public void run() {
                    sendHandShake();
                }
            });

            if (mEvents != null) {
                // mCoturnServer is a comma-separated list; blank entries are skipped, e.g. "a, ,b"
                // yields two servers. iceServers is rebuilt on each call.
                iceServers = new ArrayList<>();
                String[] CoturnServerUrls = mOptions.mCoturnServer.split(",");
                for (String conturnServer: CoturnServerUrls) {
                    if (!TextUtils.isEmpty(conturnServer.trim())) {
                        iceServers.add(new PeerConnection.IceServer(conturnServer.trim()));
                        LogUtils.i(TAG, "add conturnServerUrl = " + conturnServer);
                    }
                }
                mEvents.onWebSocketConnected(iceServers);
            }
            // Clears the flag that innerDisconnect set, so sendHandShake will send again.
            this.mIsDisconnected = false;
            return;
        }

        // The options are applied only when opening a new socket; the already-connected branch
        // returned before reaching here.
        WebSocketOptions options = new WebSocketOptions();
        options.setAutoPingInterval(PING_INTERVAL);
        options.setAutoPingTimeout(PING_INTERVAL);
        options.setAutoPingTimeoutCountMax(PING_TIME_OUT_COUNT_MAX);
        setTLSEnabledProtocols(options);

        // A WebSocketException is only logged; no retry is scheduled here, and the code still goes
        // on to report "connecting".
        try {
            webSocketConnection.connect(mHostUri, webSocketHandler, options);
        } catch (WebSocketException e) {
            LogUtils.d(TAG, " rtcmessage connect error = " + e.getMessage());
            e.printStackTrace();
        }

        this.mIsDisconnected = false;
        LogUtils.d(TAG, "rtcmessage connect to " + mHostUri);

        mEvents.onWebSocketConnectStatus("RTC Signal WebSocket connecting");
    }

    /**
     * Public entry point; it does the same work as the internal disconnect, including firing
     * onWebSocketDisconnected(0).
     */
    public void disconnect() {
        LogUtils.d(TAG, "rtcmessage disconnect " + mHostUri);
        innerDisconnect();
    }

    /**
     * Asks the server to reconnect; it sends only a head. If no live connection exists, nothing is
     * sent.
     */
    public void sendReconnect() {
        synchronized (this) {
            if (null == webSocketConnection || !webSocketConnection.isConnected()) {
                return;
            }
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            jsonPut(head, "type", TYPE_REQUEST);
            jsonPut(head, "method", METHOD_RECONNECT);
            jsonPut(head, "cid", mCloudId);
            jsonPut(json, "head", head);

            LogUtils.d(TAG, "rtcmessage sendReconnect");
            webSocketConnection.sendMessage(json.toString());
        }
    }

    /**
     * Wraps the local SDP as media_description {type:"answer", sdp}. The send-message event fires
     * only if the message was actually sent, because the early return skips it.
     */
    public void sendAnswer(SessionDescription sdp) {
        JSONObject media;
        synchronized (this) {
            if (null == webSocketConnection || !webSocketConnection.isConnected()) {
                return;
            }
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            jsonPut(head, "type", TYPE_REQUEST);
            jsonPut(head, "method", METHOD_SETANSWER);
            jsonPut(head, "cid", mCloudId);
            jsonPut(json, "head", head);

            JSONObject body = new JSONObject();
            media = new JSONObject();
            jsonPut(media, "type", "answer");
            jsonPut(media, "sdp", sdp.description);
            jsonPut(body, "media_description", media);
            jsonPut(json, "body", body);

            LogUtils.d(TAG, "rtcmessage sendAnswer");
            webSocketConnection.sendMessage(json.toString());
        }
        // Called outside the lock so that listener code does not run while the instance lock is
        // held.
        if (mEvents != null) {
            mEvents.onWebSocketSendMessage("answer", media);
        }
    }

    /**
     * Uses the same field names that toJavaCandidate reads: label is sdpMLineIndex, id is sdpMid
     * and candidate is the SDP line.
     */
    public void sendIceCandidate(IceCandidate candidate) {
        JSONObject candidate_info;
        synchronized (this) {
            if (null == webSocketConnection || !webSocketConnection.isConnected()) {
                return;
            }
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            jsonPut(head, "type", TYPE_REQUEST);
            jsonPut(head, "method", METHOD_CANDIDATE);
            jsonPut(head, "cid", mCloudId);
            jsonPut(json, "head", head);

            JSONObject body = new JSONObject();
            candidate_info = new JSONObject();
            jsonPut(candidate_info, "label", candidate.sdpMLineIndex);
            jsonPut(candidate_info, "id", candidate.sdpMid);
            jsonPut(candidate_info, "candidate", candidate.sdp);
            jsonPut(body, "candidate_info", candidate_info);
            jsonPut(json, "body", body);

            LogUtils.d(TAG, "rtcmessage sendIceCandidate");
            webSocketConnection.sendMessage(json.toString());
        }
        if (mEvents != null) {
            mEvents.onWebSocketSendMessage("candidate", candidate_info);
        }
    }

    /**
     * True once a setoffer has been stored, until the next clear of mOfferSdp.
     */
    public boolean offerReceived() {
        return !mOfferSdp.isEmpty();
    }

    /**
     * Returns an empty string until a successful handshake has reported a streamer version.
     */
    public String getStreamrVersion() {
        return mStreamerVersion;
    }

    /**
     * The payload string is sent as body.payload; the receiving side passes it on only when
     * non-empty.
     */
    public void sendExtMessage(String payload) {
        synchronized (this) {
            if (null == webSocketConnection || !webSocketConnection.isConnected()) {
                return;
            }
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            jsonPut(head, "type", TYPE_REQUEST);
            jsonPut(head, "method", METHOD_EXTENSION);
            jsonPut(head, "cid", mCloudId);
            jsonPut(json, "head", head);

            JSONObject body = new JSONObject();
            jsonPut(body, "payload", payload);
            jsonPut(json, "body", body);

            LogUtils.d(TAG, "rtcmessage sendExtMessage");
            webSocketConnection.sendMessage(json.toString());
        }
    }

    /**
     * Runs on whatever thread delivers socket messages. Malformed JSON, a missing head or a
     * foreign cid ends the call without any callback.
     */
    private void parseMessage(String message) {
        try {
            // A parse failure here, or a missing type or sdp in an offer, throws JSONException,
            // which the outer catch only logs.
            JSONObject json = new JSONObject(message);
            JSONObject head = json.optJSONObject("head");
            if (head == null) {
                LogUtils.d(TAG, "rtcmessage parseMessage not legal msg:" + message);
                return;
            }

            LogUtils.i(TAG, "parseMessage message:" + message);

            JSONObject body = json.optJSONObject("body");
            String type = head.optString("type", "");
            String cid = head.optString("cid", "");
            // head.cid defaults to "", so a message without a cid is dropped unless mCloudId is
            // itself empty.
            if (!mCloudId.equals(cid)) {
                LogUtils.d(TAG, "rtcmessage parseMessage error cid");
                return;
            }

            if (type.equals(TYPE_REQUEST)) {
                String event = head.optString("method");
                // -1 matches no case in the second switch, so unknown methods are ignored.
                int operate = -1;
                switch (event) {
                    case METHOD_SETOFFER:
                        operate = 0;
                        break;
                    case METHOD_CANDIDATE:
                        operate = 1;
                        break;
                    case METHOD_EXTENSION:
                        operate = 2;
                        break;
                    case METHOD_RECONNECT:
                        operate = 3;
                        break;
                }

                switch (operate){
                    case 0: {
                            // Without a body, the request is ignored by returning from
                            // parseMessage.
                            if (body == null) return;
                            JSONObject media = body.optJSONObject("media_description");
                            if (media != null) {
                                String mediaType = media.getString("type");
                                String sdp = media.getString("sdp");

                                // First offer: it goes to the listener as the remote description.
                                // A repeat of the identical SDP does nothing, and a different SDP
                                // asks the listener to tear down RTC.
                                if (mOfferSdp.isEmpty()) { // first offer
                                    SessionDescription sdpOffer = new SessionDescription(
                                            SessionDescription.Type.fromCanonicalForm(mediaType), sdp);
                                    try {
                                        if (mEvents != null) {
                                            mEvents.onWebSocketRemoteDescription(sdpOffer);
                                        }
                                        LogUtils.d(TAG, "mEvents.onWebSocketRemoteDescription");
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, "onRemoteDescription exception: " + e.toString());
                                    }
                                } else if (!mOfferSdp.equals(sdp))  {// recv diff offer
                                    try {
                                        if (mEvents != null) {
                                            mEvents.onWebSocketForceDisconnectRTC("recved different OFFER sdp");
                                        }
                                        LogUtils.d(TAG,"mEvents.onWebSocketForceDisconnectRTC");
                                    } catch (Exception e) {
                                        LogUtils.e(TAG, "onRemoteDescription exception: " + e.toString());
                                    }
                                }
                                // The SDP is stored in every branch, so after a different offer
                                // the new SDP becomes the reference for later comparisons.
                                mOfferSdp = sdp;
                            }
                        }
                        break;
                    case 1: {
                            if (body == null) return;
                            JSONObject candidateInfo = body.optJSONObject("candidate_info");
                            if (candidateInfo != null) {
                                // toJavaCandidate throws if id, label or candidate is missing; the
                                // catch here logs that instead of dropping the whole message.
                                try {
                                    if (mEvents != null) {
                                        mEvents.onWebSocketRemoteIceCandidate(toJavaCandidate(candidateInfo));
                                    }
                                    LogUtils.d(TAG, "mEvents.onWebSocketRemoteIceCandidate");
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "onWebSocketRemoteIceCandidate exception: " + e.toString());
                                }
                            }
                        }
                        break;
                    case 2: {
                            if (body == null) return;
                            String payload = body.optString("payload");
                            // optString returns "" for a missing payload, so an absent or empty
                            // payload fires no callback.
                            if (!payload.isEmpty()) {
                                try {
                                    if (mEvents != null) {
                                        mEvents.onWebSocketRecvExtMessage(payload);
                                    }
                                    LogUtils.d(TAG, "mEvents.onWebSocketRecvExtMessage");
                                } catch (Exception e) {
                                    LogUtils.e(TAG, "onWebSocketRecvExtMessage exception: " + e.toString());
                                }
                            }
                        }
                        break;
                    // A server reconnect request only triggers a fresh handshake on the calling
                    // thread, and it does not set mEnableHandShakeEvent.
                    case 3:
                        sendHandShake();
                        break;
                }
            } else if (type.equals(TYPE_RESPONSE)) {
                String method = head.optString("method");
                // opcode becomes 0 only when the hash case matches and the method equals
                // METHOD_HANDSHAKE; every other response takes the default branch, which only
                // logs.
                byte opcode = -1;
                switch (method.hashCode()) {
                    case 70679543:
                        if (method.equals(METHOD_HANDSHAKE)) {
                            opcode = 0;
                        }
                        break;
                }

                switch (opcode) {
                    case 0: {
                        // Wakes the waiting mHandshakeCheckRunable, if any, whether the response
                        // reports success or failure, so an error response does not also start a
                        // retry.
                        if (mHandShakeSem != null) {
                            mHandShakeSem.release();
                        }
                        // optInt returns 0 when errcode is missing, so a response without errcode
                        // counts as success.
                        int errorCode = head.optInt("errcode");
                        LogUtils.d(TAG, "rtcmessage response method:" + method + " errcode:" + errorCode);
                        if (errorCode == 0) {
                            // Cancels any queued retry and restarts the retry budget for the next
                            // handshake.
                            if (mReHandShakeNum > 0) {
                                mHandler.removeCallbacks(mReHandshakeRunable);
                                mReHandShakeNum = 0;
                            }
                            if (body != null) {
                                JSONObject streamerInfoObj = body.optJSONObject("streamer_info");
                                // Only the first reported version is kept; later handshakes leave
                                // mStreamerVersion unchanged.
                                if (streamerInfoObj != null && mStreamerVersion.isEmpty()) {
                                    mStreamerVersion = streamerInfoObj.optString("version");
                                    LogUtils.d(TAG, "rtcmessage handshake succeed streamer version:" + mStreamerVersion);
                                }
                            }
                            // Fires at most once per onOpen, because the flag is cleared right
                            // after the event.
                            if (mEvents != null && mEnableHandShakeEvent) {
                                mEvents.onWebSocketHandShakeSucceed();
                                mEnableHandShakeEvent = false;
                            }
                        } else {
                            // A non-zero errcode is reported as a status string, for example "RTC
                            // WebSocket handshake error:401", and no retry is scheduled.
                            if (mEvents != null) {
                                String msg = "RTC WebSocket handshake error:" + errorCode;
                                mEvents.onWebSocketConnectStatus(msg);
                            }
                        }
                        break;
                    }
                    default: {
                        int errorCode = head.optInt("errcode");
                        LogUtils.d(TAG, "rtcmessage response method:" + method + " errcode:" + errorCode);
                        break;
                    }
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; exceptions from listener callbacks are caught by
            // the inner try blocks around them.
            LogUtils.e(TAG, "string to json exception: " + e.toString());
        }
    }

    /**
     * Scheduled by onClose for close code 2. It tears the socket down, which fires
     * onWebSocketDisconnected(0), and then opens a fresh one through connect.
     */
    private Runnable mReConnectRunable = new Runnable(){
        @Override
        public void run() {
            innerDisconnect();
            innerConnect();
            // Counted after the attempt starts; onClose compares this count with
            // mOptions.mReConnectCount to decide whether to try again.
            mReConnectNum++;
            mEvents.onWebSocketConnectStatus("RTC Signal WebSocket reconnecting");
        }
    };

    /**
     * Posted after a handshake timeout. With the default count of 2, the first two timeouts each
     * resend the handshake, and a third timeout gives up. That makes three handshakes at most.
     */
    private Runnable mReHandshakeRunable = new Runnable(){
        @Override
        public void run() {
            // Giving up reports an error status, resets the count and suppresses the succeed event
            // for this connection.
            if (mReHandShakeNum >= mOptions.mReHandShakeCount) {
                mHandler.removeCallbacks(mReHandshakeRunable);
                if (mEvents != null) {
                    String msg = "RTC WebSocket handshake error";
                    mEvents.onWebSocketConnectStatus(msg);
                }
                mReHandShakeNum = 0;
                if (mEnableHandShakeEvent) {
                    mEnableHandShakeEvent = false;
                }

                LogUtils.d(TAG,"rtcmessage handshake retry failed!");
                return;
            }

            // sendHandShake posts a new timeout check, so each retry is itself timed.
            sendHandShake();
            mReHandShakeNum++;
        }
    };

    /**
     * Once posted, it sends a heartbeat and reposts itself every mOptions.mHeartBeatDelay ms until
     * innerDisconnect removes it.
     */
    private Runnable mHeartBeatRunable = new Runnable(){
        @Override
        public void run() {
            sendHeartBeat();
            mHandler.postDelayed(this, mOptions.mHeartBeatDelay);
        }
    };

    /**
     * Blocks the handler thread for up to HANDSHAKE_TIMEOUT ms, so anything else posted to
     * mHandler runs only after the wait ends. A response that arrives before the semaphore is
     * created finds nothing to release.
     */
    private Runnable mHandshakeCheckRunable = new Runnable(){
        @Override
        public void run() {
            // handshake 超时检测
            mHandShakeSem = new Semaphore(0);
            try {
                // The permit comes only from the handshake response branch of parseMessage.
                if (mHandShakeSem.tryAcquire(HANDSHAKE_TIMEOUT, TimeUnit.MILLISECONDS)) {
                    mHandShakeSem = null;
                    LogUtils.d(TAG,"rtcmessage recv handshake resp succeed");
                } else {
                    LogUtils.d(TAG,"rtcmessage recv handshake resp timeout");
                    mHandShakeSem = null;
                    // Posted rather than run inline, so the retry is queued behind any work
                    // already waiting on the handler thread.
                    mHandler.post(mReHandshakeRunable);
                }
            } catch (InterruptedException e) {
                LogUtils.e(TAG, "websocket connectInternal ex:" + e.toString());
            }
        }
    };

    /**
     * Public alias of connect, used by the reconnect runnable.
     */
    public void innerConnect() {
        LogUtils.d(TAG, "rtcmessage innerConnect");
        connect();
    }

    /**
     * Order matters: pending runnables are removed first so that no queued handshake or reconnect
     * runs against the connection that is being dropped.
     */
    private void innerDisconnect() {
        LogUtils.d(TAG, "rtcmessage innerDisconnect");
        // removeCallbacks drops only queued runs; a runnable that is executing right now, such as
        // the reconnect runnable calling this method, keeps running.
        mHandler.removeCallbacks(mReConnectRunable);
        mHandler.removeCallbacks(mReHandshakeRunable);
        mHandler.removeCallbacks(mHeartBeatRunable);
        mHandler.removeCallbacks(mHandshakeCheckRunable);

        mOfferSdp = "";
        // Checked by sendHandShake, so a handshake already queued on the handler does nothing
        // after this point.
        this.mIsDisconnected = true;
        synchronized (this) {
            if (webSocketConnection != null) {
                LogUtils.d(TAG,"rtcmessage cutOff");
                // Done under the instance lock, so no sender can use the connection while it is
                // being cut off and nulled.
                webSocketConnection.cutOff(false);
                LogUtils.d(TAG,"rtcmessage cutOff end");
                webSocketConnection = null;
            }
        }

        // Fires even if there was no connection to close; code 0 marks a disconnect made by this
        // client, unlike the socket codes forwarded from onClose.
        if (mEvents != null) {
            mEvents.onWebSocketDisconnected(0);
        }
    }

    /**
     * Skips silently when not connected or after innerDisconnect. Otherwise it sends the SDK
     * version as body.sdk_info and queues the timeout check.
     */
    private void sendHandShake() {
        synchronized (this) {
            if (null == webSocketConnection || !webSocketConnection.isConnected() || mIsDisconnected) return;
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            jsonPut(head, "type", TYPE_REQUEST);
            jsonPut(head, "method", METHOD_HANDSHAKE);
            jsonPut(head, "cid", mCloudId);
            jsonPut(json, "head", head);

            JSONObject body = new JSONObject();
            JSONObject sdkinfo = new JSONObject();
            jsonPut(sdkinfo, "version", mSdkVersion);
            jsonPut(body, "sdk_info", sdkinfo);
            jsonPut(json, "body", body);

            LogUtils.d(TAG, "rtcmessage sendHandShake");
            webSocketConnection.sendMessage(json.toString());
            // Queued from inside the lock but run later on the handler thread, so the lock is not
            // held during the three-second wait.
            mHandler.post(mHandshakeCheckRunable);
        }
    }

    /**
     * Sends a head-only heartbeat message, and only while the connection is live.
     */
    private void sendHeartBeat() {
        synchronized (this) {
            if (null == webSocketConnection || !webSocketConnection.isConnected()) {
                return;
            }
            JSONObject json = new JSONObject();
            JSONObject head = new JSONObject();
            jsonPut(head, "type", TYPE_REQUEST);
            jsonPut(head, "method", METHOD_HEARTBEAT);
            jsonPut(head, "cid", mCloudId);
            jsonPut(json, "head", head);

            LogUtils.d(TAG, "rtcmessage sendHeartBeat");
            webSocketConnection.sendMessage(json.toString());
        }
    }

    /**
     * getString and getInt throw JSONException when id, label or candidate is missing; the
     * candidate branch of parseMessage catches it.
     */
    private IceCandidate toJavaCandidate(JSONObject json) throws JSONException {
        return new IceCandidate(
                json.getString("id"), json.getInt("label"), json.getString("candidate"));
    }

    /**
     * Turns the checked JSONException into an unchecked one, so the message builders need no try
     * blocks.
     */
    private static void jsonPut(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Receives the socket lifecycle for every connection opened by connect; onMessage passes each
     * payload straight to parseMessage.
     */
    private WebSocketConnectionHandler webSocketHandler = new WebSocketConnectionHandler() {
        @Override
        public void onOpen() {
            // A successful open ends the reconnect sequence: any queued reconnect is cancelled and
            // the counter returns to 0.
            if (mReConnectNum > 0) {
                mHandler.removeCallbacks(mReConnectRunable);
                mReConnectNum = 0;
            }
            LogUtils.i(TAG, "onOpen:" + mReConnectNum);

            mHandler.post(new Runnable() { // send handshake msg
                @Override
                public void run() {
                    // Set on the handler thread just before sending, so only this handshake may
                    // fire onWebSocketHandShakeSucceed.
                    mEnableHandShakeEvent = true;
                    sendHandShake();
                }
            });

            // Builds the ICE server list the same way connect does for an already-open socket.
            if (mEvents != null) {
                iceServers = new ArrayList<>();
                String[] CoturnServerUrls = mOptions.mCoturnServer.split(",");
                for (String conturnServer: CoturnServerUrls) {
                    if (!TextUtils.isEmpty(conturnServer.trim())) {
                        iceServers.add(new PeerConnection.IceServer(conturnServer.trim()));
                        LogUtils.i(TAG, "add conturnServerUrl = " + conturnServer);
                    }
                }
                mEvents.onWebSocketConnected(iceServers);
            }
        }

        @Override
        public void onMessage(String payload) {
            parseMessage(payload);
        }

        @Override
        public void onClose(int code, String reason) {
            // Any close invalidates the stored offer, so the next offer after reconnecting is
            // treated as a first offer.
            mOfferSdp = "";
            if (code == 2) {
                // close code 2: retry connecting until the configured count is reached
                if (mReConnectNum >= mOptions.mReConnectCount) {
                    // With the default count of 2, the first two code-2 closes each schedule a
                    // reconnect, and the third gives up with an error status.
                    mHandler.removeCallbacks(mReConnectRunable);
                    if (mEvents != null) {
                        String msg = "RTC Signal WebSocket connect error";
                        mEvents.onWebSocketConnectStatus(msg);
                    }
                    mReConnectNum = 0;
                } else {
                    // Delayed by mOptions.mReConnectDelay ms, 1500 by default, and counted only
                    // when the runnable runs.
                    mHandler.postDelayed(mReConnectRunable, mOptions.mReConnectDelay);
                }
            } else {
                // Any other close code goes straight to the listener and no reconnect is
                // scheduled.
                if (mEvents != null) {
                    mEvents.onWebSocketDisconnected(code);
                }
            }
        }
    };

    /**
     * Plain mutable settings, read each time a retry decision is made; changing a field after
     * construction affects later decisions.
     */
    public static class HmWebSocketConnectOptions {
        /**
         * The retry counts limit retries made after the first attempt, not the total number of
         * attempts.
         */
        public int mReConnectCount = 2;
        public int mReConnectDelay = 1500; // 1.5s
        public int mReHandShakeCount = 2;
        public int mReHandShakeDelay = 1000; // ms
        public int mHeartBeatDelay = 1500; // ms

        /**
         * Must not be null, because connect and onOpen call split on it whenever events are set.
         */
        public String mCoturnServer; // coturn server url list ,use ",".

        /**
         * Only the ICE server list is required; the counts and delays keep their defaults unless
         * they are set afterwards.
         */
        public HmWebSocketConnectOptions(String coturnserver) {
            mCoturnServer = coturnserver;
        }
    }

    /**
     * Callback interface for messages delivered on signaling channel.
     */
    public interface HmWebSocketClientEvents {
        /**
         * Callback fired once a remote offer description is received.
         */
        void onWebSocketRemoteDescription(final SessionDescription sdp);
        /**
         * Receives the payload of an extension request whose cid matched, only when that payload
         * is non-empty.
         */
        void onWebSocketRecvExtMessage(final String payload);

        /**
         * Callback fired once remote Ice candidate is received.
         */
        void onWebSocketRemoteIceCandidate(final IceCandidate candidate);

        /**
         * Callback fired once WebSocket is closed.
         */
        void onWebSocketDisconnected(final int code);

        /**
         * Callback fired once WebSocket is open.
         */
        void onWebSocketConnected(List<PeerConnection.IceServer> iceServers);

        /**
         * Callback fired once WebSocket handshake is succeed. ( just once)
         */
        void onWebSocketHandShakeSucceed();

        /**
         * Callback fired once WebSocket connect status.
         */
        void onWebSocketConnectStatus(final String status);

        /**
         * Callback fired once websocket send message succeed
         */
        void onWebSocketSendMessage(final String event, JSONObject body);

        /**
         * Callback , recved different OFFER sdp
         */
        void onWebSocketForceDisconnectRTC(String msg);
    }

    // below API 21, explicitly enable TLSv1.2
    private void setTLSEnabledProtocols(WebSocketOptions options) {
        // LOLLIPOP is API 21; at or above it the options keep the library's default protocol list.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
            return;
        options.setTLSEnabledProtocols(new String[]{"TLSv1.2"});
    }

}
