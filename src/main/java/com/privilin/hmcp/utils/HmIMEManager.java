/*
 * Process-wide singleton that drives the Android soft keyboard for the current Activity. That
 * Activity comes from setAttachContext or, when the weak reference is empty, from reflection into
 * ActivityThread for the first non-paused activity record. showInput, hideInput and toggleInput
 * each resolve that Activity, fetch its InputMethodManager and report the outcome as a boolean,
 * catching exceptions and returning false. The keyboard-shown flag is written by hideInput and by
 * the listener installed through setKeyBoardListener, and read by isShowInput. Helpers also map
 * JSON messages to IME beans, read the default input method's package part and debounce calls
 * closer than 500 ms.
 */
package com.privilin.hmcp.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.privilin.hmcp.beans.IMEListMessage;
import com.privilin.hmcp.beans.IMESwitchMessage;
import com.privilin.hmcp.countly.CountlyUtil;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.json.JSONObject;

public class HmIMEManager {
    //键盘状态
    public static String TAG = "HmIMEManager";
    public static int LOCAL_TYPE_IDLE = 0;
    public static int LOCAL_TYPING = 1;
    /**
     * Switch status codes are ints (fail 0, success 1, switching 2), while the result and error
     * codes below are strings, so the two families cannot be compared directly.
     */
    public static final int IME_SWITCH_FAIL = 0;
    private static HmIMEManager mHmIMEManager;
    /**
     * Held weakly because the static singleton outlives activities, so get() may return null at
     * any time and callers must handle that.
     */
    private WeakReference<Activity> mAttachContext;

    //键盘是否弹出
    private boolean mIsShwoInput = false;
    /**
     * Stored as given, including negative values; getInputOffset clamps negatives to 0 on read.
     */
    private int mShowInputOffset = 0;
    //成功
    public static final String CODE_SUCCESS = "1";
    //键盘失败相关
    public static final String CODE_FAIL = "0";
    //键盘切换中
    public static final int IME_SWITCHING = 2;
    //键盘成功相关
    public static final int IME_SWITCH_SUCCESS = 1;
    //键盘未启用
    public static final String ERROR_CODE_NOT_ENABLE = "1001";
    //不支持的键盘
    public static final String ERROR_CODE_NOT_SUPPORT = "1002";
    //失败
    public static final String ERROR_CODE_OTHER = "1003";

    private HmIMEManager() {
    }

    /**
     * Lazily creates the instance; the second null check inside the class lock keeps two racing
     * first callers from each building one.
     */
    public static HmIMEManager getInstance() {
        if (mHmIMEManager == null) {
            synchronized (HmIMEManager.class) {
                if (mHmIMEManager == null) {
                    mHmIMEManager = new HmIMEManager();
                }
            }
        }
        return mHmIMEManager;
    }


    /**
     * Returns the cached Activity while its weak reference is live; otherwise re-resolves it
     * through getGlobleActivity and caches that result, which is null when every recorded activity
     * is paused. Reflection failures are logged and reported instead of thrown.
     */
    public Activity getCurrentActivity() {
        if (mAttachContext == null || mAttachContext.get() == null) {
            try {
                mAttachContext = new WeakReference<Activity>(getGlobleActivity());
            } catch (Exception e) {
                e.printStackTrace();
                CountlyUtil.recordErrorEvent("getGlobleActivity error:" + e.getMessage());
            }
        }
        // If getGlobleActivity() throws on the very first call, mAttachContext stays null and this
        // line returns null.
        return mAttachContext == null ? null : mAttachContext.get();

    }

    /**
     * A null argument is ignored, so an earlier attachment is kept rather than cleared.
     */
    public void setAttachContext(Activity context) {
        if (context != null) {
            mAttachContext = new WeakReference<>(context);
        }
    }

    /**
     * Forces the keyboard up for the given EditText, or for the window's decor view when et is
     * null. True means showSoftInput was requested, not that the keyboard is visible, and the
     * shown flag is not set here.
     */
    public boolean showInput(EditText et) {
        LogUtils.i(TAG, "键盘 弹出开始============>");
        try {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                CountlyUtil.recordErrorEventRaw("弹出键盘失败：getCurrentActivity=null");
                return false;
            }
            final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (et != null) {
                // Focusability is enabled first because requestFocus refuses a view that is not
                // focusable.
                et.setFocusable(true);
                et.setFocusableInTouchMode(true);
                et.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
                    View rootView = activity.getWindow().getDecorView();
                    // A second layout pass and focus request run 500 ms later, after this method
                    // has already returned true.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rootView != null) {
                                rootView.requestLayout();
                                et.requestFocus();
                            }
                        }
                    }, 500L);
                    return true;
                } else {
                    return false;
                }
            } else {
                View v = activity.getWindow().getDecorView();
                v.setFocusable(true);
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                if (imm != null) {
                    imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
                    return true;
                } else {
                    LogUtils.e(TAG, "弹出键盘失败：InputMethodManager=null");
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "弹出键盘报错:" + e.getMessage());
            return false;
        }
    }


    /**
     * Uses the window token of the decor view; peekDecorView returns null if no decor view exists
     * yet, and then nothing is hidden and false is returned. Only the success path clears the
     * shown flag.
     */
    public boolean hideInput() {
        LogUtils.i(TAG, "键盘 收起开始============>");
        try {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                CountlyUtil.recordErrorEventRaw("键盘收起失败:activity==null");
                return false;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            View v = activity.getWindow().peekDecorView();
            if (null != v && null != imm) {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                mIsShwoInput = false;
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e(TAG, "弹出收起报错:" + e.getMessage());
            return false;
        }
    }

    /**
     * Flips the keyboard between shown and hidden without naming a view, so the outcome depends on
     * the keyboard's current state.
     */
    public boolean toggleInput() {
        try {
            Activity activity = getCurrentActivity();
            if (activity == null) {
                return false;
            }
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (null != imm) {
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                return true;
            }
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Hides first so that the toggle acts on a hidden keyboard and brings it up without moving
     * focus to any view; the hide result is ignored and the toggle's result is returned.
     */
    public boolean showInputNoFocus() {
        this.hideInput();
        return this.toggleInput();
    }


    /**
     * Reads ActivityThread's private mActivities map by reflection and returns the Activity of the
     * first record whose paused field is false. Map iteration order decides the winner when
     * several are unpaused, and null means all are paused or the map is empty. A missing class,
     * method or field surfaces as one of the declared exceptions.
     */
    public static Activity getGlobleActivity() throws ClassNotFoundException,
            IllegalArgumentException, SecurityException,
            IllegalAccessException, InvocationTargetException,
            NoSuchMethodException, NoSuchFieldException {
        @SuppressLint("PrivateApi") Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        Object activityThread = activityThreadClass.getMethod("currentActivityThread")
                .invoke(null);

        Field activitiesField = activityThreadClass
                .getDeclaredField("mActivities");
        activitiesField.setAccessible(true);

        Map activities = (Map) activitiesField.get(activityThread);
        for (Object activityRecord : activities.values()) {
            Class activityRecordClass = activityRecord.getClass();
            Field pausedField = activityRecordClass.getDeclaredField("paused");
            pausedField.setAccessible(true);

            if (!pausedField.getBoolean(activityRecord)) {
                Field activityField = activityRecordClass.getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(activityRecord);
                //找到了未暂停的Activity
                return activity;
            }
        }
        return null;
    }


    /**
     * Returns the last value written by hideInput or by the setKeyBoardListener callback;
     * showInput never sets it.
     */
    public boolean isShowInput() {
        LogUtils.i(TAG, "键盘弹出状态:" + mIsShwoInput);
        return mIsShwoInput;
    }

    public void setInputOffset(int offset) {
        mShowInputOffset = offset;
    }

    /**
     * Example: after setInputOffset(-30) this returns 0, while after setInputOffset(120) it
     * returns 120.
     */
    public int getInputOffset() {
        if (mShowInputOffset < 0) {
            return 0;
        }
        return mShowInputOffset;
    }

    /**
     * Installs a SoftKeyBoardListener on the current Activity and forwards its callbacks, storing
     * the boolean from onKeyBoardShowHeight as the shown flag. onKeyBoardHide is not called from
     * here; HmcpInputConnection drives it. listener must be non-null, since both the callbacks and
     * the error path dereference it.
     */
    public void setKeyBoardListener(HmKeyBoardListener listener) {
        try {
            Activity activity = getCurrentActivity();
            SoftKeyBoardListener.setListener(activity, new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShowHeight(int height) {
                    mIsShwoInput = listener.onKeyBoardShowHeight(height);
                }

                @Override
                public void keyBoardFlowMode() {
                    listener.onKeyBoardFlowMode();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Static, so it is shared across instances and survives release; it starts at 0, so the first
     * call is never fast.
     */
    private static long lastCallTime;
    private static final int MIN_CALL_INTERVAL = 500;

    /**
     * A call within 500 ms of the previous one counts as fast, and every call updates
     * lastCallTime, so steady calls 400 ms apart stay fast. Example: calls at 1000, 1400 and 2000
     * ms return false, true, false.
     */
    public boolean isFastCall() {
        boolean isFast = true;
        long curCallTime = System.currentTimeMillis();
        if (curCallTime - lastCallTime >= MIN_CALL_INTERVAL) {
            isFast = false;
        }
        lastCallTime = curCallTime;
        return isFast;
    }

    /**
     * Null input yields null; a missing key leaves its field null rather than empty, because of
     * the explicit null fallback passed to optString.
     */
    public IMEListMessage toIMEListBean(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        IMEListMessage imeList = new IMEListMessage();
        imeList.type = jsonObject.optString("type", null);
        imeList.event = jsonObject.optString("event", null);
        imeList.payload = jsonObject.optString("payload", null);
        imeList.code = jsonObject.optString("code", null);
        imeList.message = jsonObject.optString("message", null);
        return imeList;
    }

    /**
     * Same mapping as toIMEListBean without payload, with event, code and message set through
     * setters.
     */
    public IMESwitchMessage toIMESwitchBean(JSONObject jsonObject) {
        if (null == jsonObject) {
            return null;
        }
        IMESwitchMessage switchMessage = new IMESwitchMessage();
        switchMessage.type = jsonObject.optString("type", null);
        switchMessage.setEvent(jsonObject.optString("event", null));
        switchMessage.setCode(jsonObject.optString("code", null));
        switchMessage.setMessage(jsonObject.optString("message", null));
        return switchMessage;
    }

    /**
     * Settings stores the default input method as package/class, and the split keeps the part
     * before the slash, so "a.b/.C" yields "a.b". Returns an empty string when there is no
     * Activity or on error, and null when the setting itself is null.
     */
    public String getInputMethodName() {
        String type = "";
        try {
            Context context = getCurrentActivity();
            if (context != null) {
                type = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
                if (!TextUtils.isEmpty(type))
                    type = type.split("/")[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "getInputMethodName error" + e.getMessage());
        }

        return type;
    }

    /**
     * onKeyBoardShowHeight's return value becomes the shown flag in setKeyBoardListener, while
     * HmcpInputConnection ignores onKeyBoardHide's return value.
     */
    public interface HmKeyBoardListener {
        void onKeyBoardFlowMode();

        boolean onKeyBoardShowHeight(int height);

        boolean onKeyBoardHide();

        void onError();
    }

    /**
     * Drops the singleton so the next getInstance builds a fresh one with no attached Activity, a
     * cleared shown flag and a zero offset.
     */
    public static void release() {
        if (mHmIMEManager != null) {
            mHmIMEManager = null;
        }
    }

}
