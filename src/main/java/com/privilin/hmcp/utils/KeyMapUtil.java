package com.privilin.hmcp.utils;

import android.view.KeyEvent;

/**
 * Android key codes the instance's keyboard input takes as they are (letters, digits,
 * punctuation, D-pad, enter, delete, space, tab, back; escape is back). Other keys map to 0: the
 * view sends them by name.
 */
public class KeyMapUtil {

    public static int androidKeyCode2PASSKey(int keyCode) {
        if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
            return KeyEvent.KEYCODE_BACK;
        }
        if (keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
            return KeyEvent.KEYCODE_ENTER;
        }
        boolean passed = keyCode == KeyEvent.KEYCODE_BACK
                || (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9)
                || (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_CENTER)
                || (keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_PERIOD)
                || keyCode == KeyEvent.KEYCODE_TAB
                || keyCode == KeyEvent.KEYCODE_SPACE
                || (keyCode >= KeyEvent.KEYCODE_ENTER && keyCode <= KeyEvent.KEYCODE_AT)
                || keyCode == KeyEvent.KEYCODE_FORWARD_DEL;
        return passed ? keyCode : 0;
    }
}
