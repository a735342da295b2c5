package com.netease.epay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.core.EpayHelper;
import com.netease.epay.sdk.core.UserCredentials;
import com.netease.epay.sdk.wallet.R;
import com.netease.epay.sdk.wallet.ui.AccountDetailActivity;
import com.netease.epay.sdk.wallet.ui.WalletPayManagerActivity;

import org.robolectric.Robolectric;

import java.time.Duration;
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

    /** The wallet opened by its public entry (EpayHelper.openWallet), then its pay settings from the account page. */
    public static WalletPayManagerActivity openPaySettings(String user) throws ClassNotFoundException {
        signIn(user);
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        new EpayHelper(e -> { }).openWallet(host);
        AccountDetailActivity detail = waitForNext(next(host));
        detail.findViewById(R.id.rl_paymanage).performClick();
        return next(detail);
    }

    /** Runs the main looper until the condition holds (answers arrive from the stand-in's thread). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** The view under root whose text is the text given (buttons of the SDK's message dialogs). */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Waits until the activity starts another one, and creates that one. */
    public static <T extends Activity> T waitForNext(Activity from) throws ClassNotFoundException {
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from);
    }

    /** Creates the activity the given one started last, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
