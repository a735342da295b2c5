/*
 * Wraps FingerprintManager for fingerprint pay: callers set a callback and a purpose, call
 * authenticate, and call stopAuthenticate to stop listening. When a fingerprint is recognised,
 * PURPOSE_SET makes and stores a new random token, while PURPOSE_VERIFY reads the stored one;
 * either way the token goes to the callback. The token lives under one key in its own private
 * preferences file, so containsToken and deleteToken decide whether verify can start. Errors other
 * than cancellation reach the callback as a failure flagged with whether the sensor is locked out.
 */
package com.netease.epay.sdk.base.util.fingerprint;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.fragment.app.FragmentActivity;

import java.security.SecureRandom;

/**
 * Fingerprint pay on this device: a fingerprint releases the device's fingerprint token (purpose
 * 2, verify) or makes and keeps a new one (purpose 1, set). The token is what the server checks.
 */
public class FingerPrintHelper {
    public static final int PURPOSE_SET = 1;
    public static final int PURPOSE_VERIFY = 2;
    private static final String PREFS = "epaysdk_fingerprint";
    private static final String KEY_TOKEN = "token";

    public interface SimpleAuthenticationCallback {
        void onAuthenticationSucceeded(String token);

        void onAuthenticationFail(boolean tooManyAttempts);
    }

    private final Context context;
    private final FingerprintManager manager;
    private SimpleAuthenticationCallback callback;
    /**
     * Defaults to verify, so authenticate refuses to start without a stored token unless
     * setPurpose(PURPOSE_SET) is called first.
     */
    private int purpose = PURPOSE_VERIFY;
    /**
     * Signal of the listening in progress; null when none was started or it was cancelled.
     */
    private CancellationSignal cancel;

    public FingerPrintHelper(Context context) {
        this.context = context.getApplicationContext();
        // The manager may be null on devices without the service, which isAvailable and
        // hasHardware check before any use.
        this.manager = (FingerprintManager) context.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void setCallback(SimpleAuthenticationCallback callback) {
        this.callback = callback;
    }

    public void setPurpose(int purpose) {
        this.purpose = purpose;
    }

    /** The device can read fingerprints and has some enrolled. */
    public boolean isAvailable() {
        return manager != null && manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    public boolean hasHardware() {
        return manager != null && manager.isHardwareDetected();
    }

    public boolean containsToken() {
        return prefs(context).contains(KEY_TOKEN);
    }

    public static void deleteToken(Context context) {
        prefs(context).edit().remove(KEY_TOKEN).apply();
    }

    public static void deleteToken(FragmentActivity activity) {
        deleteToken((Context) activity);
    }

    /** Starts listening for a fingerprint; false when it cannot (no sensor, none enrolled, no token to verify). */
    public boolean authenticate() {
        // Verify has nothing to hand back without a stored token, so it fails here rather than
        // after a fingerprint.
        if (!isAvailable() || (purpose == PURPOSE_VERIFY && !containsToken())) {
            return false;
        }
        cancel = new CancellationSignal();
        manager.authenticate(null, cancel, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                String token;
                if (purpose == PURPOSE_SET) {
                    // 16 random bytes become 32 lowercase hex characters, two per byte; b & 0xff
                    // turns a byte of -1 into 255, printed "ff".
                    byte[] bytes = new byte[16];
                    new SecureRandom().nextBytes(bytes);
                    StringBuilder sb = new StringBuilder();
                    for (byte b : bytes) {
                        sb.append(String.format("%02x", b & 0xff));
                    }
                    token = sb.toString();
                    // Overwrites any earlier token under the same key.
                    prefs(context).edit().putString(KEY_TOKEN, token).apply();
                } else {
                    token = prefs(context).getString(KEY_TOKEN, null);
                }
                if (callback != null) {
                    callback.onAuthenticationSucceeded(token);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // A cancellation, such as stopAuthenticate causes, is not reported as a failure;
                // FINGERPRINT_ERROR_LOCKOUT tells the callback too many attempts were made.
                if (callback != null && errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    callback.onAuthenticationFail(errorCode == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT);
                }
            }
        }, null);
        return true;
    }

    public void stopAuthenticate() {
        if (cancel != null) {
            cancel.cancel();
            // Cleared so a second call does nothing.
            cancel = null;
        }
    }
}
