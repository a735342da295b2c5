package com.netease.epay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Session set-up and waiting for the wallet stand-in's answers in the SDK's tests. */
public final class EpayTestSupport {
    private EpayTestSupport() {
    }

    public static void signIn(String user) {
        EpayHelper.initUser(UserCredentials.initWithAccountId(user));
        EpayHelper.initPlatform("platform", "1", "sign");
        EpayHelper.initSession("session-" + user, "1");
        EpayHelper.initBizParamInfo("");
    }

    /** Runs the main looper until the condition holds (answers arrive from the stand-in's thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Creates the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
