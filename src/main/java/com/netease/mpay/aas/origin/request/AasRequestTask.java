/*
 * Sends one anti-addiction game event to the server and reports the outcome through a Listener, as
 * a Runnable. run calls fetch, which builds the request from the event: a GameEventRequest is sent
 * with a signed JSON body, any other request with plain params. fetch switches host and retries
 * once on recoverable failures. A code 200 TimingResponse goes to the result handler for the event
 * type, and any other TimingResponse code goes to the matching error handler; both map server
 * codes to listener codes. Outcomes that no handler takes, and caught exceptions, are retried
 * after 10-second pauses within a 120-second window, after which onError(400, "", 3) is reported.
 */
package com.netease.mpay.aas.origin.request;

import android.app.Activity;
import android.os.SystemClock;

import com.netease.mpay.Logger2;
import com.netease.mpay.aas.origin.AntiAddiction;
import com.netease.mpay.aas.origin.EventType;
import com.netease.mpay.aas.origin.GameEvent;
import com.netease.mpay.server.ServerError;
import com.netease.mpay.widget.NetworkUtils2;
import com.netease.mpay.widget.net.HttpRequest;
import com.netease.mpay.widget.net.HttpStackFactory;
import com.netease.mpay.widget.net.NetException;

public class AasRequestTask implements Runnable {
    /**
     * Event to send; its type selects which handle* pair interprets the reply.
     */
    private GameEvent gameEvent;
    /**
     * May be null; every report checks it before calling.
     */
    private Listener listener;

    public AasRequestTask(GameEvent event, Listener listener) {
        this.gameEvent = event;
        this.listener = listener;
    }

    /**
     * At most two attempts: the outer call passes true, and the recursive call passes false, so a
     * second failure is rethrown to run. A null request throws AasException(1), which run treats
     * as final rather than retrying.
     */
    private AasStatusResponse fetchResponse(boolean shouldRetry) throws AasException, ServerError, NetException {
        BaseAasRequest request = gameEvent.generateAASRequest();
        if (request == null) {
            throw new AasException(1);
        }

        Activity activity = AntiAddiction.getInstance().getGameActivity();
        String gameId = AntiAddiction.getInstance().getGameId();

        HttpRequest httpRequest;
        try {
            if (request instanceof GameEventRequest) {
                // The body comes from buildBodyJson, so getParams is not used on this branch.
                httpRequest = new SignedRequest(request.getMethod(), request.buildUrl(activity, gameId), request.getHeaders(activity),
                        ((GameEventRequest) request).buildBodyJson().toString());
                HttpStackFactory.HttpResult responseData = HttpStackFactory.getStack().request(httpRequest);
                return (TimingResponse) request.parseResult(AntiAddiction.getInstance().getGameActivity(), responseData);
            }
            else {
                httpRequest = new HttpRequest(request.getMethod(), request.buildUrl(activity, gameId), request.getHeaders(activity), request.getParams(activity));
                HttpStackFactory.HttpResult responseData = HttpStackFactory.getStack().request(httpRequest);
                return (AasStatusResponse) request.parseResult(AntiAddiction.getInstance().getGameActivity(), responseData);
            }
        } catch (NetException netException) {
            Logger2.debug("fetchResponse network error", netException.getErrorMessage(), request);
            // Retries only if the request still allows it, the error is recoverable and switchHost
            // reports that another host was chosen.
            if (shouldRetry && netException.isRecoverable() && HttpStackFactory.getStack().switchHost(request.getUrl())) {
                return fetchResponse(false);
            }
            throw netException;
        } catch (ServerError serverError) {
            Logger2.debug("fetchResponse server error", request);
            // Of the server errors, only code -3 leads to a host switch.
            if (shouldRetry && -3 == serverError.getCode() &&HttpStackFactory.getStack().switchHost(request.getUrl())) {
                return fetchResponse(false);
            }
            throw serverError;
        }
    }

    /**
     * Returns true when a handler has reported to the listener, which ends run. It returns false
     * for event types not listed here, such as CHECK_QUERY, or when a handler declines, and run
     * then retries.
     */
    private boolean dispatchError(int code, int subCode, String msg, int riskLevel) {
        if (gameEvent != null) {
            if (EventType.CHECK == gameEvent.type) {
                return handleCheckError(code, subCode, msg, riskLevel);
            }
            else if (EventType.ENTER == gameEvent.type) {
                return handleEnterError(code, subCode, msg, riskLevel);
            }
            else if (EventType.TIMING == gameEvent.type) {
                return handleTimingError(code, subCode, msg, riskLevel);
            }
            else if (EventType.QUIT == gameEvent.type) {
                return handleQuitError(code, subCode, msg, riskLevel);
            }
        }
        return false;
    }

    /**
     * Same contract as dispatchError; a false result makes run loop again.
     */
    private boolean dispatchResponse(TimingResponse response) {
        if (gameEvent != null && response != null) {
            if (EventType.CHECK == gameEvent.type) {
                return handleCheckResult(response);
            }
            else if (EventType.ENTER == gameEvent.type) {
                return handleEnterResult(response);
            }
            else if (EventType.TIMING == gameEvent.type) {
                return handleTimingResult(response);
            }
            else if (EventType.QUIT == gameEvent.type) {
                return handleQuitResult(response);
            }
        }
        return false;
    }

    private AasStatusResponse fetch() throws AasException, ServerError, NetException {
        // 参数控制是否允许重试，每个请求最多重试一次
        return fetchResponse(true);
    }

    /**
     * Maps server 405 subcodes to listener codes: 3→401, 4 and 8→405, 9→402, 10→404, 11→403, other
     * subcodes→420. Any code other than 405 becomes 400; for example, code 500 with subcode 9 is
     * reported as 400. It always returns true, so a CHECK error is never retried.
     */
    private boolean handleCheckError(int code, int subCode, String msg, int riskLevel) {
        if (code == 405) {
            if (subCode == 3) {
                if (listener != null) {
                    listener.onError(401, msg, riskLevel);
                }
                return true;
            } else if (subCode == 4) {
                if (listener != null) {
                    listener.onError(405, msg, riskLevel);
                }
                return true;
            }
            switch (subCode) {
                case 8:
                    if (listener != null) {
                        listener.onError(405, msg, riskLevel);
                    }
                    return true;
                case 9:
                    if (listener != null) {
                        listener.onError(402, msg, riskLevel);
                    }
                    return true;
                case 10:
                    if (listener != null) {
                        listener.onError(404, msg, riskLevel);
                    }
                    return true;
                case 11:
                    if (listener != null) {
                        listener.onError(403, msg, riskLevel);
                    }
                    return true;
                default:
                    if (listener != null) {
                        listener.onError(420, msg, riskLevel);
                    }
                    return true;
            }
        }
        if (listener != null) {
            listener.onError(400, msg, riskLevel);
        }
        return true;
    }

    /**
     * The type check repeats dispatchResponse's, so the method also gives a correct answer when
     * called on its own.
     */
    private boolean handleCheckResult(TimingResponse response) {
        if (gameEvent == null || response == null) {
            return false;
        }

        if (EventType.CHECK == gameEvent.type) {
            if (listener != null) {
                listener.onResult(response);
            }
            return true;
        }
        return false;
    }

    /**
     * Same 405 mapping as handleCheckError, but other codes return false, so run retries the ENTER
     * event.
     */
    private boolean handleEnterError(int code, int subCode, String msg, int riskLevel) {
        if (code == 405) {
            if (subCode == 3) {
                if (listener != null) {
                    listener.onError(401, msg, riskLevel);
                }
                return true;
            } else if (subCode == 4) {
                if (listener != null) {
                    listener.onError(405, msg, riskLevel);
                }
                return true;
            }
            switch (subCode) {
                case 8:
                    if (listener != null) {
                        listener.onError(405, msg, riskLevel);
                    }
                    return true;
                case 9:
                    if (listener != null) {
                        listener.onError(402, msg, riskLevel);
                    }
                    return true;
                case 10:
                    if (listener != null) {
                        listener.onError(404, msg, riskLevel);
                    }
                    return true;
                case 11:
                    if (listener != null) {
                        listener.onError(403, msg, riskLevel);
                    }
                    return true;
                default:
                    if (listener != null) {
                        listener.onError(420, msg, riskLevel);
                    }
                    return true;
            }
        }
        return false;
    }

    /**
     * Although the server code is 200, subcode 4 or 8 is passed to onError with code 200 instead
     * of onResult. Both branches return true and end run.
     */
    private boolean handleEnterResult(TimingResponse response) {
        if (gameEvent == null || response == null) {
            return false;
        }

        if (gameEvent.type == EventType.ENTER) {
            if (response.subcode == 4 || response.subcode ==8 ) {
                if (listener != null) {
                    listener.onError(200, response.msg,
                            response.riskLevel);
                }
            } else {
                if (listener != null) {
                    listener.onResult(response);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only code 411 is handled: subcode 1 or 2 becomes 100, and other subcodes become 420. Other
     * codes are retried.
     */
    private boolean handleTimingError(int code, int subCode, String msg, int riskLevel) {
        if (code == 411) {
            if (subCode == 1 || subCode == 2) {
                if (listener != null) {
                    listener.onError(100, msg, riskLevel);
                }
            } else {
                if (listener != null) {
                    listener.onError(420, msg, riskLevel);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Subcode 2 is reported as error 406 and subcode 4 as error 200. Every other subcode goes to
     * onResult.
     */
    private boolean handleTimingResult(TimingResponse response) {
        if (gameEvent == null || response == null) {
            return false;
        }

        if (gameEvent.type == EventType.TIMING) {
            if (response.subcode == 2) {
                if (listener != null) {
                    listener.onError(406, response.msg,
                            response.riskLevel);
                }
            }
            else if (response.subcode == 4) {
                if (listener != null) {
                    listener.onError(200, response.msg,
                            response.riskLevel);
                }
            } else {
                if (listener != null) {
                    listener.onResult(response);
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Only code 400 is passed through unchanged; other QUIT errors are retried.
     */
    private boolean handleQuitError(int code, int subCode, String msg, int riskLevel) {
        if (code == 400) {
            if (listener != null) {
                listener.onError(400, msg, riskLevel);
            }
            return true;
        }
        return false;
    }

    /**
     * Subcode 4 is reported as error 200; other subcodes are delivered as results.
     */
    private boolean handleQuitResult(TimingResponse response) {
        if (gameEvent == null || response == null) {
            return false;
        }
        if (gameEvent.type == EventType.QUIT) {
            if (response.subcode == 4) {
                if (listener != null) {
                    listener.onError(200, response.msg,
                            response.riskLevel);
                }
            } else {
                if (listener != null) {
                    listener.onResult(response);
                }
            }
            return true;
        }
        return false;
    }

    public GameEvent getEvent() {
        return gameEvent;
    }

    @Override
    public void run() {
        // Anchor for the 120-second retry window; elapsedRealtime is used because it is not
        // affected by wall-clock changes.
        long startMs = SystemClock.elapsedRealtime();

        while (true) {
            try {
                Logger2.debug("NetTask run", gameEvent);

                AasStatusResponse response = fetch();
                // A 200 reply that is not a TimingResponse is delivered directly. A non-200 reply
                // of that kind matches no branch and falls through to the retry logic.
                if (response.code == 200) {
                    if (response instanceof TimingResponse) {
                        if (dispatchResponse((TimingResponse) response)) {
                            return;
                        }
                    } else {
                        if (listener != null) {
                            listener.onResult(response);
                        }
                        return;
                    }
                } else if (response instanceof TimingResponse) {
                    if (dispatchError(response.code, response.subcode, ((TimingResponse) response).msg, ((TimingResponse) response).riskLevel)) {
                        return;
                    }
                }
            } catch (ServerError | NetException e) {
                Logger2.logException(e);
            } catch (AasException e) {
                // Code 1 means the event produced no request, so the loop ends at once without
                // sleeping. Other codes are retried.
                if (e.code == 1) {
                    break;
                }
            } catch (Exception e) {
                Logger2.logException(e);
            }

            // CHECK_QUERY gets exactly one attempt, with no pause.
            if (gameEvent.type == EventType.CHECK_QUERY ) {
                break;
            }
            long endMs = SystemClock.elapsedRealtime();
            // The window is checked before the sleep. Example: start at 0, fail at 115000 ms:
            // needRetry is true, the task sleeps until about 125000 and tries again. If that
            // attempt also fails, needRetry is false, but the task still sleeps 10 s before
            // leaving the loop.
            boolean needRetry = startMs > 0 && endMs > 0 && (endMs - startMs < 120000L);

            try
            {
                if (NetworkUtils2.isConnected(AntiAddiction.getInstance().getGameActivity())) {
                    Thread.sleep(10000L);
                } else {
                    Thread.sleep(10000L);
                }
            } catch (InterruptedException e) {
                Logger2.logException(e);
                // Restores the interrupt flag cleared by the catch so the owning thread can see
                // it, then falls through to the failure report.
                Thread.currentThread().interrupt();
                break;
            }

            if (!needRetry) {
                break;
            }
        }

        // 重试结束仍未成功，上报失败
        if (listener != null) {
            // Reached after any break: window expired, CHECK_QUERY, AasException code 1 or
            // interruption; the message is empty and riskLevel is 3.
            listener.onError(400,
                    "", 3);
        }
    }

    /**
     * onError receives the mapped listener codes, not raw server codes; onResult receives the
     * parsed response.
     */
    public interface Listener {
        void onError(int code, String msg, int riskLevel);

        void onResult(AasStatusResponse response);
    }

    /**
     * run reads code to decide between giving up (1) and retrying.
     */
    static class AasException extends Exception {
        public final int code;

        public AasException(int code) {
            this.code = code;
        }
    }
}
