package com.privilin.hmcp.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone keyboard's input as the play view hands it on to the cloud.
 */
@RunWith(RobolectricTestRunner.class)
public class HmcpInputConnectionTest {

    private final List<String> seen = new ArrayList<>();

    private HmcpInputConnection connection(Activity activity) {
        View target = new View(activity);
        BaseInputConnection base = new BaseInputConnection(target, false) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                seen.add((event.getAction() == KeyEvent.ACTION_DOWN ? "down " : "up ") + event.getKeyCode());
                return true;
            }
        };
        return new HmcpInputConnection(base, false, new HmIMEManager.HmKeyBoardListener() {
            @Override
            public void onKeyBoardFlowMode() {
                seen.add("flow");
            }

            @Override
            public boolean onKeyBoardShowHeight(int height) {
                seen.add("show " + height);
                return true;
            }

            @Override
            public boolean onKeyBoardHide() {
                seen.add("hide");
                return true;
            }

            @Override
            public void onError() {
                seen.add("error");
            }
        }, activity);
    }

    @Test
    public void backspaceBecomesADeleteKeyPress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        connection(activity).deleteSurroundingText(1, 0);

        assertEquals(List.of("down " + KeyEvent.KEYCODE_DEL, "up " + KeyEvent.KEYCODE_DEL), seen);
    }

    @Test
    public void eachDeletedCharacterBecomesItsOwnDeleteKeyPress() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        connection(activity).deleteSurroundingText(2, 1);

        String del = "down " + KeyEvent.KEYCODE_DEL, delUp = "up " + KeyEvent.KEYCODE_DEL;
        assertEquals(List.of(del, delUp, del, delUp,
                "down " + KeyEvent.KEYCODE_FORWARD_DEL, "up " + KeyEvent.KEYCODE_FORWARD_DEL), seen);
    }

    @Test
    public void finishedComposingReportsTheKeyboardHiddenOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HmcpInputConnection connection = connection(activity);

        connection.finishComposingText();
        connection.finishComposingText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        connection.finishComposingText();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        assertEquals(List.of("hide"), seen);
    }
}
