/*
 * Runs a client-side play-time limit session for one game activity. A lazily created singleton
 * takes role enter and quit, realname and status results from an AasEventController through the
 * AasListener callbacks, and turns them into timers, countdown widgets and dialogs. Timing replies
 * schedule the next timing request and a local deadline on a TaskScheduler under string tags, and
 * the deadline ends the session and starts the no-time-left path. Dialogs asked for while the game
 * activity is paused are held in MethodCache or AntiBlockingQueue and replayed on resume. init
 * must run first, because the activity, the wrapped callback and the widgets are set there.
 * onGameQuit releases the client and drops the singleton, so the next getInstance call builds a
 * fresh one.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.aas.origin.request.AasStatusResponse;
import com.netease.mpay.aas.origin.request.ClientQueryResponse;
import com.netease.mpay.aas.origin.request.TimingResponse;
import com.netease.mpay.aas.origin.wigdet.CountdownFloat;
import com.netease.mpay.aas.origin.wigdet.CountdownToast;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TipDialog;
import com.netease.mpay.widget.UiUtils;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Implements both listener interfaces, so controller results and app foreground changes act on the
 * same flags, scheduler and dialogs.
 */
public class AntiAddiction implements AasEventController.AasListener, ForegroundMonitor.ForegroundListener {
    /**
     * Status codes compared with the query's aasGuide in onQuerySuccess. AAS_CLOSE is also forced
     * there when subcode is 4.
     */
    public static final int AAS_KEEP = 0x00;
    public static final int AAS_CLOSE = 0x01;
    public static final int AAS_RESTART = 0x02;
    public static final int AAS_LOGOUT = 0x03;
    public static final int AAS_UNKNOWN = 0x04;
    /**
     * Created under the class lock by getInstance and set back to null by onGameQuit.
     */
    private static AntiAddiction instance;
    /**
     * Timers are keyed by tag: "1" background quit, "2" next timing request, "3" float refresh,
     * "4" local deadline, "5" countdown tip. resetCountdown cancels them all at once.
     */
    private final TaskScheduler scheduler = new TaskScheduler();
    private final HostConfig config = new HostConfig();
    /**
     * init builds a new controller if this is null when it runs.
     */
    private AasEventController aasClient = new AasEventController();
    /**
     * Holds back role enter, no-time-left and realname operations while another blocking source is
     * open. onActivityResume restores it.
     */
    private final AntiBlockingQueue pendingQueue = new AntiBlockingQueue();
    private final MethodCache methodCache = new MethodCache();
    private Activity activity;
    /**
     * Set when the background timer has already ended the session. onForeground then re-enters the
     * current role instead of cancelling that timer.
     */
    private volatile boolean quitOnBackground;
    private volatile boolean initialized;
    /**
     * Set by notifyGameTimeout and consumed once by showNoTimeLeftDialog.
     */
    private volatile boolean timeoutPending;
    /**
     * While true, the no-time-left, countdown and background paths skip their work. AAS_CLOSE and
     * onGameQuit set it. roleEnter clears it.
     */
    private volatile boolean aasStopped;
    private volatile boolean aasError;
    /**
     * Keeps showTimeAlertDialog to one countdown dialog at a time. The dialog's close handler
     * clears it, and so does roleQuit.
     */
    private volatile boolean payAlertShowing;
    /**
     * Host-supplied realname handler used by onRealName. Do not confuse it with realnameDialog
     * below, which differs only in case.
     */
    private OnCheckCallback realNameDialog;
    private OnAASHandleExtraDataListener extraDataListener;
    private AasStatusCallback callback;
    private String tipMessage;
    private CountdownFloat leftTimeFloat;
    private CountdownToast guideView;
    /**
     * The timeout dialog from showTimeOutDialog. It is kept under the object lock so
     * checkRealnameStatus can dismiss it.
     */
    private volatile Dialog realnameDialog;
    /**
     * Written by checkRealnameWithSn and cleared by the wrapped onRealnameUpdate.
     * checkRealnameStatus queries the server only while this matches the caller's uid and
     * platform.
     */
    private volatile RealnameSession realnameSession;
    /**
     * Set when the time alert dialog is posted. It blocks further alerts until resetCountdown or
     * the wrapped onStop clears it.
     */
    private volatile boolean dialogPending;
    /**
     * True once the guide toast has been shown. It stops showCountdownTip from scheduling again
     * until resetCountdown clears it.
     */
    private volatile boolean countdownShown;

    /**
     * Only getInstance constructs this.
     */
    private AntiAddiction() {
    }

    /**
     * An activity counts as unusable when it is null or finishing, or, on API 17 and later,
     * destroyed. Every dialog path checks this before posting to the UI thread.
     */
    static class ActivityChecker {
        public static boolean isActivityUnusable(final Activity activity) {
            if (null == activity || activity.isFinishing()) {
                return true;
            }
            // Activity.isDestroyed exists only from API 17. Older devices rely on the finishing
            // check alone.
            if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT) {
                return activity.isDestroyed();
            }
            return false;
        }
    }

    /**
     * checkRealnameWithSn fills this from its uid, token and deviceId, and the deviceId becomes
     * platform.
     */
    static class RealnameSession {
        String sdkUid;
        String token;
        String platform;

        RealnameSession(String sdkUid, String token, String platform) {
            this.sdkUid = sdkUid;
            this.token = token;
            this.platform = platform;
        }

        /**
         * Compares uid and platform only, not the token. TextUtils.equals treats two nulls as
         * equal.
         */
        boolean matches(String sdkUid, String platform) {
            return TextUtils.equals(this.sdkUid, sdkUid) && TextUtils.equals(this.platform, platform);
        }
    }

    /**
     * Holds at most one dialog that was asked for while the game activity was paused, and replays
     * it on resume. State is guarded by the class lock, which is shared by every instance, except
     * that the replay started by resume() runs outside that lock.
     */
    private static class MethodCache {
        /**
         * Starts true, so dialogs show normally until the first pause.
         */
        private boolean active = true;
        /**
         * -1 means nothing is cached. Only one id is held at a time.
         */
        private int pendingId = -1;
        private boolean forceRealname;
        private String realname;

        MethodCache() {
        }

        /**
         * Takes the one cached id under the lock, then runs its action. Ids: 1000 is the
         * no-time-left dialog, 1001 the quit dialog, 1002 realname, 1003 the tip dialog. It runs
         * only when active, and resume() sets active before calling it.
         */
        private final void execPending() {
            Logger2.debug("enter exec in MethodCache");
            int id;
            synchronized (MethodCache.class) {
                // The id is taken and cleared under the lock, so two overlapping resumes cannot
                // both replay it. forceRealname and realname are read after the lock is released.
                id = active ? pendingId : -1;
                if (-1 != id) {
                    pendingId = -1;
                }
            }
            if (-1 != id) {
                switch (id) {
                    case 1000: {
                        getInstance().showNoTimeLeftDialogImpl();
                        break;
                    }
                    case 1001: {
                        getInstance().showQuitDialog();
                        break;
                    }
                    case 1002: {
                        getInstance().onRealName(forceRealname, realname, true);
                        break;
                    }
                    case 1003: {
                        getInstance().showTipDialog();
                        break;
                    }
                }
            }
        }

        /**
         * active is set before the replay, so the replayed dialog's own blockDialog or
         * blockRealname check returns false and the dialog is shown rather than cached again.
         */
        final void resume() {
            Logger2.debug("enter onResume in MethodCache");
            synchronized (MethodCache.class) {
                active = true;
            }
            execPending();
        }

        /**
         * While paused this always blocks, but it caches only when the slot is empty or holds a
         * realname request. For example, if 1001 is cached and 1003 arrives, 1003 is blocked and
         * dropped and 1001 stays. If 1002 is cached, 1003 replaces it.
         */
        boolean blockDialog(int dialogId) {
            Logger2.debug("enter blockDialog in MethodCache " + dialogId);
            synchronized (MethodCache.class) {
                if (active) {
                    return false;
                }
                if (-1 == pendingId || 1002 == pendingId) {
                    Logger2.debug("enter blockDialog and cache the dialog");
                    pendingId = dialogId;
                }
            }
            Logger2.debug("enter blockDialog, do block");
            return true;
        }

        /**
         * A realname request takes the slot only when it is empty or holds a non-forced realname.
         * A forced realname is never replaced by another realname, and a cached 1000, 1001 or 1003
         * is never displaced.
         */
        boolean blockRealname(int dialogId, boolean forceRealname, String realname) {
            Logger2.debug("enter blockRealname in MethodCache");
            synchronized (MethodCache.class) {
                if (active) {
                    return false;
                }
                if (-1 == pendingId || (1002 == pendingId && !this.forceRealname)) {
                    Logger2.debug("enter blockRealname and cache the realname");
                    pendingId = dialogId;
                    this.forceRealname = forceRealname;
                    this.realname = realname;
                }
            }
            Logger2.debug("enter blockRealname, do block");
            return true;
        }

        /**
         * From here on, blockDialog and blockRealname hold back dialogs until resume.
         */
        final void pause() {
            Logger2.debug("enter onPause in MethodCache");
            synchronized (MethodCache.class) {
                active = false;
            }
        }

        /**
         * Drops any cached dialog but leaves active unchanged, so the paused state survives.
         */
        public void clear() {
            Logger2.debug("enter clear in MethodCache");
            synchronized (MethodCache.class) {
                pendingId = -1;
                forceRealname = false;
                realname = null;
            }
        }

        /**
         * Drops the cache only when it holds a realname request. A cached plain dialog is kept.
         */
        public void clearRealname() {
            Logger2.debug("enter clearRealname in MethodCache");
            synchronized (MethodCache.class) {
                if (pendingId == 1002) {
                    pendingId = -1;
                    this.forceRealname = false;
                    this.realname = null;
                }
            }
        }
    }

    /**
     * Stops DotTimer and cancels every scheduler tag, including the background quit timer, the
     * deadline and the next timing request. The float is hidden only under debugFlag, the same
     * flag that gates showLeftTimingFloat. The three flags are cleared so the next session can
     * show the tip and the alert again.
     */
    private void resetCountdown() {
        DotTimer.getInstance().stop();
        if (null != scheduler) {
            scheduler.cancelAll();
        }
        if (null != leftTimeFloat && null != activity) {
            if (config.debugFlag) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        leftTimeFloat.dismiss();
                    }
                });
            }
        }
        countdownShown = false;
        dialogPending = false;
        timeoutPending = false;
    }

    /**
     * Callers pass 2 when time runs out, 7 after the background timeout and 8 on a role change.
     * resetCountdown runs after the controller quits.
     */
    private void finishAas(int reason, boolean showResult) {
        aasClient.quit(reason, showResult);
        resetCountdown();
    }

    /**
     * Every call takes the class lock. After onGameQuit this returns a new instance with default
     * state.
     */
    public static AntiAddiction getInstance() {
        synchronized (AntiAddiction.class) {
            if (null == instance) {
                instance = new AntiAddiction();
            }
        }
        return instance;
    }

    /**
     * Needs only the Application, unlike init, which needs the game activity.
     */
    public static void onApplicationCreate(Application application) {
        ForegroundMonitor.install(application);
        GameEventStore.init(application);
    }

    /**
     * Dismisses any timeout dialog first. Without a session matching uid and login_sn it reports
     * (false, false) straight away. Each path ends in the wrapped onRealnameUpdate, which clears
     * realnameSession, so a session serves one check. callback is used unchecked, so init must
     * have run.
     */
    public void checkRealnameStatus(final String uid, String login_sn) {
        Logger2.info("checkRealnameStatus: sdkUid: " + uid + ", platform: " + login_sn);
        synchronized (this) {
            if (null != realnameDialog) {
                realnameDialog.dismiss();
                realnameDialog = null;
            }
        }
        // login_sn is compared with the deviceId that checkRealnameWithSn stored as platform.
        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(login_sn) || null == realnameSession || !realnameSession.matches(uid, login_sn)) {
            callback.onRealnameUpdate(false, false);
            return;
        }
        aasClient.checkRealnameStatus(config.getHostB(), uid, config.getProduct(), login_sn, realnameSession.token, new AntiExecutor.ExecutionCallback() {
            @Override
            public void onSuccess(GameEvent request, AasStatusResponse aasResp) {
                ClientQueryResponse resp = (ClientQueryResponse) aasResp;


                // Result mapping: done gives (true, false), blocked gives (false, true), guide
                // gives notify unless action is 3, and any other state gives (false, false).
                if (resp.isDone()) {
                    callback.onRealnameUpdate(true, false);
                } else if (resp.isBlocked()) {
                    callback.onRealnameUpdate(false, true);
                } else if (resp.isGuide()) {
                    // For example, a guide response with action 3 gives onRealnameUpdate(false,
                    // false), and action 1 gives (false, true).
                    callback.onRealnameUpdate(false, resp.getAction() != 3);
                } else {
                    callback.onRealnameUpdate(false, false);
                }
            }

            @Override
            public boolean onError(GameEvent request, int errorId, String msg, int aasCode) {
                callback.onRealnameUpdate(false, false);
                return false;
            }
        });
    }

    /**
     * Stores the login sn on the client, then the session used later by checkRealnameStatus, with
     * deviceId as its platform. The token is kept for that later query.
     */
    public void checkRealnameWithSn(String loginSn, int appId, String uid, String device, int game, String deviceId, String token) {
        Logger2.info("checkRealnameWithSn: " + loginSn + ", aid:" + appId + ", sdkUid:" + uid + ", roleId:" + device + ", hostId:" + game);
        updateAasClientLoginSn(loginSn);
        realnameSession = new RealnameSession(uid, token, deviceId);
        EventPayload payload = EventPayload.create(loginSn, appId, uid, device, game, deviceId, token);
        aasClient.checkStatus(payload, new OnUploadResult() {
            @Override
            public void onResult(boolean result, int status, int code, String reason) {
                String text;
                if (result) {
                    // Status 400 with an empty reason uses the network error string when the
                    // activity is usable. Otherwise the empty reason is passed on.
                    if (400 == status && TextUtils.isEmpty(reason)) {
                        if (!ActivityChecker.isActivityUnusable(activity)) {
                            text = PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_network_error);
                        } else {
                            text = reason;
                        }
                    } else {
                        text = reason;
                    }
                    showNoTimeLeftDialogInner(code, text);
                } else {
                    if (null != callback) {
                        callback.onRealnameUpdate(true, false);
                    }
                }
            }
        });
    }

    /**
     * While the controller is entering, or when auto alert is set via setAutoTimeoutAlert, the
     * dialog shows at once. Otherwise the host is asked to log out, and showNoTimeLeftDialog later
     * consumes the pending flag.
     */
    public void checkShowNoTimeLeftDialog() {
        if (aasClient.isEntering() || config.validFlag) {
            showNoTimeLeftDialogImpl();
        } else {
            notifyGameTimeout();
        }
    }

    public String getApiKey() {
        return config.getLoginHost();
    }

    public HostConfig getConfig() {
        return config;
    }

    public Activity getGameActivity() {
        return activity;
    }

    public String getGameId() {
        return config.getHostA();
    }

    public OnAASHandleExtraDataListener getOnAASHandleExtraDataListener() {
        return extraDataListener;
    }

    /**
     * Repeat calls are ignored until onGameQuit clears initialized. The callback is wrapped before
     * aasClient.start(this), so listener methods reaching it afterwards find it set.
     */
    public synchronized void init(Activity activity, String host1, String host2, String host3, String host4, String host5, String host6, AasStatusCallback callback) {
        if (initialized) return;
        if (null == aasClient) {
            aasClient = new AasEventController();
        }
        initialized = true;
        // aasStopped is not reset here. A fresh instance after onGameQuit starts with it false.
        timeoutPending = aasError = payAlertShowing = false;
        this.activity = activity;
        config.updateHosts(host1, host2, host3, host4, host5, host6);
        config.setDefaultHosts(
                PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_realname_verify_optional_msg),
                PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_realname_verify_force_msg));
        // Inside this wrapper, callback names the init parameter, which shadows the field. Each
        // method therefore forwards to the host's callback rather than back into the wrapper.
        this.callback = new AasStatusCallback() {
            @Override
            public void onLogout() {
                callback.onLogout();
            }

            @Override
            public void onError(int kind, String error) {
                callback.onError(kind, error);
            }

            @Override
            public void onTimeUpdate(boolean enabled, long leftTime) {
                callback.onTimeUpdate(enabled, leftTime);
            }

            @Override
            public void onRealnameUpdate(boolean done, boolean notify) {
                // Clearing the session here means checkRealnameStatus needs a new
                // checkRealnameWithSn before it can query again.
                realnameSession = null;
                callback.onRealnameUpdate(done, notify);
            }

            @Override
            public void onStop() {
                callback.onStop();
                // Lets showTimeAlertDialog run again in the next session.
                dialogPending = false;
                DotTimer.getInstance().reset();
            }

            @Override
            public void onStatusUpdate(boolean changed, boolean forceRealname) {
                callback.onStatusUpdate(changed, forceRealname);
            }

            @Override
            public void onReset() {
                callback.onReset();
            }
        };

        NtSdkTagParser.OnSpanClickListener.registerAASCallback(this.callback);
        aasClient.start(this);
        DotTimer.getInstance().init(scheduler, 10, aasClient, "6");
        // The widgets are bound to the activity given here, because the activity field changes
        // only in init.
        guideView = new CountdownToast(this.activity);
        leftTimeFloat = new CountdownFloat(this.activity);
        leftTimeFloat.setListener(new CountdownFloat.RealnameListener() {
            @Override
            public void onRealnameClick() {
                // A float tap asks for non-forced realname with enforce set, so it passes through
                // the blocking queue.
                onRealName(false, config.accountHost, true);
            }
        });
        ForegroundMonitor.addListener(this);
    }

    /**
     * Does nothing before init. The flag lets showNoTimeLeftDialog show the dialog once after the
     * host logs out.
     */
    public void notifyGameTimeout() {
        if (null != callback) {
            timeoutPending = true;
            callback.onLogout();
        }
    }

    /**
     * Sets aasError, which stops the foreground and background handlers until roleEnter or an
     * AAS_KEEP or AAS_RESTART query clears it. Stopped sessions and a missing activity skip the
     * rest. resetCountdown cancels timers first, so a stale deadline cannot fire over the dialog
     * shown here.
     */
    @Override
    public void onAASError(final GameEvent task, AasEventController.AasErrorType type, String reason) {
        Logger2.debug("onAASError", task, type, reason);
        aasError = true;
        if (!aasStopped && null != activity) {
            resetCountdown();
            switch (type) {
                case TIME_OUT_FOR_AAS:
                case FORCE_REAL_NAME: {
                    // An empty reason keeps the previous tipMessage for the dialog.
                    if (!TextUtils.isEmpty(reason)) {
                        tipMessage = reason;
                    }
                    checkShowNoTimeLeftDialog();
                    break;
                }
                case NORMAL: {
                    aasClient.reset();
                    // Resets the controller and falls back to the internal error string, then
                    // shows the quit dialog, whose button calls onStop.
                    tipMessage = TextUtils.isEmpty(reason) ? PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_internal_error) : reason;
                    if (null != callback) {
                        callback.onTimeUpdate(true, 0);
                    }
                    showQuitDialog();
                    break;
                }
                case STOP_AAS: {
                    // Integer.MAX_VALUE as left time, with enabled false, reports the limit as
                    // off, as AAS_CLOSE and roleEnter also do.
                    callback.onTimeUpdate(false, Integer.MAX_VALUE);
                    break;
                }
                case USER_LOGOUT: {
                    if (!TextUtils.isEmpty(reason)) {
                        tipMessage = reason;
                    }
                    if (null != callback) {
                        callback.onTimeUpdate(true, 0L);
                    }
                    // Its button calls onStop, and it is cached as 1003 while paused.
                    showTipDialog();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Only the init activity counts. Other activities pausing do not hold back dialogs.
     */
    public void onActivityPaused(Activity currentActivity) {
        if (currentActivity == activity) {
            methodCache.pause();
        }
    }

    public void onActivityResume(Activity currentActivity) {
        if (currentActivity == activity) {
            // The cached MethodCache dialog is replayed before the pending queue is restored.
            methodCache.resume();
            pendingQueue.restoreQueue();
        }
    }

    /**
     * After 60 seconds in the background, on the scheduler that counts onlineTimeLeft seconds, the
     * session ends with reason 7 and no result. If the app returns first, onForeground cancels tag
     * "1".
     */
    @Override
    public void onBackground(Activity activity) {
        if (!aasStopped && !aasError) {
            Logger2.debug("onBackground，no quit ");
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    Logger2.debug("onBackground， quit !");
                    quitOnBackground = true;
                    finishAas(7, false);
                }
            }, 60, "1", true);
        }
    }

    /**
     * riskLevel 0 or 1 shows the time alert without a realname requirement, and 4 shows it with
     * one. Other levels show none. Unlike onTimingSuccess, tipMessage is overwritten even when
     * empty.
     */
    @Override
    public void onEnterSuccess(final GameEvent request, final TimingResponse data) {
        Logger2.info(String.format("aas enter success, onlineTimeLeft: %d seconds", data.onlineTimeLeft));
        if (data.riskLevel == 0 || 1 == data.riskLevel) {
            showTimeAlertDialog(data.onlineTimeLeft, false);
        } else if (4 == data.riskLevel) {
            showTimeAlertDialog(data.onlineTimeLeft, true);
        }
        tipMessage = data.msgTip;

        if (data.onlineTimeLeft <= 0) {
            // finishAas runs before the float, because its resetCountdown would otherwise dismiss
            // the float and cancel its refresh task.
            finishAas(2, false);
            showLeftTimingFloat(data);
        } else {
            if (null != callback) {
                callback.onTimeUpdate(true, data.onlineTimeLeft);
            }
            // Only enter starts DotTimer. Timing replies just reschedule.
            DotTimer.getInstance().start(data.onlineTimeLeft);
            scheduleNextTiming(request, data);
        }
    }

    @Override
    public void onForeground(Activity activity) {
        if (!aasStopped && !aasError) {
            Logger2.debug("onForeground");
            // When the background timer has already fired, the session is re-entered. Otherwise
            // the pending timer is cancelled.
            if (quitOnBackground) {
                aasClient.enterCurrentRole();
                quitOnBackground = false;
            } else {
                scheduler.cancelByTag("1");
            }
        }
    }

    /**
     * resetCountdown runs before the controller is released. aasStopped makes late callbacks on
     * this object skip their dialogs.
     */
    public void onGameQuit() {
        resetCountdown();
        aasClient.release();
        initialized = false;
        aasStopped = true;
        methodCache.clear();

        //同时使得该manager失效,之前直接调用getInstance 的操作会获得一个新的instance
        instance = null;
    }

    @Override
    public void onQuerySuccess(final GameEvent task, AasStatusResponse aasResp) {
        final ClientQueryResponse data = (ClientQueryResponse) aasResp;
        int status = data.aasGuide;
        // subcode 4 overrides aasGuide and closes the limit.
        if(data.subcode == 4){
            status = AAS_CLOSE;
        }
        switch (status) {
            case AAS_KEEP:
            // Both codes clear the error and re-enter the current role, which leads to
            // onEnterSuccess.
            case AAS_RESTART: {
                aasError = false;
                aasClient.enterCurrentRole();
                break;
            }
            case AAS_CLOSE: {
                aasStopped = true;
                resetCountdown();
                // Called unchecked, so init must have run.
                callback.onTimeUpdate(false, Integer.MAX_VALUE);
                break;
            }
            case AAS_LOGOUT: {
                // The wrapped onStop also clears dialogPending and resets DotTimer.
                callback.onStop();
                break;
            }
            case AAS_UNKNOWN: {
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Same as the four-argument form with always false, so the caches can still block.
     */
    public void onRealName(final boolean forced, final String realname, final boolean enforce) {
        onRealName(forced, realname, enforce, false);
    }

    /**
     * Needs a handler and a usable activity, otherwise nothing happens. With always set, the
     * handler's onCheck is called with true and both caches are bypassed. Otherwise enforce lets
     * pendingQueue block first, and because of the short-circuit MethodCache is then not consulted
     * and nothing is cached. While paused, MethodCache holds the request as 1002 and replays it
     * with enforce true.
     */
    public void onRealName(final boolean forced, final String realname, final boolean enforce, final boolean always) {
        if (null != realNameDialog && !ActivityChecker.isActivityUnusable(activity)) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (always) {
                        realNameDialog.onCheck(true, forced, realname);
                        return;
                    }
                    if ((enforce && pendingQueue.shouldBlockRealName(forced, realname))
                            || methodCache.blockRealname(1002, forced, realname)) {
                        return;
                    }
                    // When onCheck returns true, the queue is blocked by a forced or guide source
                    // carrying the text, so later operations wait behind it.
                    if (realNameDialog.onCheck(false, forced, realname)) {
                        pendingQueue.blockBy(new AntiBlockingQueue.BlockSource(forced ? AntiBlockingQueue.BlockSourceType.FORCE_REALNAME : AntiBlockingQueue.BlockSourceType.GUIDE_REALNAME, realname));
                    }
                }
            });
        }
    }

    @Override
    public void onResetData(String reason) {
        if (null != callback) {
            // Reports the reset as error kind 1 to the host.
            callback.onError(1, reason);
        }
    }

    @Override
    public void onTimingSuccess(GameEvent request, TimingResponse data) {
        Logger2.info(String.format("aas timing success, onlineTimeLeft: %d seconds", null != data ? data.onlineTimeLeft : 0));
        // An empty tip keeps the previous tipMessage, unlike onEnterSuccess.
        if (!TextUtils.isEmpty(data.msgTip)) {
            tipMessage = data.msgTip;
        }
        // Same end-of-time handling as onEnterSuccess, but no time alert is shown and DotTimer is
        // not restarted.
        if (data.onlineTimeLeft <= 0) {
            finishAas(2, false);
            showLeftTimingFloat(data);
        } else {
            if (null != callback) {
                callback.onTimeUpdate(true, data.onlineTimeLeft);
            }
            scheduleNextTiming(request, data);
        }
    }

    /**
     * Returns null in online mode, when auth is off, or when the client has no info. Otherwise the
     * map becomes a JSON string.
     */
    public String queryAASLeftTime() {
        if (!config.isOnline() && config.isAuthEnabled()) {
            HashMap<String, Object> map = aasClient.getLeftTimeInfo();
            if (null == map) {
                return null;
            }
            JSONObject data = new JSONObject(map);
            return data.toString();
        }
        return null;
    }

    /**
     * Clears aasError first. Enter proceeds only for a valid payload in offline mode with auth on,
     * and the queue may hold it as a pending role enter.
     */
    public void roleEnter(EventPayload payload) {
        aasError = false;
        if (null != payload && payload.valid && !config.isOnline() && config.isAuthEnabled()) {
            if (pendingQueue.shouldBlockWithTask(AntiBlockingQueue.OperationType.ROLE_ENTER, payload)) {
                return;
            }
            // payload.valid is true in this branch, so this clears aasStopped for the new session.
            aasStopped = !payload.valid;
            aasClient.enter(payload);
        } else {
            Logger2.info(String.format("roleEnter ignore: %s %s", config.isOnline(), config.isAuthEnabled()));
            // Any other case reports the limit as off with Integer.MAX_VALUE.
            callback.onTimeUpdate(false, Integer.MAX_VALUE);
        }
    }

    /**
     * Online mode returns right after clearing payAlertShowing. Otherwise the queue is reset, and
     * the session ends with its result shown only when auth is on and the session is not stopped.
     * The dialog cache is cleared after finishAas.
     */
    public void roleQuit(int reason) {
        Logger2.debug("Enter roleQuit: " + "reason=" + reason);
        payAlertShowing = false;
        if (config.isOnline()) {
            Logger2.debug("aas is closed");
            return;
        }
        pendingQueue.reset();
        if (config.isAuthEnabled() && !aasStopped) {
            finishAas(reason, true);
            methodCache.clear();
            dialogPending = false;
        }
    }

    public void setAASMode(int modeOnline, int authEnabled, boolean nineFlag, String device, String deviceId, boolean showFlag) {
        config.setConfig(modeOnline, authEnabled, nineFlag, device, deviceId, showFlag);
    }

    /**
     * Read by checkShowNoTimeLeftDialog to show the dialog directly instead of asking the host to
     * log out.
     */
    public void setAutoTimeoutAlert(boolean autoAlert) {
        config.validFlag = autoAlert;
    }

    public void setLoginChannel(String product) {
        Logger2.info(String.format("setLoginChannel: %s", product));
        config.setProduct(product);
    }

    public void setOnAASHandleExtraDataListener(OnAASHandleExtraDataListener onAASHandleExtraDataListener) {
        extraDataListener = onAASHandleExtraDataListener;
    }

    public void setRealNameDialog(OnCheckCallback dialog) {
        realNameDialog = dialog;
    }

    public void setUnRealNameText(String loginSpan, String metaNtReal) {
        config.setHosts(loginSpan, metaNtReal);
    }

    /**
     * Returns false only when the activity is unusable. True means the dialog was posted to the UI
     * thread, not that it has appeared.
     */
    public boolean showAASDialog(final String title, final String message, final NtSdkTagParser.OnSpanClickListener spanClickListener,
                                 final String positive, final DialogInterface.OnClickListener onPositive,
                                 final String negative, final DialogInterface.OnClickListener onNegative) {
        if (ActivityChecker.isActivityUnusable(activity)) {
            return false;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialog.show(activity, title, message, spanClickListener, positive, onPositive, negative, onNegative);
            }
        });
        return true;
    }

    /**
     * Consumes the flag set by notifyGameTimeout. When the session is stopped, the flag is dropped
     * without a dialog. The lock is reentrant, so calling the synchronized Impl from here is fine.
     */
    public synchronized void showNoTimeLeftDialog() {
        if (aasStopped) {
            timeoutPending = false;
        } else if (timeoutPending) {
            timeoutPending = false;
            showNoTimeLeftDialogImpl();
        } else {
            Logger2.info("showNoTimeLeftDialog is not available");
        }
    }

    /**
     * Reports zero time left even when the activity is unusable and no dialog follows.
     */
    public synchronized void showNoTimeLeftDialogImpl() {
        if (aasStopped) {
            return;
        }
        if (null != callback) {
            callback.onTimeUpdate(true, 0L);
        }
        if (ActivityChecker.isActivityUnusable(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread, so the queue check sees the state at display time rather
                // than at call time.
                if (pendingQueue.shouldBlock(AntiBlockingQueue.OperationType.SHOW_NO_TIME_LEFT)) {
                    return;
                }
                // Non-realname users get forced realname with the tip or the default force text.
                // Realname-verified users get a dialog. A user who is realname but not verified
                // gets nothing here.
                if (!aasClient.isRealname()) {
                    //未实名, 强制弹窗提醒
                    onRealName(true, TextUtils.isEmpty(tipMessage) ? PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_realname_verify_force_msg) : tipMessage, true);
                } else if (aasClient.isRealnameVerified()) {
                    //实名完成用户
                    if (methodCache.blockDialog(1000)) {
                        return;
                    }

                    String text = TextUtils.isEmpty(tipMessage) ?
                            PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_force_quit_msg) : tipMessage;
                    // The minor dialog offers realname info, through onStatusUpdate(false, false),
                    // or going offline, which resets and stops. Adults get onStop at once and
                    // again when they tap the notice button.
                    if (aasClient.isMinorLimited()) {
                        //未成年用户
                        RealnameVerifyDialog.show(activity, text, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //去实名信息填写页
                                callback.onStatusUpdate(false, false);
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //下线
                                resetCountdown();
                                callback.onStop();
                            }
                        });
                    } else {
                        //成年用户
                        callback.onStop();
                        TipDialog.show(activity,
                                PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_friendly_tip),
                                text,
                                PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_iknow),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        resetCountdown();
                                        callback.onStop();
                                    }
                                });
                    }
                }
            }
        });
    }

    /**
     * Does nothing before init. With an unusable activity, it reports not done at once.
     */
    public synchronized void showNoTimeLeftDialogInner(final int code, final String msg) {
        if (null == callback) {
            return;
        }
        if (ActivityChecker.isActivityUnusable(activity)) {
            callback.onRealnameUpdate(false, false);
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Code 0 and code 4 open the timeout dialog, and 4 also routes its verify button
                // to onStatusUpdate(true, true). Any other nonzero code, such as 2, shows a notice
                // whose button reports not done.
                boolean fail = 0 != code;
                boolean error = 4 == code;
                if (fail && !error) {
                    String text;
                    if (TextUtils.isEmpty(msg)) {
                        text = PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_check_quit_msg);
                    } else {
                        text = msg;
                    }

                    TipDialog.show(activity,
                            PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_friendly_tip),
                            text,
                            PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_iknow),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    callback.onRealnameUpdate(false, false);
                                }
                            });
                } else {
                    showTimeOutDialog(msg, error);
                }
            }
        });
    }

    /**
     * Returns in online mode. Otherwise countdown, queue and cache are always reset, and the bind
     * is passed to the client only when auth is on and the session is not stopped.
     */
    public synchronized void syncRoleStatusOnBind(final String roleId, final boolean done, final int aasCode, final boolean showDialog, final String message) {
        Logger2.debug("Enter syncRoleStatusOnBind ");
        if (config.isOnline()) {
            Logger2.debug("aas is closed");
            return;
        }
        resetCountdown();
        pendingQueue.reset();
        methodCache.clear();
        if (config.isAuthEnabled() && !aasStopped) {
            aasClient.syncGameRoleStatusOnBind(roleId, done, aasCode, showDialog, message);
        }
    }

    public void timing(long seconds) {
        aasClient.timing(seconds);
    }

    public void updateAasClientLoginSn(String loginSn) {
        aasClient.setDefaultName(loginSn);
    }

    /**
     * Ignored unless debugFlag is set. xType goes to stateA, yType to stateB, x to typeA and y to
     * typeB, and then the float relayouts.
     */
    public void updateAasCountdownPosition(int xType, int x, int yType, int y) {
        if (!config.debugFlag) {
            return;
        }
        config.stateA = xType;
        config.stateB = yType;
        config.typeA = x;
        config.typeB = y;
        if (null != leftTimeFloat) {
            leftTimeFloat.refreshLayout();
        }
    }

    public void updateMainHost(String mainHost) {
        config.setMainHost(mainHost);
    }

    /**
     * A failed result that did not come from web is ignored. In online mode only the queue and
     * cache are cleared. Otherwise changed is computed before updateRole runs, and both results
     * pick the branch below.
     */
    public void updateRealnameStatus(final String roleId, final String uid, final String token, final boolean success, final boolean guide, final boolean fromWeb, final boolean error, final int aasCode) {
        Logger2.debug(String.format("updateRealnameStatus : %b, %b, %d", fromWeb, error, aasCode));
        if (!success && !fromWeb) {
            Logger2.debug("force realname present, ignore the guide realname result");
            return;
        }

        if (config.isOnline()) {
            Logger2.debug("aas is closed");
            pendingQueue.reset();
            methodCache.clear();
        } else {
            // 2 角色切换
            boolean changed = aasClient.isRoleChanged(roleId, fromWeb, error, aasCode);
            // 3 角色状态变化
            boolean updated = aasClient.updateRole(roleId, fromWeb, error, aasCode);

            // Taken for a non-empty roleId unless a non-web guide result arrived. For example,
            // roleId "" or guide true with fromWeb false both go to the final else.
            if (!TextUtils.isEmpty(roleId) && (!guide || fromWeb)) {
                if (fromWeb) {
                    // When a role enter for this role is waiting in the queue, realname is synced
                    // with that enter's fields. Success and error both clear the cached realname
                    // and revoke the role's block.
                    EventPayload request = pendingQueue.findPendingRoleEnter(roleId);
                    if (null != request) {
                        // 4 正在匹配中, 直接同步
                        aasClient.syncRealnameStatus(request.deviceId, request.gameId, request.appId, request.category, request.extra, new AntiExecutor.ExecutionCallback() {
                            @Override
                            public void onSuccess(GameEvent request, AasStatusResponse response) {
                                Logger2.debug("sync realname status done:", request, response);
                                methodCache.clearRealname();
                                pendingQueue.revokeModule(roleId, fromWeb, error);
                            }

                            @Override
                            public boolean onError(GameEvent request, int code, String msg, int aasErrorCode) {
                                Logger2.debug("sync realname status error: " + code + ", " + msg, request);
                                methodCache.clearRealname();
                                pendingQueue.revokeModule(roleId, fromWeb, error);
                                return false;
                            }
                        });
                    } else {
                        methodCache.clearRealname();
                        pendingQueue.reset();
                        // A role that both changed and updated ends the session with reason 8 and
                        // re-queries, and onQuerySuccess decides what follows. Any other case
                        // syncs with the config host and product and ignores the result.
                        if (updated && changed) {
                            // 4.1 角色切换, 退出时会查询
                            Logger2.debug("quit the aas process, and query the new status");
                            finishAas(8, false);
                            aasClient.query();
                        } else {
                            aasClient.syncRealnameStatus(config.getHostB(), roleId, config.getProduct(), uid, token, new AntiExecutor.ExecutionCallback() {
                                @Override
                                public void onSuccess(GameEvent request, AasStatusResponse response) {

                                }

                                @Override
                                public boolean onError(GameEvent request, int code, String msg, int aasErrorCode) {
                                    return false;
                                }
                            });
                        }
                    }
                } else {
                    // A non-web, non-guide result only lifts this role's block in the queue.
                    pendingQueue.revokeModule(roleId, fromWeb, error);
                }
            } else {
                // An updated role resets all countdown and dialog state. onStop is called either
                // way when the callback exists.
                if (updated) {
                    resetCountdown();
                    pendingQueue.reset();
                    methodCache.clear();
                }
                if (null != callback) {
                    callback.onStop();
                }
            }
        }
    }

    /**
     * Skips when stopped, when the guide was already shown, or without an activity. Below 900
     * seconds left, the guide appears after 5 seconds showing leftTime minus 5. From 900 up, it
     * appears when 899 remain. For example, 1200 fires after 301 seconds showing 899, 600 fires
     * after 5 seconds showing 595, and 0 or less schedules nothing.
     */
    private void showCountdownTip(final TimingResponse data) {
        if (aasStopped) {
            return;
        }
        if (countdownShown) {
            return;
        }
        if (null == activity) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                long leftTime = data.onlineTimeLeft;
                if (leftTime > 0 && leftTime < 900) {
                    // 倒计时
                    scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (null == activity) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showGuide(leftTime - 5);
                                }
                            });
                        }
                    }, 5, "5", true);
                } else if (leftTime >= 900) {
                    scheduler.schedule(new Runnable() {
                        @Override
                        public void run() {
                            if (null == activity) {
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showGuide(899);
                                }
                            });
                        }
                    }, leftTime - 899, "5", true);
                }
            }

            // The toast sits 40dp from its anchor. countdownShown is set only once the toast is
            // actually shown.
            private void showGuide(long remainingSeconds) {
                String message = data.onlineMsg;
                guideView.setRemainingMillis(remainingSeconds);
                guideView.setListener(new CountdownToast.CountdownListener() {
                    @Override
                    public void onRealnameClick() {
                        // Same non-forced realname request as the float's tap.
                        onRealName(false, config.accountHost, true);
                    }

                    @Override
                    public void onSecondaryRealnameClick() {
                        if (null != callback) {
                            callback.onStatusUpdate(false, false);
                        }
                    }
                });
                guideView.showCountdownToast(message, 0, UiUtils.dpToPx(40.0F));
                countdownShown = true;
            }
        });
    }

    /**
     * Shown only under debugFlag, for non-third-party, non-realname users with a usable activity.
     * Every 3 seconds under tag "3" it shows leftSeconds minus the whole seconds elapsed since
     * start, floored at 0. For example, 100 left and 7.5 seconds later gives 100 - 7 = 93.
     * elapsedRealtime is not affected by wall clock changes.
     */
    private void showLeftTimingFloat(final TimingResponse data) {
        if (!config.debugFlag) {
            return;
        }
        if (config.isThirdParty()) {
            return;
        }
        if (aasClient.isRealname()) {
            return;
        }
        if (ActivityChecker.isActivityUnusable(activity)) {
            return;
        }
        Logger2.debug(String.format("showLeftTimingFloat: %b, %b, %b", aasClient.isRealname(), aasClient.isRealnameVerified(), aasClient.isMinorLimited()));

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final long leftSeconds = data.onlineTimeLeft;
                final long startTime = SystemClock.elapsedRealtime();
                leftTimeFloat.showCountdown(leftSeconds);
                scheduler.scheduleRepeating(new Runnable() {
                    @Override
                    public void run() {
                        if (ActivityChecker.isActivityUnusable(activity)) {
                            return;
                        }
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long diff = leftSeconds - (SystemClock.elapsedRealtime() - startTime) / 1000;
                                leftTimeFloat.updateTime(diff <= 0 ? 0 : diff);
                            }
                        });
                    }
                }, 3, "3", true);
            }
        });
    }

    /**
     * Skips when an alert is showing, the feature is off, one was already posted this session, or
     * there is no channel. Both flags are set before posting, so a second call before the UI
     * thread runs returns early. Closing clears only payAlertShowing, so dialogPending keeps this
     * to one alert per session until resetCountdown or onStop clears it.
     */
    private void showTimeAlertDialog(final long seconds, final boolean realnameRequired) {
        if (payAlertShowing ||
                !getConfig().enabledFlag ||
                dialogPending ||
                TextUtils.isEmpty(getConfig().channel)) {
            return;
        }
        if (ActivityChecker.isActivityUnusable(activity)) {
            return;
        }
        payAlertShowing = true;
        dialogPending = true;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CountdownDialog.show(activity, getConfig().channel, seconds, new CountdownDialog.OnCloseListener() {
                    @Override
                    public void onResult(boolean confirmed) {
                        // A confirmed close asks the host to reset through onReset.
                        if (confirmed) {
                            callback.onReset();
                        }
                        payAlertShowing = false;
                    }
                }, realnameRequired, getConfig().appId, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onStatusUpdate(false, false);
                    }
                });
            }
        });
    }

    /**
     * Shows the tip and the float, then schedules two tasks. The local deadline fires at
     * onlineTimeLeft seconds under tag "4". The next server timing fires at nextTimingTime under
     * tag "2". For example, with 300 left and next timing 60, the request goes out at 60 seconds
     * and its success schedules again. If the deadline fires first, its finishAas cancels every
     * tag, the timing task included.
     */
    private void scheduleNextTiming(final GameEvent request, final TimingResponse data) {
        Logger2.debug("scheduleNextTiming: " + data.nextTimingTime, request);
        showCountdownTip(data);
        showLeftTimingFloat(data);

        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                DotTimer.getInstance().stop();
                // The full granted time is recorded before DotTimer's final addDuration.
                DotTimer.getInstance().setElapsed(data.onlineTimeLeft);
                DotTimer.getInstance().addDuration(0);
                // The session ends before the dialog check, so its resetCountdown does not clear a
                // dialog that was just shown.
                finishAas(2, false);
                checkShowNoTimeLeftDialog();
            }
        }, data.onlineTimeLeft, "4", true);
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                Logger2.debug("scheduleNextTiming reach", request);
                DotTimer.getInstance().stop();
                DotTimer.getInstance().setElapsed(data.nextTimingTime);
                // The timing call leads to onTimingSuccess, which schedules the next pair of
                // tasks.
                aasClient.timing();
            }
        }, data.nextTimingTime, "2", true);
    }

    /**
     * An empty tip falls back to accountHost. The dialog is stored under the object lock so
     * checkRealnameStatus can dismiss it, and it cannot be cancelled. Verify opens realname info
     * when shouldMinor is set; otherwise it opens realname with always set, bypassing both caches.
     * Close reports not done and drops the reference.
     */
    private void showTimeOutDialog(final String tip, final boolean shouldMinor) {
        if (ActivityChecker.isActivityUnusable(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String tipMsg = TextUtils.isEmpty(tip) ? config.accountHost : tip;
                synchronized (AntiAddiction.this) {
                    realnameDialog = TipDialog.show(activity,
                            PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_friendly_tip),
                            tipMsg,
                            PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_verify),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (shouldMinor) {
                                        callback.onStatusUpdate(true, true);
                                    } else {
                                        onRealName(false, config.accountHost, false, true);
                                    }
                                }
                            },
                            PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_close),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (null != dialog) {
                                        dialog.dismiss();
                                    }
                                    callback.onRealnameUpdate(false, false);
                                    realnameDialog = null;
                                }
                            }).setCancelable(false).show();
                }
            }
        });
    }

    /**
     * Cached as 1003 while paused. tipMessage is read when the UI thread runs, not when this is
     * called.
     */
    private void showTipDialog() {
        if (methodCache.blockDialog(1003) || null == activity) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialog.show(activity,
                        PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_friendly_tip),
                        tipMessage,
                        PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_iknow),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onStop();
                            }
                        });
            }
        });
    }

    private void showQuitDialog() {
        // Cached as 1001 while paused, before the activity check. tipMessage is read at display
        // time.
        if (methodCache.blockDialog(1001)) {
            return;
        }
        if (ActivityChecker.isActivityUnusable(activity)) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TipDialog.show(activity,
                        PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_friendly_tip),
                        tipMessage,
                        PluginHelper.getString(activity, R.string.netease_mpay__anti_addiction_quit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onStop();
                            }
                        });
            }
        });
    }
}
