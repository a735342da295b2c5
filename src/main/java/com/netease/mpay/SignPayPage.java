/*
 * Drives the wait after a sign or sign-and-pay step by polling the server and showing the outcome.
 * A single SignFlow session queues up to two poll entries, a sign-method check and then a
 * pay-order query, each with its own QrCodeDialog task. showSignDialog starts the next unstarted
 * entry and opens a SignResultPage in a mode read from the queue. When a poll response settles,
 * the flow switches to a SignResultView showing a state; refreshing it queries again by hand, and
 * leaving it cancels all polling and reports the outcome. Configuration and focus changes call
 * onResume on the current dialog host.
 */
package com.netease.mpay;

import android.content.res.Configuration;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.PayResult;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.intent.ResultIntent;
import com.netease.mpay.intent.ResultIntent.ResultStatus;
import com.netease.mpay.intent.PollingIntent;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.SignMethods.SignMethod;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.AccountCheckTask;
import com.netease.mpay.task.OrderQueryTask;
import com.netease.mpay.task.base.Request2;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.PageLoader;
import com.netease.mpay.view.login.PresenterCallback;
import com.netease.mpay.view.login.SignResultPage;
import com.netease.mpay.view.login.SignResultView;
import com.netease.mpay.widget.QrCodeDialog;

import java.util.ArrayList;

public abstract class SignPayPage<T extends PollingIntent> extends SignFlowBase<T> {
    /**
     * Built lazily by createSession and then reused; while it is null the configuration and focus
     * hooks skip the dialog host.
     */
    private SignFlow session;

    protected SignPayPage(FragmentActivity context) {
        super(context);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        // Whichever page the host holds, sign progress or result, gets onResume with the current
        // config.
        if (null != session && null != session.dialogHost) {
            session.dialogHost.onResume(activity, params.getConfig());
        }
    }

    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        // Only gaining focus does this; losing focus only reaches the superclass.
        if (focused && null != session && null != session.dialogHost) {
            session.dialogHost.onResume(activity, params.getConfig());
        }
    }

    /**
     * A result-view state plus an optional message; the message stays null unless setMessage is
     * called, and setMessage returns this so it can be chained, as in the pay-failure case.
     */
    public static class DialogParams {

        SignResultView.SignState dialogType;
        String message;

        DialogParams(SignResultView.SignState dialogType) {
            this.dialogType = dialogType;
            this.message = null;
        }

        DialogParams setMessage(String message) {
            this.message = message;
            return this;
        }
    }

    /**
     * An entry starts at INIT, becomes POLLING when poll starts its task, and becomes QUERIED once
     * poll or findEntry stops it; no shown code moves an entry back to INIT.
     */
    enum PollState {
        INIT,
        POLLING,
        QUERIED
    }

    enum EntryType {
        SIGN_RESULT,
        PAY_RESULT
    }

    /**
     * Pairs an entry type with its query data, a SignMethod for SIGN_RESULT or a pay order id
     * string for PAY_RESULT, and the dialog task that polls it.
     */
    private static class PollEntry<D> {
        EntryType type;
        D data;
        QrCodeDialog<D> task;
        PollState state;

        PollEntry(EntryType type, D data, QrCodeDialog task) {
            this.type = type;
            this.data = data;
            this.task = task;
            this.state = PollState.INIT;
        }
    }

    private static class PollQueue {

        /**
         * SignFlow adds the sign entry before the pay entry, so when both exist index 0 is sign
         * and index 1 is pay; queryMode relies on this order.
         */
        ArrayList<PollEntry> entries;

        PollQueue() {
            entries = new ArrayList<PollEntry>();
        }

        // Stops every entry up to and including the first one of the given type.
        PollEntry findEntry(EntryType type) {
            // Example: with [sign, pay], asking for PAY_RESULT stops both and returns pay, while
            // asking for SIGN_RESULT stops only sign and leaves pay at INIT.
            if (null != entries) {
                for (PollEntry entry : entries) {
                    if (null == entry) continue;
                    boolean found = entry.type == type;
                    entry.state = PollState.QUERIED;
                    if (entry.task != null) entry.task.stop();
                    if (found) {
                        return entry;
                    }
                }
            }
            return null;
        }

        /**
         * Stops each task and drops its reference, then empties the list, so hasPending and
         * hasPayResult return false and queryMode returns null afterwards.
         */
        synchronized void cancelAll() {
            if (null != entries) {
                for (PollEntry entry : entries) {
                    if (null != entry) {
                        if (entry.task != null) {
                            entry.task.stop();
                            entry.task = null;
                        }
                    }
                }
                entries.clear();
            }
        }

        /**
         * Walks entries in order: each entry already started or queried is stopped and marked
         * QUERIED, and the first INIT entry is scheduled with the timeout and started before the
         * loop ends. Example: [sign POLLING, pay INIT] stops sign and starts pay; if no entry is
         * at INIT, every entry ends up stopped.
         */
        synchronized void poll(long timeout) {
            if (null != entries && entries.size() > 0) {
                for (PollEntry entry : entries) {
                    if (null == entry) continue;
                    if (PollState.INIT == entry.state) {
                        entry.state = PollState.POLLING;
                        entry.task.schedule(timeout);
                        entry.task.start();
                        break;
                    } else {
                        entry.state = PollState.QUERIED;
                        entry.task.stop();
                    }
                }
            }
        }

        /**
         * True while some entry has not been started; handleSignResult uses this to move on to pay
         * polling.
         */
        synchronized boolean hasPending() {
            if (null == entries) return false;
            else
                for (PollEntry entry : entries) {
                    if (null != entry && PollState.INIT == entry.state) {
                        return true;
                    }
                }
            return false;
        }

        /**
         * Reports whether a pay order was queued at all, whatever its state.
         */
        synchronized boolean hasPayResult() {
            if (null == entries) return false;
            else
                for (PollEntry entry : entries) {
                    if (null != entry && EntryType.PAY_RESULT == entry.type) {
                        return true;
                    }
                }
            return false;
        }

        /**
         * With two entries the mode depends on whether the pay entry has started. Example: the
         * first showSignDialog starts only sign, so pay is still INIT and the mode is
         * QUERY_SIGN_THEN_PAY; after sign succeeds and poll starts pay, it becomes
         * QUERY_PAY_AFTER_SIGN. One entry maps by its type; an empty queue gives null.
         */
        SignResultPage.QueryMode queryMode() {
            PollEntry first = null;
            if (null != entries && entries.size() > 0) {
                first = entries.get(0);
            }
            PollEntry second = null;
            if (null != entries && entries.size() > 1) {
                second = entries.get(1);
            }
            if (null != first && null != second) {
                if (second.state != PollState.INIT) {
                    return SignResultPage.QueryMode.QUERY_PAY_AFTER_SIGN;
                } else {
                    return SignResultPage.QueryMode.QUERY_SIGN_THEN_PAY;
                }
            } else if (null != first) {
                if (first.type == EntryType.SIGN_RESULT) {
                    return SignResultPage.QueryMode.QUERY_SIGN_ONLY;
                } else if (first.type == EntryType.PAY_RESULT) {
                    return SignResultPage.QueryMode.QUERY_PAY_ONLY;
                }
            }
            return null;
        }
    }

    /**
     * Owns the poll queue and a single dialog host, which is swapped between a SignResultPage and
     * a SignResultView as the flow moves on.
     */
    class SignFlow {
        private PollQueue queue;
        private PageLoader dialogHost;

        private SignFlow(final SignMethod method, final String payOrderId) {
            queue = new PollQueue();
            // A null method leaves out the sign entry, and an empty order id leaves out the pay
            // entry, so the queue can hold zero, one or two entries.
            if (null != method) {
                queue.entries.add(new PollEntry<SignMethod>(EntryType.SIGN_RESULT, method,
                        new QrCodeDialog(activity, params.pollingInterval) {
                            // Builds the account-check request this task sends while polling; the
                            // fourth argument is false here and true in the manual refresh in
                            // onRefresh.
                            @Override
                            public Request2 createRequest(ResultCallback2 callback) {
                                return new AccountCheckTask(activity, params.getAppId(), params.getChannel(), false, callback);
                            }

                            @Override
                            public boolean handleResponse(Object response) {
                                return handleSignResult((ChannelListResponse) response);
                            }

                            @Override
                            public void onDismiss() {
                                // Once this task dismisses, the result view shows the sign outcome
                                // as unknown.
                                showResultDialog(new DialogParams(SignResultView.SignState.SIGN_ONLY_UNKNOWN));
                            }

                            public boolean handleSignResult(ChannelListResponse response) {
                                return SignFlow.this.handleSignResult(response, method);
                            }
                        }));
            }
            // TextUtils.isEmpty treats both null and an empty string as no pay order.
            if (!TextUtils.isEmpty(payOrderId)) {
                queue.entries.add(new PollEntry<String>(EntryType.PAY_RESULT, payOrderId,
                        new QrCodeDialog(activity, params.pollingInterval) {
                            @Override
                            public Request2 createRequest(ResultCallback2 callback) {
                                return new OrderQueryTask(activity, params.getAppId(), params.getChannel(), payOrderId, false, callback);
                            }

                            @Override
                            public boolean handleResponse(Object response) {
                                return handlePayResult((StatusResponse) response);
                            }

                            @Override
                            public void onDismiss() {
                                showResultDialog(new DialogParams(SignResultView.SignState.SIGN_PAY_UNKNOWN));
                            }

                            public boolean handlePayResult(StatusResponse response) {
                                return SignFlow.this.handlePayResult(response);
                            }
                        }));
            }
        }

        /**
         * A locked status maps to SIGN_PAY_SUCCESS and an ok status maps to SIGN_PAY_FAILURE
         * carrying the server message; any other status, or null, returns false and shows nothing.
         */
        private boolean handlePayResult(StatusResponse response) {
            if (null == response) return false;
            DialogParams dialogParams;
            if (response.isLocked()) {
                dialogParams = new DialogParams(SignResultView.SignState.SIGN_PAY_SUCCESS);
            } else if (response.isOk()) {
                dialogParams = new DialogParams(SignResultView.SignState.SIGN_PAY_FAILURE).setMessage(response.message);
            } else {
                return false;
            }
            showResultDialog(dialogParams);
            return true;
        }

        /**
         * Succeeds only when the returned channel list contains the method's id. If an entry is
         * still waiting, the sign page is shown again so poll starts the pay query; otherwise the
         * flow ends at the sign-only success state.
         */
        private boolean handleSignResult(ChannelListResponse response, SignMethod method) {
            if (null == response || null == method || null == response.findById(method.id)) {
                return false;
            } else {
                if (null != queue && queue.hasPending()) {
                    showSignDialog();
                } else {
                    showResultDialog(new DialogParams(SignResultView.SignState.SIGN_ONLY_SUCCESS));
                }
                return true;
            }
        }

        void showSignDialog() {
            // The host is closed and dropped when it does not show a SignResultPage, so only one
            // page host exists at a time.
            if (null != dialogHost && !dialogHost.isShowing(SignResultPage.class)) {
                dialogHost.close();
                dialogHost = null;
            }
            if (null == dialogHost) {
                dialogHost = new PageLoader<SignResultPage, SignResultPage.QueryMode>() {

                    @Override
                    public void bind(SignResultPage dialog, SignResultPage.QueryMode mode) {
                        dialog.showQueryMode(mode);
                    }

                    @Override
                    public SignResultPage create() {
                        return new SignResultPage(activity, new PresenterCallback() {
                            // Cancels all polling before finishing the activity with a
                            // ReloadIntent result, so no task keeps running after the page exits.
                            private void exitPage() {
                                if (null != queue) {
                                    queue.cancelAll();
                                }
                                new ReloadIntent().finishWithResult(activity);
                            }

                            @Override
                            public void onMessage(String hint) {
                                SignPayPage.this.toast(hint);
                            }

                            @Override
                            public void onLoading() {
                                exitPage();
                            }

                            @Override
                            public void onDismiss() {
                                exitPage();
                            }
                        });
                    }
                };
            }
            if (null != queue) {
                // poll must run before queryMode, because the mode depends on whether the second
                // entry has started.
                queue.poll(params.pollingTimeout);
                dialogHost.open(activity, params.getConfig(), queue.queryMode());
            }
        }

        void showResultDialog(final DialogParams dialogParams) {
            // Same swap as in showSignDialog: a host showing anything other than a SignResultView
            // is closed so a result view can replace it.
            if (null != dialogHost && !dialogHost.isShowing(SignResultView.class)) {
                dialogHost.close();
                dialogHost = null;
            }
            if (null == dialogHost) {
                dialogHost = new PageLoader<SignResultView, DialogParams>() {

                    // The host object is reused across calls, so the dialogParams captured at
                    // creation would go stale; bind replaces them with the parameters of each
                    // later open.
                    private DialogParams shownParams = dialogParams;

                    @Override
                    public void bind(SignResultView dialog, DialogParams params) {
                        if (null != params) shownParams = params;
                        if (null != params) dialog.showState(params.dialogType, params.message);
                    }

                    // Pay states map to the pay entry and every other state to the sign entry;
                    // findEntry also stops polling up to that entry. Example: SIGN_PAY_UNKNOWN
                    // with [sign, pay] stops both and returns pay.
                    private PollEntry resolveEntry() {
                        EntryType type;
                        switch (shownParams.dialogType) {
                            case SIGN_PAY_FAILURE:
                            case SIGN_PAY_SUCCESS:
                            case SIGN_PAY_UNKNOWN:
                                type = EntryType.PAY_RESULT;
                                break;
                            default:
                                type = EntryType.SIGN_RESULT;
                        }
                        return null != queue ? queue.findEntry(type) : null;
                    }

                    @Override
                    public SignResultView create() {
                        return new SignResultView(activity, new SignResultView.SignResultListener() {
                            @Override
                            public void onRefresh() {
                                // A null entry means no entry of that type is queued, for example
                                // after cancelAll, so the refresh does nothing.
                                final PollEntry entry = resolveEntry();
                                if (null == entry) return;
                                switch (entry.type) {
                                    case SIGN_RESULT:
                                        new AccountCheckTask(activity, params.getAppId(), params.getChannel(), true, new ResultCallback2<ChannelListResponse>() {

                                            @Override
                                            public void onError(ErrorCode code, String message) {
                                                SignPayPage.this.toast(message);
                                            }

                                            @Override
                                            public void onSuccess(ChannelListResponse response) {
                                                // A settled response runs through the same handler
                                                // as polling and may switch the view; otherwise a
                                                // sign-unknown hint is toasted.
                                                if (!handleSignResult(response, (SignMethod) entry.data)) {
                                                    SignPayPage.this.toast(PluginHelper.getString(activity, R.string.netease_mpay__sign_unknown));
                                                }
                                            }
                                        }).execute();
                                        break;
                                    case PAY_RESULT:
                                        new OrderQueryTask(activity, params.getAppId(), params.getChannel(),
                                                (String) entry.data, true, new ResultCallback2<StatusResponse>() {
                                            @Override
                                            public void onError(ErrorCode code, String message) {
                                                SignPayPage.this.toast(message);
                                            }

                                            @Override
                                            public void onSuccess(StatusResponse response) {
                                                // Uses the same pay mapping as polling; a status
                                                // that is neither locked nor ok leaves the view
                                                // unchanged and toasts a pay-unknown hint.
                                                if (!handlePayResult(response)) {
                                                    SignPayPage.this.toast(PluginHelper.getString(activity, R.string.netease_mpay__sign_pay_unknown));
                                                }

                                            }
                                        }).execute();
                                }
                            }

                            void exitFlow() {
                                // Defaults to true when there is no queue, and has to be read
                                // before cancelAll empties the entry list.
                                boolean hasPayResult = true;
                                if (null != queue) {
                                    hasPayResult = queue.hasPayResult();
                                    queue.cancelAll();
                                }
                                PaymentDispatcher dispatcher = new PaymentDispatcher(activity, params);
                                PayResult.PayRedirectDestination destination = PayResult.PayRedirectDestination.GAME;
                                ResultStatus status = ResultStatus.UNKNOWN;
                                // Pay states report straight to the dispatcher and return. The two
                                // sign-only states set a status, and any other state, such as
                                // SIGN_ONLY_UNKNOWN, keeps UNKNOWN.
                                switch (shownParams.dialogType) {
                                    case SIGN_PAY_SUCCESS:
                                        dispatcher.notifySuccess(destination);
                                        return;
                                    case SIGN_PAY_UNKNOWN:
                                        dispatcher.notifyUnknown(destination);
                                        return;
                                    case SIGN_PAY_FAILURE:
                                        dispatcher.notifyError(destination, null);
                                        return;
                                    case SIGN_ONLY_SUCCESS:
                                        status = ResultStatus.SUCCESS;
                                        break;
                                    case SIGN_ONLY_FAILURE:
                                        status = ResultStatus.FAILURE;
                                        break;
                                }
                                // A queued pay order makes the result an unknown payment even
                                // after a sign-only state. Example: SIGN_ONLY_SUCCESS with a pay
                                // entry calls notifyUnknown instead of starting a ResultIntent
                                // with SUCCESS.
                                if (hasPayResult)
                                    new PaymentDispatcher(activity, params).notifyUnknown(destination);
                                else if (null != status) new ResultIntent(status).start(activity);
                            }

                            @Override
                            public void onMessage(String hint) {
                                SignPayPage.this.toast(hint);
                            }

                            @Override
                            public void onLoading() {
                                // The loading and dismiss callbacks both leave through exitFlow,
                                // so either one cancels polling and reports the result.
                                exitFlow();
                            }

                            @Override
                            public void onDismiss() {
                                exitFlow();
                            }
                        });
                    }
                };
            }
            dialogHost.open(activity, params.getConfig(), dialogParams);
        }
    }

    @Override
    public boolean onBackPressedHandled() {
        return true;
    }

    /**
     * Only the first call's method and order id are used; later calls return the existing session
     * and ignore their arguments.
     */
    SignFlow createSession(SignMethod method, String orderId) {
        if (null == session) {
            session = new SignFlow(method, orderId);
        }
        return session;
    }
}
