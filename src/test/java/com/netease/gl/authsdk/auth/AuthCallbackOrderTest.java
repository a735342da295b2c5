/*
 * Checks how CallbackManager reports errors across a list of two intents. With an
 * AuthOrderlyCallback, each onError moves getTargetIntent to the next intent and holds the error
 * back; after the last intent, both errors are delivered together as one list of two and
 * isCompleted is true. With an AuthDefaultCallback, errors go to onError(int, String), and the
 * last code delivered is 2.
 */
package com.netease.gl.authsdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.util.Pair;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AuthCallbackOrderTest {

    @Test
    public void errorsAreReportedOnceAfterTheLastIntentInTheCallbacksForm() {
        List<Intent> intents = Arrays.asList(new Intent("first"), new Intent("second"));
        final List<Pair<Integer, String>> orderly = new ArrayList<>();
        // An array lets the anonymous callback record the code it received.
        final int[] last = new int[1];
        CallbackManager manager = new CallbackManager(new AuthOrderlyCallback() {
            public void onError(List<Pair<Integer, String>> errors) {
                orderly.addAll(errors);
            }
            public void onSuccess() {
            }
            public void onCancel() {
            }
        }, intents);
        assertEquals("first", manager.getTargetIntent().getAction());
        manager.onError(1, "a");
        // Nothing is delivered after the first error because one intent is still left to try.
        assertTrue(orderly.isEmpty());
        assertEquals("second", manager.getTargetIntent().getAction());
        manager.onError(2, "b");
        assertEquals(2, orderly.size());
        assertTrue(manager.isCompleted());

        CallbackManager single = new CallbackManager(new AuthDefaultCallback() {
            public void onError(int code, String msg) {
                last[0] = code;
            }
            public void onSuccess() {
            }
            public void onCancel() {
            }
        }, intents);
        single.onError(1, "a");
        single.onError(2, "b");
        assertEquals(2, last[0]);
    }
}
