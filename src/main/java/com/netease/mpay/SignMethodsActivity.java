/*
 * Lists the sign channels and sign methods of a game account in one SignChannelPage and lets the
 * user change them. requestSignMethods fetches a SignState.SignInfo into signMethods and binds it
 * to the page. SignListener then changes channel priority, ends a channel after confirmation, or
 * starts signing a chosen method. Signing either opens a URL from a token query and tracks it with
 * a SignTask, or hands the method to launchQrCodeActivity. Closing the page, pressing back,
 * cancelling a failed load or a returning child activity lead to resolveSignResult (or straight to
 * finishWithStatus on a child's SUCCESS), which finishes with a status.
 */
package com.netease.mpay;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.SignMethodsParams;
import com.netease.mpay.intent.ResultIntent;
import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.Credential;
import com.netease.mpay.server.response.SignMethods;
import com.netease.mpay.task.CheckStatusTask;
import com.netease.mpay.task.SignState;
import com.netease.mpay.task.TokenQueryTask;
import com.netease.mpay.task.TypedSubmitTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.view.login.SignChannelPage;
import com.netease.mpay.widget.UiUtils;
import com.netease.mpay.widget.image.ImageLoader2;

public class SignMethodsActivity extends SignFlowBase {

    private SignChannelPage signDialog;
    /**
     * The last SignInfo from the server. It stays null until the first load succeeds, which
     * resolveSignResult maps to UNKNOWN. Listener callbacks update it in place and rebind the
     * page.
     */
    private SignState.SignInfo signMethods;
    /**
     * The SignTask started after a sign URL opens. onResume cancels and clears it when the user
     * comes back.
     */
    private SignFlowBase<SignMethodsParams>.SignTask currentTask;

    public SignMethodsActivity(FragmentActivity activity) {
        super(activity);
    }

    protected SignMethodsParams createParams(Intent intent) {
        return new SignMethodsParams(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestSignMethods();
    }

    private void requestSignMethods() {
        // The page is created once; retries after an error reuse it and only repeat the request.
        if (signDialog == null) {
            signDialog = new SignChannelPage(activity, new SignListener());
            signDialog.show();
        }
        new SignState(activity, ((SignMethodsParams) params).getGameId(), ((SignMethodsParams) params).getChannel(), new ResultCallback2<SignState.SignInfo>() {
            @Override
            public void onSuccess(SignState.SignInfo response) {
                // A null response is ignored, leaving the previous signMethods in place.
                if (signDialog != null && response != null) {
                    signMethods = response;
                    signDialog.onBind(response);
                }
            }

            @Override
            public void onError(ErrorCode errorCode, String reason) {
                // An error offers retry, which runs requestSignMethods again, or cancel, which
                // resolves the result from whatever signMethods holds (UNKNOWN if nothing has
                // loaded yet).
                getToaster().createDialog(reason, PluginHelper.getString(activity, R.string.netease_mpay__retry), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        requestSignMethods();
                    }
                }, PluginHelper.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        resolveSignResult();
                    }
                }, false);
            }
        }).start();
    }

    private void finishWithStatus(ResultIntent.ResultStatus status) {
        if (UiUtils.isActivityAlive(activity)) {
            return;
        }

        // The result code is the status's code, or 2 when status is null. It is set on the
        // activity and also passed to the listener after finish.
        int result = 2;
        if (status != null) {
            result = status.getCode();
        }
        activity.setResult(result);
        activity.finish();

        if (((SignMethodsParams) params).listener != null) {
            ((SignMethodsParams) params).listener.onFinish(result);
        }
    }

    /**
     * Example: a loaded SignInfo whose channel list has one entry gives SUCCESS, an empty or
     * missing list gives FAILURE, and nothing loaded gives UNKNOWN.
     */
    private void resolveSignResult() {
        ResultIntent.ResultStatus status;
        if (signMethods == null) {
            status = ResultIntent.ResultStatus.UNKNOWN;
        } else {
            if (signMethods.channels != null && signMethods.channels.channels != null && signMethods.channels.channels.size() > 0) {
                status = ResultIntent.ResultStatus.SUCCESS;
            } else {
                status = ResultIntent.ResultStatus.FAILURE;
            }
        }
        finishWithStatus(status);
    }

    @Override
    public void onResume() {
        // Coming back to the screen, for example from the browser opened by onChannelSelect,
        // cancels the pending SignTask and drops the reference.
        if (currentTask != null) {
            currentTask.cancel();
            currentTask = null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler activityResultHandler) {
        // A CloseResult from a child returns without finishing, so this page stays open.
        if (activityResultHandler != null && activityResultHandler instanceof CloseResult) {
            return;
        }

        // A child reporting SUCCESS finishes with SUCCESS directly. Any other result, including no
        // handler at all, finishes with the status derived from signMethods.
        if (activityResultHandler != null && activityResultHandler instanceof ResultIntent && ResultIntent.ResultStatus.SUCCESS == ((ResultIntent) activityResultHandler).status) {
            finishWithStatus(ResultIntent.ResultStatus.SUCCESS);
        } else {
            resolveSignResult();
        }
    }

    @Override
    protected BaseIntentParams createArgs(Intent args) {
        return createParams(args);
    }

    @Override
    public boolean onBackPressedHandled() {
        resolveSignResult();
        return true;
    }

    private class SignListener implements SignChannelPage.SignChannelListener {

        @Override
        public void onPrioritySet(final int priority) {
            // The priority is applied to signMethods and the page only after the server accepts
            // it; a failure just shows the reason.
            new TypedSubmitTask(activity, ((SignMethodsParams) params).getGameId(), ((SignMethodsParams) params).getChannel(), priority, new ResultCallback2<Void>() {
                @Override
                public void onSuccess(Void response) {
                    if (signMethods != null) {
                        signMethods.setPriority(priority);
                        if (signDialog != null) {
                            signDialog.onBind(signMethods);
                        }
                    }
                }

                @Override
                public void onError(ErrorCode errorCode, String reason) {
                    toast(reason);
                }
            }).start();
        }

        @Override
        public void loadIcon(ImageView imageView, String iconUrl, int defaultIcon, int size) {
            new ImageLoader2(iconUrl, size, size).setErrorResId(defaultIcon).load(activity, ((SignMethodsParams) params).getGameId(), imageView);
        }

        @Override
        public boolean isSignSupported() {
            // Returns false here, whereas SignQrActivity's listener returns true for the same
            // query.
            return false;
        }

        @Override
        public void onUnsign(final int channelId) {
            // An unknown channel id, or no data loaded yet, is ignored silently.
            ChannelListResponse.ChannelItem channel = null;
            if (signMethods != null && signMethods.channels != null) {
                channel = signMethods.channels.findById(channelId);
            }
            if (channel == null) {
                return;
            }

            // The confirmation text is formatted with the channel's name. The request runs only on
            // OK; cancel does nothing.
            getToaster().createDialog(String.format(PluginHelper.getString(activity, R.string.netease_mpay__sign_terminate_confirm), channel.channelName), PluginHelper.getString(activity, R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    new CheckStatusTask(activity, ((SignMethodsParams) params).getGameId(), ((SignMethodsParams) params).getChannel(), channelId, new ResultCallback2<Void>() {
                        @Override
                        public void onSuccess(Void response) {
                            if (signMethods != null) {
                                // Local state changes only after the server confirms, and then the
                                // page is rebound.
                                signMethods.markUnsigned(channelId);
                                if (signDialog != null) {
                                    signDialog.onBind(signMethods);
                                }
                            }
                        }

                        @Override
                        public void onError(ErrorCode errorCode, String reason) {
                            toast(reason);
                        }
                    }).start();
                }
            }, PluginHelper.getString(activity, R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            }, true);
        }

        @Override
        public void onMessage(String message) {
            toast(message);
        }

        @Override
        public void onChannelSelect(int channelId) {
            // The method is looked up using the channel id as its code. No match shows a generic
            // server error.
            SignMethods.SignMethod signMethod = null;
            if (signMethods != null && signMethods.methods != null) {
                signMethod = signMethods.methods.findByCode(channelId);
            }

            if (signMethod == null) {
                toast(PluginHelper.getString(activity, R.string.netease_mpay__network_err_server));
            } else {
                // A method naming a package requires that app to be installed; an empty
                // packageName skips the check.
                if (!TextUtils.isEmpty(signMethod.packageName) && !AppInstallUtil.isPackagePresent(activity, signMethod.packageName)) {
                    toast(String.format(PluginHelper.getString(activity, R.string.netease_mpay__need_install_app), signMethod.name));
                } else if (LoginMethodCodes.PayType.URL == signMethod.payType) {
                    final SignMethods.SignMethod launchMethod = signMethod;
                    new TokenQueryTask(activity, ((SignMethodsParams) params).getGameId(), ((SignMethodsParams) params).getChannel(), signMethod.type, new ResultCallback2<Credential>() {
                        @Override
                        public void onSuccess(Credential response) {
                            // An empty URL, or one that cannot be opened, shows a sign service
                            // error and starts no task. Otherwise the SignTask is kept in
                            // currentTask so onResume can cancel it.
                            if (TextUtils.isEmpty(response.getFirst()) || !UiUtils.openUrl(activity, response.getFirst())) {
                                toast(PluginHelper.getString(activity, R.string.netease_mpay__sign_service_error));
                            } else {
                                currentTask = new SignTask().start(launchMethod);
                            }
                        }

                        @Override
                        public void onError(ErrorCode errorCode, String reason) {
                            toast(reason);
                        }
                    }).start();
                } else if (LoginMethodCodes.PayType.QR_CODE == signMethod.payType) {
                    launchQrCodeActivity(signMethod, null);
                } else {
                    // Any other pay type gets the same generic server error as a missing method.
                    toast(PluginHelper.getString(activity, R.string.netease_mpay__network_err_server));
                }
            }
        }

        @Override
        public void onLoading() {
            // Both page close callbacks resolve the result the same way as the back key.
            resolveSignResult();
        }

        @Override
        public void onDismiss() {
            resolveSignResult();
        }
    }

}
