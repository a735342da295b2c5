/*
 * Lets the user pick an account and returns a user ticket for it to the caller through
 * UserTicketParams.dispatchResult. When onAccountReady runs, the current account is selected and a
 * SessionCheckTask runs for it, and success dispatches a UserTicketResult carrying the server
 * message. Failures go to LoginManager first, then either re-offer login for that account after a
 * logout error or show an alert. The params field is cast to UserTicketParams at each use, which
 * holds because createArgs returns the object built by createParams.
 */
package com.netease.mpay.cbglogin;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.BaseAccountPresenter;
import com.netease.mpay.LoginManager;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginHelper;
import com.netease.mpay.R;
import com.netease.mpay.ServerConfig;
import com.netease.mpay.User;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.intent.ActionParams;
import com.netease.mpay.intent.BaseIntentParams;
import com.netease.mpay.intent.CloseResult;
import com.netease.mpay.intent.ErrorIntent;
import com.netease.mpay.intent.ReloadIntent;
import com.netease.mpay.intent.UserTicketResult;
import com.netease.mpay.intent.UserTicketParams;
import com.netease.mpay.server.response.MessageResponse;
import com.netease.mpay.task.SessionCheckTask;
import com.netease.mpay.task.base.ResultCallback2;

import java.util.List;

public class CbgLoginActivity extends BaseAccountPresenter {

    public CbgLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void onLoginRequested() {
        ((UserTicketParams)params).dispatchResult(activity, new CloseResult());
    }

    protected UserTicketParams createParams(Intent intent) {
        return new UserTicketParams(intent);
    }

    @Override
    protected String getPageTitle() {
        return PluginHelper.getString(activity, R.string.netease_mpay__choose_cbg_login_account);
    }

    @Override
    protected void onAccountReady(User current) {
        // The check is on the currentAccount field, not the current argument; with no account the
        // caller gets an ErrorIntent with the no-user message and false, and no session check
        // runs.
        if (currentAccount == null) {
            ((UserTicketParams)params).dispatchResult(activity, new ErrorIntent(resources.getString(R.string.netease_mpay__err_cbg_login_no_user), false));
            return;
        }

        selectAccount(currentAccount);

        checkSessionForTicket(currentAccount);
    }

    /**
     * Shows the error in a two-button dialog: OK calls loginWithAccount with currentAccount, whose
     * token handleLoginError has just cleared, and Cancel dispatches a ReloadIntent.
     */
    protected void findAccountById(String err_msg) {
        dialog.createDialog(err_msg, resources.getString(R.string.netease_mpay__ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                loginWithAccount(currentAccount);
            }
        }, resources.getString(R.string.netease_mpay__cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                ((UserTicketParams)params).dispatchResult(activity, new ReloadIntent());
            }
        }, false);
    }

    private void checkSessionForTicket(Account account){
        SessionCheckTask sessionCheckTask = new SessionCheckTask(activity, ((UserTicketParams)params).getGameId(), ((UserTicketParams)params).getChannel(), account, new ResultCallback2<MessageResponse>() {
            @Override
            public void onError(ResultCallback2.ErrorCode code, String msg) {
                handleLoginError(code, msg);
            }

            @Override
            public void onSuccess(MessageResponse data) {
                Logger2.log("CBGLoginActivity onSuccess: " + data.message);
                ((UserTicketParams)params).dispatchResult(activity, new UserTicketResult(data.message));
            }
        });
        // The outcome arrives later in onError or onSuccess above; success sends the server
        // message back as the ticket.
        sessionCheckTask.prepare().execute();
    }

    private void handleLoginError(final ResultCallback2.ErrorCode code, final String message) {
        // LoginManager handles the error for currentAccount first; this method reacts to the code
        // only once onDone fires.
        LoginManager.getInstance().handleLoginError(activity, (UserTicketParams) params, code, currentAccount, null, Integer.valueOf(6), new LoginManager.ActionCallback() {
            @Override
            public void onDone() {
                if (ResultCallback2.ErrorCode.ERR_LOGOUT == code) {
                    // the session is gone: drop the stored token and offer a fresh login
                    currentAccount.token = null;
                    findAccountById(message);
                } else {
                    // Any other error code only shows its message; no result is dispatched from
                    // here.
                    dialog.showAlerter(message);
                }
            }
        });
    }

    @Override
    protected BaseIntentParams createArgs(Intent intent) {
        return createParams(intent);
    }

    @Override
    protected List<Integer> getFilterTypes() {
        return ServerConfig.platformIdsA;
    }

    @Override
    protected ActionParams.ActionType buildLoginParams() {
        return ActionParams.ActionType.GET_USER_TICKET_OTHER_LOGIN;
    }
}
