/*
 * Runs one game event against the anti-addiction service as a Runnable and reports the outcome
 * through an optional ResultListener. run asks the event for its request and fetches it through
 * fetchWithDnsFallback, then routes the result. A 200 code goes to handleSuccess, and other codes
 * on event results go to handleFailure; both translate server codes and subcodes into listener
 * error codes for each event type. If no handler claims the result or the fetch throws, the loop
 * waits and tries again. Any path that leaves the loop without returning ends in one onError(400,
 * "", 3) call.
 */
package com.netease.ntunisdk.aas.request;

import android.app.Activity;
import android.os.SystemClock;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.GameEvent;
import com.netease.ntunisdk.aas.GameEventType;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.httpdns.HttpDnsAgent;
import com.netease.ntunisdk.core.model.ApiCallException;
import com.netease.ntunisdk.core.model.ApiError;
import com.netease.ntunisdk.core.network.ResolveDnsResult;
import com.netease.ntunisdk.core.network.Utils;

public final class RequestTask implements Runnable {
    public final GameEvent event;
    /**
     * May be null; each callback site checks it, so a task without a listener still sends its
     * requests but reports nothing.
     */
    private final ResultListener listener;

    public interface ResultListener {
        void onError(int code, String message, int promptType);

        void onSuccess(BaseResult result);
    }

    /**
     * Thrown when the event yields no request; run treats stopCode 1, the only value set here, as
     * a reason to stop retrying at once.
     */
    static final class NullRequestException extends Exception {
        public final int stopCode;

        public NullRequestException() {
            this.stopCode = 1;
        }
    }

    public RequestTask(GameEvent gameEvent, ResultListener resultListener) {
        this.event = gameEvent;
        this.listener = resultListener;
    }

    /**
     * Fetches once. On an ApiCallException the error is rethrown unless switching is still
     * allowed, the SDK is present, the network is up and switchDnsMode accepts the URL. After a
     * switch, any newly resolved address is set on the request and allowDnsSwitch is cleared, so
     * there are at most two fetches. For example, fail, switch, fail again sends the second error
     * to run.
     */
    private static BaseResult fetchWithDnsFallback(AasRequest<?> aasRequest, boolean allowDnsSwitch) {
        while (true) {
            try {
                return (BaseResult) aasRequest.fetch();
            } catch (ApiCallException e) {
                // An exception may carry no ApiError, and the empty one lets the debug line below
                // read code and reason.
                ApiError error = e.getError() != null ? e.getError() : new ApiError();
                AasLog.debug("ApiCallException: " + e.errorCode + " " + error.getCode() + " " + error.getReason());
                Activity gameActivity = AntiAddiction.getInstance().getGameActivity();
                if (!allowDnsSwitch || AasUtils.isSdkMissing() || !Utils.isNetConnected(gameActivity) || !HttpDnsAgent.switchDnsMode(gameActivity, aasRequest.getUrl())) {
                    throw e;
                }
                ResolveDnsResult resolveDnsResult = HttpDnsAgent.resolveDnsResult(aasRequest.getUrl());
                if (resolveDnsResult != null) {
                    aasRequest.setResolveDnsResult(resolveDnsResult);
                }
                allowDnsSwitch = false;
            }
        }
    }

    /**
     * Returns true once the outcome has been dispatched. It returns false for a null event or
     * result, or for an unhandled event type, and run then retries. A 200 reply can still be a
     * refusal: subcode 4 on ENTER, TIMING and QUIT, and subcode 8 on ENTER, become onError(200),
     * and TIMING subcode 2 becomes onError(406).
     */
    private boolean handleSuccess(EventResult result) {
        if (event == null || result == null) {
            return false;
        }
        if (GameEventType.CHECK_ENTER == event.type) {
            if (listener != null) {
                listener.onSuccess(result);
            }
            return true;
        }
        if (GameEventType.ENTER == event.type) {
            int subcode = result.subcode;
            if (subcode != 4 && subcode != 8) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            } else if (listener != null) {
                listener.onError(200, result.message, result.promptType);
            }
            return true;
        }
        if (GameEventType.TIMING == event.type) {
            int subcode = result.subcode;
            if (subcode == 2) {
                if (listener != null) {
                    listener.onError(406, result.message, result.promptType);
                }
            } else if (subcode != 4) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            } else if (listener != null) {
                listener.onError(200, result.message, result.promptType);
            }
            return true;
        }
        if (GameEventType.QUIT == event.type) {
            if (result.subcode != 4) {
                if (listener != null) {
                    listener.onSuccess(result);
                }
            } else if (listener != null) {
                listener.onError(200, result.message, result.promptType);
            }
            return true;
        }
        return false;
    }

    /**
     * Returns false to make run retry. CHECK_ENTER maps 405 through notifyRejected and any other
     * code to 400. ENTER handles only 400 and 405. TIMING handles only 411, giving 100 for
     * subcodes 1 and 2 and 420 otherwise. QUIT handles only 400. So an ENTER that gets code 500 is
     * retried, not reported.
     */
    private boolean handleFailure(int code, int subcode, String message, int promptType) {
        if (event == null) {
            return false;
        }
        if (GameEventType.CHECK_ENTER == event.type) {
            if (code == 405) {
                notifyRejected(subcode, message, promptType);
            } else if (listener != null) {
                listener.onError(400, message, promptType);
            }
            return true;
        }
        if (GameEventType.ENTER == event.type) {
            if (code == 400) {
                if (listener != null) {
                    listener.onError(400, message, promptType);
                }
                return true;
            }
            if (code != 405) {
                return false;
            }
            notifyRejected(subcode, message, promptType);
            return true;
        }
        if (GameEventType.TIMING == event.type) {
            if (code != 411) {
                return false;
            }
            if (subcode == 1 || subcode == 2) {
                if (listener != null) {
                    listener.onError(100, message, promptType);
                }
            } else if (listener != null) {
                listener.onError(420, message, promptType);
            }
            return true;
        }
        if (GameEventType.QUIT == event.type && code == 400) {
            if (listener != null) {
                listener.onError(400, message, promptType);
            }
            return true;
        }
        return false;
    }

    // Maps the subcode of a 405 response to the error code reported to the listener.
    private void notifyRejected(int subcode, String message, int promptType) {
        if (listener == null) {
            return;
        }
        switch (subcode) {
            case 3:
                listener.onError(401, message, promptType);
                break;
            case 4:
            case 8:
                listener.onError(405, message, promptType);
                break;
            case 9:
                listener.onError(402, message, promptType);
                break;
            case 10:
                listener.onError(404, message, promptType);
                break;
            case 11:
                listener.onError(403, message, promptType);
                break;
            // Any unlisted subcode, such as 5, becomes 420.
            default:
                listener.onError(420, message, promptType);
                break;
        }
    }

    @Override
    public final void run() {
        // Elapsed realtime is monotonic, so changes to the wall clock cannot stretch or shrink the
        // two-minute window.
        long startTime = SystemClock.elapsedRealtime();
        boolean withinRetryWindow;
        // Retries every 10 seconds for up to two minutes; one-shot event types are not retried.
        do {
            try {
                AasLog.detailFormatted("NetTask run", event);
                AasRequest<?> request = event.generateAASRequest();
                if (request == null) {
                    throw new NullRequestException();
                }
                BaseResult result = fetchWithDnsFallback(request, true);
                if (result.code == 200) {
                    // Results that are not EventResult skip the per-event mapping and count as
                    // success on code 200 alone; a non-200 one of that kind is simply retried.
                    if (!(result instanceof EventResult)) {
                        if (listener != null) {
                            listener.onSuccess(result);
                        }
                        return;
                    }
                    if (handleSuccess((EventResult) result)) {
                        return;
                    }
                } else if (result instanceof EventResult) {
                    EventResult eventResult = (EventResult) result;
                    if (handleFailure(eventResult.code, eventResult.subcode, eventResult.message, eventResult.promptType)) {
                        return;
                    }
                }
            } catch (ApiCallException e) {
                // Failures left over after the DNS fallback are only logged, and the checks below
                // decide whether to try again.
                AasLog.logException(e);
            } catch (NullRequestException e) {
                if (e.stopCode == 1) {
                    break;
                }
            } catch (Throwable e) {
                AasLog.logException(e);
            }
            // For these types a single failed attempt leads straight to the final onError.
            if (event.type == GameEventType.INIT || event.type == GameEventType.IS_NEED_REALNAME
                    || event.type == GameEventType.CHECK_ENTER
                    || event.type == GameEventType.CHECK_QUERY) {
                break;
            }
            long now = SystemClock.elapsedRealtime();
            // The window is checked before the sleep, so an attempt at 115 s still qualifies and
            // the next one starts near 125 s. A non-positive start or current time ends the loop.
            withinRetryWindow = startTime > 0L && now > 0L && now - startTime < 120000L;
            boolean netConnected = Utils.isNetConnected(AntiAddiction.getInstance().getGameActivity());
            try {
                // Both branches wait the same 10 seconds, so connectivity does not change the
                // delay.
                if (netConnected) {
                    Thread.sleep(10000L);
                } else {
                    Thread.sleep(10000L);
                }
            } catch (InterruptedException e) {
                // An interrupt only shortens the wait; the loop continues, and the thread's
                // interrupt status is left cleared.
                AasLog.logException(e);
            }
        } while (withinRetryWindow);
        ResultListener resultListener = listener;
        if (resultListener != null) {
            // Reached after a failed one-shot attempt, a null request or the end of the retry
            // window, always with an empty message and prompt type 3.
            resultListener.onError(400, "", 3);
        }
    }
}
