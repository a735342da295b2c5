/*
 * Tracks one game role's session as a chain of events uploaded through an EventQueue. enter sends
 * an ENTER event, and a successful reply turns currentEvent into a TIMING event. DotTimer ticks
 * refresh that event, the timing methods upload it and replace it with a fresh interval, and quit
 * or a later enter closes it as QUIT. The fields currentEvent and currentRole are shared state
 * that upload callbacks read and rewrite, so each callback first checks that a reply still belongs
 * to the current role before acting on it. Failures go to handleError, which turns numeric codes
 * into AasErrorType reports for the listener and can wipe the current event and the queue.
 */
package com.netease.mpay.aas.origin;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.request.AasStatusResponse;
import com.netease.mpay.aas.origin.request.TimingResponse;

import java.util.HashMap;

public class AasEventController implements DotTimer.TickListener {
    /**
     * Receives results of uploads whose replies still match the current role, plus error reports
     * and queue resets from handleError.
     */
    public interface AasListener {
        void onQuerySuccess(GameEvent event, AasStatusResponse response);

        void onAASError(GameEvent event, AasErrorType type, String msg);

        void onEnterSuccess(GameEvent event, TimingResponse response);

        void onTimingSuccess(GameEvent eventFinish, TimingResponse response);

        void onResetData(String json);
    }

    /**
     * Categories that handleError picks from the numeric error code before calling onAASError.
     */
    public enum AasErrorType {
        USER_LOGOUT,
        STOP_AAS,
        NORMAL,
        FORCE_REAL_NAME,
        TIME_OUT_FOR_AAS
    }

    /**
     * Set by the first start so that later calls return early; cleared by release.
     */
    private boolean started;
    /**
     * Event now in progress; its type moves from ENTER to TIMING to QUIT. It is null when nothing
     * is open, after quit, and after errors 200 or 400.
     */
    private GameEvent currentEvent;
    /**
     * Not final, because release resets the queue and then drops the reference.
     */
    private EventQueue queue = new EventQueue();
    /**
     * Payload from the last enter call, even if it was invalid. isCurrentRole compares incoming
     * events with its type and account.
     */
    private EventPayload currentRole;
    /**
     * Used as the loginSN of QUERY and CHECK_QUERY events built by syncRealnameStatus,
     * checkRealnameStatus and syncGameRoleStatusOnBind; only non-empty values replace it.
     */
    private String defaultName;
    /**
     * Set by start and cleared by release.
     */
    private AasListener listener;

    public AasEventController() {
    }

    /**
     * Runs the task at once on the calling thread and does not catch exceptions; a null task is
     * skipped.
     */
    private void runSafely(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * Lets callbacks drop replies that arrive after the role has changed. Only ENTER, TIMING and
     * QUIT events can match, and TextUtils.equals treats two null ids as equal.
     */
    private boolean isCurrentRole(GameEvent event) {
        if (event == null || currentRole == null) {
            return false;
        }

        if (event.type == EventType.ENTER
                || event.type == EventType.TIMING
                || event.type == EventType.QUIT) {
            if (event.aid == currentRole.type
                    && TextUtils.equals(event.roleId, currentRole.account)) {
                return true;
            }
        }
        return false;
    }

    void enterCurrentRole() {
        // With no stored role, enter still stops the timer and then returns.
        enter(currentRole);
    }

    @Override
    public void onTick(final int totalSeconds, final long elapsed) {

        Logger2.log("onDot >>> current queue is:" + (queue != null ? queue.toString() : "empty"));
        // Ticks matter only while a TIMING interval is open; in every other state they just log.
        if (currentEvent == null || currentEvent.type != EventType.TIMING) {
            return;
        }

        Logger2.log("onDot >>> call and process " + totalSeconds + " " + elapsed, currentEvent, queue);

        currentEvent.setOnlineTime(elapsed);
        // Queues a snapshot with offer rather than upload. The copy keeps currentEvent's key, and
        // later edits to currentEvent do not reach the queued snapshot.
        queue.offer(currentEvent.copy());
    }

    public void quit(final int reason, boolean clearRole) {
        Logger2.log("quit >>> call " + reason, currentEvent, currentRole);

        // The timer is stopped even when there is no event, so a stray quit still halts ticking.
        final long elapsed = DotTimer.getInstance().stop();
        if (currentEvent == null) {
            return;
        }

        // Only an open TIMING or ENTER event produces a QUIT upload; if the current event is
        // already QUIT, nothing is sent.
        if (currentEvent.type == EventType.TIMING
                || currentEvent.type == EventType.ENTER) {
            // clearRole drops the role only when the closing event belongs to it, so another
            // role's data survives.
            if (clearRole && isCurrentRole(currentEvent)) {
                Logger2.log("clear current role in aas");
                currentRole = null;
            }

            currentEvent.setOnlineTime(elapsed);
            runSafely(new Runnable() {
                @Override
                public void run() {
                    if (currentEvent.type == EventType.TIMING) {
                        /**
                         * 直接结束定时查询,不生成新的事件
                         */
                        currentEvent.type = EventType.QUIT;
                    } else {
                        // An ENTER with no confirmed interval yet becomes a new QUIT event with a
                        // fresh key and zero online time, overriding the elapsed value written
                        // just above.
                        currentEvent = new GameEvent(EventType.QUIT, currentEvent);
                        currentEvent.setOnlineTime(0);
                    }
                    currentEvent.setQuitReason(reason);
                    // These callbacks only log success and pass errors to handleError;
                    // currentEvent is cleared straight after the upload is requested.
                    queue.upload(currentEvent.copy(), new AntiExecutor.ExecutionCallback() {
                        @Override
                        public void onSuccess(GameEvent incomingEvent, AasStatusResponse response) {
                            Logger2.log("quit >>> onFinish", incomingEvent, response);
                        }

                        @Override
                        public boolean onError(GameEvent incomingEvent, int error,
                                               String message, int errorCount) {
                            return handleError(incomingEvent, error, message);
                        }
                    });
                    currentEvent = null;
                }
            });
        }

    }

    /**
     * Variant in which the caller supplies the elapsed time, which is pushed into DotTimer before
     * upload. Unlike the public timing(), it does not require roleEnterSN, and
     * GameEvent.createRequest returns null for a TIMING event without one.
     */
    void timing(final long elapsed) {
        if (currentEvent == null || currentEvent.type != EventType.TIMING) {
            return;
        }

        runSafely(new Runnable() {
            @Override
            public void run() {
                DotTimer.getInstance().stop();
                DotTimer.getInstance().setElapsed(elapsed);
                currentEvent.setOnlineTime(elapsed);
                queue.upload(currentEvent.copy(),
                        new AntiExecutor.ExecutionCallback() {
                            @Override
                            public void onSuccess(
                                    GameEvent incomingEvent,
                                    AasStatusResponse statusResponse) {
                                Logger2.log("timing >>> onFinish", statusResponse);
                                // A reply counts only if it is a TIMING event for the current
                                // role. Example: if enter switched the role while this upload was
                                // in flight, isCurrentRole fails and the reply is ignored.
                                if (statusResponse != null
                                        && isCurrentRole(incomingEvent)
                                        && incomingEvent != null
                                        && incomingEvent.type == EventType.TIMING
                                        && currentEvent != null) {
                                    // The new roleEnterSN goes to whichever event is current when
                                    // the reply arrives, and nextTimingTime extends the timer for
                                    // the next report.
                                    currentEvent.setRoleEnterSN(((TimingResponse) statusResponse).roleEnterSN);
                                    DotTimer.getInstance().addDuration(((TimingResponse) statusResponse).nextTimingTime);
                                    listener.onTimingSuccess(incomingEvent, (TimingResponse) statusResponse);
                                }
                            }

                            @Override
                            public boolean onError(GameEvent incomingEvent,
                                                   int error, String message,
                                                   int errorCount) {
                                return handleError(incomingEvent, error, message);
                            }
                        });

                // 开始计时
                GameEvent timeEvent = new GameEvent(EventType.TIMING, currentEvent);
                // The next interval inherits roleEnterSN and timestamp but starts counting from
                // zero.
                timeEvent.setOnlineTime(0);
                queue.offer(timeEvent);
                currentEvent = timeEvent;
                // The timer restarts only after the new event is queued and made current, so ticks
                // refresh the new interval.
                DotTimer.getInstance().restart();
            }
        });
    }

    /**
     * Calls after the first are ignored. The queue-wide callback ignores success and sends every
     * error to handleError.
     */
    public void start(final AasListener listener) {
        if (started) {
            return;
        }

        started = true;
        this.listener = listener;
        queue.init(new AntiExecutor.ExecutionCallback() {
            @Override
            public void onSuccess(GameEvent incomingEvent, AasStatusResponse response) {

            }

            @Override
            public boolean onError(GameEvent incomingEvent, int error, String message, int errorCount) {
                return handleError(incomingEvent, error, message);
            }
        });
    }

    public void enter(final EventPayload payload) {
        Logger2.log("enter >>> call", payload);
        // The timer stops before the role is replaced, so an open interval closes with its real
        // elapsed time.
        final long elapsed = DotTimer.getInstance().stop();
        currentRole = payload;
        if (currentRole != null) {
            if (!TextUtils.isEmpty(payload.sessionId)) {
                defaultName = payload.sessionId;
            }
        }

        // A null or invalid payload still replaces currentRole, but it starts no ENTER; the old
        // event stays untouched while the timer stays stopped.
        if (currentRole == null || !currentRole.valid) {
            return;
        }

        // An unfinished interval is closed as QUIT with its elapsed time and queued with offer,
        // not uploaded directly.
        if (currentEvent != null && currentEvent.type == EventType.TIMING) {
            currentEvent.type = EventType.QUIT;
            currentEvent.setOnlineTime(elapsed);
            queue.offer(currentEvent.copy());
        }

        currentEvent = null;
        runSafely(new Runnable() {
            @Override
            public void run() {
                currentEvent = new GameEvent(EventType.ENTER, payload);
                queue.upload(currentEvent.copy(),
                        new AntiExecutor.ExecutionCallback() {
                            @Override
                            public void onSuccess(GameEvent incomingEvent,
                                                  AasStatusResponse statusResponse) {
                                Logger2.log("enter >>> onFinish", statusResponse);

                                // Accepted only for an ENTER reply of the role still current, so a
                                // reply for a role that has since been replaced is dropped.
                                if (statusResponse != null
                                        && isCurrentRole(incomingEvent)
                                        && (incomingEvent != null && incomingEvent.type == EventType.ENTER)) {
                                    TimingResponse response = (TimingResponse) statusResponse;
                                    // The reply's riskLevel is kept in the role's quitReason
                                    // field.
                                    currentRole.quitReason = response.riskLevel;

                                    // The confirmed ENTER becomes the first TIMING event, carrying
                                    // the server's roleEnterSN and serverNow as its timestamp; the
                                    // queued copy is what later ticks update.
                                    currentEvent = new GameEvent(EventType.TIMING,
                                            incomingEvent);
                                    currentEvent.setRoleEnterSN(response.roleEnterSN);
                                    currentEvent.setTimeStamp(response.serverNow);
                                    queue.offer(currentEvent.copy());
                                    listener.onEnterSuccess(currentEvent, response);
                                }
                            }

                            @Override
                            public boolean onError(GameEvent incomingEvent,
                                                   int error, String message,
                                                   int errorCount) {
                                // Errors for anything other than the ENTER event are declined with
                                // false, so this upload raises no listener error for them.
                                if (incomingEvent.type != EventType.ENTER) {
                                    return false;
                                }
                                return handleError(incomingEvent, error,
                                        message);
                            }
                        });
            }
        });
    }

    /**
     * One-off CHECK upload that never touches currentEvent; both outcomes go to the caller's
     * callback. On error the first argument is true and errorCount fills the slot that carries
     * riskLevel on success. Returning true reports the error as handled.
     */
    public void checkStatus(final EventPayload payload, final OnUploadResult callback) {
        Logger2.log("check >>> call", payload);

        GameEvent event = new GameEvent(EventType.CHECK, payload);
        queue.upload(event, new AntiExecutor.ExecutionCallback() {
            @Override
            public void onSuccess(GameEvent incomingEvent, AasStatusResponse response) {
                Logger2.log("check >>> onFinish", response);
                TimingResponse statusResponse = (TimingResponse) response;
                callback.onResult(false, statusResponse.code,
                        statusResponse.riskLevel, statusResponse.msg);
            }

            @Override
            public boolean onError(GameEvent incomingEvent, int error, String message,
                                   int errorCount) {
                callback.onResult(true, error, errorCount, message);
                return true;
            }
        });
    }

    public void setDefaultName(String defaultName) {
        // Null or empty names are ignored, so an earlier session id is kept.
        if (!TextUtils.isEmpty(defaultName)) {
            this.defaultName = defaultName;
        }
    }

    /**
     * Builds a QUERY from the given ids, with defaultName as its loginSN. The caller's callback
     * gets the result directly, bypassing handleError.
     */
    public void syncRealnameStatus(final String udid, final String gameId,
                                          final String channel, final String platform, final String username,
                                            final AntiExecutor.ExecutionCallback callback) {
        Logger2.log("syncRealnameStatus >>> call", udid, gameId, channel);
        runSafely(new Runnable() {
            @Override
            public void run() {
                GameEvent event = new GameEvent(EventType.QUERY, udid, gameId, channel, defaultName, platform, username);
                queue.upload(event, callback);
            }
        });
    }

    /**
     * When a bind moves play to a different playerId, closes the current session with
     * QUIT_GUEST_BIND. After that upload succeeds it queries the new playerId, then copies the
     * given flags onto currentRole and notifies onQuerySuccess. Needs both an event and a role.
     */
    public void syncGameRoleStatusOnBind(final String playerId, final boolean force_realname_verify_status, final int mostofminors_time_limit_status,
                                         final boolean realname_status, final String platform) {
        Logger2.log("syncGameRoleStatusOnBind >>> call", playerId);
        if (currentEvent == null || currentRole == null) {
            return;
        }

        runSafely(new Runnable() {
            @Override
            public void run() {
                // Locks the class object, a different monitor from the instance lock that
                // getLeftTimeInfo takes.
                synchronized (AasEventController.class) {
                    // 与当前事件的游戏用户相同,不需托管登出
                    if (currentEvent.sdkUid.equals(playerId)) {
                        return;
                    }

                    final long elapsed = DotTimer.getInstance().stop();
                    // Same split as quit: a TIMING event closes with its elapsed time, and any
                    // other event becomes a new QUIT with zero time.
                    if (currentEvent.type == EventType.TIMING) {
                        currentEvent.type = EventType.QUIT;
                        currentEvent.onlineTime = elapsed;
                    } else {
                        currentEvent = new GameEvent(EventType.QUIT, currentEvent);
                        currentEvent.setOnlineTime(0);
                    }

                    currentEvent.setQuitReason(GameEvent.QUIT_GUEST_BIND);

                    queue.upload(currentEvent.copy(), new AntiExecutor.ExecutionCallback() {
                        @Override
                        public void onSuccess(GameEvent incomingEvent, AasStatusResponse response) {
                            Logger2.log("syncGameRoleStatusOnBind#quit >>> onFinish", incomingEvent, response);

                            // The query runs only after the QUIT upload succeeded. It reuses the
                            // stored role's device id, app id and extra with the new playerId.
                            queue.upload(new GameEvent(EventType.QUERY, currentRole.deviceId, playerId, currentRole.appId,
                                            defaultName, platform, currentRole.extra),
                                    new AntiExecutor.ExecutionCallback() {
                                        @Override
                                        public void onSuccess(GameEvent incomingEvent, AasStatusResponse response) {
                                            Logger2.log("syncGameRoleStatusOnBind#query >>> onFinish", incomingEvent, response);

                                            // A role that is mid-enter makes this result stale, so
                                            // it is dropped.
                                            if (isEntering()) {
                                                return;
                                            }

                                            // 已经有新的用户登录
                                            if (null != currentEvent && currentEvent.sdkUid.equals(playerId)) {
                                                return;
                                            }

                                            // Same mapping of flags to payload fields as
                                            // updateRole and isRoleChanged: gameId, forced,
                                            // onlineTime and valid.
                                            currentRole.gameId = playerId;
                                            currentRole.forced = force_realname_verify_status;
                                            currentRole.onlineTime = mostofminors_time_limit_status;
                                            currentRole.valid = realname_status;
                                            listener.onQuerySuccess(incomingEvent, response);
                                        }

                                        @Override
                                        public boolean onError(GameEvent incomingEvent, int error,
                                                               String message, int errorCount) {
                                            return handleError(incomingEvent, error, message);
                                        }
                                    });
                        }

                        @Override
                        public boolean onError(GameEvent incomingEvent, int error,
                                               String message, int errorCount) {
                            return handleError(incomingEvent, error, message);
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns false, meaning not handled, for a null event, or, unless the code is 400, for an
     * event that isRelevant does not match against currentEvent. Otherwise it marks role state,
     * reports and returns true. Example: code 402 on the current event sets status to 0 and
     * reports FORCE_REAL_NAME.
     */
    public boolean handleError(GameEvent incomingEvent, int error,
                               String message) {
        if (incomingEvent == null) {
            return false;
        }

        // 非当前事件的错误，忽略
        if (400 != error
                && (currentEvent == null || !currentEvent
                .isRelevant(incomingEvent))) {
            return false;
        }

        // 保存角色状态
        if (currentRole != null) {
            // Code 200 invalidates the role; every other handled code sets its status to 0
            // instead.
            if (error != 200) {
                currentRole.status = 0;
            } else {
                currentRole.valid = false;
            }
        }

        switch (error) {
            case 100:
                if (listener != null) {
                    listener.onAASError(incomingEvent, AasErrorType.USER_LOGOUT,
                            message);
                }
                break;
            case 200:
                // Clearing both the event and the queue means no pending TIMING or QUIT for this
                // session is sent afterwards.
                currentEvent = null;
                queue.clearQueue();
                if (listener != null) {
                    listener.onAASError(incomingEvent, AasErrorType.STOP_AAS,
                            message);
                }
                break;
            // Code 400 skips the relevance check. It empties the queue, passes the failed event's
            // JSON to onResetData, and reports NORMAL only while the role is still valid.
            case 400: {
                currentEvent = null;
                queue.clearQueue();
                String json = incomingEvent.toJson();
                Logger2.log("Reset Event Queue!!!");
                if (listener != null) {
                    listener.onResetData(json);
                }
                if (listener != null) {
                    if (currentRole != null && currentRole.valid) {
                        listener.onAASError(incomingEvent,
                                AasErrorType.NORMAL, message);
                    }
                }
            }
            break;
            case 402:
                if (listener != null) {
                    listener.onAASError(incomingEvent, AasErrorType.FORCE_REAL_NAME,
                            message);
                }
                break;
            // These six codes share one report type.
            case 401:
            case 403:
            case 404:
            case 405:
            case 406:
            case 420:
                if (listener != null) {
                    listener.onAASError(incomingEvent, AasErrorType.TIME_OUT_FOR_AAS,
                            message);
                }
                break;
            default:
                if (listener != null) {
                    listener.onAASError(incomingEvent, AasErrorType.NORMAL, message);
                }
                break;
        }

        return true;
    }

    /**
     * Applies status flags only to the loaded role with the same gameId, sets status to -1, and
     * returns true. Any other case returns false and changes nothing.
     */
    public boolean updateRole(String gameId, boolean realnameVerifyStatus, boolean reasonableUser, int minorTimeLimitStatus) {
        if (currentRole != null && TextUtils.equals(currentRole.gameId, gameId)) {
            currentRole.valid = reasonableUser;
            currentRole.forced = realnameVerifyStatus;
            currentRole.onlineTime = minorTimeLimitStatus;
            currentRole.status = -1;
            return true;
        } else {
            return false;
        }
    }

    /**
     * Same as syncRealnameStatus except for the CHECK_QUERY type; GameEvent.generateAASRequest
     * builds the same ClientQueryRequest for both.
     */
    public void checkRealnameStatus(final String udid, final String gameId,
                                    final String channel, final String platform, final String username,
                                    final AntiExecutor.ExecutionCallback callback) {
        Logger2.log("checkRealnameStatus >>> call", udid, gameId, channel);
        runSafely(new Runnable() {
            @Override
            public void run() {
                GameEvent event = new GameEvent(EventType.CHECK_QUERY, udid, gameId, channel, defaultName, platform, username);
                queue.upload(event, callback);
            }
        });
    }

    boolean isEntering() {
        return currentEvent != null && currentEvent.type == EventType.ENTER;
    }

    public boolean isRoleChanged(String gameId, boolean force_realname_verify_status,
                                 boolean realname_status, int mostofminors_time_limit_status) {
        // Example: with the same gameId and matching booleans, a minor limit status of 3 against a
        // stored 0 still returns true. An empty gameId or a missing role always returns true.
        return (TextUtils.isEmpty(gameId) || currentRole == null
                || (!TextUtils.equals(gameId, currentRole.gameId)
                || realname_status != currentRole.valid
                || force_realname_verify_status != currentRole.forced
                || mostofminors_time_limit_status != currentRole.onlineTime));
    }

    /**
     * Public variant: it skips events that have no roleEnterSN yet and measures elapsed time from
     * DotTimer itself.
     */
    public void timing() {
        Logger2.log("timing >>> call");
        if (currentEvent == null
                || currentEvent.type != EventType.TIMING
                || TextUtils.isEmpty(currentEvent.roleEnterSN)) {
            return;
        }

        runSafely(new Runnable() {
            @Override
            public void run() {
                final long elapsed = DotTimer.getInstance().stop();
                currentEvent.setOnlineTime(elapsed);
                queue.upload(currentEvent.copy(),
                        new AntiExecutor.ExecutionCallback() {
                            @Override
                            public void onSuccess(
                                    GameEvent incomingEvent,
                                    AasStatusResponse statusResponse) {
                                Logger2.log("timing >>> onFinish", statusResponse);
                                if (statusResponse != null
                                        && isCurrentRole(incomingEvent)
                                        && (incomingEvent != null && incomingEvent.type == EventType.TIMING)
                                        && currentEvent != null) {
                                    currentEvent.setRoleEnterSN(((TimingResponse) statusResponse).roleEnterSN);
                                    DotTimer.getInstance().addDuration(((TimingResponse) statusResponse).nextTimingTime);
                                    listener.onTimingSuccess(incomingEvent, (TimingResponse) statusResponse);
                                }
                            }

                            @Override
                            public boolean onError(GameEvent incomingEvent,
                                                   int error,
                                                   String message,
                                                   int errorCount) {
                                return handleError(incomingEvent, error, message);
                            }
                        });

                // Rolls over to a zero-time interval that keeps roleEnterSN, as the
                // package-private timing does.
                GameEvent nextEvent = new GameEvent(EventType.TIMING, currentEvent);
                nextEvent.setOnlineTime(0);
                queue.offer(nextEvent);
                currentEvent = nextEvent;
                DotTimer.getInstance().restart();
            }
        });
    }

    public void query() {
        Logger2.log("onQuery >>> call");
        runSafely(new Runnable() {
            @Override
            public void run() {
                Logger2.log("onQuery >>> init done, ready to execute");

                // Built from the stored role. A null reply is ignored, and errors go to
                // handleError.
                GameEvent event = new GameEvent(EventType.QUERY, currentRole);
                queue.upload(event, new AntiExecutor.ExecutionCallback() {
                    @Override
                    public void onSuccess(GameEvent incomingEvent, AasStatusResponse response) {
                        Logger2.log("onQuery >>> onFinish", response);

                        if (response == null) {
                            return;
                        }

                        listener.onQuerySuccess(incomingEvent, response);
                    }

                    @Override
                    public boolean onError(GameEvent incomingEvent, int error, String message,
                                           int errorCount) {
                        return handleError(incomingEvent, error, message);
                    }
                });
            }
        });
    }

    /**
     * Synchronized on the instance. For a valid role, the left time is the role's status when isOk
     * holds, otherwise the timer's remaining seconds; a negative result returns null. The leftTime
     * value is stored boxed as a Long.
     */
    synchronized HashMap<String, Object> getLeftTimeInfo() {
        if (currentRole != null && currentRole.valid) {
            long leftTime = currentRole.isOk() ? currentRole.status
                    : DotTimer.getInstance().getRemainingSeconds();
            if (leftTime >= 0) {
                HashMap<String, Object> remainInfo = new HashMap<String, Object>();
                remainInfo.put("leftTime", leftTime);
                remainInfo.put("isRealname", currentRole.forced);
                return remainInfo;
            }
        }
        return null;
    }

    public boolean isRealname() {
        // With no role loaded, the default answer is true.
        if (null == currentRole) {
            return true;
        } else {
            return currentRole.forced;
        }
    }

    void release() {
        // The queue is reset before it is dropped; the role, event, listener and started flag are
        // then cleared.
        queue.reset();
        queue = null;
        reset();
        listener = null;
        started = false;
    }

    void reset() {
        currentRole = null;
        currentEvent = null;
    }

    public boolean isRealnameVerified() {
        // False with no role; it needs both forced and valid.
        if (null == currentRole)
            return false;

        return currentRole.forced && currentRole.valid;
    }

    public boolean isMinorLimited() {
        // Only the exact value 3 in the role's onlineTime field counts.
        return currentRole != null && currentRole.onlineTime == 3;
    }
}
