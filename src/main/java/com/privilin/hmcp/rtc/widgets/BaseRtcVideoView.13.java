package com.privilin.hmcp.rtc.widgets;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.view.InputDevice;
import android.view.MotionEvent;
import com.privilin.hmcp.Constants;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.TrackBallUtil;
import com.privilin.hmcp.widgets.CountDownTimer;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import org.webrtc.privilin.HmDataChannelDeviceSwitch;
import org.webrtc.privilin.HmDataChannelManager;
import org.webrtc.privilin.HmInput;

/**
 * Sends a joystick-driven view's pad input to the remote instance, either as touch gestures at
 * mapped screen points (input mode 4) or as raw pad messages (input mode 1).
 */
public class BaseRtcVideoView extends IjkVideoView {
    public TrackBallTask mTrackBallTask;
    public float mLastX, mLastY, mLastZ, mLastRZ, mLastHatX, mLastHatY;

    /**
     * Devices with these vendor/product pairs count as gamepads even when they expose no HID
     * interface.
     */
    public static final GamePadId[] __GAME_PAD_LIST = new GamePadId[]{
            new GamePadId(0x20BC, 0x5500),
    };
    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    public boolean gamepadEventDetected;
    public int mAxisStatus;
    public int mAxisStatusR;
    public PointCoord mTrackBallL;
    public PointCoord mTrackBallR;
    public PointCoord mTrackBallRZ;
    public boolean mTrackBallRMove;
    public boolean morePointIsRun;

    public ConcurrentHashMap<String, String> mapModeEventMap;
    public int mCurrentInputMode;
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap;
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;

    public FPoint dpadPoint;

    /**
     * Fires once after its delay. Ticks do nothing. It delays the final up event so that a stick
     * briefly passing through centre does not end the gesture.
     */
    public class TrackBallTask extends CountDownTimer {
        public TrackBallTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
        }

        @Override
        public void onFinish() {
            // The up is sent only if the stick is still released. Status 2 means released and
            // waiting. A new deflection changes the status first, so the pending up is skipped.
            if (mAxisStatus == 2) {
                sendMotionEvent(2, mTrackBallL);
                cacheModeMapEvent(2, 0, 0, (PointCoord) mTrackBallL);
                mAxisStatus = 0;
            }
        }
    }

    /**
     * A plain float coordinate pair used as the payload for sendMotionEvent.
     */
    public static class FPoint {
        public FPoint(float x, float y) {
            this.x = x;
            this.y = y;
        }

        public FPoint() {
        }

        public float x;
        public float y;

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof FPoint) {
                FPoint point = (FPoint) obj;
                // Exact float comparison, so points that differ only by rounding are not equal.
                return (x == point.x && y == point.y);
            } else {
                return false;
            }
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }

    /**
     * Releases whatever is currently held for the given mapping mode. Point-based modes send a
     * move (3) and then an up (2) at their anchor, so the remote sees the touch end where it
     * started.
     */
    public void clearMapModeEvent(String mode) {
        String eventContent;
        if ("dpadDirection".equals(mode)) {
            sendMotionEvent(3, dpadPoint);
            sendMotionEvent(2, dpadPoint);
        } else if ("trackBallL".equals(mode)) {
            sendMotionEvent(3, mTrackBallL);
            sendMotionEvent(2, mTrackBallL);
        } else if ("trackBallR".equals(mode)) {
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if ("trackBallRMove".equals(mode)) {
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if ("morePointMove".equals(mode)) {
            // The stored value for this mode is reused as the coordinate part of a mouse message.
            // Action 3 is sent first, then action 2, in the same order as the point-based modes.
            eventContent = String.format(Locale.US, "mouse:%d:%s", 3, mapModeEventMap.get(mode));
            // The data channel is used only when the stream is RTC and the channel is enabled. If
            // the input device is missing, the message is logged and dropped, not sent over the
            // WebSocket.
            if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                if (hmInput != null) {
                    hmInput.send(eventContent, true);

                } else {
                    LogUtils.i(TAG, "DataChannel Input==send failed");
                }

            } else {
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            }
            eventContent = String.format(Locale.US, "mouse:%d:%s", 2, mapModeEventMap.get(mode));
            if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                if (hmInput != null) {
                    hmInput.send(eventContent, true);

                } else {
                    LogUtils.i(TAG, "DataChannel Input==send failed");
                }
            } else {
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            }
        } else {
            // For any other mode, the stored message text is sent as it is.
            if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                if (hmInput != null) {
                    hmInput.send(mapModeEventMap.get(mode), true);

                } else {
                    LogUtils.i(TAG, "DataChannel Input==send failed");
                }
            } else {
                mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(mode));
            }

        }
    }

    public void setMorePointIsRun(boolean morePointIsRun) {
        this.morePointIsRun = morePointIsRun;
    }

    /**
     * Finds the Fn-combination entries whose plain key part matches keyCode and sends an up for
     * each. For example, key 113045 splits into 113 and 45. With isFn false it matches keyCode 45.
     * With isFn true, no key is ever collected.
     */
    public void cleanFnModeMapEvent(int keyCode, boolean isFn) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keyCode + " isfn" + isFn);
        ArrayList<Integer> list = new ArrayList<>();
        for (Integer key : mapFnModeEventMap.keySet()) {
            // Fn combinations are stored as fnKey * 1000 + keyCode
            int num;
            if (isFn) {
                num = key / 1000;
            } else {
                num = key % 1000;
            }
            if (keyCode == num && !isFn) {
                list.add(key);
            }
        }
        // If nothing matches, return here so no up events are sent.
        if (list.size() < 1) {
            return;
        }
        // Keys are gathered first and released afterwards, so the map is not walked while
        // sendMappingEvent may change it.
        for (Integer key : list) {
            sendMappingEvent(mappingEventMap.get(key), 2, key);
        }
    }

    /**
     * Sends a mapped key as a touch action and caches it for later release. While the right
     * trackball is unmapped, mTrackBallRZ must be non-null here. The first key to press (1) claims
     * it as the origin for right-stick aiming. Only that same key's release (2) lifts it.
     */
    public boolean sendMappingEvent(PointCoord coord, int actionType, int keyCode) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" + keyCode
                + " coord: " + coord + " actionType" + actionType
                + " mTrackBallR==null\uff1a" + (mTrackBallR == null));
        if (coord != null && mTrackBallR == null) {
            if (actionType == 1) {
                // A keyCode of 0 means the aim point is free. A second key pressed while it is
                // held does not move the origin.
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.x = mTrackBallRZ.oX = coord.x;
                    mTrackBallRZ.y = mTrackBallRZ.oY = coord.y;
                    mTrackBallRZ.keyCode = coord.keyCode;
                }
            } else if (actionType == 2) {
                if (mTrackBallRZ.keyCode == coord.keyCode) {
                    mTrackBallRZ.keyCode = 0;
                    // The up is sent at the current aimed position, not at the key's own point,
                    // because the stick may have moved the touch.
                    sendMotionEvent(actionType, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    cacheModeMapEvent(actionType, mTrackBallRZ.x, mTrackBallRZ.y, null);
                    cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
                    LogUtils.d(TAG, "cacheModeMapEvent cacheModeMapEvent2");
                    return true;
                }
            }
        }
        // If coord is null, nothing is sent and nothing is cached, and the method returns false.
        boolean processed = sendMotionEvent(actionType, coord);
        if (processed && coord != null) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }
        return processed;
    }

    /**
     * Same as the plain path of sendMappingEvent, without trackball handling. A null coord returns
     * false before coord is read.
     */
    public boolean sendKeboardEvent(PointCoord coord, int actionType, int keyCode) {
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0" + keyCode
                + " coord: " + coord + " actionType" + actionType
                + " mTrackBallR==null\uff1a" + (mTrackBallR == null));
        boolean processed = sendMotionEvent(actionType, coord);
        if (processed) {
            cacheModeMapEvent2(actionType, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }
        return processed;
    }

    /**
     * Sends the stored Fn-mode message for this key over the same transport choice as the other
     * senders.
     */
    public void clearMapModeEvent2(int key) {
        if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (hmInput != null) {
                hmInput.send(mapFnModeEventMap.get(key), true);
            } else {
                LogUtils.i(TAG, "DataChannel Input==send failed");
            }
        } else {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapFnModeEventMap.get(key));
        }
    }

    /**
     * Returns false when coord is null, so callers can skip caching an event that was never sent.
     */
    public boolean sendMotionEvent(int actionType, PointCoord coord) {
        if (coord != null) {
            sendMotionEvent(actionType, new FPoint(coord.x, coord.y));
            return true;
        }
        return false;
    }

    /**
     * The known ID list is checked first. After that, any device with a HID-class interface is
     * also accepted.
     */
    public boolean isGamePad(UsbDevice dev) {
        for (GamePadId id : __GAME_PAD_LIST) {
            if (id.vendorId == dev.getVendorId() && id.productId == dev.getProductId())
                return true;
        }

        for (int index = 0; index < dev.getInterfaceCount(); ++index) {
            UsbInterface intf = dev.getInterface(index);
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_HID)
                return true;
        }

        return false;
    }


    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // A mouse source is reported before the morePointIsRun check, so it is recorded even while
        // that mode swallows motion events.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            sendInputDevice(0x2, 1);
        }
        if (morePointIsRun) {
            return false;
        }
        // Check that the event came from a game controller
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK &&
                event.getAction() == MotionEvent.ACTION_MOVE) {
            // The flag is set only when the start message was sent, so a failed send is retried on
            // the next move.
            if (!gamepadEventDetected) {
                if (sendMessageToInstance("startGamePad:")) {
                    gamepadEventDetected = true;
                }
            }
            sendInputDevice(0x3, 1);
            // Batched samples are replayed oldest first, and the current sample comes last, so no
            // stick motion between frames is lost.
            final int historySize = event.getHistorySize();
            // Process the movements starting from the
            // earliest historical position in the batch
            for (int i = 0; i < historySize; i++) {
                // Process the event at historical position i
                processJoystickInput(event, i);
            }

            // Process the current movement sample in the batch (position -1)
            processJoystickInput(event, -1);
            return true;
        }
        return super.onGenericMotionEvent(event);
    }

    public void processJoystickInput(MotionEvent event,
                                     int historyPos) {

        // Events without a device cannot be centred against axis ranges, so they are ignored.
        InputDevice mInputDevice = event.getDevice();
        if (mInputDevice == null) {
            return;
        }

        // Left stick (x, y), right stick (z, rz) and hat (xHat, yHat) positions.
        float x = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_X, historyPos);
        float xHat = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_HAT_X, historyPos);
        float y = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_Y, historyPos);
        float z = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_Z, historyPos);

        float yHat = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_HAT_Y, historyPos);

        float rz = getCenteredAxis(event, mInputDevice,
                MotionEvent.AXIS_RZ, historyPos);

        if (mCurrentInputMode == 4) {
            // Locale.US keeps the decimal separator a dot whatever the device locale is.
            String eventContent = String.format(Locale.US, "mode map:%.4f:%.4f:%.4f:%.4f", x, y, xHat, yHat);
            LogUtils.d(TAG, "processJoystickInput: " + eventContent);
            if (mTrackBallL != null) {
                // A centred stick starts the delayed release. The move back to the anchor is sent
                // now, and the up is sent later by TrackBallTask.
                if (x == 0 && y == 0) {
                    if (mAxisStatus == 1) {
                        mAxisStatus = 2;
                        sendMotionEvent(3, mTrackBallL);
                        // Any earlier pending release is cancelled, so only one timer is ever
                        // live.
                        cancelTimer(mTrackBallTask);
                        mTrackBallTask = new TrackBallTask(Constants.TRACK_BALL_TASK_TIMER, Constants.TRACK_BALL_TASK_TIMER);
                        mTrackBallTask.start();
                    }
                } else {
                    if (mAxisStatus != 1) {
                        LogUtils.d("ButtonMapp", "mAxisStatus == ACTION_DOWN_TYPE: " + eventContent);
                        // When distencePC rejects the raw values, getPCdistence supplies
                        // replacement coordinates as strings.
                        if (!TrackBallUtil.distencePC(x, y)) {
                            String[] pointSt = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(pointSt[0]);
                            y = Float.parseFloat(pointSt[1]);

                        }
                        // In portrait the stick axes are rotated. Screen x follows stick y, and
                        // screen y moves against stick x. For example, with rx 0.1 and y 0.5, the
                        // point is anchor x + 0.05.
                        if (mOrientation == ScreenOrientation.PORTRAIT) {
                            sendMotionEvent(3, new FPoint(mTrackBallL.x + (mTrackBallL.rx * y), mTrackBallL.y - (mTrackBallL.ry * (x))));
                        } else {
                            sendMotionEvent(3, new FPoint(mTrackBallL.x + (mTrackBallL.rx * x), mTrackBallL.y + (mTrackBallL.ry * (y))));
                        }
                    } else {
                        if (TrackBallUtil.distencePC(x, y)) {
                            sendMotionEvent(3, new FPoint(mTrackBallL.x + (mTrackBallL.rx * x), mTrackBallL.y + (mTrackBallL.ry * (y))));
                        } else {
                            String[] pointSt = TrackBallUtil.getPCdistence(x, y);
                            x = Float.parseFloat(pointSt[0]);
                            y = Float.parseFloat(pointSt[1]);
                            sendMotionEvent(3, new FPoint(mTrackBallL.x + (mTrackBallL.rx * x), mTrackBallL.y + (mTrackBallL.ry * (y))));
                        }
                    }
                }
            }
            // Right stick status uses the same values: 1 means held and 2 means released.
            if (mTrackBallR != null) {
                if (z == 0 && rz == 0) {
                    if (mAxisStatusR == 1) {
                        mAxisStatusR = 2;
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(false, z, rz);
                        } else {
                            sendMotionEvent(3, mTrackBallR);
                            sendMotionEvent(2, mTrackBallR);
                            cacheModeMapEvent(2, 0, 0, mTrackBallR);
                        }
                    }
                } else {
                    if (mAxisStatusR != 1) {
                        mAxisStatusR = 1;
                        if (!mTrackBallRMove) {
                            sendMotionEvent(1, mTrackBallR);
                            cacheModeMapEvent(1, 0, 0, mTrackBallR);
                        } else {
                            sendMotionEvent(1, mTrackBallR);
                            sendTrackBallRMove(true, z, rz);
                            cacheModeMapEvent(1, 0, 0, mTrackBallR);
                        }
                    } else {
                        // A missing radius defaults to 0.18, so full deflection offsets the point
                        // by 0.18 from the anchor. For example, z 0.5 gives +0.09.
                        if (mTrackBallR.rx == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.rx");
                            mTrackBallR.rx = 0.18f;
                        }
                        if (mTrackBallR.ry == 0) {
                            LogUtils.d(TAG, "init mTrackBallR.ry");
                            mTrackBallR.ry = 0.18f;
                        }
                        if (mTrackBallRMove) {
                            sendTrackBallRMove(true, z, rz);
                        } else {
                            sendMotionEvent(3, new FPoint(mTrackBallR.x + (mTrackBallR.rx * z), mTrackBallR.y + (mTrackBallR.ry * rz)));
                        }

                    }
                }
            }

            // Right-stick aiming applies only while a key holds mTrackBallRZ (keyCode not 0). The
            // offset is measured from the fixed origin oX/oY, so it does not build up over time.
            if (mTrackBallRZ != null) {
                if (mTrackBallRZ.keyCode != 0 && ((rz != 0) || (z != 0))) {
                    if (!TrackBallUtil.distencePC(z, rz)) {
                        String[] pointSt = TrackBallUtil.getPCdistence(z, rz);
                        z = Float.parseFloat(pointSt[0]);
                        rz = Float.parseFloat(pointSt[1]);
                    }
                    // The x and y scales differ. For example, z 1 gives oX + 0.06, and rz 1 gives
                    // oY + 0.11.
                    float x1 = mTrackBallRZ.x = mTrackBallRZ.oX + 0.06f * z;
                    float y2 = mTrackBallRZ.y = mTrackBallRZ.oY + 0.11f * rz;
                    sendMotionEvent(3, new FPoint(x1,
                            y2));
                }
            }

            mappingProcessDpad(xHat, yHat);

        } else if (mCurrentInputMode == 1 && mWebSocketManager != null) {
            boolean hasEvent = false;
            boolean hasEvent1 = false;
            boolean hasEvent2 = false;
            // In raw mode a message is sent only when a stick value changes, and the last values
            // are kept per axis.
            if (mLastX != x) {
                mLastX = x;
                hasEvent = true;
            }
            if (mLastY != y) {
                mLastY = y;
                hasEvent = true;
            }
            if (mLastZ != z) {
                mLastZ = z;
                hasEvent1 = true;
            }
            if (mLastRZ != rz) {
                mLastRZ = rz;
                hasEvent1 = true;
            }
            if (hasEvent || hasEvent1) {
                String eventContent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, z, rz);
                if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                    HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                    if (hmInput != null) {
                        hmInput.send(eventContent, true);

                    } else {
                        LogUtils.i(TAG, "DataChannel Input==send failed");
                    }
                } else {
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
                }

                // downEventMap holds the message that would zero this stick while it is
                // off-centre. The entry is removed once the stick is centred, so only held sticks
                // need releasing.
                if (hasEvent) {
                    if (x == 0 && y == 0) {
                        downEventMap.remove("gamePadTrackBallL");
                    } else {
                        // The left stick is zeroed here while the right stick keeps its current
                        // values.
                        eventContent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", 0.0f, 0.0f, z, rz);
                        downEventMap.put("gamePadTrackBallL", eventContent);
                    }

                }
                if (hasEvent1) {
                    if (z == 0 && rz == 0) {
                        downEventMap.remove("gamePadTrackBallR");
                    } else {
                        eventContent = String.format(Locale.US, "gamePad:MOVE_EVENT:%.4f:%.4f:%.4f:%.4f", x, y, 0.0f, 0.0f);
                        downEventMap.put("gamePadTrackBallR", eventContent);
                    }
                }
            }
            if (mLastHatX != xHat) {
                mLastHatX = xHat;
                hasEvent2 = true;
            }
            if (mLastHatY != yHat) {
                mLastHatY = yHat;
                hasEvent2 = true;
            }
            // Both hat axes are sent whenever either one changes.
            if (hasEvent2) {
                // DPad
                String eventContent = String.format(Locale.US, "gamePad:ABS_HAT0X:%.4f", xHat);
                if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                    HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                    if (hmInput != null) {
                        hmInput.send(eventContent, true);

                    } else {
                        LogUtils.i(TAG, "DataChannel Input==send failed");
                    }
                } else {
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
                }
                eventContent = String.format(Locale.US, "gamePad:ABS_HAT0Y:%.4f", yHat);
                if (HmcpManager.getInstance().isRtcStream() && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
                    HmInput hmInput = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
                    if (hmInput != null) {
                        hmInput.send(eventContent, true);

                    } else {
                        LogUtils.i(TAG, "DataChannel Input==send failed");
                    }
                } else {
                    mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
                }
                if (yHat == 0 && xHat == 0) {
                    downEventMap.remove("gamePadABS");
                } else {
                    // An empty value only marks the hat as held.
                    downEventMap.put("gamePadABS", "");
                }

            }
        }
    }
}
