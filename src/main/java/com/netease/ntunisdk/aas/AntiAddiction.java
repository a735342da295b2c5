/*
 * Singleton that runs the anti-addiction flow for a game. init repairs and re-uploads stored game
 * events, then sets up AasManager and wraps the game's callback. roleEnter, roleQuit and the
 * realname methods then send enter, quit, timing, query and check requests through AasManager,
 * which reports back through the AasCallback methods; those update the shared flags forbidAas,
 * hasError and dialogMessage. They also schedule the countdown toast, the floating countdown and
 * the next timing request on ScheduledTaskManager under string keys, and every dialog is built on
 * the game Activity's UI thread. init must come first because it sets callback and gameActivity;
 * onGameQuit tears everything down and drops the singleton.
 */
package com.netease.ntunisdk.aas;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.netease.ntunisdk.aas.request.AASTimingResult;
import com.netease.ntunisdk.aas.request.AasQueryResult;
import com.netease.ntunisdk.aas.request.BaseResult;
import com.netease.ntunisdk.aas.wigdet.ActivityTracker;
import com.netease.ntunisdk.aas.wigdet.Alerter;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.aas.wigdet.CountdownDialog;
import com.netease.ntunisdk.aas.wigdet.CountdownToast;
import com.netease.ntunisdk.aas.wigdet.CountdownToastItem;
import com.netease.ntunisdk.aas.wigdet.FloatWindow2;
import com.netease.ntunisdk.aas.wigdet.FloatClickAction;
import com.netease.ntunisdk.aas.wigdet.FloatDragListener;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser;
import com.netease.ntunisdk.aas.wigdet.TwoButtonDialog;
import com.netease.ntunisdk.aas.wigdet.a.ToastManager;
import com.netease.ntunisdk.aas.wigdet.a.ToastQueue;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.logs.Logger;
import com.netease.ntunisdk.core.notches.NotchDevice;
import com.netease.ntunisdk.ngplugin.common.PluginCallback;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 实现防沉迷服务
 */
public class AntiAddiction implements AasManager.AasCallback, LifecycleTracker.ForegroundListener {

    /**
     * Created lazily by getInstance under the class lock; onGameQuit sets it back to null, so the
     * next getInstance call builds a fresh object with fresh queues and flags.
     */
    private static AntiAddiction instance;

    // 初始化时传入的原始 Activity
    private Activity initActivity;

    // Proxy 类的 Activity 上下文
    Activity gameActivity;

    // 防沉迷配置项
    final AASConfig config = new AASConfig();

    // aas 核心类
    final AasManager aasChannel = new AasManager();

    /**
     * Consulted by roleEnter, showNoTimeLeftDialogInner and onRealName before they act: when it
     * claims a call, that call stops. It is reset on roleQuit, bind sync, logout of the current
     * user and game quit. Its paused flag and forced-realname check timer follow the pause and
     * resume of the Activity passed to init.
     */
    private final AntiBlockQueue antiBlockQueue = new AntiBlockQueue();
    /**
     * Holds at most one dialog type in cachedType, plus the realname flag and text, and
     * onActivityResume replays it. Types 1000 to 1003 map to the no-time-left, quit, realname and
     * force-logout dialogs, and -1 means nothing is held.
     */
    private final MethodCache methodCache = new MethodCache();
    /**
     * Runs delayed and repeating tasks under string keys: "1" background quit, "2" next timing
     * request, "3" float refresh, "4" time-out quit and "5" countdown toast. clearSessionState
     * cancels all of them at once.
     */
    private final ScheduledTaskManager scheduler = new ScheduledTaskManager();

    /**
     * Built in updatePlugin's finish callback on the proxy Activity and stays null until then;
     * showCountdownToast writes straight into it.
     */
    CountdownToast toastView;
    /**
     * Floating countdown window built in updatePlugin's finish callback. showLeftTimingFloat fills
     * and adds it, updateAasCountdownPosition moves it, and clearSessionState removes its view.
     */
    private FloatWindow2 countdownFloat;
    /**
     * Wrapper built in init around the game's callback. Many paths call it without a null check,
     * so they need init to have run first.
     */
    AASCallback callback;
    /**
     * Two-button realname guide dialog currently open, or null. showRealNameGuideDialog will not
     * open another while it is set. checkRealnameStatus and updateRealnameStatus dismiss it under
     * the instance lock, the same lock used when it is stored.
     */
    volatile Dialog realNameGuideDialog;

    /**
     * Rules detail dialog currently open. showAasDetail skips while it is set, and it is cleared
     * by the dialog's confirm callback or by quitWithReason, which confirms it first.
     */
    private volatile CountdownDialog detailDialog;

    /**
     * Supplied through setRealNameDialog; while it is null, onRealName returns without doing
     * anything.
     */
    private RealNameDialog realNameDialog;

    /**
     * Set by checkRealnameWithSn and read by checkRealnameStatus, which only queries the server
     * when both uid and udid match. The wrapped callback clears it whenever any check result is
     * reported.
     */
    private volatile PendingRealNameCheck pendingRealNameCheck;

    private OnAASHandleExtraDataListener extraDataListener;

    /**
     * Makes init run only once, until onGameQuit clears it.
     */
    private volatile boolean initialized = false;

    /**
     * Set on every error report from AasManager, including ignored ones. While it is true,
     * onBackground and onForeground do nothing. roleEnter and a query result that says to continue
     * clear it again.
     */
    volatile boolean hasError;
    /**
     * Starts true, so errors, lifecycle changes and the no-time-left dialog are ignored until
     * roleEnter finds a role that needs anti-addiction. A query result telling the client to leave
     * anti-addiction sets it back to true, as does onGameQuit.
     */
    volatile boolean forbidAas = true;
    /**
     * Limits scheduleNextTiming to one countdown toast per session; clearSessionState resets it so
     * the next session can show one again.
     */
    volatile boolean countdownToastShown = false;

    /**
     * Tells onForeground what the background step did. Without timing support it means the
     * scheduler was paused; with timing support it means the delayed quit already ran, so the role
     * must re-enter.
     */
    private volatile boolean quitPendingOnBackground;
    /**
     * Set when the rules dialog is built. It is cleared only on logout, in roleQuit and in
     * clearSessionState, so no second rules dialog appears until one of those runs.
     */
    private volatile boolean ruleDialogShowing = false;
    /**
     * Set by notifyGameTimeout when the game is told of the time-out. showNoTimeLeftDialog shows
     * the dialog only while it is set, and clears it each time.
     */
    private volatile boolean timeoutNotified;
    /**
     * Last tip text from the server or an error. It is the body of the quit, force-logout,
     * no-time-left and guide dialogs; most of these fall back to a resource string when it is
     * empty.
     */
    String dialogMessage;

    /**
     * Private so the only instance comes from getInstance.
     */
    private AntiAddiction() {
    }

    /**
     * 在 Application 创建时调用，注册生命周期监听并保存上下文
     *
     * @param application 应用实例
     */
    public static void onApplicationCreate(Application application) {
        // The tracker is registered even when application is null; only the context store is
        // skipped. If getApplicationContext returns null, the Application itself is kept as the
        // context.
        LifecycleTracker.register(application);
        if (application == null) {
            return;
        }
        GameEventStore.context = application.getApplicationContext();
        if (GameEventStore.context == null) {
            GameEventStore.context = application;
        }
    }

    /**
     * 创建防沉迷服务实例
     *
     * @return 防沉迷实例
     */
    public static AntiAddiction getInstance() {
        // The null check and the creation share the class lock, so two racing threads cannot build
        // two instances; the return reads the field outside the lock.
        synchronized (AntiAddiction.class) {
            if (instance == null) {
                instance = new AntiAddiction();
            }
        }
        return instance;
    }

    /**
     * 获取防沉迷配置中的gameId
     *
     * @return gameId
     */
    public String getGameId() {
        return config.getGameId();
    }

    /**
     * 获取防沉迷配置中的apiKey
     *
     * @return apiKey
     */
    public String getApiKey() {
        return config.getApiKey();
    }

    /**
     * 获取防沉迷配置实例
     *
     * @return 防沉迷配置实例
     */
    public AASConfig getConfig() {
        return config;
    }

    /**
     * 获取防沉迷弹窗显示的skinPath
     * @return skinPath
     */
    public String getSkinPath() { return config.getSkinPath(); }

    /**
     * 设置防沉迷弹窗显示的skinPath
     */
    public void setSkinPath(String skinPath) { config.skinPath = skinPath;}

    /**
     * 获取游戏 Activity
     *
     * @return 游戏 Activity
     */
    public Activity getGameActivity() {
        return gameActivity;
    }

    /**
     * 获取当前设置的额外数据处理回调
     *
     * @return 额外数据处理回调
     */
    public OnAASHandleExtraDataListener getOnAASHandleExtraDataListener() {
        return extraDataListener;
    }

    /**
     * 防沉迷初始化方法，初始化配置、环境信息及多语言
     *
     * @param context  上下文
     * @param callback 防沉迷回调
     */
    public synchronized void init(Activity context, String mainHost, String dnsHost, String gameId, String udid, String loginChannel, String apiKey, String notChinesePlayerClientSN, final AASCallback callback) {
        // Guarded by initialized and by the method lock, so repeated or concurrent calls return at
        // once. After onGameQuit clears the flag, a call on the new instance runs the whole setup
        // again.
        if (initialized) {
            return;
        }

        initialized = true;

        // Both fields start as the raw Activity. initActivity stays fixed for the pause and resume
        // checks, while updatePlugin later replaces gameActivity with the plugin's proxy Activity.
        Logger.init(context);
        gameActivity = initActivity = context;


        // HTTP DNS is set up only when isSdkMissing returns false; registerDynamicText uses the
        // opposite branch.
        if (!AasUtils.isSdkMissing()) {
            HttpDnsAgent.initHttpDns(context, apiKey);
        }

        ActivityTracker.getInstance().register(context);

        // Clears the error and timeout flags left from an earlier session.
        hasError = false;
        timeoutNotified = false;

        config.init(mainHost, dnsHost, gameId, loginChannel, apiKey);

        // Loads the optional and forced realname prompts from the host's resources into the
        // config; the realname dialogs read unRealNameTitle and unRealNameMessage from there.
        config.updateUnRealNameText(context.getString(R.string.noah_game__aas_realname_verify_optional_msg), context.getString(R.string.noah_game__aas_realname_verify_force_msg));

        // Wraps the caller's callback. Logout also clears ruleDialogShowing and resets the dot
        // timer, and every check result first clears pendingRealNameCheck. The other callbacks are
        // passed through unchanged.
        this.callback = new AASCallback() {
            @Override
            public void onAASLeftTime(boolean serverCounting, long curLeftTime) {
                callback.onAASLeftTime(serverCounting, curLeftTime);
            }

            @Override
            public void onTimeOut() {
                callback.onTimeOut();
            }

            @Override
            public void onLogout() {
                callback.onLogout();
                ruleDialogShowing = false;
                DotTimer.InstanceHolder.INSTANCE.reset();
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onError(errorCode, message);
            }

            @Override
            public void onRefreshRealname() {
                callback.onRefreshRealname();
            }

            @Override
            public void onRefillRealname(boolean unblock, boolean restricted) {
                callback.onRefillRealname(unblock, restricted);
            }

            @Override
            public void onCheckResult(boolean enabled, boolean restricted) {
                pendingRealNameCheck = null;
                callback.onCheckResult(enabled, restricted);
            }
        };

        // Span clicks inside dialog text are routed to the same wrapped callback.
        NtSdkTagParser.OnSpanClickListener.registerAASCallback(this.callback);

        AasLog.debug("channel aas: init");
        // Event recovery runs only the first time AasManager is set up. onGameQuit clears
        // aasChannel.initialized, so a later init repeats it.
        if (!aasChannel.initialized) {
            aasChannel.initialized = true;
            aasChannel.callback = this;
            GameEventQueue eventQueue = aasChannel.eventQueue;
            AasManagerErrorCallback eventCallback = new AasManagerErrorCallback(aasChannel);
            AasLog.debug("EventQueue init");
            // 整理上次未完成的事件：未配对的进入/计时事件补成退出事件
            ArrayList<GameEvent> storedEvents = GameEventStore.loadGameEvents();
            ArrayList<GameEvent> events = new ArrayList<>();
            GameEvent previous = null;
            int size = storedEvents.size();
            int index = 0;
            // Walks the stored events in order and stops at INIT or at any ENTER after the first,
            // so only the first stored session is rebuilt. Example, assuming isRelevant holds
            // within a session: [ENTER a, TIMING a, ENTER b] keeps ENTER a and TIMING a and stops
            // at ENTER b. After the loop, TIMING a is turned into a QUIT with reason 1.
            while (index < size) {
                GameEvent current = storedEvents.get(index);
                AasLog.debug("Event: " + current.type.name());
                if (current.type == GameEventType.INIT || current.type == GameEventType.ENTER && index != 0) {
                    break;
                }
                // Stored QUIT events are all stamped with quit reason 1 before being re-queued.
                if (current.type == GameEventType.QUIT) {
                    current.setQuitReason(1);
                }
                // When the next event does not belong to the previous one, the previous session is
                // closed first. An ENTER gets a new QUIT with zero online time, and a TIMING is
                // turned into a QUIT itself and moved to the end of the list.
                if (previous != null && !previous.isRelevant(current)) {
                    if (previous.type == GameEventType.ENTER) {
                        GameEvent quitEvent = new GameEvent(GameEventType.QUIT, previous);
                        quitEvent.setOnlineTime(0L);
                        events.add(quitEvent);
                    } else if (previous.type == GameEventType.TIMING) {
                        events.remove(previous);
                        previous.type = GameEventType.QUIT;
                        previous.setQuitReason(1);
                        events.add(previous);
                    }
                }
                events.add(current);
                index++;
                previous = current;
            }
            // The last event kept is closed the same way, so the rebuilt list never ends on an
            // open ENTER or TIMING.
            if (previous != null) {
                if (previous.type == GameEventType.ENTER) {
                    GameEvent quitEvent = new GameEvent(GameEventType.QUIT, previous);
                    quitEvent.setOnlineTime(0L);
                    events.add(quitEvent);
                } else if (previous.type == GameEventType.TIMING) {
                    events.remove(previous);
                    previous.type = GameEventType.QUIT;
                    previous.setQuitReason(1);
                    events.add(previous);
                }
            }
            // The repaired list replaces the queue's content before anything is uploaded.
            eventQueue.restore(events);
            // Takes one key at a time from cacheOrder under the GameEventQueue class lock and
            // uploads that event outside the lock. A null or empty key ends the loop, and keys
            // with no stored event are skipped.
            while (true) {
                GameEvent event;
                synchronized (GameEventQueue.class) {
                    String key = eventQueue.cacheOrder.poll();
                    if (TextUtils.isEmpty(key)) {
                        break;
                    }
                    event = eventQueue.events.get(key);
                }
                if (event != null) {
                    eventQueue.uploadOne(event, true, eventCallback);
                }
            }
        }
        // Runs on every init call, even when event recovery was skipped.
        aasChannel.init(gameId, udid, notChinesePlayerClientSN);
        DotTimer.InstanceHolder.INSTANCE.init(scheduler, aasChannel, "6");
        LifecycleTracker.addListener(this);
        // Loads the skin plugin. The toast, the float window and the proxy Activity exist only
        // after its finish callback has run.
        updatePlugin(context);
    }

    /**
     * 防沉迷超时前的登出动作提醒
     */
    public void notifyGameTimeout() {
        // Reads the callback into a local once. If init has not set it, neither the flag nor the
        // game is touched.
        AASCallback callback = this.callback;
        if (callback != null) {
            timeoutNotified = true;
            callback.onTimeOut();
        }
    }

    @Override
    public void onAASError(GameEvent event, AasManager.AasErrorType errorType, String message) {
        // hasError is set for every report. The rest is skipped while forbidAas holds or the game
        // Activity is gone; otherwise the session is cleared and the error type picks the
        // reaction.
        AasLog.debugFormatted("onAASError", event, errorType, message);
        hasError = true;
        if (forbidAas || AasUtils.isActivityDead(gameActivity)) {
            return;
        }
        clearSessionState();
        switch (errorType) {
            // Generic error: reset the manager, use the server text or the internal-error string,
            // report zero time and show the quit dialog.
            case NORMAL:
                aasChannel.reset();
                dialogMessage = TextUtils.isEmpty(message) ?
                        AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_internal_error) :
                        message;
                if (callback != null) {
                    callback.onAASLeftTime(true, 0);
                }
                showQuitDialog();
                break;
            // Reports unlimited time with serverCounting false, the same signal used wherever
            // anti-addiction does not apply to this player.
            case STOP_AAS:
                callback.onAASLeftTime(false, Integer.MAX_VALUE);
                break;
            // Keeps the earlier dialogMessage when no text came with the error, then either
            // notifies the game or shows the no-time-left flow.
            case TIME_OUT_FOR_AAS:
            case FORCE_REAL_NAME:
                if (!TextUtils.isEmpty(message)) {
                    dialogMessage = message;
                }
                checkTimeoutOrShowDialog();
                break;
            // Forced logout: report zero time, then show a one-button dialog whose button logs
            // out.
            case USER_LOGOUT:
                if (!TextUtils.isEmpty(message)) {
                    dialogMessage = message;
                }
                if (callback != null) {
                    callback.onAASLeftTime(true, 0);
                }
                showForceLogoutDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResetData(String message) {
        // A server data reset reaches the game as error code 1 with the server's text.
        if (callback != null) {
            callback.onError(1, message);
        }
    }

    @Override
    public void onEnterSuccess(GameEvent event, AASTimingResult result) {
        AasLog.debug(String.format(Locale.CHINA, "aas enter success, onlineTimeLeft: %d seconds", result.leftTime));
        // Prompt types 0 and 1 show the rules dialog in normal mode, 4 in minor mode, and any
        // other value shows none; showAasDetail can still skip on its own checks.
        switch (result.promptType) {
            case 1:
            case 0:
                showAasDetail(result.leftTime, false);
                break;
            case 4:
                showAasDetail(result.leftTime, true);
                break;
            default:
                break;
        }
        // Unlike onTimingSuccess, enter always replaces dialogMessage, even with an empty tip.
        dialogMessage = result.tipMessage;
        // No time left at enter: quitting with reason 2 clears the session first, then the float
        // is asked to show the final result, and nothing further is scheduled.
        if (result.leftTime <= 0) {
            quitWithReason(2, false);
            showLeftTimingFloat(result);
            return;
        }
        if (callback != null) {
            callback.onAASLeftTime(true, result.leftTime);
        }
        // Only a successful enter starts the dot timer; timing results only reschedule, and the
        // scheduled tasks stop and reset the timer.
        DotTimer.InstanceHolder.INSTANCE.start(result.leftTime);
        scheduleNextTiming(event, result);
    }

    @Override
    public void onTimingSuccess(GameEvent event, AASTimingResult result) {
        AasLog.debug(String.format(Locale.CHINA, "aas timing success, onlineTimeLeft: %d seconds", result.leftTime));
        if (!TextUtils.isEmpty(result.tipMessage)) {
            dialogMessage = result.tipMessage;
        }
        if (result.leftTime <= 0) {
            quitWithReason(2, false);
            showLeftTimingFloat(result);
            return;
        }
        if (callback != null) {
            callback.onAASLeftTime(true, result.leftTime);
        }
        scheduleNextTiming(event, result);
    }

    @Override
    public void onQuerySuccess(GameEvent event, BaseResult data) {
        // The cast assumes query results are always AasQueryResult. Guide 4 and unknown values do
        // nothing; 1 leaves anti-addiction and reports unlimited time; 3 logs out; 0 and 2 clear
        // the error and re-enter.
        switch (((AasQueryResult) data).resolveGuide()) {
            case 4:
                break;
            case 1: // 退出防沉迷
                forbidAas = true;
                clearSessionState();
                callback.onAASLeftTime(false, Integer.MAX_VALUE);
                return;
            case 3: // 注销
                callback.onLogout();
                return;
            case 0: // 继续进入防沉迷
            case 2:
                hasError = false;
                aasChannel.reEnter();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackground(Activity activity) {
        // Ignored while anti-addiction is off or in error, so no pause or quit is set up in those
        // states.
        if (forbidAas || hasError) {
            return;
        }
        AasLog.debug("onBackground, no quit");
        // Without timing support only the scheduler is paused. With it, task "1" quits with reason
        // 7 after 60 seconds in the background and records that a re-enter is due.
        if (!config.channelStub.supportsTiming()) {
            scheduler.pause();
            this.quitPendingOnBackground = true;
        } else {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    AasLog.debug("onBackground, quit!");
                    quitPendingOnBackground = true;
                    quitWithReason(7, false);
                }
            }, 60, "1");
        }
    }

    @Override
    public void onForeground(Activity activity) {
        // Mirrors onBackground. A paused scheduler is resumed; if the background quit already ran,
        // the role re-enters; otherwise the pending quit task "1" is cancelled, so a short trip to
        // the background costs nothing.
        if (forbidAas || hasError) {
            return;
        }
        AasLog.debug("onForeground");
        if (!config.channelStub.supportsTiming()) {
            if (quitPendingOnBackground) {
                scheduler.resume();
                quitPendingOnBackground = false;
            }
        } else {
            if (quitPendingOnBackground) {
                aasChannel.reEnter();
                quitPendingOnBackground = false;
            } else {
                scheduler.cancelTask("1");
            }
        }
    }

    /**
     * 申请实名验证后，更新最新的实名信息到防沉迷内
     *
     * @param userId    游戏渠道uid
     * @param isNeedAAS 是否需要过防沉迷
     * @param verified  实名验证是否通过
     */
    public void updateRealnameStatus(final String userId, String platform, String userName, boolean skipRealName, boolean needRealName, final boolean isNeedAAS, boolean verified, int ageRange) {
        AasLog.debug(String.format(Locale.CHINA, "updateRealnameStatus : %b, %b, %d", isNeedAAS, verified, ageRange));
        // With anti-addiction closed, queued and cached work is dropped and nothing else happens.
        if (config.isAASClose()) {
            AasLog.debug("aas is closed");
            antiBlockQueue.reset();
            methodCache.clear();
            return;
        }
        // A result that neither skipped realname nor passed verification is ignored here; the
        // forced realname flow handles it.
        if (!skipRealName && !verified) {
            AasLog.debug("force realname present, ignore the guide realname result");
            return;
        }

        // True only when a role is in session and its uid equals userId.
        boolean isCurrentUser = aasChannel.role != null && TextUtils.equals(aasChannel.role.sdkUid, userId);

        // 当前账号的实名信息与防沉迷中记录的是否不一致
        boolean statusChanged = !(!TextUtils.isEmpty(userId) &&
                aasChannel.role != null &&
                TextUtils.equals(userId, aasChannel.role.sdkUid) &&
                isNeedAAS == aasChannel.role.isNeedAAS &&
                ageRange == aasChannel.role.realNameStatus &&
                aasChannel.role.isRealNameValid() == verified);

        // Empty uid or required-but-unverified realname: if it is the session's own user, its
        // local state and queues are cleared, and the game is told to log out in either case.
        if (TextUtils.isEmpty(userId) || (needRealName && !verified)) {
            if (isCurrentUser) {
                clearSessionState();
                antiBlockQueue.reset();
                methodCache.clear();
            }

            AASCallback c = this.callback;
            if (c != null) {
                c.onLogout();
            }
        } else if (verified) {
            // If the block queue holds an entering role for this uid, that role's status is synced
            // first. stop is called with true whether the sync succeeds or fails, so the held
            // enter is released on both outcomes.
            GameRole role = antiBlockQueue.getEnterRole(userId);
            if (role != null) {
                aasChannel.syncRealnameStatus(role.udid, role.sdkUid, role.loginChannel, role.platform, role.username, new AntiExecutor.TaskCallback2() {
                    @Override
                    public void onSuccess(GameEvent event, BaseResult data) {
                        AasLog.debugFormatted("sync realname status done: ", event, data);
                        methodCache.clearRealname();
                        antiBlockQueue.stop(userId, isNeedAAS, true);
                    }

                    @Override
                    public boolean onError(GameEvent event, int reason, String message, int subReason) {
                        AasLog.debugFormatted("sync realname status error: " + reason + ", " + message, event);
                        methodCache.clearRealname();
                        antiBlockQueue.stop(userId, isNeedAAS, true);
                        return false;
                    }
                });
            } else {
                // No held role: the queue is cleared. If the current user's status changed, the
                // session quits with reason 8, the new status is queried and any guide dialog is
                // dismissed; otherwise only a status sync is sent and its result is ignored.
                antiBlockQueue.reset();
                methodCache.clearRealname();
                if (isCurrentUser && statusChanged) {
                    AasLog.debug("quit the aas process, and query the new status");
                    quitWithReason(8, false);
                    AasLog.debug("onQuery >>> call");
                    AasManager.runNow(new AasManagerQuery(aasChannel));
                    synchronized (AntiAddiction.this) {
                        if (realNameGuideDialog != null) {
                            realNameGuideDialog.dismiss();
                            realNameGuideDialog = null;
                        }
                    }
                } else {
                    this.aasChannel.syncRealnameStatus(config.getUdid(), userId, config.getLoginChannel(), platform, userName, new AntiExecutor.TaskCallback2() {
                        @Override
                        public void onSuccess(GameEvent event, BaseResult data) {
                        }

                        @Override
                        public boolean onError(GameEvent event, int reason, String message, int subReason) {
                            return false;
                        }
                    });
                }

            }
        } else {
            // Unverified but realname not required: the block queue is stopped with false for this
            // uid.
            antiBlockQueue.stop(userId, isNeedAAS, false);
        }
    }

    // 实名校验未通过时的实名提示框
    private static void showRealNameDialog(final AntiAddiction aas, final String message, final boolean restricted) {
        // Shows the prompt for a failed realname check. The two-button form has a verify button
        // that either asks the game to refill realname (restricted) or opens the self-dismissing
        // realname page, and a close button that reports a failed check. The one-button form only
        // reports a failed check.
        if (AasUtils.isActivityDead(aas.gameActivity)) {
            return;
        }

        aas.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String finalMessage = TextUtils.isEmpty(message) ? aas.config.unRealNameTitle : message;
                // && binds tighter than ||, so this reads (!restricted && countDownEnabled) ||
                // (restricted && loginFlagUnused). Example: restricted with loginFlagUnused false
                // falls to the one-button notice.
                if (!restricted && aas.config.countDownEnabled || restricted && aas.config.loginFlagUnused) {
                    // Stored under the instance lock, the same lock checkRealnameStatus and
                    // updateRealnameStatus take to dismiss it.
                    synchronized (aas) {
                        aas.realNameGuideDialog = Alerter.showDialog(aas.gameActivity,
                                AntiAddictionPlugin.getPluginManager().getString(aas.gameActivity, R.string.noah_game__aas_friendly_tip),
                                finalMessage,
                                AntiAddictionPlugin.getPluginManager().getString(aas.gameActivity, R.string.noah_game__aas_verify),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (restricted) {
                                            aas.callback.onRefillRealname(true, false);
                                            return;
                                        }
                                        aas.onRealName(false, aas.config.unRealNameTitle, false, true);
                                    }
                                }, AntiAddictionPlugin.getPluginManager().getString(aas.gameActivity, R.string.noah_game__aas_close),
                                new DialogInterface.OnClickListener() {
                                    // Auto-dismiss is turned off, so this button dismisses the
                                    // dialog itself before clearing the stored reference.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        aas.callback.onCheckResult(false, false);
                                        aas.realNameGuideDialog = null;
                                    }
                                }).setAutoDismissOnClick(false).obtainDialog();
                    }
                } else {
                    Alerter.showSimpleDialog(aas.gameActivity,
                            AntiAddictionPlugin.getPluginManager().getString(aas.gameActivity, R.string.noah_game__aas_friendly_tip),
                            finalMessage,
                            AntiAddictionPlugin.getPluginManager().getString(aas.gameActivity, R.string.noah_game__aas_i_know),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    aas.callback.onCheckResult(false, false);
                                }
                            });
                }
            }
        });
    }

    // 弹个对话框然后引导点开实名页面的
    private static void showRealNameGuideDialog(final AntiAddiction aas, final String message) {
        // Skips when a guide dialog is already stored, so only one two-button guide is kept at a
        // time. restricted is read before posting to the UI thread.
        if (AasUtils.isActivityDead(aas.gameActivity)) {
            return;
        }

        if (aas.realNameGuideDialog != null) {
            AasLog.debug("mCurrentRealnameGuideDialog is not null");
            return;
        }
        final boolean restricted = aas.aasChannel.isRestricted();
        aas.gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String finalMessage = TextUtils.isEmpty(message) ? aas.config.unRealNameTitle : message;
                // Same grouping as in showRealNameDialog: (!restricted && countDownEnabled) ||
                // (restricted && loginFlagUnused).
                if (!restricted && aas.config.countDownEnabled || restricted && aas.config.loginFlagUnused) {
                    synchronized (aas) {
                        aas.realNameGuideDialog = Alerter.showDialog(aas.gameActivity,
                                AntiAddictionPlugin.getPluginManager().getString(aas.gameActivity, R.string.noah_game__aas_friendly_tip),
                                finalMessage,
                                AntiAddictionPlugin.getPluginManager().getString(aas.gameActivity, R.string.noah_game__aas_verify),
                                new DialogInterface.OnClickListener() {
                                    // Verify sends restricted players to refill. Others get a
                                    // closable realname page that does not dismiss itself,
                                    // carrying dialogMessage, or unRealNameMessage when that is
                                    // empty.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (restricted) {
                                            aas.callback.onRefillRealname(false, false);
                                            return;
                                        }
                                        aas.onRealName(false, (TextUtils.isEmpty(aas.dialogMessage) ? aas.config.unRealNameMessage : aas.dialogMessage), true);
                                    }
                                }, AntiAddictionPlugin.getPluginManager().getString(aas.gameActivity, R.string.noah_game__aas_close),
                                new DialogInterface.OnClickListener() {
                                    // Closing re-queries the status, which can log out, leave
                                    // anti-addiction or re-enter; the stored reference is cleared
                                    // after the query starts.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                        aas.queryStatusOrLogout();
                                        aas.realNameGuideDialog = null;
                                    }
                                }).setAutoDismissOnClick(false).obtainDialog();
                    }
                } else {
                    Alerter.showSimpleDialog(aas.gameActivity,
                            AntiAddictionPlugin.getPluginManager().getString(aas.gameActivity, R.string.noah_game__aas_friendly_tip),
                            finalMessage,
                            AntiAddictionPlugin.getPluginManager().getString(aas.gameActivity, R.string.noah_game__aas_i_know),
                            new DialogInterface.OnClickListener() {
                                // The one-button form is not stored, so it does not hold back a
                                // later guide dialog.
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    aas.queryStatusOrLogout();
                                }
                            });
                }
            }
        });
    }

    // 查询防沉迷状态，需要注销或查询失败时登出
    private void queryStatusOrLogout() {
        // Guide 0 and 3 log out, 1 leaves anti-addiction and reports unlimited time, and 2 clears
        // the error and re-enters. A failed query also logs out.
        aasChannel.query(new AntiExecutor.TaskCallback2() {
            @Override
            public void onSuccess(GameEvent event, BaseResult d) {
                switch (((AasQueryResult) d).resolveGuide()) {
                    case 0:
                    case 3: // 注销
                        callback.onLogout();
                        return;
                    case 1: // 退出防沉迷
                        forbidAas = true;
                        clearSessionState();
                        callback.onAASLeftTime(false, Integer.MAX_VALUE);
                        return;
                    case 2: // 继续进入防沉迷
                        hasError = false;
                        aasChannel.reEnter();
                        return;
                    default:
                        return;
                }
            }

            @Override
            public boolean onError(GameEvent event, int reason, String message, int subReason) {
                callback.onLogout();
                return false;
            }
        });
    }

    // 查询防沉迷状态，需要注销或查询失败时弹出实名引导框
    private void queryStatusOrShowGuide() {
        // Same as queryStatusOrLogout except that guide 0 and 3, and a failed query, show the
        // realname guide dialog instead of logging out.
        aasChannel.query(new AntiExecutor.TaskCallback2() {
            @Override
            public void onSuccess(GameEvent event, BaseResult d) {
                switch (((AasQueryResult) d).resolveGuide()) {
                    case 0:
                    case 3:
                        showRealNameGuideDialog(AntiAddiction.this, dialogMessage);
                        return;
                    case 1: // 退出防沉迷
                        forbidAas = true;
                        clearSessionState();
                        callback.onAASLeftTime(false, Integer.MAX_VALUE);
                        return;
                    case 2: // 继续进入防沉迷
                        hasError = false;
                        aasChannel.reEnter();
                        return;
                    default:
                        return;
                }
            }

            @Override
            public boolean onError(GameEvent event, int requestCategory, String errorMessage, int errorCode) {
                showRealNameGuideDialog(AntiAddiction.this, dialogMessage);
                return false;
            }
        });
    }

    public void setAutoTimeoutAlert(boolean isAutoAlert) {
        // Stored as realNameRequired. When true, checkTimeoutOrShowDialog skips notifying the game
        // and shows the no-time-left dialog directly.
        config.realNameRequired = isAutoAlert;
    }

    /**
     * 角色进入游戏，开始防沉迷流程
     *
     * @param clientLoginSN 登录结果鉴权码
     * @param aid           aid
     * @param sdkUid        渠道uid
     * @param roleId        游戏角色ID
     * @param hostId        服务器ID
     * @param userName      用户名
     */
    public void roleEnter(String clientLoginSN, int aid, String sdkUid, String roleId, int hostId,
                          String udid, String userName) {
        AasLog.debug(String.format(Locale.CHINA, "Enter roleEnter: clientLoginSn:%s, aid:%d, sdkUid:%s, roleId:%s, hostId:%d, username:%s", clientLoginSN, aid, sdkUid, roleId, hostId, userName));

        // Both the login SN and the uid are required; without them nothing changes, not even
        // hasError.
        if (TextUtils.isEmpty(clientLoginSN) || TextUtils.isEmpty(sdkUid)) {
            AasLog.debug("invalid param, roleEnter ignore");
            return;
        }

        hasError = false;

        GameRole role = GameRole.createAASGameRole(clientLoginSN, aid, sdkUid, roleId, hostId, udid, userName);

        // The SN is stored before the closed and ready check, so it is kept even when the enter
        // itself is skipped.
        updateAasClientLoginSn(clientLoginSN);

        // Closed or not ready: the game is told there is no limit, with serverCounting false.
        if (config.isAASClose() || !config.isAASReady()) {
            AasLog.debug(String.format("roleEnter ignore: %b, %b", config.isAASClose(), config.isAASReady()));
            callback.onAASLeftTime(false, Integer.MAX_VALUE);
            return;
        }
        // If the block queue claims this enter, it stops here; forbidAas stays as it was and
        // nothing is sent.
        if (antiBlockQueue.tryBlock(AntiBlockQueue.BlockOperationType.ROLE_ENTER, role)) {
            return;
        }

        // forbidAas follows the role before enter, so later error and lifecycle handling matches
        // this role.
        forbidAas = !role.isNeedAAS;
        aasChannel.enter(role);
    }

    /**
     * 角色退出，结束防沉迷流程
     *
     * @param logoutType 登出类型
     */
    public void roleQuit(int logoutType) {
        // Closed and not-ready states are logged apart but both return before anything is cleared.
        AasLog.debug("Enter roleQuit: reason=" + logoutType);

        if (config.isAASClose()) {
            AasLog.debug("aas is closed");
            return;
        } else if (!config.isAASReady()) {
            AasLog.debug("aas is not ready");
            return;
        }

        // 登出的情况需要将流程都完全结束，清理掉等待执行的流程
        antiBlockQueue.reset();

        // Any dialog held for replay on resume is dropped as well.
        methodCache.clear();

        // The caller's logout type becomes the quit reason, with deviceStop true.
        // ruleDialogShowing is cleared afterwards so the next role can see the rules dialog.
        quitWithReason(logoutType, true);
        ruleDialogShowing = false;
    }

    /**
     * 获取当前防沉迷状态
     *
     * @return 状态的 JSON 字符串，防沉迷关闭或未就绪时为 null
     */
    public String queryAASLeftTime() {
        // Builds JSON from AasManager's status map; the result is null when anti-addiction is
        // closed or not ready, or when the map is null.
        if (config.isAASClose() || !config.isAASReady()) {
            return null;
        }

        HashMap<String, Object> results = aasChannel.getStatusMap();
        if (results == null) {
            return null;
        }
        return new JSONObject(results).toString();
    }

    // 修改倒计时悬浮窗的位置
    public void updateAasCountdownPosition(int xGravity, int yGravity, int xOffset, int yOffset) {
        // Nothing is stored while the countdown is disabled. Otherwise the new gravity and offsets
        // go into config, and the live window is moved only if its manager, view and params exist
        // and it is visible.
        if (!config.showCountDown()) {
            return;
        }

        config.floatXGravity = xGravity;
        config.floatYGravity = yGravity;
        config.floatXOffset = xOffset;
        config.floatYOffset = yOffset;
        FloatWindow2 floatWindow = countdownFloat;
        if (floatWindow != null && floatWindow.windowManager != null && floatWindow.floatView != null
                && floatWindow.layoutParams != null && floatWindow.visible) {
            floatWindow.applyGravity();
            floatWindow.windowManager.updateViewLayout(floatWindow.floatView, floatWindow.layoutParams);
        }

    }

    // 展示防沉迷规则详情弹窗
    public void showAasDetail(final long time, final boolean isMinor) {
        // Title and top hint fall back to the rules resource strings when config.aasSessionKey and
        // config.aasUserId are empty.
        if (AasUtils.isActivityDead(gameActivity)) {
            return;
        }
        String title = config.aasSessionKey;
        String topHint = config.aasUserId;
        if (TextUtils.isEmpty(title)) {
            title = AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_rules);
        }
        if (TextUtils.isEmpty(topHint)) {
            topHint = AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_rules_header);
        }
        // Skips when rules are disabled, a rules dialog is showing or stored, or no title exists
        // even after the fallback.
        if (!config.aasEnabled || ruleDialogShowing || detailDialog != null || TextUtils.isEmpty(title)) {
            return;
        }
        final String finalTitle = title;
        final String finalTopHint = topHint;
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // ruleDialogShowing stays true after confirm; only logout, roleQuit and
                // clearSessionState clear it.
                synchronized (AntiAddiction.this) {
                    ruleDialogShowing = true;
                    CountdownDialog dialog = new CountdownDialog(gameActivity,
                            finalTitle, time, new CountdownDialog.ConfirmCallback() {
                        @Override
                        public void onConfirm(boolean realName) {
                            // Confirming with realName set asks the game to refresh realname; the
                            // stored dialog is cleared either way.
                            if (realName) {
                                callback.onRefreshRealname();
                            }
                            detailDialog = null;
                        }
                    }, isMinor, finalTopHint, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // One extra button opens a closable realname page with the title text;
                            // the other asks the game to refill realname, unblocked flag false.
                            onRealName(false, config.unRealNameTitle, true);
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onRefillRealname(false, false);
                        }
                    });
                    dialog.show();
                    detailDialog = dialog;
                }
            }
        });

    }

    public void onRealName(final boolean needRestart, final String msg, final boolean closable) {
        // Passes shouldDismissSelf false, so the request goes through the block queue and the
        // method cache.
        onRealName(needRestart, msg, closable, false);
    }

    public void onRealName(final boolean needRestart, final String msg, final boolean closable, final boolean shouldDismissSelf) {
        // Needs a realname dialog and a live game Activity; otherwise the request is dropped.
        if (realNameDialog == null || AasUtils.isActivityDead(gameActivity)) {
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // With countdown disabled no realname page opens; a forced request (needRestart)
                // logs out instead.
                if (!config.countDownEnabled) {
                    if (needRestart) {
                        callback.onLogout();
                    }
                    return;
                }
                // A self-dismissing request opens the page directly, with no queueing or caching.
                if (shouldDismissSelf) {
                    realNameDialog.showRealName(shouldDismissSelf, needRestart, msg);
                    return;
                }

                // Reads (closable && tryBlockRealName) || blockRealname. A non-closable request
                // skips the block queue and goes to the method cache; a closable one reaches the
                // cache only if the queue does not claim it.
                if (closable && antiBlockQueue.tryBlockRealName(needRestart, msg) || methodCache.blockRealname(needRestart, msg)) {
                    return;
                }

                // 弹出实名对话框才构建这套排队流程
                if (realNameDialog.showRealName(shouldDismissSelf, needRestart, msg)) {
                    AntiBlockQueue queue = antiBlockQueue;
                    // Forced requests (needRestart) block as FORCE_REALNAME and others as
                    // GUIDE_REALNAME.
                    AntiBlockQueue.BlockSource source = new AntiBlockQueue.BlockSource(
                            needRestart ? AntiBlockQueue.BlockType.FORCE_REALNAME : AntiBlockQueue.BlockType.GUIDE_REALNAME,
                            msg);
                    AasLog.debug("start block the aas module by " + source.type);
                    synchronized (queue.lock) {
                        // The source built here is FORCE_REALNAME or GUIDE_REALNAME, so it always
                        // becomes the queue's blockSource.
                        if (queue.blockSource == null || AntiBlockQueue.BlockType.QUERY_NEED_REALNAME != source.type) {
                            queue.blockSource = source;
                        }
                        // For a forced source, a CheckPausedTask runs 1000 ms later on a Timer
                        // created on demand; onActivityPaused cancels that Timer and drops it.
                        if (queue.blockSource != null && queue.blockSource.isForced()) {
                            if (queue.checkPausedTimer == null) {
                                queue.checkPausedTimer = new Timer();
                            }
                            AasLog.debug("mCheckPausedTimer schedule");
                            queue.checkPausedTimer.schedule(new CheckPausedTask(queue), 1000L);
                        }
                    }
                }
            }
        });
    }

    /**
     * 设置防沉迷环境
     *
     * @param aasStatus 防沉迷环境
     */
    public void setAASStatus(int aasStatus) {
        config.setStatus(aasStatus);
    }

    /**
     * 设置登录渠道
     *
     * @param loginChannel 登录渠道标识
     */
    public void setLoginChannel(String loginChannel) {
        AasLog.debug(String.format("setLoginChannel: %s", loginChannel));
        config.setLoginChannel(loginChannel);
    }

    /**
     * 设置登录渠道api
     *
     * @param api 登录渠道api
     */
    public void setLoginChannelApi(ChannelApi api) {
        config.setLoginChannelApi(api);
    }

    /**
     * 更新aasClientLoginSn
     *
     * @param clientLoginSN 登录结果鉴权码，为空时不更新
     */
    public void updateAasClientLoginSn(String clientLoginSN) {
        if (!TextUtils.isEmpty(clientLoginSN)) {
            aasChannel.clientLoginSn = clientLoginSN;
        }
    }

    /**
     * 设置额外数据处理回调
     *
     * @param onAASHandleExtraDataListener 额外数据处理回调
     * @see OnAASHandleExtraDataListener
     */
    public void setOnAASHandleExtraDataListener(OnAASHandleExtraDataListener onAASHandleExtraDataListener) {
        extraDataListener = onAASHandleExtraDataListener;
    }

    public void setRealNameDialog(RealNameDialog realNameDialog) {
        this.realNameDialog = realNameDialog;
    }

    /**
     * countDownEnabled gates onRealName and the two-button dialogs. skipRealNameCheck makes the
     * no-time-left path show the guide dialog without querying. loginFlagUnused picks the
     * two-button dialog for restricted players.
     */
    public void setRealNameDialogStatus(boolean countDownEnabled, boolean skipRealNameCheck, boolean loginFlagUnused) {
        config.countDownEnabled = countDownEnabled;
        config.skipRealNameCheck = skipRealNameCheck;
        config.loginFlagUnused = loginFlagUnused;
    }

    /**
     * 强制更新aas配置项，三个参数均不为空时才更新
     *
     * @param apiKey
     * @param gameId
     * @param udid
     */
    public void updateAASConfig(String apiKey, String gameId, String udid) {
        if (!TextUtils.isEmpty(apiKey) && !TextUtils.isEmpty(gameId) && !TextUtils.isEmpty(udid)) {
            aasChannel.init(apiKey, gameId, udid);
        }
    }

    /**
     * 设置aas返回的mainHost地址
     *
     * @param mainHost
     */
    public void updateMainHost(String mainHost) {
        config.updateMainHost(mainHost);
    }

    public void showNoTimeLeftDialog() {
        // Consumes timeoutNotified under the instance lock, so each notifyGameTimeout allows one
        // dialog. While forbidAas holds, the flag is cleared and nothing shows.
        synchronized (this) {
            if (forbidAas) {
                timeoutNotified = false;
                return;
            }

            if (timeoutNotified) {
                timeoutNotified = false;
                showNoTimeLeftDialogInner();
            } else {
                AasLog.debug("showNoTimeLeftDialog is not available");
            }
        }
    }

    public void checkRealnameStatus(String sdkUid, String udid, String userName) {
        // A missing uid or udid fails the check at once with (false, false).
        if (TextUtils.isEmpty(sdkUid) || TextUtils.isEmpty(udid)) {
            callback.onCheckResult(false, false);
            return;
        }
        // Any open guide dialog is closed before the check result is decided.
        synchronized (this) {
            if (realNameGuideDialog != null) {
                realNameGuideDialog.dismiss();
                realNameGuideDialog = null;
            }
        }
        // Only a pending check from checkRealnameWithSn with the same uid and udid triggers a
        // server query; every other case ends with (false, false).
        if (!TextUtils.isEmpty(sdkUid) && !TextUtils.isEmpty(udid) && this.pendingRealNameCheck != null) {
            PendingRealNameCheck pending = this.pendingRealNameCheck;
            if (TextUtils.equals(pending.sdkUid, sdkUid) && TextUtils.equals(pending.udid, udid)) {
                // A non-empty username replaces the one stored by checkRealnameWithSn.
                if (!TextUtils.isEmpty(userName)) {
                    this.pendingRealNameCheck.username = userName;
                }
                String deviceUdid = config.getUdid();
                String loginChannel = config.getLoginChannel();
                String pendingUserName = this.pendingRealNameCheck.username;
                AntiExecutor.TaskCallback2 resultCallback = new AntiExecutor.TaskCallback2() {
                    @Override
                    public void onSuccess(GameEvent event, BaseResult data) {
                        AasQueryResult result = (AasQueryResult) data;
                        int status = result.ageRange;
                        // ageRange 4 passes; 1, 2 and 3 fail as restricted; -1 fails and is
                        // restricted unless resolveGuide returns 3; any other value fails
                        // unrestricted. Example: ageRange -1 with guide 3 reports (false, false).
                        if (status == 4) {
                            callback.onCheckResult(true, false);
                            return;
                        }
                        if (result.ageRange == 1 || result.ageRange == 2 || result.ageRange == 3) {
                            callback.onCheckResult(false, true);
                            return;
                        }
                        if (result.ageRange == -1) {
                            callback.onCheckResult(false, result.resolveGuide() != 3);
                            return;
                        }
                        callback.onCheckResult(false, false);
                    }

                    @Override
                    public boolean onError(GameEvent event, int reason, String message, int subReason) {
                        callback.onCheckResult(false, false);
                        return false;
                    }
                };
                AasLog.debugFormatted("checkRealnameStatus >>> call", deviceUdid, sdkUid, loginChannel);
                // The query carries both the config's device udid and the caller's udid, plus the
                // pending username.
                AasManager.runNow(new AasManagerCheckQuery(aasChannel, deviceUdid, sdkUid, loginChannel, udid, pendingUserName, resultCallback));
                return;
            }
        }
        callback.onCheckResult(false, false);
    }

    public void checkRealnameWithSn(String clientLoginSN, int aid, String sdkUid, String roleId, int hostId,
                                    String udid, String userName) {
        AasLog.debug("checkRealnameWithSn: " + clientLoginSN + ", aid:" + aid + ", sdkUid:" + sdkUid + ", roleId:"
                + roleId + ", hostId:" + hostId);
        updateAasClientLoginSn(clientLoginSN);
        // Recorded before the check starts, so a later checkRealnameStatus with the same uid and
        // udid can query.
        pendingRealNameCheck = new PendingRealNameCheck(sdkUid, userName, udid);
        GameRole role = GameRole.createAASGameRole(clientLoginSN, aid, sdkUid, roleId, hostId, udid, userName);
        aasChannel.check(role, new OnRealCheckCallback() {
            @Override
            public void onFinish(boolean failed, int code, int errorType, String message) {
                // On failure, a code of 400 with no message and a live Activity shows the
                // network-error string; showNoTimeLeftDialogInner2 then picks the dialog from
                // errorType.
                if (failed) {
                    String text = code == 400 && TextUtils.isEmpty(message) && !AasUtils.isActivityDead(gameActivity)
                            ? AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_network_error)
                            : message;
                    showNoTimeLeftDialogInner2(errorType, text);
                    return;
                }
                if (callback != null) {
                    callback.onCheckResult(true, false);
                }
            }
        });
    }

    public void syncGameRoleStatusOnBind(String sdkUid, boolean needAAS, int ageRange, String platform, String userName) {
        AasLog.debug("Enter syncGameRoleStatusOnBind");
        // Skips when closed, not ready or already outside anti-addiction; in those cases no local
        // state is cleared.
        if (config.isAASClose() || !config.isAASReady()) {
            AasLog.debug("syncGameRoleStatusOnBind ignore");
            return;
        }
        if (forbidAas) {
            AasLog.debug("syncGameRoleStatusOnBind isForbidAAS=" + forbidAas);
            return;
        }
        clearSessionState();
        antiBlockQueue.reset();
        methodCache.clear();
        AasLog.debugFormatted("syncGameRoleStatusOnBind >>> call", sdkUid);
        // The value returned by stopping the dot timer is sent with the bind sync, which runs only
        // while a session has both a current event and a role.
        long elapsed = DotTimer.InstanceHolder.INSTANCE.stop();
        if (aasChannel.currentEvent != null && aasChannel.role != null) {
            AasManager.runNow(new AasManagerBindSync(aasChannel, sdkUid, elapsed, platform, userName, needAAS, ageRange));
        }
    }

    public void onGameQuit() {
        // Clears timers and every queue container, detaches AasManager from this object and drops
        // the singleton, so the next getInstance and init start fresh.
        clearSessionState();
        GameEventQueue eventQueue = aasChannel.eventQueue;
        eventQueue.executor.clear();
        eventQueue.cacheOrder.clear();
        eventQueue.keys.clear();
        eventQueue.events.clear();
        aasChannel.eventQueue = null;
        aasChannel.reset();
        aasChannel.callback = null;
        aasChannel.initialized = false;
        initialized = false;
        forbidAas = true;
        antiBlockQueue.reset();
        methodCache.clear();
        instance = null;
    }

    public void updatePlugin(final Activity activity) {
        // On finish, gameActivity becomes the plugin's proxy Activity and the toast and float are
        // built on it; a float click opens the closable realname page.
        AntiAddictionPlugin.getPluginManager().initPlugin(activity, activity.getResources(), "aas.pkg", getSkinPath(),
                AntiAddictionPlugin.skinCheckInfo, new PluginCallback() {
            @Override
            public void onFinish() {
                gameActivity = AntiAddictionPlugin.getPluginManager().getProxyActivity(activity);
                toastView = new CountdownToast(gameActivity);
                countdownFloat = new FloatWindow2(gameActivity);
                countdownFloat.clickListener = new FloatWindow2.OnFloatClickListener() {
                    @Override
                    public void onFloatClick() {
                        onRealName(false, config.unRealNameTitle, true);
                    }
                };
                registerDynamicText();
            }
        });
    }

    // 仅在 noah 环境下注册动态文案
    private void registerDynamicText() {
        // Registration happens only when isSdkMissing returns true, and its result becomes the
        // plugin handler.
        if (AasUtils.isSdkMissing()) {
            AasLog.debugFormatted("noah environment");
            AntiAddictionPlugin.setPluginHandler(AntiAddictionPlugin.getPluginManager()
                    .registerDynamic(gameActivity, "noahgameaas", "1.7.1", config.gameId,
                    DynamicTextLanguage.ZH_CN, null));
            return;
        }
        AasLog.debugFormatted("not noah environment, skip text dynamic");
    }

    final void clearSessionState() {
        // Ends the visible session without telling the server. quitWithReason calls this after
        // aasChannel.quit when the server must know.
        DotTimer.InstanceHolder.INSTANCE.stop();

        // Cancels every keyed task, including the next timing request, the time-out quit and the
        // float refresh.
        scheduler.cancelAll();

        // The view is removed on the UI thread, and only while the float's Activity is alive;
        // visible is reset in that same case only.
        if (gameActivity != null && countdownFloat != null && config.showCountDown()){
            gameActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    FloatWindow2 floatWindow = countdownFloat;
                    if (!AasUtils.isActivityDead(floatWindow.activity)) {
                        if (floatWindow.floatView != null) {
                            floatWindow.windowManager.removeView(floatWindow.floatView);
                            floatWindow.floatView = null;
                            floatWindow.timeView = null;
                            floatWindow.detailView = null;
                        }
                        floatWindow.visible = false;
                    }
                }
            });
        }

        countdownToastShown = false;

        ruleDialogShowing = false;
        timeoutNotified = false;
    }

    private void checkTimeoutOrShowDialog() {
        // With no enter in flight and auto alert off, the game is notified and decides when to
        // call showNoTimeLeftDialog; otherwise the dialog flow starts at once.
        if (!aasChannel.isEntering() && !config.realNameRequired) {
            notifyGameTimeout();
        } else {
            showNoTimeLeftDialogInner();
        }
    }

    // 时长耗尽时的提示流程
    public synchronized void showNoTimeLeftDialogInner() {
        if (forbidAas) {
            return;
        }

        // The game hears that zero time remains before the Activity check, so it is told even if
        // no dialog can be shown.
        if (callback != null) {
            callback.onAASLeftTime(true, 0);
        }

        if (AasUtils.isActivityDead(gameActivity)) {
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String message;

                // The block queue is asked first, then the method cache under type 1000, which
                // onActivityResume replays.
                if (antiBlockQueue.tryBlock(AntiBlockQueue.BlockOperationType.SHOW_NO_TIME_LEFT, null)) {
                    return;
                } else if (methodCache.blockDialog(1000)) {
                    return;
                }

                // A verified, unrestricted player who still needs anti-addiction is logged out and
                // sees a two-button dialog whose button clears state and logs out again. Verified
                // but not required returns with no dialog.
                if (aasChannel.isRealnameVerified() && !aasChannel.isRestricted()) {
                    if (aasChannel.isAasRequired()) {
                        message = TextUtils.isEmpty(dialogMessage) ?
                                AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_force_quit_msg) :
                                dialogMessage;
                        callback.onLogout();
                        TwoButtonDialog.show(gameActivity, message, new NtSdkTagParser.OnSpanClickListener() {
                            @Override
                            public void onUrsRealnameClicked(String udid) {

                            }

                            @Override
                            public void onRealnameClicked() {

                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                clearSessionState();
                                callback.onLogout();
                            }
                        });
                    }
                    return;
                }

                // Unverified or restricted: with skipRealNameCheck the guide dialog shows
                // directly; otherwise the status is queried first.
                if (config.skipRealNameCheck) {
                    showRealNameGuideDialog(AntiAddiction.this, dialogMessage);
                    return;
                }

                queryStatusOrShowGuide();
            }
        });
    }

    // 实名校验结果的提示框
    public synchronized void showNoTimeLeftDialogInner2(final int code, final String msg) {
        // Without a callback nothing is reported; with a dead Activity the check fails at once.
        if (callback == null) {
            return;
        }
        if (AasUtils.isActivityDead(gameActivity)) {
            callback.onCheckResult(false, false);
            return;
        }

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // errorType 0 or 4 shows the realname dialog, restricted only for 4. Any other
                // code shows a two-button error whose button reports (false, false), using the
                // check-quit string when msg is empty.
                final boolean remoteError = code != 0;
                final boolean restricted = code == 4;
                if (remoteError && !restricted) {
                    String errorMsg = TextUtils.isEmpty(msg) ?
                            AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_check_quit_msg) :
                            msg;
                    TwoButtonDialog.show(gameActivity, errorMsg, null, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            callback.onCheckResult(false, false);
                        }
                    });
                } else {
                    showRealNameDialog(AntiAddiction.this, msg, restricted);
                }
            }
        });
    }

    private void showForceLogoutDialog() {
        if (AasUtils.isActivityDead(gameActivity)) {
            return;
        }
        // Type 1003 may be held by the method cache and replayed on resume; the one button logs
        // out.
        if (methodCache.blockDialog(1003)) {
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerter.showSimpleDialog(gameActivity,
                        AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_friendly_tip),
                        dialogMessage,
                        AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_i_know),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onLogout();
                            }
                        });
            }
        });
    }

    private void showQuitDialog() {
        if (AasUtils.isActivityDead(gameActivity)) {
            return;
        }
        // Type 1001 may be held by the method cache for replay on resume; the quit button logs
        // out.
        if (methodCache.blockDialog(1001)) {
            return;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerter.showSimpleDialog(gameActivity,
                        AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_friendly_tip),
                        dialogMessage,
                        AntiAddictionPlugin.getPluginManager().getString(gameActivity, R.string.noah_game__aas_quit),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.onLogout();
                            }
                        });
            }
        });
    }

    // 在 UI 线程展示通用弹窗
    public boolean showAASDialog(final String title, final String message, final NtSdkTagParser.OnSpanClickListener listener,
                                 final String topText, final DialogInterface.OnClickListener top,
                                 final String middleText, final DialogInterface.OnClickListener middle) {
        // false only when the Activity is gone; true means the dialog was posted to the UI thread,
        // not that it is already visible.
        if (AasUtils.isActivityDead(gameActivity)) {
            return false;
        }
        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Alerter.showDialog(gameActivity, title, message, listener, topText, top, middleText, middle);
            }
        });
        return true;
    }

    private void showCountdownToast(long time, String msg) {
        // Marked as shown before the checks below, so a toast that is never queued still counts
        // for this session.
        countdownToastShown = true;
        AasLog.debug("showCountDownToast: " + time);
        toastView.leftSeconds = time;
        toastView.callback = new CountdownToast.RealnameListener() {
            @Override
            public void onRealnameClicked() {
                onRealName(false, config.unRealNameTitle, true);
            }
        };
        CountdownToast toast = toastView;
        // 40 dp in pixels, rounded: at density 2.0 this is (int)(80 + 0.5) = 80.
        int offset = (int) (gameActivity.getResources().getDisplayMetrics().density * 40.0F + 0.5F);
        // Only a positive countdown with a message is queued.
        if (toast.leftSeconds > 0L && !TextUtils.isEmpty(msg)) {
            // A ToastManager is constructed before ToastManager.instance is read; the queue is
            // used only when that static is set.
            new ToastManager(toast.context);
            CountdownToastItem task = new CountdownToastItem(toast, offset, msg);
            if (ToastManager.instance != null) {
                ToastQueue queue = ToastManager.instance;
                // 队列已满时丢弃最早的一条
                if (!queue.items.offer(task)) {
                    queue.items.poll();
                    queue.items.offer(task);
                }
                ToastQueue runningQueue = ToastManager.instance;
                // An idle queue is marked busy and message 1 is posted 300 ms later; a busy queue
                // is left as it is.
                if (!runningQueue.busy) {
                    runningQueue.busy = true;
                    runningQueue.sendEmptyMessageDelayed(1, 300L);
                }
            }
        }
    }

    private void scheduleNextTiming(final GameEvent event, final AASTimingResult result) {
        AasLog.debugFormatted("scheduleNextTiming: " + result.getInterval(), event);
        // The toast is skipped when anti-addiction is off, a toast already ran this session or the
        // Activity is gone; the float and both timers below are scheduled regardless.
        if (!forbidAas && !countdownToastShown && !AasUtils.isActivityDead(gameActivity)) {
            if (result.leftTime > 0) {
                // The toast starts at most at 899 seconds. Example: leftTime 1000 gives toastTime
                // 899 after delay 101; leftTime 500 gives 498 after 2; leftTime 2 gives 2 with no
                // delay.
                final long toastTime = result.leftTime >= 900 ? 899 : (result.leftTime > 2 ? result.leftTime - 2 : result.leftTime);
                long delay = result.leftTime >= 900 ? result.leftTime - 899 : (result.leftTime > 2 ? 2 : 0);
                final String message = result.countdownMessage;
                scheduler.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (AasUtils.isActivityDead(gameActivity)) {
                            return;
                        }
                        gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showCountdownToast(toastTime, message);
                            }
                        });
                    }
                }, delay, "5");
            }
        }

        showLeftTimingFloat(result);

        // Task "4" fires when leftTime runs out: the dot timer is set to the full leftTime, the
        // session quits with reason 2, and the time-out is handled.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                DotTimer.InstanceHolder.INSTANCE.stop();
                DotTimer.InstanceHolder.INSTANCE.setElapsed(result.leftTime);
                DotTimer.InstanceHolder.INSTANCE.extend(0);

                quitWithReason(2, false);
                checkTimeoutOrShowDialog();
            }
        }, result.leftTime, "4");

        // Task "2" fires after the server's interval: the dot timer records the interval, and a
        // timing request is sent if an enter SN exists. Its success returns through
        // onTimingSuccess, which schedules the next round.
        scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                AasLog.debugFormatted("scheduleNextTiming reach", event);
                DotTimer.InstanceHolder.INSTANCE.stop();
                DotTimer.InstanceHolder.INSTANCE.setElapsed(result.getInterval());
                AasManager manager = aasChannel;
                AasLog.debug("timing >>> call");
                if (manager.currentEvent != null && !TextUtils.isEmpty(manager.currentEvent.roleEnterSN)) {
                    AasManager.runNow(new AasManagerTiming(manager));
                }
            }
        }, result.getInterval(), "2");
    }

    // 展示剩余时长悬浮窗
    private void showLeftTimingFloat(final AASTimingResult result) {
        // Shown only when the countdown is enabled, the login channel is not third-party, the
        // player is not realname verified and the Activity is alive.
        if (!config.showCountDown()) {
            return;
        }

        if (config.is3rdLoginChannel()) {
            return;
        }

        if (aasChannel.isRealnameVerified()) {
            return;
        }

        if (AasUtils.isActivityDead(gameActivity)) {
            return;
        }

        AasLog.debug(String.format("showLeftTimingFloat: %b, %b, %b", aasChannel.isRealnameVerified(), aasChannel.isAasRequired(), aasChannel.isRestricted()));

        gameActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final long timeLeft = result.leftTime;
                // The start time is taken on the UI thread so each refresh can subtract real
                // elapsed time from leftTime.
                final long currentTime = SystemClock.elapsedRealtime();
                FloatWindow2 floatWindow = countdownFloat;
                // A hidden float with time left is built or reused and added to the window;
                // otherwise the existing float just shows the new value.
                if (!floatWindow.visible && timeLeft > 0L) {
                    floatWindow.topOffset = NotchDevice.getInstance(floatWindow.activity)
                            .getNotchHeightImpl(floatWindow.activity, floatWindow.activity.getWindow());
                    // The notch height is read first so the float can sit below it.
                    if (!AasUtils.isActivityDead(floatWindow.activity)) {
                        if (floatWindow.floatView == null) {
                            floatWindow.floatView = LayoutInflater.from(floatWindow.activity)
                                    .inflate(R.layout.noah_game__aas_countdown_float, null);
                            floatWindow.floatView.getBackground().mutate().setAlpha(178);
                        }
                        if (floatWindow.timeView == null) {
                            floatWindow.timeView = floatWindow.floatView.findViewById(R.id.noah_game__aas_left_time);
                        }
                        if (floatWindow.timeView != null) {
                            floatWindow.timeView.setText(floatWindow.formatLeftTime(timeLeft));
                        }
                        // The realname area inside the float gets the click action; dragging is
                        // handled on the whole view.
                        floatWindow.detailView = floatWindow.floatView.findViewById(R.id.noah_game__aas_realname);
                        floatWindow.detailView.setOnClickListener(new FloatClickAction(floatWindow).setUnShivering());
                        floatWindow.windowManager = floatWindow.activity.getWindowManager();
                        floatWindow.layoutParams = new WindowManager.LayoutParams();
                        floatWindow.layoutParams.type = 2;
                        floatWindow.layoutParams.format = 1;
                        floatWindow.layoutParams.flags = 1320;
                        floatWindow.applyGravity();
                        floatWindow.layoutParams.width = -2;
                        floatWindow.layoutParams.height = (int) floatWindow.activity.getResources()
                                .getDimension(R.dimen.noah_game__aas_countdown_float_height);
                        floatWindow.floatView.setOnTouchListener(new FloatDragListener(floatWindow));
                        floatWindow.windowManager.addView(floatWindow.floatView, floatWindow.layoutParams);
                    }
                    floatWindow.visible = true;
                } else {
                    floatWindow.updateCountdown(timeLeft);
                }
                // Repeats with period 3 under key "3", showing leftTime minus whole seconds since
                // currentTime, floored at 0. Example: leftTime 600, 7.5 s later, shows 600 -
                // 7500/1000 = 593.
                scheduler.scheduleRepeating(new Runnable() {
                    @Override
                    public void run() {
                        if (AasUtils.isActivityDead(gameActivity)) {
                            return;
                        }
                        gameActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                long realTimeLeft = timeLeft - (SystemClock.elapsedRealtime() - currentTime) / 1000;
                                if (realTimeLeft <= 0) {
                                    realTimeLeft = 0;
                                }
                                countdownFloat.updateCountdown(realTimeLeft);
                            }
                        });
                    }
                }, 3, "3");
            }
        });
    }

    /**
     * 登录渠道的onPause和onResume方法回调
     *
     * @param activity 处于onPause或onResume状态的Activity
     */
    public void onActivityPaused(Activity activity) {
        // Only the Activity passed to init counts. The cache's disabled flag goes false, the queue
        // is paused, and any forced-realname check Timer is cancelled and dropped.
        if (activity == initActivity) {
            MethodCache cache = methodCache;
            AasLog.debug("enter onPause in MethodCache");
            synchronized (MethodCache.class) {
                cache.disabled = false;
            }
            AntiBlockQueue queue = antiBlockQueue;
            AasLog.debug("onPause AntiBlockQueue");
            queue.paused = true;
            synchronized (queue.lock) {
                if (queue.checkPausedTimer != null) {
                    AasLog.debug("mCheckPausedTimer cancel");
                    queue.checkPausedTimer.cancel();
                    queue.checkPausedTimer = null;
                }
            }
        }
    }

    public void onActivityResume(Activity activity) {
        // Only the init Activity counts. Under the MethodCache class lock, disabled goes true and
        // the held dialog type is replayed (1000 no-time-left, 1001 quit, 1002 closable realname
        // with the stored flag and text, 1003 force logout), then reset to -1.
        if (activity == initActivity) {
            MethodCache cache = methodCache;
            AasLog.debug("enter onResume in MethodCache");
            synchronized (MethodCache.class) {
                cache.disabled = true;
                AasLog.debug("enter exec in MethodCache");
                // 执行暂停期间被拦截的弹窗
                if (cache.cachedType != -1 && cache.disabled) {
                    switch (cache.cachedType) {
                        case 1000:
                            getInstance().showNoTimeLeftDialogInner();
                            break;
                        case 1001:
                            getInstance().showQuitDialog();
                            break;
                        case 1002:
                            getInstance().onRealName(cache.realnameFlag, cache.realnameInfo, true);
                            break;
                        case 1003:
                            getInstance().showForceLogoutDialog();
                            break;
                        default:
                            break;
                    }
                    cache.cachedType = -1;
                }
            }
            // The block queue resumes after any held dialog has been replayed.
            antiBlockQueue.resume();
        }
    }

    private void quitWithReason(int reason, boolean deviceStop) {
        // The server quit goes first, then local state is cleared; an open rules dialog is
        // confirmed and dropped under the instance lock.
        aasChannel.quit(reason, deviceStop);
        clearSessionState();

        synchronized (AntiAddiction.this) {
            if (detailDialog != null) {
                detailDialog.clickConfirm();
                detailDialog = null;
            }
        }
    }

    /**
     * uid, username and udid captured by checkRealnameWithSn. checkRealnameStatus matches on uid
     * and udid and may replace the username.
     */
    static final class PendingRealNameCheck {
        String username;
        String sdkUid;
        String udid;

        PendingRealNameCheck(String sdkUid, String username, String udid) {
            this.sdkUid = sdkUid;
            this.username = username;
            this.udid = udid;
        }
    }
}
