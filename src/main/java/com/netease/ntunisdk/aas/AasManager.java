/*
 * Tracks one game role's anti-addiction session as a chain of GameEvents sent through a
 * GameEventQueue. enter closes any running TIMING event as a QUIT and uploads an ENTER; on success
 * it turns currentEvent into a TIMING event, which onTick re-offers with each elapsed online time.
 * quit converts that event into a QUIT and clears it. Upload errors go through handleError, which
 * updates the role, may drop currentEvent and the queue, and reports to callback. role and
 * currentEvent are shared mutable state, so every reply is checked against them before use.
 */
package com.netease.ntunisdk.aas;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.request.AASTimingResult;
import com.netease.ntunisdk.aas.request.BaseResult;
import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.HashMap;

public class AasManager implements DotTimer.TimerListener {

    /**
     * Runs the task synchronously on the caller's thread, so the bodies passed here finish before
     * enter, quit or syncRealnameStatus return.
     */
    static void runNow(Runnable runnable) {
        runnable.run();
    }

    /**
     * Holds the last non-empty clientLoginSN seen in enter. It is kept when a later role has none
     * and is attached to QUERY events.
     */
    String clientLoginSn;

    public interface AasCallback {
        /* 设置防沉迷数据 */
        void onResetData(String data);

        void onEnterSuccess(GameEvent event, AASTimingResult result);

        /* 上报时长回调 */
        void onTimingSuccess(GameEvent event, AASTimingResult result);

        /* 查询防沉迷状态回调 */
        void onQuerySuccess(GameEvent event, BaseResult result);

        /**
         * AAS 流程错误回调
         *
         * @param event 原始动作事件
         * @param type  错误类型
         * @param msg   错误描述
         */
        void onAASError(GameEvent event, AasErrorType type, String msg);
    }

    GameEventQueue eventQueue = new GameEventQueue();
    /**
     * The session in progress: ENTER while the enter upload is pending, TIMING after it succeeds,
     * and null when no session runs. Callbacks compare against it to drop replies that no longer
     * apply.
     */
    GameEvent currentEvent;
    GameRole role;
    /**
     * Must be set before an enter reply arrives, because the enter success path calls it without a
     * null check.
     */
    AasCallback callback;
    boolean initialized;

    /**
     * Gives true only for QUIT, TIMING or ENTER events whose aid and roleId match the current
     * role. Any other type, or a null event or role, gives false.
     */
    boolean isCurrentRoleEvent(GameEvent event) {
        if (null == event) return false;
        if (null == role) return false;

        if (event.type == GameEventType.QUIT || event.type == GameEventType.TIMING || event.type == GameEventType.ENTER) {
            if (event.aid == role.aid && TextUtils.equals(event.roleId, role.roleId)) return true;
        }

        return false;
    }

    /**
     * Restarts the session for the stored role. With no role, enter returns right after logging.
     */
    final void reEnter() {
        enter(role);
    }

    public final void enter(final GameRole role) {
        AasLog.debugFormatted("enter >>> call", role);

        // Elapsed seconds are read before any state changes, so the closing QUIT carries the
        // online time of the session being replaced.
        final long onlineTime = DotTimer.InstanceHolder.INSTANCE.getElapsedSeconds();

        this.role = role;
        if (null != role && !TextUtils.isEmpty(role.clientLoginSN)) {
            clientLoginSn = role.clientLoginSN;
        }
        // A null role still overwrites this.role, which clears the current role, but it leaves
        // currentEvent and the queue untouched.
        if (null == this.role) {
            return;
        }

        // A running TIMING session is closed first: it becomes a QUIT with the elapsed time and is
        // queued before the new ENTER is uploaded.
        if (currentEvent != null && currentEvent.type == GameEventType.TIMING) {
            currentEvent.type = GameEventType.QUIT;
            currentEvent.setOnlineTime(onlineTime);
            eventQueue.offer(currentEvent.copy());
        }

        currentEvent = null;
        runNow(new Runnable() {
            @Override
            public void run() {
                currentEvent = new GameEvent(GameEventType.ENTER, role);
                eventQueue.upload(currentEvent.copy(), new AntiExecutor.TaskCallback2() {
                    @Override
                    public void onSuccess(GameEvent event, BaseResult result) {
                        AasLog.debugFormatted("enter >>> onFinish", result);

                        // Each guard drops a reply that no longer applies. quit and reset clear
                        // currentEvent, and a role change makes isCurrentRoleEvent fail.
                        if (result == null) return;
                        if (!isCurrentRoleEvent(event)) return;
                        if (null == currentEvent || currentEvent.type != GameEventType.ENTER) return;
                        if (event.type != GameEventType.ENTER) return;

                        // The cast assumes every successful ENTER reply is an AASTimingResult.
                        AASTimingResult r = (AASTimingResult) result;

                        AasManager.this.role.setRealNameStatus(r.promptType);

                        // The TIMING event is built from the ENTER event and stamped with the
                        // server's roleEnterSN and timeStamp. From then on, onTick queues it with
                        // fresh online times.
                        currentEvent = new GameEvent(GameEventType.TIMING, event);
                        currentEvent.setRoleEnterSN(r.roleEnterSN);
                        currentEvent.setTimeStamp(r.timeStamp);
                        eventQueue.offer(currentEvent.copy());

                        callback.onEnterSuccess(currentEvent, r);
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String result, int e) {
                        // Only ENTER errors are passed to handleError; any other event type
                        // returns false.
                        if (event.type != GameEventType.ENTER) return false;
                        return handleError(event, code, result, e);
                    }
                });
            }
        });
    }

    /**
     * Uploads a one-off CHECK_ENTER event without touching role or currentEvent. On success it
     * reports false with the result's code, promptType and message. On any error it reports true
     * with the raw code, status value and text, and onError returns true.
     */
    public final void check(GameRole role, final OnRealCheckCallback checkCallback) {
        AasLog.debugFormatted("check >>> call", role);

        GameEvent event = new GameEvent(GameEventType.CHECK_ENTER, role);
        eventQueue.upload(event, new AntiExecutor.TaskCallback2() {
            @Override
            public void onSuccess(GameEvent event, BaseResult result) {
                AasLog.debugFormatted("check >>> onFinish", result);
                AASTimingResult r = (AASTimingResult) result;
                checkCallback.onFinish(false, r.code, r.promptType, r.message);
            }

            @Override
            public boolean onError(GameEvent event, int code, String result, int e) {
                checkCallback.onFinish(true, code, e, result);
                return true;
            }
        });
    }

    public final void quit(final int reason, boolean clearRole) {
        AasLog.detailFormatted("quit >>> call "+reason, currentEvent, role);

        long onlineTime = DotTimer.InstanceHolder.INSTANCE.getElapsedSeconds();

        // Nothing is sent unless a session is running. Because the session is cleared below,
        // repeated quit calls after the first do nothing.
        if (null == currentEvent) return;
        if (currentEvent.type != GameEventType.TIMING && currentEvent.type != GameEventType.ENTER) return;
        // Clearing role makes later isCurrentRoleEvent checks fail for this role.
        if (clearRole && isCurrentRoleEvent(currentEvent)) {
            AasLog.debug("clear current role in aas");
            role = null;
        }

        currentEvent.setOnlineTime(onlineTime);

        runNow(new Runnable() {
            @Override
            public void run() {
                // A TIMING session becomes the QUIT in place, keeping its elapsed time. An ENTER
                // that was never confirmed is wrapped in a new QUIT with online time 0.
                if (currentEvent.type == GameEventType.TIMING) {
                    currentEvent.type = GameEventType.QUIT;
                } else {
                    currentEvent = new GameEvent(GameEventType.QUIT, currentEvent);
                    currentEvent.setOnlineTime(0l);
                }

                currentEvent.setQuitReason(reason);
                eventQueue.upload(currentEvent.copy(), new AntiExecutor.TaskCallback2() {
                    @Override
                    public void onSuccess(GameEvent event, BaseResult result) {
                        AasLog.detailFormatted("quit >>> onFinish", event, result);
                    }

                    @Override
                    public boolean onError(GameEvent event, int code, String result, int e) {
                        return handleError(event, code, result, e);
                    }
                });

                // Clearing here also makes a late enter reply fail its currentEvent guard.
                currentEvent = null;
            }
        });
    }

    @Override
    public void onTick(final long onlineTime) {
        AasLog.detail("onDot >>> current queue is:" + (null == eventQueue ? "empty" : eventQueue.toString()));

        // Only a confirmed TIMING session is reported. Each tick queues a snapshot carrying the
        // online time supplied by the timer.
        if (null != currentEvent && currentEvent.type == GameEventType.TIMING) {
            currentEvent.setOnlineTime(onlineTime);
            eventQueue.offer(currentEvent.copy());
        }
    }

    final boolean isEntering() {
        return currentEvent != null && currentEvent.type == GameEventType.ENTER;
    }

    /**
     * Drops role and session without sending a QUIT and without touching the queue.
     */
    final void reset(){
        role = null;
        currentEvent = null;
    }

    public final boolean isAasRequired() {
        if (null == role) {
            return false;
        }
        return role.isNeedAAS && role.isRealNameValid();
    }

    public final boolean isRestricted() {
        return null != role && role.realNameStatus == 4;
    }

    /**
     * With no role set, this returns without ever calling the callback. Otherwise it sends a QUERY
     * built from the config's udid and login channel plus the role's fields.
     */
    final void query(AntiExecutor.TaskCallback2 callback) {
        if (null == role) return;
        syncRealnameStatus(AntiAddiction.getInstance().getConfig().udid, role.sdkUid, AntiAddiction.getInstance().getConfig().loginChannel, role.platform, role.username, callback);
    }

    /**
     * With no role this reports verified, the opposite of the default in isAasRequired.
     */
    public final boolean isRealnameVerified() {
        if (null == role) {
            return true;
        }
        return role.isRealNameValid();
    }

    /**
     * INIT is uploaded only while the config says no fetch has succeeded. Success marks the config
     * fetched; failure clears the flag, so a later init call tries again.
     */
    public final void init(String loginChannel, String platform, String appChannel) {
        if (!AntiAddiction.getInstance().getConfig().isHasFetchConfig()) {
            GameEvent event = new GameEvent(GameEventType.INIT, new GameRole());
            event.loginChannel = loginChannel;
            event.appChannel = platform;
            event.sdkVersion = appChannel;

            eventQueue.upload(event, new AntiExecutor.TaskCallback2() {
                @Override
                public void onSuccess(GameEvent event, BaseResult result) {
                    AntiAddiction.getInstance().getConfig().setHasFetchConfig(true);
                }

                @Override
                public boolean onError(GameEvent event, int code, String result, int e) {
                    AntiAddiction.getInstance().getConfig().setHasFetchConfig(false);
                    return false;
                }
            });
        }
    }

    /**
     * 防沉迷的游戏角色同步实名状态
     */
    public final void syncRealnameStatus(final String udid,
                                         final String sdkUid,
                                         final String loginChannel,
                                         final String platform,
                                         final String username,
                                         final AntiExecutor.TaskCallback2 callback){

        AasLog.detailFormatted("syncRealnameStatus >>> call", udid, sdkUid, loginChannel);
        runNow(new Runnable() {
            @Override
            public void run() {
                // clientLoginSn is the value captured by the last enter, and may be null if no
                // role supplied one.
                GameEvent event = new GameEvent(GameEventType.QUERY, udid, sdkUid, loginChannel, clientLoginSn, platform, username);
                eventQueue.upload(event, callback);
            }
        });
    }

    /**
     * Returns null when there is no role or the remaining time is negative. When realNameCode is
     * 0, leftTime is that 0. Otherwise it is the timer's remaining seconds: for example, 300
     * seconds left gives leftTime 300, with isRealname taken from the role.
     */
    final synchronized HashMap<String, Object> getStatusMap() {
        if (null == role) {
            return null;
        }
        boolean staticValue = role.realNameCode == 0;
        long leftTime = staticValue ? role.realNameCode : DotTimer.InstanceHolder.INSTANCE.getRemainingSeconds();
        if (leftTime < 0) return null;

        HashMap<String, Object> map = new HashMap<>();
        map.put("leftTime", leftTime);
        map.put("isRealname", role.isRealNameValid());
        return map;
    }

    public enum AasErrorType {
        USER_LOGOUT,
        STOP_AAS, // 未开启防沉迷
        NORMAL, // 其他错误码
        FORCE_REAL_NAME, // 强制实名
        TIME_OUT_FOR_AAS
        ;
    }

    /**
     * Returns false with no side effects for a null or IS_NEED_REALNAME event, and for any code
     * other than 400 whose event is not relevant to currentEvent. Otherwise it updates the role,
     * acts on the code and returns true.
     */
    public final boolean handleError(GameEvent event, int code, String result, int e) {
        if (null == event || event.type == GameEventType.IS_NEED_REALNAME) return false;
        // Code 400 skips the relevance check, so a reset is applied even when no session is
        // running.
        if (400 != code && (null == currentEvent || !currentEvent.isRelevant(event))) return false;

        if (role != null) {
            // The role's status first takes the error's e value. Code 405 also marks the role
            // verified, 200 turns AAS off for it, and every other code sets realNameCode to 0,
            // which getStatusMap then reports as leftTime 0.
            role.setRealNameStatus(e);

            if (code == 405) {
                role.markRealNameVerified();
            }

            if (code == 200) { // 未开启防沉迷
                role.isNeedAAS = false;
            } else {
                GameRole currentRole = role;
                AasLog.debug("GameRole: setLeftTime = 0");
                currentRole.realNameCode = 0;
            }
        }

        switch (code) {
            case 100: {
                if (callback != null) callback.onAASError(event, AasErrorType.USER_LOGOUT, result);
                break;
            }
            // Both 200 and 400 discard the session and every queued event, so onTick and quit send
            // nothing more until the next enter.
            case 200: { // 未开启防沉迷
                currentEvent = null;
                eventQueue.clearAll();

                if (callback != null) callback.onAASError(event, AasErrorType.STOP_AAS, result);
                break;
            }
            case 400: {
                currentEvent = null;
                eventQueue.clearAll();

                // The failed event is serialized after the queue is cleared and handed to
                // onResetData. The NORMAL error is reported only if the role still needs AAS.
                String resultString = event.toJson();

                AasLog.debug("Reset Event Queue!!!");

                if (callback != null) {
                    callback.onResetData(resultString);
                }
                if (callback != null && role != null && role.isNeedAAS) {
                    callback.onAASError(event, AasErrorType.NORMAL, result);
                }

                break;
            }
            // For example, code 405 marks the role verified above and still reports
            // TIME_OUT_FOR_AAS here.
            case 401:
            case 403:
            case 404:
            case 405:
            case 406:
            case 420: {
                if (callback != null) callback.onAASError(event, AasErrorType.TIME_OUT_FOR_AAS, result);
                break;
            }
            case 402: { // 强制实名
                if (callback != null) callback.onAASError(event, AasErrorType.FORCE_REAL_NAME, result);
                break;
            }
            default: {
                if (callback != null) callback.onAASError(event, AasErrorType.NORMAL, result);
                break;
            }
        }

        return true;
    }
}
