package com.privilin.hmcp.rtmp.widgets;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import com.privilin.hmcp.beans.ButtonMappings;
import com.privilin.hmcp.beans.GamePadId;
import com.privilin.hmcp.beans.PlayStreamPayload;
import com.privilin.hmcp.beans.PlayStreamPayloadData;
import com.privilin.hmcp.beans.PointCoord;
import com.privilin.hmcp.beans.PointCoord2;
import com.privilin.hmcp.business.WebSocketManager;
import com.privilin.hmcp.countly.CountlyUtil;
import com.privilin.hmcp.utils.CcallJava;
import com.privilin.hmcp.utils.KeyMapUtil;
import com.privilin.hmcp.utils.LogUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

/**
 * =====================================
 * <p>
 * 描    述: Hmcp云流点播View
 * =====================================
 */
public class BaseRtmpVideoView extends IjkVideoView implements CcallJava.RtmpOnFrameDelayListener {

    private static final String TAG = BaseRtmpVideoView.class.getSimpleName();

    public ConcurrentHashMap<String, String> mapModeEventMap;
    public ConcurrentHashMap<Integer, String> mapFnModeEventMap;//特殊fn处理
    public ArrayList<Integer> fnList;
    public String mappingVersion;//如果有就是新版数据
    public ConcurrentHashMap<Integer, PointCoord> mappingEventMap;
    public boolean mFnDown;

    public FPoint dpadPoint;
    public ButtonMappings mCurrentButtonMappings;
    public boolean gamepadEventDetected;
    public PointCoord mTrackBallL, mTrackBallR;
    public PointCoord mTrackBallRZ;
    public PointCoord buttonDirection;
    public DpadTimer dpadtimer;
    public boolean morePointIsRun;
    public int mCurrentInputMode;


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
        public boolean equals(Object o) {
            if (o instanceof FPoint) {
                FPoint other = (FPoint) o;
                return x == other.x && y == other.y;
            }
            return false;
        }

        @Override
        public String toString() {
            return "( x = " + x + " , y = " + y + ")";
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        LogUtils.d(TAG, "onKeyUp -----------: " + keyCode);
        // In input mode 4 only gamepad buttons are handled. Keyboard keys return false without
        // being sent.
        if (mCurrentInputMode == 4) {
            if (!KeyEvent.isGamepadButton(keyCode)) {
                return false;
            }

            // The gamepad start message is sent only once per view. The flag is set only if a
            // socket manager existed to send it, so a failed attempt is retried on the next
            // gamepad event.
            if (!gamepadEventDetected && sendMessageToInstance("startGamePad:")) {
                gamepadEventDetected = true;
            }
            LogUtils.e(TAG, "onKeyup -----------:KeyEvent.isGamepadButton(keyCode) " + keyCode);
            mappingProcessKey(event, 2);
        } else {
            // The delete key sets isDelListen before interceptKey is checked, so the flag is set
            // even when the key is then intercepted.
            if (keyCode == KeyEvent.KEYCODE_DEL) {
                isDelListen = true;
            }
            if (interceptKey(keyCode))
                return false;

            int passKey = KeyMapUtil.androidKeyCode2PASSKey(keyCode);
            // A result of 0 means no PASS key mapping exists, so the key name text is sent under
            // action "0" instead.
            if (passKey != 0) {
                sendKeyboardEvent("keyUp", passKey);
            } else {
                sendKeyboardEvent("0", KeyEvent.keyCodeToString(event.getKeyCode()));
            }
        }
        return false;
    }

    private boolean isRtmpValidate(PlayStreamPayload playStreamPayload) {
        if (playStreamPayload == null) {
            return false;
        }
        PlayStreamPayloadData dataBean = playStreamPayload.data;
        if (dataBean == null) {
            return false;
        }
        // All three stream URLs are required. If any one is null or empty, the payload is
        // rejected.
        if (TextUtils.isEmpty(dataBean.videoUrl) || TextUtils.isEmpty(dataBean.audioUrl) || TextUtils.isEmpty(dataBean.inputUrl)) {
            return false;
        }
        return true;
    }

    /**
     * 方向键处理
     *
     * @param mapKey 方向键
     */
    public void processDpadInput(int keycode, int mapKey) {

    }

    /**
     * 方向键 延时
     *
     * @param keyCode
     * @param coord
     */
    public void startDpadTimer(int keyCode, PointCoord coord) {
        LogUtils.e(TAG, "===startTimer ====");
        if (dpadtimer == null) {
            // A timer is created only when none is running. A second call while one is active
            // keeps the first key and coordinate. cleanDpadTimer must run before a new direction
            // can start.
            dpadtimer = new DpadTimer(80 * 1, 20, keyCode, coord);
            dpadtimer.start();
        }
    }

    public void cleanDpadTimer() {
        if (dpadtimer != null) {
            LogUtils.e("mTimeOutTask", "cleanTimer");
            dpadtimer.cancel();
            dpadtimer = null;
        }
    }


    public boolean sendMessageToInstance(String eventContent) {
        // Every call is recorded under the same event id, with "1" only for the gamepad start
        // message. It returns true only if a socket manager was present to send the text.
        if ("startGamePad:".equals(eventContent)) {
            CountlyUtil.recordEvent("13001", "1");
        } else {
            CountlyUtil.recordEvent("13001", "0");
        }
        if (mWebSocketManager != null) {
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            return true;
        } else {
            return false;
        }
    }


    public void mappingProcessKey(KeyEvent event, int actionType) {
        LogUtils.e(TAG, "onKeyDown -----------:mappingProcessKey  mappingVersion" + mappingVersion);
        if (TextUtils.isEmpty(mappingVersion)) {
            processKey(event, actionType);//旧版数据
        } else {
            processKey2(event, actionType);//新版数据
        }
    }

    /**
     * * if cached mode button map event, then send key up at accordance
     *
     * @param event
     * @return
     */
    public boolean processKey(KeyEvent event, int actionType) {
        // In the old format, the fn key only toggles mFnDown and sends no event. Unmapped keys
        // return false.
        if (event.getRepeatCount() == 0 && mCurrentButtonMappings != null) {
            int keycode = event.getKeyCode();

            // fn key
            if (mCurrentButtonMappings.buttonFn == keycode) {
                if (actionType == 1) {
                    mFnDown = true;
                } else {
                    mFnDown = false;
                }
                return true;
            }
            PointCoord coord = getMapPointCoord(keycode);
            if (coord == null)
                return false;

            // When there is no right trackball, the first mapped key pressed records its
            // coordinate in mTrackBallRZ. Only that same key's release sends the up event from
            // mTrackBallRZ's current x and y, which may have moved since the press. mTrackBallRZ
            // must be non-null on this path.
            if (mTrackBallR == null) {
                if (actionType == 1) {
                    // keyCode 0 in mTrackBallRZ marks the slot as free. A second key pressed while
                    // the slot is held does not take it over.
                    if (mTrackBallRZ.keyCode == 0) {
                        mTrackBallRZ.oX = coord.x;
                        mTrackBallRZ.oY = coord.y;
                        mTrackBallRZ.x = coord.x;
                        mTrackBallRZ.y = coord.y;
                        mTrackBallRZ.keyCode = keycode;
                    }
                } else if (actionType == 2) {
                    if (mTrackBallRZ.keyCode == keycode) {
                        mTrackBallRZ.keyCode = 0;
                        sendMotionEvent(actionType, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                        cacheModeMapEvent(actionType, mTrackBallRZ.x, mTrackBallRZ.y, null);
                        return true;
                    }
                }
            }

            boolean ok = sendMotionEvent(actionType, coord);
            if (ok) {
                cacheModeMapEvent(actionType, coord.x, coord.y, null);
            }
            return ok;
        } else
            return false;
    }

    /**
     * 单一键 原有的逻辑
     *
     * @param keycode
     * @return
     */
    public PointCoord getMapPointCoord(int keycode) {
        PointCoord coord = null;
        switch (keycode) {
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
            case KeyEvent.KEYCODE_BUTTON_L2:
                coord = mCurrentButtonMappings.buttonL2;
                break;
            case KeyEvent.KEYCODE_BUTTON_L1:
                coord = mCurrentButtonMappings.buttonL1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R1:
                coord = mCurrentButtonMappings.buttonR1;
                break;
            case KeyEvent.KEYCODE_BUTTON_R2:
                coord = mCurrentButtonMappings.buttonR2;
                break;
            // The numbers 994 to 997 are not Android key codes. They are used here for the four
            // direction mappings.
            case 997:
                coord = mCurrentButtonMappings.buttonUp;
                break;
            case 996:
                coord = mCurrentButtonMappings.buttonDown;
                break;
            case 995:
                coord = mCurrentButtonMappings.buttonLeft;
                break;
            case 994:
                coord = mCurrentButtonMappings.buttonRight;
                break;
        }
        return coord;
    }

    /**
     * 判断是否有新的数据格式  数据为null or 数据为空
     */
    public boolean MappingEventMapIsEmpty() {
        if (mappingEventMap == null || mappingEventMap.isEmpty()) {
            return true;
        } else {
            return false;
        }
    }

    public void cacheModeMapEvent(int actionType, float x, float y, PointCoord coord) {
        // The cache key is the two floats joined with nothing between them. An action-1 then
        // action-2 pair on the same coordinate adds the entry and then removes it.
        String field = x + "" + y;
        if (actionType == 1) {
            if (coord == null) {
                // The leading 2 is written into every cached entry. clearMapModeEvent replays the
                // stored string as is, so the cached text must be a full message ready to send.
                String eventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
                mapModeEventMap.put(field, eventContent);
            } else {
                // The coord is compared by reference, so only the exact shared objects
                // buttonDirection, mTrackBallL and mTrackBallR are matched. For these the value
                // stored is the coordinate text, not a full message.
                if (coord == buttonDirection) {
                    mapModeEventMap.put("dpadDirection", field);
                } else if (coord == mTrackBallL) {
                    mapModeEventMap.put("trackBallL", field);
                } else if (coord == mTrackBallR) {
                    mapModeEventMap.put("trackBallR", field);
                }
            }
        } else if (actionType == 2) {
            if (coord == null) {
                mapModeEventMap.remove(field);
            } else {
                if (coord == buttonDirection) {
                    mapModeEventMap.remove("dpadDirection");
                } else if (coord == mTrackBallL) {
                    mapModeEventMap.remove("trackBallL");
                } else if (coord == mTrackBallR) {
                    mapModeEventMap.remove("trackBallR");
                }
            }
        }
    }

    public void cacheModeMapEvent2(int actionType, float x, float y, int keycode) {
        if (actionType == 1) {
            String eventContent = String.format(Locale.US, "mouse:%d:%.4f,%.4f", 2, x, y);
            mapFnModeEventMap.put(keycode, eventContent);
        } else if (actionType == 2) {
            mapFnModeEventMap.remove(keycode);
        }
    }

    public boolean processKey2(KeyEvent event, int actionType) {


        // Key repeats (repeat count above zero) are dropped, so a held button sends one down and
        // one up. An empty or null mapping table makes every key fall through and return false.
        if (event.getRepeatCount() == 0 && !MappingEventMapIsEmpty()) {
            int keycode = event.getKeyCode();
            boolean isKeyRemove = false;
            PointCoord coord = mappingEventMap.get(keycode);
            if (coord == null)
                return false;


            if (coord.isFn) {
                //fn key
                if (actionType == 1) {
                    mFnDown = true;
                    fnList.add(keycode);
                } else {
                    // only the first pressed fn key is checked
                    if (!fnList.isEmpty() && fnList.get(0) == keycode) {
                        fnList.remove(0);
                        cleanFnModeMapEvent(keycode, true);
                    }
                    if (fnList.isEmpty()) {
                        mFnDown = false;
                    }
                }

                return false;
            } else {

                if (actionType == 1) {
                    if (mFnDown) {
                        for (int i = fnList.size(); i > 0; i--) {
                            // Fn combos are stored under keycode + fnKey * 1000. With fn key 102
                            // held and key 96 pressed, the lookup key is 102096. The loop walks
                            // fnList from the most recently pressed fn key back to the first.
                            int fnKey = keycode + fnList.get(i - 1) * 1000;
                            if (mappingEventMap.containsKey(fnKey)) {
                                coord = mappingEventMap.get(fnKey);
                                if (!(coord == null)) {
                                    List<PointCoord2> list = coord.pointList;
                                    if (list != null && list.size() > 0) {
                                        if (!morePointIsRun) {
                                            sendMorePointEvent(coord, actionType);
                                            continue;
                                        }
                                    }
                                }
                                if (morePointIsRun) {
                                    continue;
                                }
                                sendMappingEvent(coord, actionType, fnKey);
                                isKeyRemove = true;
                            }
                        }

                        // If no fn combo matched and no multi-point run is active, the plain
                        // mapping for the key is sent. A held fn key therefore does not block the
                        // unmodified mapping.
                        if (!isKeyRemove && !morePointIsRun) {
                            sendMappingEvent(coord, actionType, keycode);
                        }
                    } else {
                        List<PointCoord2> list = coord.pointList;
                        if (list != null && list.size() > 0) {
                            if (!morePointIsRun) {
                                sendMorePointEvent(coord, actionType);
                            }
                        } else {
                            if (morePointIsRun) {
                                return false;
                            }
                            sendMappingEvent(coord, actionType, coord.keyCode);
                        }
                    }

                } else {
                    if (morePointIsRun) {
                        return false;
                    }
                    cleanFnModeMapEvent(keycode, false);


                }
                return false;
            }
        } else {
            return false;
        }
    }

    public void processKey2(int keycode, int actionType) {
        // The action value is used as the key action of the synthetic event, and its repeat count
        // is 0, so it always passes the repeat filter.
        KeyEvent event = new KeyEvent(actionType, keycode);
        processKey2(event, actionType);
    }

    public boolean sendMorePointEvent(PointCoord coord, int actionType) {
        boolean ok = false;
        // Before the multi-point thread starts, every cached pressed mapping is replayed and both
        // caches are emptied. morePointIsRun is set first, and while it is set single-key and
        // joystick input are ignored. This method always returns false.
        if (actionType == 1) {
            setMorePointIsRun(true);

            for (String key : mapModeEventMap.keySet()) {
                clearMapModeEvent(key);
            }
            mapModeEventMap.clear();

            for (int key : mapFnModeEventMap.keySet()) {
                clearMapModeEvent2(key);
            }
            mapFnModeEventMap.clear();
            MorePointThread morePointThread = new MorePointThread(coord);
            morePointThread.start();
        }
        return ok;
    }

    public void clearMapModeEvent(String field) {
        if ("dpadDirection".equals(field)) {
            // Each cached drag is released by sending action 3 and then action 2 at the stored
            // point. These calls use a null-safe overload, so a missing trackball sends nothing.
            sendMotionEvent(3, dpadPoint);
            sendMotionEvent(2, dpadPoint);
        } else if ("trackBallL".equals(field)) {
            sendMotionEvent(3, mTrackBallL);
            sendMotionEvent(2, mTrackBallL);
        } else if ("trackBallR".equals(field)) {
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if ("trackBallRMove".equals(field)) {//右轮盘
            sendMotionEvent(3, mTrackBallR);
            sendMotionEvent(2, mTrackBallR);
        } else if ("morePointMove".equals(field)) {
            // The cached value for "morePointMove" holds only coordinates, so the action prefix is
            // added here. Action 3 is sent first, then 2.
            String eventContent = String.format(Locale.US, "mouse:%d:%s", 3, mapModeEventMap.get(field));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent);
            String eventContent2 = String.format(Locale.US, "mouse:%d:%s", 2, mapModeEventMap.get(field));
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, eventContent2);

        } else {
            // For plain keys the stored string is already a full message. This relies on
            // mWebSocketManager being non-null.
            mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapModeEventMap.get(field));

        }
    }

    public void setMorePointIsRun(boolean bl) {
        this.morePointIsRun = bl;
    }


    public void cleanFnModeMapEvent(int keycode, boolean isfn) {
        LogUtils.d(TAG, "cleanFnModeMapEvent keycode:" + keycode + " isfn" + isfn);
        ArrayList<Integer> someOne = new ArrayList<>();
        for (int keyNew : mapFnModeEventMap.keySet()) {
            // With isfn set, keyNew / 1000 gives the fn part of a combo key. Otherwise keyNew %
            // 1000 gives the plain key part, so 102096 % 1000 = 96. Only the non-fn case adds keys
            // to the release list, so calling this with isfn true sends nothing.
            int keyOld = isfn ? keyNew / 1000 : keyNew % 1000;
            if (keycode == keyOld && !isfn) {
                someOne.add(keyNew);
            }
        }
        if (someOne.size() < 1) {
            return;
        }
        for (int key:someOne){
            // Each key collected is released through its own mapping entry. A combo key such as
            // 102096 therefore sends the up event for the combo's coordinate.
            sendMappingEvent(mappingEventMap.get(key), 2, key);
        }
    }


    public boolean sendMappingEvent(PointCoord coord, int keyAction, int keyCode) {
        LogUtils.e("HmcpVideoView", "onKeyDown -----------:cleanFnModeMapEvent 0" + keyCode + " coord: " + coord + " actionType" + keyAction + " mTrackBallR==null：" + (mTrackBallR == null));
        if (coord == null)
            return false;
        if (mTrackBallR == null) {
            if (keyAction == 1) {
                // This follows the same slot rule as processKey, but ownership is keyed by
                // coord.keyCode instead of the event's keycode.
                if (mTrackBallRZ.keyCode == 0) {
                    mTrackBallRZ.oX = coord.x;
                    mTrackBallRZ.oY = coord.y;
                    mTrackBallRZ.x = coord.x;
                    mTrackBallRZ.y = coord.y;
                    mTrackBallRZ.keyCode = coord.keyCode;
                }
            } else if (keyAction == 2) {
                if (mTrackBallRZ.keyCode == coord.keyCode) {
                    mTrackBallRZ.keyCode = 0;
                    sendMotionEvent(keyAction, new FPoint(mTrackBallRZ.x, mTrackBallRZ.y));
                    cacheModeMapEvent(keyAction, mTrackBallRZ.x, mTrackBallRZ.y, null);
                    // On release the fn cache entry is removed too, so the multi-point cleanup
                    // does not replay an up event for this key.
                    cacheModeMapEvent2(keyAction, coord.x, coord.y, keyCode);
                    LogUtils.d(TAG, "cacheModeMapEvent cacheModeMapEvent2");
                    return true;
                }
            }
        }

        boolean ok = sendMotionEvent(keyAction, coord);
        if (ok && null != coord) {
            cacheModeMapEvent2(keyAction, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }

        return ok;
    }

    public boolean sendKeboardEvent(PointCoord coord, int keyAction, int keyCode) {
        LogUtils.e("HmcpVideoView", "sendKeboardEvent -----------:cleanFnModeMapEvent 0" + keyCode + " coord: " + coord + " actionType" + keyAction + " mTrackBallR==null：" + (mTrackBallR == null));
        boolean ok = sendMotionEvent(keyAction, coord);
        if (ok) {
            cacheModeMapEvent2(keyAction, coord.x, coord.y, keyCode);
            LogUtils.d(TAG, "cacheModeMapEvent2");
        }

        return ok;
    }

    public void clearMapModeEvent2(int field) {
        mWebSocketManager.sendTextMessage(WebSocketManager.WebSocketType.TYPE_INSTANCE, mapFnModeEventMap.get(field));
    }

    public boolean sendMotionEvent(int action, PointCoord coord) {
        if (coord != null) {
            FPoint point = new FPoint(coord.x, coord.y);
            sendMotionEvent(action, point);
            return true;
        }
        return false;
    }

    public static final GamePadId[] __GAME_PAD_LIST = {
            new GamePadId(8380, 21760)
    };

    public boolean isGamePad(UsbDevice dev) {
        // first check VendorId/ProductId
        for (GamePadId game : __GAME_PAD_LIST) {
            // A listed vendor and product id pair is matched first. After that, any device with a
            // HID interface counts as a gamepad, so keyboards and mice match as well.
            if (game.vendorId == dev.getVendorId() && game.productId == dev.getProductId())
                return true;
        }

        // search thru interfaces
        for (int i = 0; i < dev.getInterfaceCount(); i++) {
            UsbInterface ptr = dev.getInterface(i);
            if (ptr.getInterfaceClass() == UsbConstants.USB_CLASS_HID) {
                return true;
            }
        }

        return false;
    }

    /**
     * Process MotionEvent.
     *
     * @param event
     * @return
     */
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Mouse input is reported before the multi-point check, so it is sent even while a
        // multi-point run is active.
        if ((event.getSource() & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {

            sendInputDevice(2, 1);
        }
        if (morePointIsRun) {
            return false;
        }
        if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK
                && event.getAction() == MotionEvent.ACTION_MOVE) {
            if (!gamepadEventDetected && sendMessageToInstance("startGamePad:")) {
                gamepadEventDetected = true;
            }
            // 上报手柄输入法
            sendInputDevice(3, 1);
            // Process all historical movement samples in the batch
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
}
