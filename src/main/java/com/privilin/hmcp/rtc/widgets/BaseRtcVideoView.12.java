package com.privilin.hmcp.rtc.widgets;

import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import com.privilin.hmcp.HmcpManager;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.CloudPlayInfo;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.SwitchStreamTypeData;
import com.privilin.hmcp.beans.WebRtcInfo;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.enums.ScreenOrientation;
import com.privilin.hmcp.listeners.OnStreamTypeChangeListener;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import com.privilin.hmcp.utils.Utils;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import org.webrtc.privilin.HmDataChannelDeviceSwitch;
import org.webrtc.privilin.HmDataChannelManager;
import org.webrtc.privilin.HmInput;

public class BaseRtcVideoView extends IjkVideoView {
    private static final String TAG = BaseRtcVideoView.class.getSimpleName();

    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    public ConcurrentHashMap<String,String> mapModeEventMap;
    public ConcurrentHashMap<Integer,String> mapFnModeEventMap;
    public ArrayList<Integer> fnList;
    private boolean isChangeStreamType;
    public int curCloudServiceState;//mmode service state;
    public int mCurrentInputDevice;
    public int mCurrentInputMode;
    public DpadTimer dpadtimer;
    public boolean mFnDown;
    public boolean morePointIsRun;
    public boolean gamepadEventDetected;
    public String mCoTurnUrl;
    public String mVInputUrl;
    public ButtonMappings mCurrentButtonMappings;

    public static class FPoint {
        public float x;
        public float y;

        public FPoint(float xx, float yy) {
            x = xx;
            y = yy;
        }

        public FPoint() {
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof FPoint) {
                FPoint point = (FPoint) o;
                return this.x == point.x && this.y == point.y;
            }
            return false;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("( x = ");
            sb.append(x);
            sb.append(" , y = ");
            sb.append(y);
            sb.append(")");
            return sb.toString();
        }
    }

    private OnStreamTypeChangeListener mOnStreamTypeChangeListener;

    /**
     * Logs and reports the activity orientation after an orientation change.
     */
    private void recordOrientationChange() {
        // Prefers the attached context; the application context is only a fallback when no attach
        // context has been set.
        Context context = mAttachContext == null ? mAppContext : mAttachContext;
        int rotation = Utils.getSysOrientationRotation(context);
        ScreenOrientation currentOrientation = getConvertOrientation(rotation);
        if (currentOrientation != null) {
            // The flag name is inverted relative to its test: a PORTRAIT conversion result is
            // reported as LANDSCAPE in the message below.
            boolean isLandScape = currentOrientation == ScreenOrientation.PORTRAIT;
            String msg = "after orientation changed, the activity orientation is: " + (isLandScape ? "LANDSCAPE" : "PORTRAIT");
            CountlyUtil.recordEvent("13424", msg);
            LogUtils.d(TAG, msg);
        } else {
            CountlyUtil.recordErrorEvent("get OS orientation error, OS rotation = " + rotation);
        }
    }

    /**
     * Reports a changed input device to the player listener.
     *
     * @param device        device
     * @param operationType operationType
     */
    public void sendInputDevice(int device, int operationType) {
        LogUtils.d(TAG, "sendInputDevice: " + device + " mCurrentInputDevice:" + mCurrentInputDevice + " mListener != null:" + (mListener != null));
        // Only notifies on an actual device change; mCurrentInputDevice is updated only when a
        // listener exists, so a change seen with no listener is reported again later.
        if (mCurrentInputDevice != device && mListener != null) {
            mListener.onInputDevice(device, operationType);
            mCurrentInputDevice = device;
        }
    }

    /**
     * start record
     */
    @Override
    public void startRecord() {
        // Nothing is recorded until a record result with parameters is available.
        if (mRecordResult == null || mRecordResult.getParm() == null) {
            return;
        }
        startRecord(mRecordResult);
    }

    /**
     * reset test
     */
    @Override
    public void disconnectWSTest() {
        if (mWebSocketManager != null) {
            mWebSocketManager.disconnect2Instance();
            String end = "abc";
            mVInputUrl = mVInputUrl + end;
            connect2Instance(mVInputUrl);
        }
    }

    @Override
    public String getStreamingDomain() {
        if (!TextUtils.isEmpty(mCoTurnUrl)) {
            // A coTurn URL such as "turn:host:3478" splits into exactly three parts and the host
            // is the middle one. With more colons, e.g. an IPv6 host "turn:fe80::1:3478", the
            // first scheme prefix and the last port segment are stripped and everything between is
            // kept.
            String[] result = mCoTurnUrl.split(":");
            if (result.length == 3) {
                return result[1];
            } else if (result.length > 1) {
                // replace() removes every occurrence of the text, not just the first, so a host
                // that repeats the scheme or port text would lose those parts too.
                String temp = mCoTurnUrl.replace(result[0] + ":", "");
                String temp2 = temp.replace(":" + result[result.length - 1], "");
                return temp2;
            }
        }
        // Also returned for a URL with no colon at all, since a single split part yields neither
        // branch.
        return null;
    }

    /**
     * setChangeStreamTypeListener
     *
     * @param listener listener
     */
    @Override
    public void setStreamTypeChangeListener(OnStreamTypeChangeListener listener) {
        mOnStreamTypeChangeListener = listener;
    }

    @Override
    public void changeStreamType(int apkType, PlayStreamPayloadData playData) {
        if (mRequestManager != null) {
            SwitchStreamTypeData switchStreamTypeData = new SwitchStreamTypeData();
            switchStreamTypeData.mCloudId = mRequestManager.getCloudId();
            switchStreamTypeData.type = "RTMP";
            switchStreamTypeData.apkType = apkType;
            switchStreamTypeData.playData = playData;
            // A fresh CloudPlayInfo receives a copy of the current status so the switch data is
            // not tied to this view's live instance.
            CloudPlayInfo targetCloudPlayInfo = new CloudPlayInfo();
            targetCloudPlayInfo.syncStatus(cloudPlayInfo);
            switchStreamTypeData.cloudPlayInfo = targetCloudPlayInfo;
            switchStreamTypeData.clientImeType = mClientImeType;

            // Assumes a listener was registered through setStreamTypeChangeListener; with none set
            // this throws once a request manager exists.
            mOnStreamTypeChangeListener.onChange(switchStreamTypeData);
        }
    }

    @Override
    public void setChangeStreamStatus(boolean changeType) {
        this.isChangeStreamType = changeType;
    }


    @Override
    public void loadSwitchStreamTypeData(SwitchStreamTypeData switchStreamTypeData) {
        // Marks the cloud service state as 2, the same value rePreparation sets before the next
        // preparation.
        curCloudServiceState = 2;
        this.switchStreamTypeData = switchStreamTypeData;
        // 同步停止播放时的状态到下一个蚂蜜获取到的新的 cloudPlayInfo 中
        if (switchStreamTypeData != null && switchStreamTypeData.cloudPlayInfo != null
                && cloudPlayInfo != null) {
            cloudPlayInfo.syncStatus(switchStreamTypeData.cloudPlayInfo);
        }
    }

    @Override
    public void releaseNotStop() {
        // Player state 5 is set first so the teardown steps below run with the view already marked
        // as released.
        mPlayerState = 5;
        if (cloudPlayInfo != null) {
            cloudPlayInfo.reset();
        }
        cancelRefreshStokenTask();
        // The stop-record message must go out before the WebSocket is disconnected on the next
        // line.
        sendWsMessageRecord("STOP_RECORD");
        disconnectWebSocket();
        cleanTimer();
        stopPlay();
        resetState();
        // The frame callback is detached before the proxy is reset so no frame reaches the old
        // callback afterwards.
        mFrameDataProxy.setHmFrameCallback(null);
        mFrameDataProxy.reset();
    }



    public void onInstanceConnected() {
        // Starts gamepad mode on the instance only if a joystick is already attached when the
        // connection comes up.
        if (this.joyStickInsert()) {
            // 连接手柄命令
            sendMessageToInstance("startGamePad:");
            gamepadEventDetected = true;
        }
    }

    public boolean joyStickInsert() {
        InputManager inputManager = (InputManager) getContext().getSystemService(Context.INPUT_SERVICE);
        int[] deviceIds = inputManager.getInputDeviceIds();

        for (int i = 0; i < deviceIds.length; ++i) {
            InputDevice device = inputManager.getInputDevice(deviceIds[i]);
            if (this.isJoystick(device)) {
                return true;
            }
        }

        return false;
    }

    /**
     * 手柄过滤
     *
     * @param device device
     * @return boolean
     */
    public boolean isJoystick(InputDevice device) {
        if (device == null) {
            LogUtils.d(TAG, "isJoystick: InputDevice is null");
            return false;
        } else {
            LogUtils.d(TAG, "isJoystick: " + device.getName() + ", source: " + device.getSources());
            // Both joystick source bits must be present; a device reporting only the class bit
            // does not count.
            return (device.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;
        }
    }

    public boolean hidDeviceInsert() {
        UsbManager usbManager = (UsbManager) getContext().getSystemService(Context.USB_SERVICE);

        HashMap<String, UsbDevice> deviceList = usbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        UsbDevice device;
        while (deviceIterator.hasNext()) {
            device = deviceIterator.next();
            LogUtils.i(TAG, String.format(Locale.US, "hidDeviceInser inserted device: %s", device.toString()));
            if (this.isGamePad(device)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyDown -----------: " + keyCode + ", " + event.getKeyCode()
                + "\n event: " + event.getKeyCharacterMap()
                + "\n characters: " + event.getCharacters()
                + "\n unicode: " + event.getUnicodeChar()
                + "\n source: " + event.getSource()
                + "\n string: " + event.toString()
                + "\n scan: " + event.getScanCode()
                + "\n number: " + event.getNumber());
        // Input mode 4 routes only gamepad buttons through the mapping tables; every other key is
        // dropped and not sent as keyboard input.
        if (mCurrentInputMode == 4) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }

            // If gamepad mode was not started at connect time it is requested lazily on the first
            // gamepad key, and retried on later keys while the send fails.
            if (!gamepadEventDetected) {
                gamepadEventDetected = sendMessageToInstance("startGamePad:");
            }
            LogUtils.e(TAG, "onKeyDown -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            // Action type 1 means key down and 2 means key up throughout the mapping code.
            mappingProcessKey(event, 1);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                // Cleared on delete down and set again on delete up, so isDelListen is false while
                // delete is held.
                isDelListen = false;
            }
            // 如果拦截不发送本按键
            if (interceptKey(keyCode)) return false;
            // 兼容Android keycode
            int androidKeyCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            // A zero result means the key has no mapping, so the Android key name is sent with "1"
            // for down and "0" for up instead.
            if (androidKeyCode != 0) {
                sendKeyboardEvent("keyDown", androidKeyCode);
            } else {
                String keyCodeString = KeyEvent.keyCodeToString(event.getKeyCode());
                sendKeyboardEvent("1", keyCodeString);
            }
        }

        // Always returns false so the event continues to normal Android handling as well.
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        if (mCurrentInputMode == 4) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }

            if (!gamepadEventDetected) {
                if (sendMessageToInstance("startGamePad:")) {
                    gamepadEventDetected = true;
                }
            }
            LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 2);
        } else {
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = true;
            }
            // 如果拦截不发送本按键
            if (interceptKey(keyCode)) return false;

            // 兼容Android keycode
            int androidKeyCode = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            if (androidKeyCode != 0) {
                sendKeyboardEvent("keyUp", androidKeyCode);
            } else {
                String keyCodeString = KeyEvent.keyCodeToString(event.getKeyCode());
                sendKeyboardEvent("0", keyCodeString);
            }
        }
        return false;
    }

    /**
     * 重启HmcpVideoView
     */
    private void rePreparation() {
        cleanTimer();
        this.stopPlay(true, false);
        this.disconnectSocketIo(true, true, true);
        curConnectState = 0;
        curCloudServiceState = 2;
    }

    /**
     * 检查RTC的必需参数
     *
     * @param playStreamPayload playStreamPayload
     * @return boolean
     */
    private boolean isRtcValidate(PlayStreamPayload playStreamPayload) {
        if (playStreamPayload == null) {
            return false;
        }
        PlayStreamPayloadData data = playStreamPayload.data;
        if (data == null) {
            return false;
        }
        WebRtcInfo webRtcInfo = data.webRtcInfo;
        if (webRtcInfo == null) {
            return false;
        }
        String signalUrl = webRtcInfo.signalUrl;
        String coTurnUrl = webRtcInfo.coTurnUrl;
        String roomId = webRtcInfo.roomId;
        // All three RTC fields must be non-empty; any null link in the payload chain also fails
        // the check.
        return !(TextUtils.isEmpty(signalUrl) || TextUtils.isEmpty(coTurnUrl) || TextUtils.isEmpty(roomId));
    }

    public void processDpadInput(int keycode, int action) {
    }

    public void startDpadTimer(int keycode, PointCoord coord) {
        LogUtils.e(TAG, "===startTimer ====");
        // Only one D-pad timer runs at a time; a second start while one is active is ignored,
        // including a different key code.
        if (this.dpadtimer == null) {
            this.dpadtimer = new DpadTimer(80, 20, keycode, coord);
            this.dpadtimer.start();
        }
    }

    public void cleanDpadTimer() {
        if (this.dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            this.dpadtimer.cancel();
            this.dpadtimer = null;
        }
    }

    /**
     * 向实例发送消息
     *
     * @param eventContent 消息内容
     */
    public boolean sendMessageToInstance(String eventContent) {
        // 数据统计
        if ("startGamePad:".equals(eventContent)) {
            CountlyUtil.recordEvent("13001", "1");
        } else {
            CountlyUtil.recordEvent("13001", "0");
        }

        // The data channel is preferred for RTC streams; when it is enabled but the input device
        // is absent the send fails rather than falling back to the WebSocket.
        if (HmcpManager.getInstance().isRtcStream()
            && HmDataChannelDeviceSwitch.getInstance().isDataChannelEnable()) {
            HmInput input = (HmInput) HmDataChannelManager.getInstance().getHmDCDeviceByName("PrivilinInput");
            if (input != null) {
                input.send(eventContent, true);
            } else {
                LogUtils.i(TAG, "DataChannel Input" + "==send failed");
                return false;
            }
        } else if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
        } else {
            return false;
        }
        // True means the message was handed off, not that the instance received it.
        return true;
    }

    public void mappingProcessKey(KeyEvent event, int actionType) {
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion" + mappingVersion);
        // An empty or null mappingVersion selects the fixed button layout; any other value selects
        // the key-value mapping from mappingEventMap.
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(event, actionType);
        } else {
            processKey2(event, actionType);
        }
    }

    public String mappingVersion;


    /**
     * 老版本的按键映射PointCoord，固定按钮映射逻辑
     * @param event event
     * @param actionType actionType
     * @return boolean
     */
    public boolean processKey(KeyEvent event, int actionType) {
        // Auto-repeat events are ignored so a held button produces one down and one up.
        if (event.getRepeatCount() == 0 && mCurrentButtonMappings != null) {
            int keyCode = event.getKeyCode();

            // The Fn button only toggles mFnDown and is never sent as a touch.
            if (mCurrentButtonMappings.buttonFn == keyCode) {
                if (actionType == 1) {
                    mFnDown = true;
                } else {
                    mFnDown = false;
                }
                return true;
            }

            PointCoord coord = this.getMapPointCoord(keyCode);

            if (coord == null) {
                return false;
            }

            //摇杆轮盘数据实现，不使用映射的关闭，
            if ((this.mTrackBallR == null)) {
                if (actionType == 1) {
                    if (this.mTrackBallRZ.keyCode == 0) {
                        this.mTrackBallRZ.oX = coord.x;
                        this.mTrackBallRZ.oY = coord.y;
                        this.mTrackBallRZ.x = coord.x;
                        this.mTrackBallRZ.y = coord.y;
                        this.mTrackBallRZ.keyCode = keyCode;
                    }

                } else if (actionType == 2) {
                    if (this.mTrackBallRZ.keyCode == keyCode) {
                        this.mTrackBallRZ.keyCode = 0;
                        sendMotionEvent(actionType, new FPoint(this.mTrackBallRZ.x, this.mTrackBallRZ.y));
                        cacheModeMapEvent(actionType, this.mTrackBallRZ.x, this.mTrackBallRZ.y, null);
                        return true;
                    }
                }
            }

            boolean success = sendMotionEvent(actionType, coord);
            if (success) {
                cacheModeMapEvent(actionType, coord.x, coord.y, null);
            }
            return success;
        }

        return false;
    }

    /**
     * 根据KeyCode获取按钮对应的位置信息
     *
     * @param keyCode keyCode
     * @return PointCoord
     */
    public PointCoord getMapPointCoord(int keyCode) {
        PointCoord coord = null;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_A:
                coord = mCurrentButtonMappings.buttonA;
                break;
            case KeyEvent.KEYCODE_BUTTON_B:
                coord = mCurrentButtonMappings.buttonB;
                break;
            case KeyEvent.KEYCODE_BUTTON_X:
                coord = mCurrentButtonMappings.buttonX;
                break;
            case KeyEvent.KEYCODE_BUTTON_Y:
                coord = mCurrentButtonMappings.buttonY;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                coord = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                coord = mCurrentButtonMappings.buttonR1;
                break;
            // Values 994 to 997 are private D-pad codes for right, left, down and up, not Android
            // key codes.
            case 994://右
                coord = mCurrentButtonMappings.buttonRight;
                break;
            case 995://左
                coord = mCurrentButtonMappings.buttonLeft;
                break;
            case 996://下
                coord = mCurrentButtonMappings.buttonDown;
                break;
            case 997://上
                coord = mCurrentButtonMappings.buttonUp;
                break;
            case KeyEvent.KEYCODE_BUTTON_L2:
                coord = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                coord = mCurrentButtonMappings.buttonR2;
                break;
            default:
                break;
        }

        return coord;
    }

    public PointCoord buttonDirection;

    public PointCoord mTrackBallL;
    public PointCoord mTrackBallR;

    public PointCoord mTrackBallRZ;//存储右摇杆，成对

    public boolean MappingEventMapIsEmpty() {
        if (mappingEventMap == null || mappingEventMap.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * 根据拆分的消息处理，每条消息对应不同的按键
     *
     * @param actionType   actionType
     * @param x            x
     * @param y            y
     * @param mappingCoord mappingCoord
     */
    public void cacheModeMapEvent(int actionType, float x, float y, PointCoord mappingCoord) {
        // The key is the two floats concatenated, e.g. x=0.5, y=0.25 gives "0.50.25". Different
        // pairs can produce the same key, and the up event must pass identical floats to remove
        // the down entry.
        String mouseKey = "" + x + y;
        if (actionType == 1) {
            if (mappingCoord == null) {
                String eventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f",
                        2, x, y);
                mapModeEventMap.put(mouseKey, eventContent);
            } else {// 轮盘
                // Wheel controls are compared by reference, so only the exact buttonDirection,
                // mTrackBallL or mTrackBallR objects are stored under their fixed names.
                if (mappingCoord == this.buttonDirection) {
                    mapModeEventMap.put("dpadDirection", mouseKey);
                } else if (mappingCoord == this.mTrackBallL) {
                    mapModeEventMap.put("trackBallL", mouseKey);
                } else if (mappingCoord == this.mTrackBallR) {
                    mapModeEventMap.put("trackBallR", mouseKey);
                }
            }
        } else if (actionType == 2) {
            //移除down的映射
            if (mappingCoord == null) {
                mapModeEventMap.remove(mouseKey);
            } else {// 轮盘
                if (mappingCoord == this.buttonDirection) {
                    mapModeEventMap.remove("dpadDirection");
                } else if (mappingCoord == this.mTrackBallL) {
                    mapModeEventMap.remove("trackBallL");
                } else if (mappingCoord == this.mTrackBallR) {
                    mapModeEventMap.remove("trackBallR");
                }
            }

        }
    }

    /**
     * 缓存下触摸映射事件
     *
     * @param actionType actionType
     * @param x          x
     * @param y          y
     * @param keyCode    keyCode
     */
    public void cacheModeMapEvent2(int actionType, float x, float y, int keyCode) {
        if (actionType == 1) {
            String eventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f",
                    2, x, y);
            // Keyed by key code, so a second down for the same code replaces the earlier touch.
            mapFnModeEventMap.put(keyCode, eventContent);

        } else if (actionType == 2) {
            mapFnModeEventMap.remove(keyCode);
        }

    }

    /**
     * 从后台获取的mappingInfo，映射信息通过key，value方式存储，
     *
     * @param event      event
     * @param actionType actionType
     * @return boolean
     */
    public boolean processKey2(KeyEvent event, int actionType) {
        if (event.getRepeatCount() == 0 && !MappingEventMapIsEmpty()) {
            int keyCode = event.getKeyCode();

            PointCoord coord = mappingEventMap.get(keyCode);

            if (coord == null) {
                return false;
            }

            if (coord.isFn) {
                if (actionType == 1) {
                    mFnDown = true;
                    // fnList holds Fn keys in press order and may hold the same key twice if it is
                    // pressed again before release.
                    fnList.add(keyCode);
                } else {
                    for (int i = 0; i < fnList.size(); i++) {
                        if (fnList.get(i) == keyCode) {
                            fnList.remove(i);
                            cleanFnModeMapEvent(keyCode, true);
                            break;
                        }
                    }

                    //如果为空将FN方向键消除
                    if (this.fnList.isEmpty()) {
                        mFnDown = false;
                    }
                }

            } else {

                boolean isHasfn = false;//判断当前按键是否有fn事件
                if (actionType == 1) {
                    if (mFnDown) {
                        //反向查询 处理多点功能
                        for (int i = fnList.size(); i > 0; i--) {
                            int fnkeyCode = fnList.get(i - 1);

                            int tempkeyCode = fnkeyCode * 1000 + keyCode;
                            if (mappingEventMap.containsKey(tempkeyCode)) {
                                coord = mappingEventMap.get(tempkeyCode);
                                if (coord != null && coord.pointList != null && coord.pointList.size() > 0 && !morePointIsRun) {
                                    sendMorePointEvent(coord, actionType);
                                } else if (!morePointIsRun) {
                                    sendMappingEvent(coord, actionType, tempkeyCode);
                                    isHasfn = true;
                                }
                            }
                        }

                        // Falls back to the plain mapping when no Fn combination matched. coord
                        // then holds the last combined lookup result, if any, rather than the
                        // plain mapping.
                        if (!isHasfn && !morePointIsRun) {
                            sendMappingEvent(coord, actionType, keyCode);
                        }


                    } else {
                        if (coord.pointList != null && coord.pointList.size() > 0 && !morePointIsRun) {
                            sendMorePointEvent(coord, actionType);
                        } else if (!morePointIsRun) {
                            sendMappingEvent(coord, actionType, coord.keyCode);
                        }

                    }

                } else {
                    // Release is ignored while a multi-point sequence runs; that sequence handles
                    // its own cleanup.
                    if (!morePointIsRun) {
                        cleanFnModeMapEvent(keyCode, false);
                    }

                    //移除down的映射
                }
            }
        }

        return false;
    }


    /**
     * Builds a key event for the key code and runs it through the mapping lookup.
     *
     * @param keyCode    keyCode
     * @param actionType actionType
     */
    public void processKey2(int keyCode, int actionType) {
        // actionType is passed as the KeyEvent action, so 1 and 2 become Android's ACTION_UP and
        // ACTION_MULTIPLE rather than down and up. processKey2 reads only the key code and repeat
        // count, so the mapping still works.
        KeyEvent keyEvent = new KeyEvent(actionType, keyCode);
        processKey2(keyEvent, actionType);
    }

    public boolean sendMorePointEvent(PointCoord coord, int actionType) {
        boolean success = false;
        if (actionType == 1) {
            // Blocks other mapping events before any held touches are released, so none is sent in
            // between.
            setMorePointIsRun(true);
            Iterator iter = ((AbstractMap) mapModeEventMap).keySet().iterator();
            while (iter.hasNext()) {
                String key = (String) iter.next();
                clearMapModeEvent(key);
            }
            // The map is cleared after the loop in case clearMapModeEvent does not remove entries
            // itself.
            mapModeEventMap.clear();

            Iterator iter2 = ((AbstractMap) mapFnModeEventMap).keySet().iterator();
            while (iter2.hasNext()) {
                int key = (Integer) iter2.next();
                clearMapModeEvent2(key);
            }
            mapFnModeEventMap.clear();

            MorePointThread morePointThread = new MorePointThread(coord);
            morePointThread.start();
        }
        // Always false; the multi-point sequence runs on its own thread and its outcome is not
        // reported here.
        return success;
    }
}
