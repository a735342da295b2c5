package com.netease.epay.sdk.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.netease.epay.sdk.base.model.CustomerDataBus;
import com.netease.epay.sdk.base.ui.LoadingFragment;
import com.netease.epay.sdk.base.util.fingerprint.FingerPrintHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;

/**
 * Helpers the SDK's screens share: JSON building, fragments over a screen, the loading dialog and
 * the soft keyboard.
 */
public class LogicUtil {

    public static void jsonPut(JSONObject json, String key, Object value) {
        if (json == null || key == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            ExceptionUtil.handleException(e, "EP0101");
        }
    }

    /** Copies every key of from into to, replacing values of the same key. */
    public static void jsonPutAll(JSONObject to, JSONObject from) {
        if (to == null || from == null) {
            return;
        }
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            jsonPut(to, key, from.opt(key));
        }
    }

    /** "13812345678" reads as "138 1234 5678"; other lengths are left as they are. */
    public static String formatPhoneNumber(String phone) {
        if (phone == null || phone.length() != 11) {
            return phone;
        }
        return phone.substring(0, 3) + " " + phone.substring(3, 7) + " " + phone.substring(7);
    }

    /** An amount as text; empty or unreadable text counts as zero. */
    public static BigDecimal getBigDecimalFromString(String amount) {
        if (TextUtils.isEmpty(amount)) {
            return new BigDecimal("0.00");
        }
        try {
            return new BigDecimal(amount.trim());
        } catch (NumberFormatException e) {
            return new BigDecimal("0.00");
        }
    }

    public static FragmentActivity getActivityFromView(View view) {
        Context context = view == null ? null : view.getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof FragmentActivity) {
                return (FragmentActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void showSoftInput(View view) {
        showSoftInput(view, true);
    }

    public static void showSoftInput(View view, boolean show) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        if (show) {
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Shows the fragment over the screen, in place of the SDK fragments it shows now; null only clears them. */
    public static void showFragmentInActivity(Fragment fragment, FragmentActivity activity) {
        if (fragment == null) {
            clearAllFragments(activity);
            return;
        }
        showFragmentWithConfig(fragment, fragment == null ? null : fragment.getClass().getSimpleName(), activity, true, false);
    }

    /** Shows the fragment over the screen and keeps the ones it shows now. */
    public static void showFragmentKeepAll(Fragment fragment, String tag, FragmentActivity activity) {
        showFragmentWithConfig(fragment, tag, activity, false, false);
    }

    /**
     * Shows a dialog fragment (or adds a plain one over the content); with removeOthers the dialog
     * fragments showing now are dismissed first, with allowLoss the state may already be saved.
     */
    public static void showFragmentWithConfig(Fragment fragment, String tag, FragmentActivity activity,
                                              boolean removeOthers, boolean allowLoss) {
        if (fragment == null || activity == null || activity.isFinishing()) {
            return;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        if (fm.isStateSaved() && !allowLoss) {
            return;
        }
        if (removeOthers) {
            clearAllFragments(activity);
            // the dismissed ones leave now, so a page shown again under the same tag is the new one
            fm.executePendingTransactions();
        }
        if (fragment instanceof DialogFragment) {
            if (allowLoss) {
                fm.beginTransaction().add(fragment, tag).commitAllowingStateLoss();
            } else {
                ((DialogFragment) fragment).show(fm, tag);
            }
        } else {
            fm.beginTransaction().add(android.R.id.content, fragment, tag).commitAllowingStateLoss();
        }
    }

    /** Dismisses the dialog fragments over the screen. */
    public static void clearAllFragments(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        for (Fragment f : fragments) {
            if (f instanceof DialogFragment) {
                ((DialogFragment) f).dismissAllowingStateLoss();
            }
        }
    }

    /** Shows again the dialog fragments that were hidden. */
    public static void reshowAllFragment(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                ((DialogFragment) f).getDialog().show();
            }
        }
    }

    public static void finishActivity(Activity activity) {
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /** Shows the loading dialog under the tag, after delayMillis. */
    public static void showLoading(String url, long delayMillis, String tag, FragmentActivity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        Runnable show = () -> {
            if (!activity.isFinishing() && activity.getSupportFragmentManager().findFragmentByTag(tag) == null
                    && !activity.getSupportFragmentManager().isStateSaved()) {
                new LoadingFragment().show(activity.getSupportFragmentManager(), tag);
            }
        };
        if (delayMillis > 0) {
            activity.getWindow().getDecorView().postDelayed(show, delayMillis);
        } else {
            show.run();
        }
    }

    public static void dismissLoading(String tag, FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
        if (f instanceof DialogFragment) {
            ((DialogFragment) f).dismissAllowingStateLoss();
        }
    }

    /** The session's factor that the password digests are salted with. */
    public static String getFactor(CustomerDataBus bus) {
        return bus == null || bus.sessionId == null ? "" : bus.sessionId;
    }

    /**
     * Whether fingerprint pay can be opened here: -1 not (no sensor, or the account may not set
     * it), 0 the sensor has no fingerprint enrolled yet, 1 yes.
     */
    public static int getOpenFingerState(boolean canSet, Context context) {
        FingerPrintHelper helper = new FingerPrintHelper(context);
        if (!canSet || !helper.hasHardware()) {
            return -1;
        }
        return helper.isAvailable() ? 1 : 0;
    }

    /** A string of the SDK's resources, through the app's context; null before the app started. */
    public static String getStringByRes(int resId) {
        android.content.Context context = com.netease.epay.sdk.provider.EpayInitProvider.getAppContext();
        return context == null ? null : context.getString(resId);
    }

    /** Ends the pay flow as the user leaving it. */
    public static void finishPay() {
        com.netease.epay.sdk.controller.BaseController controller =
                com.netease.epay.sdk.controller.ControllerRouter.getController("pay");
        if (controller != null) {
            controller.deal(new com.netease.epay.sdk.base.event.BaseEvent(
                    com.netease.epay.sdk.base.error.ErrorConstant.CUSTOM_CODE.USER_ABORT));
        }
    }

    public static void hideSoftInput(FragmentActivity activity) {
        if (activity != null && activity.getCurrentFocus() != null) {
            showSoftInput(activity.getCurrentFocus(), false);
        }
    }

    /** Shows the fragment over the ones shown now, which are hidden until it closes. */
    public static void showFragmentWithHide(Fragment fragment, FragmentActivity activity, boolean allowLoss) {
        if (activity == null) {
            return;
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                ((DialogFragment) f).getDialog().hide();
            }
        }
        showFragmentWithConfig(fragment, fragment == null ? null : fragment.getClass().getSimpleName(), activity, false, allowLoss);
    }

    /** A number with its integer digits in groups of three ("12,345.6"); text that is no number as it is. */
    public static String getSplitNum(String num) {
        if (TextUtils.isEmpty(num)) {
            return num;
        }
        try {
            BigDecimal value = new BigDecimal(num);
            java.text.DecimalFormat format = new java.text.DecimalFormat("#,##0.##########");
            return format.format(value);
        } catch (NumberFormatException e) {
            return num;
        }
    }

    /** Puts each card detail given, AES-encoded with the session's key, under its own name. */
    public static void encryptSignParams(JSONObject json, java.util.Map<String, String> plainParams) {
        CustomerDataBus bus = com.netease.epay.sdk.controller.ControllerRouter.getTopBus();
        for (java.util.Map.Entry<String, String> entry : plainParams.entrySet()) {
            if (!TextUtils.isEmpty(entry.getValue())) {
                jsonPut(json, entry.getKey(), DigestUtil.aesEncode(entry.getValue(), bus));
            }
        }
    }

    /**
     * China Merchants Bank keeps names with a middle dot or Latin letters in its own form; such a
     * name is checked with the user before it is sent.
     */
    public static boolean isCMBUserNameInRegex(String name) {
        return name != null && name.matches(".*[·•.A-Za-z].*");
    }
}
