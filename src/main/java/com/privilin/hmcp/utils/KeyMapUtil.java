package com.privilin.hmcp.utils;

import android.view.KeyEvent;

/**
 * Android key codes as the instance's input takes them: gamepad buttons keep their codes, the
 * phone's back key is the instance's back.
 */
public class KeyMapUtil {

    public static int androidKeyCode2PASSKey(int keyCode) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_ESCAPE:
                return KeyEvent.KEYCODE_BACK;
            case KeyEvent.KEYCODE_NUMPAD_ENTER:
                return KeyEvent.KEYCODE_ENTER;
            default:
                return keyCode;
        }
    }
}
