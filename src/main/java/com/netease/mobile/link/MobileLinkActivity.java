/*
 * Hosts the phone-link flow that a host app opens with a scene number and an optional
 * LinkCallback. The callback waits in a static map keyed by its hash code, and onCreate takes it
 * back out by that key. onCreate then runs PrepareTask and LinkRequestTask in turn, and uses the
 * token result and LinkSession state to pick one page to show through PageSwitcher. Pages report
 * back through the shared listener, which passes the outcome to the caller's callback and
 * finishes. LinkSession is a singleton that all these steps read and write, and its fields are
 * saved to and restored from the instance-state Bundle.
 */
package com.netease.mobile.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.mcount.listener.ITrackerHelper;
import com.netease.mobile.link.fragment.PageInfo;
import com.netease.mobile.link.fragment.PageSwitcher;
import com.netease.mobile.link.fragment.view.WarnPage;
import com.netease.mobile.link.log.Logger2;
import com.netease.mobile.link.core.LinkAccount;
import com.netease.mobile.link.core.LinkSession;
import com.netease.mobile.link.skin.SkinLayoutFactory;
import com.netease.mobile.link.task.LinkRequestTask;
import com.netease.mobile.link.task.PrepareTask;
import com.netease.mobile.link.task.YdCheckTask;
import com.netease.mobile.link.net.core.Callback2;
import com.netease.mobile.link.net.core.Result2;
import com.netease.mobile.link.net.model.ActionState;
import com.netease.mobile.link.net.model.CheckResponse;
import com.netease.mobile.link.net.model.TokenResult;
import com.netease.mobile.link.util.DeviceUtil;
import com.netease.mobile.link.widget.LoadingDialogManager;

import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

/**
 * Also acts as the tracker helper: the app key comes from MobileLinkConfig, the track name is
 * whatever page name was last set, and no extra properties are sent.
 */
public class MobileLinkActivity extends FragmentActivity implements ITrackerHelper {

    public static final String TAG = "MobileLinkActivity";

    /**
     * Static, so callbacks outlive the activity that registered them and move from open() to the
     * new instance. Each entry is removed when it is read, so only one onCreate ever receives a
     * given callback.
     */
    private static final HashMap<Integer, LinkCallback> callbacks = new HashMap<Integer, LinkCallback>();

    /**
     * Created in onCreate before any task runs; every page in this flow is shown through it.
     */
    PageSwitcher router;

    /**
     * The caller's callback, or null when none was passed or its entry was already taken; every
     * report to it checks for null first.
     */
    private LinkCallback callback;

    /**
     * Stays null until setPageName is called, so getTrackName returns null before that.
     */
    private String pageName;

    /**
     * Launch new activity
     * 
     * @param activity
     * @param actionType
     * @param callback
     */
    public static void open(Activity activity, int actionType, LinkCallback callback) {
        // The extras "scene" and "callback" must match the keys that onCreate reads back.
        Intent intent = new Intent();
        intent.putExtra("scene", actionType);
        // -1 stands for no callback, matching the default onCreate uses when the extra is missing.
        intent.putExtra("callback", callback == null ? -1 : callback.hashCode());
        if (callback != null) {
            // Keyed by hashCode, so a second callback with an equal hash code replaces the first
            // before either is read.
            callbacks.put(callback.hashCode(), callback);
        }
        intent.setClass(activity, MobileLinkActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Removes and returns the callback registered under the key.
     * 
     * @param key
     * @return
     */
    public LinkCallback getCallback(int key) {
        LinkCallback callback = null;
        if (callbacks != null) {
            // remove rather than get: a recreated activity reading the same intent extra finds
            // nothing and gets null.
            callback =  callbacks.remove(Integer.valueOf(key));
        }
        return callback;
    }

    @Override
    public void onBackPressed() {
        // Back is handed to the router, and super is not called, so back never finishes the
        // activity by itself.
        router.refresh();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN is checked, so each gesture is judged once, at its start.
        if (event != null && MotionEvent.ACTION_DOWN == event.getAction()) {
            View v = getCurrentFocus();
            if (v instanceof EditText) {
                // getLocationInWindow gives window coordinates, the same frame as the event's X
                // and Y here.
                int[] location = { 0, 0 };
                v.getLocationInWindow(location);
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);             
                float xCoordinate = event.getX();
                float yCoordinate = event.getY();
                // Each side of the field's box grows by 100 px only when the field is at least 150
                // px from that screen edge. For example, a field at (200, 300), 400x80, on a
                // 1080x1920 screen gets the box left 100, top 200, right 700, bottom 480.
                int leftScope = (location[0] < 150) ? location[0] : location[0] - 100;
                int topScope = (location[1] < 150) ? location[1] : location[1] - 100;
                int rightScope = location[0] + v.getWidth();
                rightScope = metrics.widthPixels - rightScope > 150 ? rightScope + 100 : rightScope;
                int bottomScope = location[1] + v.getHeight();
                bottomScope = metrics.heightPixels - bottomScope > 150 ? bottomScope + 100 : bottomScope;
                // A touch outside the grown box hides the keyboard. With the box above, a tap at
                // x=50 is left of 100 and hides it, while a tap at (650, 450) keeps it open.
                if (xCoordinate < leftScope || xCoordinate > rightScope || yCoordinate < topScope || yCoordinate > bottomScope) {                  
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {                 
                        imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        }

        // An exception thrown while dispatching is logged, and the touch is reported as not
        // consumed, so it does not crash the activity.
        try {
            return super.dispatchTouchEvent(event);
        } catch (Exception e) {
            Logger2.log(e);
            return false;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            // Orientation is applied before super.onCreate, and only when it differs. Every
            // exception is logged so that a rejected mode does not stop the launch.
            int oldMode = getRequestedOrientation();
            int newMode = MobileLinkConfig.mode;
            if (newMode != oldMode) {
                setRequestedOrientation(MobileLinkConfig.mode);
            }
        } catch (InvalidParameterException e) {
            Logger2.log(e);
        } catch (IllegalStateException e) {
            Logger2.log(e);
        } catch (Exception e) {
            Logger2.log(e);
        }

        super.onCreate(savedInstanceState);

        // 全屏
        Window window = getWindow();
        if (window != null) {
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // requestFeature must come before setContentView, or Android throws. The transparent
            // background lets the pages draw over the caller.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            DeviceUtil.setupWindow(window);
        }

        // Add factory
        LayoutInflater inflater = getLayoutInflater();
        SkinLayoutFactory factory = new SkinLayoutFactory();
        // A LayoutInflater accepts only one factory, so an existing one is kept, and then skinned
        // inflation is not applied. It must be set before setContentView to affect that layout.
        if (inflater.getFactory() == null) {
            inflater.setFactory(factory);
        }

        router = new PageSwitcher(this);

        setContentView(R.layout.mobile_link__activity);

        // Load data, page
        Intent intent = getIntent();
        // The scene defaults to -1 when the extra is missing; that value aborts below.
        final int scene = intent.getIntExtra("scene", -1);

        int callbackKey = intent.getIntExtra("callback", -1);
        // Read before the scene check, so finishWithCode(101) can still report to the caller.
        this.callback = getCallback(callbackKey);

        if (scene == -1) {
            // invalid parameter
            finishWithCode(101);
            return;
        }

        // 显示加载动画
        LoadingDialogManager.getInstance().show(this);

        // A null result here would throw on actionType.code inside the first callback.
        final ActionType2 actionType = ActionType2.fromValue(scene);
        // A code an earlier launch carried over to Link (below) holds for that launch only.
        ActionType2.Link.code = "link";
        // PrepareTask runs first. On success its ActionState becomes the session settings, and
        // only then is the token request sent.
        new PrepareTask(new Callback2<ActionState>() {

            @Override
            public void onResult(Result2<ActionState> result) {
                if (result.success) {
                    LinkSession.getInstance().settings = result.data;
                    final LinkAccount account = LinkSession.getInstance().account;

                    // Sends the account token together with the scene's code; the account comes
                    // from the session, filled in outside this method or by
                    // onRestoreInstanceState.
                    LinkRequestTask task = new LinkRequestTask(account.getToken(), actionType.code,
                            new Callback2<TokenResult>() {
                                @Override
                                public void onResult(Result2<TokenResult> result) {
                                    if (result.success) {
                                        // A valid account goes straight to the history-phone page,
                                        // and returnSuccess is set true so that a later cancel
                                        // reports success.
                                        if (LinkSession.getInstance().account.isValid()) {
                                            LoadingDialogManager.getInstance().dismiss();
                                            LinkSession.getInstance().setReturnSuccess(true);
                                            router.show(TaskFactory.newHistoryPhoneTask(actionType, "",
                                                    listener));
                                        } else {
                                            // No linked mobile yet: the link flow runs, with
                                            // returnSuccess false, so a cancel cannot be reported
                                            // as success.
                                            if (LinkSession.getInstance().isLinkMobileEmpty()) {
                                                LinkSession.getInstance().setReturnSuccess(false);
                                                ActionType2 linkType = ActionType2.Link;
                                                String history = actionType.code;
                                                if ((linkType == ActionType2.Link) && !TextUtils.isEmpty(history)) {
                                                    // This writes the scene's code into the Link enum
                                                    // constant, whose field is shared by the whole
                                                    // process. The pages created below then read that
                                                    // code.
                                                    linkType.code = history;
                                                }
                                                Logger2.log("startLinkPhone: ".concat(String.valueOf(linkType)));
                                                final LinkAccount linkAccount = LinkSession.getInstance().account;
                                                // The YD one-tap check runs only when the config is
                                                // available and the session is configured; otherwise
                                                // the page is chosen at once from the history
                                                // mobile.
                                                if (LinkSession.getInstance().getConfig().isAvailable() && LinkSession
                                                        .getInstance().isConfigured()) {
                                                    Logger2.log("startLinkPhone: YD is available");
                                                    YdCheckTask task = new YdCheckTask(MobileLinkActivity.this,
                                                            new Callback2<CheckResponse>() {
                                                                @Override
                                                                public void onResult(Result2<CheckResponse> result) {
                                                                    LoadingDialogManager.getInstance().dismiss();
                                                                    // A passing check offers the other-phone page. A
                                                                    // failing one falls back to the same choice as the
                                                                    // unavailable case: the link-phone page when no
                                                                    // history mobile exists, otherwise the protocol
                                                                    // page.
                                                                    if (result.success) {
                                                                        router.show(TaskFactory
                                                                                .newOtherPhoneTask(linkType,
                                                                                        "", listener));
                                                                    } else if (TextUtils.isEmpty(linkAccount.historyMobile)) {
                                                                        router.show(TaskFactory.newLinkPhoneTask(
                                                                                linkType, "",
                                                                                listener));
                                                                    } else {
                                                                        router.show(TaskFactory.newProtocolTask(
                                                                                linkType, "",
                                                                                listener));
                                                                    }
                                                                }
                                                            });
                                                    task.execute();

                                                } else {
                                                    Logger2.log("startLinkPhone: YD is not available");
                                                    LoadingDialogManager.getInstance().dismiss();
                                                    if (TextUtils.isEmpty(linkAccount.historyMobile)) {
                                                        router.show(TaskFactory.newLinkPhoneTask(linkType, "",
                                                                listener));
                                                    } else {
                                                        router.show(TaskFactory.newProtocolTask(linkType, "",
                                                                listener));
                                                    }
                                                }
                                            } else {
                                                // Reached when a linked mobile exists but the
                                                // account is not valid.
                                                LoadingDialogManager.getInstance().dismiss();
                                                // A Status scene whose account needs reverifying has
                                                // its type set to Status_Verify, so this switch
                                                // always takes the Status_Verify case and shows the
                                                // SMS-verify page.
                                                if ((actionType == ActionType2.Status) && LinkSession.getInstance().account.needReverify) {
                                                    LinkSession.getInstance().setReturnSuccess(false);
                                                    ActionType2 updateType = ActionType2.Status_Verify;
                                                    switch (updateType) {
                                                        case Update:
                                                            LinkSession.getInstance().setReturnSuccess(false);
                                                            router.show(TaskFactory.newUpdatePhoneTask(
                                                                    ActionType2.Update, "", listener));
                                                            break;
                                                        case ForceUpdate:
                                                            LinkSession.getInstance().setReturnSuccess(false);
                                                            router.show(TaskFactory.newUpdatePhoneTask(
                                                                    ActionType2.ForceUpdate, "", listener));
                                                            break;
                                                        case Status_Verify:
                                                            LinkSession.getInstance().setReturnSuccess(false);
                                                            router.show(TaskFactory.newSmsVerifyTask(
                                                                    ActionType2.Status_Verify, "", listener));
                                                            break;
                                                        case Verify:
                                                            LinkSession.getInstance().setReturnSuccess(false);
                                                            router.show(TaskFactory.newSmsVerifyTask(
                                                                    ActionType2.Verify, "", listener));
                                                            break;
                                                        default:
                                                            LinkSession.getInstance().setReturnSuccess(true);
                                                            router.show(TaskFactory.newHistoryPhoneTask(
                                                                    ActionType2.Status, "", listener));
                                                    }
                                                } else {
                                                    // The switch picks the page by scene. Update and
                                                    // ForceUpdate go to the update page, and
                                                    // Status_Verify and Verify go to SMS verify, each
                                                    // with returnSuccess false. Any other scene shows
                                                    // the history page as Status with returnSuccess
                                                    // true.
                                                    switch (actionType) {
                                                        case Update:
                                                            LinkSession.getInstance().setReturnSuccess(false);
                                                            router.show(TaskFactory.newUpdatePhoneTask(
                                                                    ActionType2.Update, "", listener));
                                                            break;
                                                        case ForceUpdate:
                                                            LinkSession.getInstance().setReturnSuccess(false);
                                                            router.show(TaskFactory.newUpdatePhoneTask(
                                                                    ActionType2.ForceUpdate, "", listener));
                                                            break;
                                                        case Status_Verify:
                                                            LinkSession.getInstance().setReturnSuccess(false);
                                                            router.show(TaskFactory.newSmsVerifyTask(
                                                                    ActionType2.Status_Verify, "", listener));
                                                            break;
                                                        case Verify:
                                                            LinkSession.getInstance().setReturnSuccess(false);
                                                            router.show(TaskFactory.newSmsVerifyTask(
                                                                    ActionType2.Verify, "", listener));
                                                            break;
                                                        default:
                                                            LinkSession.getInstance().setReturnSuccess(true);
                                                            router.show(TaskFactory.newHistoryPhoneTask(
                                                                    ActionType2.Status, "", listener));
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        LoadingDialogManager.getInstance().dismiss();
                                        // 103: network error, 102: other error
                                        final int errorCode = (result.code == 3) ? 103 : 102;
                                        finishWithCode(errorCode);
                                    }
                                }
                            });
                    task.execute();
                } else {
                    // 4006 does not finish the activity. It shows a warning page titled with the
                    // server's message, and that page reports back through listener.
                    if (result.code == 4006) {
                        LoadingDialogManager.getInstance().dismiss();
                        PageInfo pageInfo = new PageInfo(actionType, WarnPage.class.getName(), "",
                                listener);
                        pageInfo.title = result.message;
                        router.show(pageInfo);
                    } else {
                        LoadingDialogManager.getInstance().dismiss();
                        // 103: network error, 102: other error
                        final int errorCode = (result.code == 3) ? 103 : 102;
                        // Same mapping as for the token failure: code 3 gives 103, and anything
                        // else gives 102.
                        finishWithCode(errorCode);
                    }
                }

            }
        }).execute();
    }


    /**
     * Returning false keeps this activity in tracking.
     */
    public boolean isIgnored() {
        return false;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        LinkSession session = LinkSession.getInstance();
        // Restores the values saved under the same keys in onSaveInstanceState, with empty
        // strings, -1 and false as defaults.
        if (savedInstanceState != null) {
            session.appId = savedInstanceState.getString("game_id", "");
            session.businessId = savedInstanceState.getString("yd_business_id", "");
            session.appChannel = savedInstanceState.getString("app_channel", "");
            session.loginChannel = savedInstanceState.getString("login_channel", "");
            // The account is rebuilt in a new object, so a partial restore cannot half-overwrite
            // the live session account.
            LinkAccount linkAccount = new LinkAccount();
            if (savedInstanceState != null) {
                linkAccount.uid = savedInstanceState.getString("uid", "");
                linkAccount.ticket = savedInstanceState.getString("ticket", "");
                linkAccount.token = savedInstanceState.getString("token", "");
                linkAccount.linkMobile = savedInstanceState.getString("link_mobile", "");
                linkAccount.inputedLinkMobile = savedInstanceState.getString("inputed_link_mobile", "");
                linkAccount.type = savedInstanceState.getInt("type", -1);
                linkAccount.historyMobile = savedInstanceState.getString("history_mobile", "");
                linkAccount.phoneType = savedInstanceState.getString("phone_type", "");
                linkAccount.ydPreNum = savedInstanceState.getString("yd_pre_num", "");
                linkAccount.updateTicket = savedInstanceState.getString("update_ticket", "");
                linkAccount.needReverify = savedInstanceState.getBoolean("need_reverify", false);
            }
            // The account replaces the session's only when both uid and ticket are present;
            // otherwise the current session account is kept.
            boolean emptyValue = TextUtils.isEmpty(linkAccount.uid) || TextUtils.isEmpty(linkAccount.ticket);
            if (!emptyValue) {
                session.account = linkAccount;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LinkSession session = LinkSession.getInstance();
        // Session fields are saved even with no account. The account keys are written only when an
        // account exists, so restore then falls back to defaults and keeps the session account.
        if (outState != null) {
            outState.putString("game_id", session.appId);
            outState.putString("yd_business_id", session.businessId);
            outState.putString("app_channel", session.appChannel);
            outState.putString("login_channel", session.loginChannel);
            if (session.account != null) {
                LinkAccount linkAccount = session.account;
                if (outState != null) {
                    outState.putString("uid", linkAccount.uid);
                    outState.putString("token", linkAccount.token);
                    outState.putString("ticket", linkAccount.ticket);
                    outState.putInt("type", linkAccount.type);
                    outState.putString("link_mobile", linkAccount.linkMobile);
                    outState.putString("inputed_link_mobile", linkAccount.inputedLinkMobile);
                    outState.putString("history_mobile", linkAccount.historyMobile);
                    outState.putString("phone_type", linkAccount.phoneType);
                    outState.putString("yd_pre_num", linkAccount.ydPreNum);
                    outState.putString("update_ticket", linkAccount.updateTicket);
                    outState.putBoolean("need_reverify", linkAccount.needReverify);
                }
            }
        }
    }

    /**
     * Sets the name that getTrackName reports.
     */
    public void setPageName(String name) {
        pageName = name;
    }

    @Override
    public String getAppKey() {
        return MobileLinkConfig.appKey;
    }

    @Override
    public String getTrackName(Context context) {
        return pageName;
    }

    @Override
    public Map<String, Object> getTrackProperties(Context context) {
        return null;
    }

    @Override
    public String getLibTag() {
        return "mobile_link";
    }

    /**
     * Reports the code (101 for a missing scene, 102 or 103 from the task failures, or whatever a
     * page passes) before finishing. With no callback it only finishes.
     */
    final void finishWithCode(int code) {
        if (callback != null) {
            callback.onFailure(code);
        }
        finish();
    }

    /**
     * Given to every page this activity shows. Each method reports once to the caller's callback,
     * if there is one, and then finishes the activity.
     */
    final LinkCallback listener = new LinkCallback() {
        @Override
        public void onLogout() {
            if (callback != null) {
                callback.onLogout();
            }
            finish();
        }

        @Override
        public void onFailure(int code) {
            finishWithCode(code);
        }

        @Override
        public void onSuccess(String token) {
            if (callback != null) {
                callback.onSuccess(token);
            }
            finish();
        }

        @Override
        public void onCancel() {
            LinkSession session = LinkSession.getInstance();
            // Cancel counts as success only when all four hold: an account exists, returnSuccess
            // was set true by a history-page path, a linked mobile exists, and no reverify is
            // needed. The caller then receives the session's link mobile in onSuccess.
            if (session.account != null && session.returnSuccess &&
                    !TextUtils.isEmpty(session.account.linkMobile) && !session.account.needReverify) {
                if (callback != null) {
                    callback.onSuccess(LinkSession.getInstance().getLinkMobile());
                }
            } else {
                if (callback != null) {
                    // Otherwise a session that has logged out is reported as logout, and any other
                    // case as a plain cancel.
                    if (LinkSession.getInstance().isLogout()) {
                        callback.onLogout();
                    } else {
                        callback.onCancel();
                    }
                }
            }
            finish();
        }
    };
}
