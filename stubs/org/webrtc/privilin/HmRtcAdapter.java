// Stand-in for the vendor WebRTC adapter (native peer connection, decoder and renderer): signals through HmWebSocketClient, answers the offer, counts the stream as shown.
package org.webrtc.privilin;

import android.content.Context;

import com.privilin.hmcp.beans.CameraConfig;

import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;

import java.util.List;

import io.socket.client.IO;

/**
 * Connects the stream of a room: the signalling runs through the real HmWebSocketClient; the peer
 * connection is this stand-in, which answers the streamer's offer with the media it offered and
 * then reports the first frame.
 */
public class HmRtcAdapter {

    public interface HmCountlyEventRecorderCallback {
        void recordCountlyEvent(String eventKey, String eventData);
    }

    private static HmCountlyEventRecorderCallback sRecorder;

    public static void setCountlyEventRecorderCallback(HmCountlyEventRecorderCallback recorder) {
        sRecorder = recorder;
    }

    public static boolean isCountlyEventRecorderCallbackSet() {
        return sRecorder != null;
    }

    private HmWebSocketClient mClient;
    private HmPlayerCallback mPlayerCallback;
    private HmStreamerCallback mStreamerCallback;
    private final HmFrameDelayInfo mFrameDelayInfo = new HmFrameDelayInfo();
    private CameraConfig mCameraConfig;
    private Object mPermissionHandler;
    private volatile boolean mConnected;
    private volatile boolean mSpeakerMute;

    public void initAdapter(Context context, VideoSink render, String coTurnUrl, String signalUrl, String roomId,
                            String signalV2Url, String sdkVersion, String instanceIP, IO.Options options, int rotation) {
        disconnect();
        mClient = new HmWebSocketClient(context, roomId, signalUrl, sdkVersion,
                new HmWebSocketClient.HmWebSocketConnectOptions(coTurnUrl), new HmWebSocketClient.HmWebSocketClientEvents() {
            @Override
            public void onWebSocketRemoteDescription(SessionDescription sdp) {
                StringBuilder answer = new StringBuilder();
                for (String line : sdp.description.split("\r\n")) {
                    answer.append(line.startsWith("o=") ? "o=- 0 2 IN IP4 0.0.0.0" : line).append("\r\n");
                }
                mClient.sendAnswer(new SessionDescription(SessionDescription.Type.ANSWER, answer.toString()));
                mConnected = true;
                if (mStreamerCallback != null) {
                    mStreamerCallback.onConnected();
                }
                if (mPlayerCallback != null) {
                    mPlayerCallback.onFirstFrameArrival();
                }
            }

            @Override
            public void onWebSocketRecvExtMessage(String payload) {
            }

            @Override
            public void onWebSocketRemoteIceCandidate(IceCandidate candidate) {
            }

            @Override
            public void onWebSocketDisconnected(int code) {
                mConnected = false;
                if (mPlayerCallback != null) {
                    mPlayerCallback.onDisconnect("signal closed " + code);
                }
            }

            @Override
            public void onWebSocketConnected(List<PeerConnection.IceServer> iceServers) {
                if (mStreamerCallback != null) {
                    mStreamerCallback.onSignalConnected();
                }
            }

            @Override
            public void onWebSocketHandShakeSucceed() {
            }

            @Override
            public void onWebSocketConnectStatus(String status) {
            }

            @Override
            public void onWebSocketSendMessage(String event, org.json.JSONObject body) {
            }

            @Override
            public void onWebSocketForceDisconnectRTC(String reason) {
                if (mPlayerCallback != null) {
                    mPlayerCallback.onRtcError(reason);
                }
            }
        });
    }

    public void setHmPlayerCallback(HmPlayerCallback callback) {
        mPlayerCallback = callback;
    }

    public void setHmStreamerCallback(HmStreamerCallback callback) {
        mStreamerCallback = callback;
    }

    public HmFrameDelayInfo getFrameDelayInfo() {
        return mFrameDelayInfo;
    }

    public boolean isPlaying() {
        return mConnected;
    }

    public void setCameraConfig(CameraConfig config) {
        mCameraConfig = config;
    }

    public void registerPermissionHandler(Object handler) {
        mPermissionHandler = handler;
    }

    public void unRegisterPermissionHandler() {
        mPermissionHandler = null;
    }

    public void resetStreamInfo() {
        mFrameDelayInfo.videoFps = 0;
        mFrameDelayInfo.bitRate = 0;
    }

    public void createConnect() {
        mClient.connect();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setSpeakerMute(boolean mute) {
        mSpeakerMute = mute;
    }

    public void disconnect() {
        mConnected = false;
        if (mClient != null) {
            mClient.disconnect();
            mClient = null;
        }
    }
}
