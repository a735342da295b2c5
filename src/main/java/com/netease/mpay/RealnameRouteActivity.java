/*
 * Handles a user-center entry key for the stored account of a game and reports the outcome through
 * the entry callback carried in the launch intent. onCreate checks the intent, rejects blocked
 * keys, then loads the account and the saved login config. With directLaunch it opens the web page
 * at once. Otherwise RealnameRequestTask fetches the login methods, and the page opens only if the
 * key matches a method id. When the page returns with request code 7 or 10, finishOnClose either
 * reports the real-name status for the key "urs_realname" or calls onClose. Failure reasons passed
 * to the callback are 5, 2, 1, 3 and 1000.
 */
package com.netease.mpay;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.aas.AASProxy;
import com.netease.mpay.storage.AccountStore;
import com.netease.mpay.config.model.Account;
import com.netease.mpay.config.model.LoginConfig;
import com.netease.mpay.config.model.LoginMethodInfo;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.UCEntryIntent;
import com.netease.mpay.intent.WebLinkIntent;
import com.netease.mpay.server.LoginMethodCodes;
import com.netease.mpay.server.response.CombinedResponse;
import com.netease.mpay.server.response.UserProfileResponse;
import com.netease.mpay.task.LoginRequestTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.task.RealnameRequestTask;
import com.netease.mpay.task.RealnameStatusTask;

import java.util.ArrayList;
import java.util.List;

public class RealnameRouteActivity extends BaseController2 implements ResultCallback2<CombinedResponse>  {

	// entry keys that are rejected by this controller
	private static final List<String> allowedActions = new ArrayList<String>(){{
		add("deposit");
		add("guest_bind");
		add("mail");
		add("feedback");
		add("logout");
	}};

	public RealnameRouteActivity(FragmentActivity activity) {
		super(activity);
	}

	private Account accountInfo;
	private LoginConfig sessionInfo;


	private void finishOnClose() {
		// Only the key "urs_realname" reports a real-name status. Every other key finishes and, if
		// a callback exists, calls onClose.
		if(TextUtils.equals(((UCEntryIntent) params).ucEntryKey, "urs_realname")){
			handleRealnameStatus();
		}else{
			activity.finish();
			if(((UCEntryIntent) params).ucEntryCallback != null){
				((UCEntryIntent) params).ucEntryCallback.onClose();
			}
		}
	}

	private void finishWithFailure(int reason) {
		activity.finish();
		if(((UCEntryIntent) params).ucEntryCallback != null){
			((UCEntryIntent) params).ucEntryCallback.onFailure(reason);
		}
	}

	/**
	 * Needs sessionInfo to be loaded first; both paths in onCreate load it before calling here.
	 * Any key other than "forum" is passed on as the outgoing URL.
	 */
	private void openWebLink(String outgoingUrl){
		if ("forum".equals(outgoingUrl)) {
			//俱乐部使用LINK_URL
			ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntent(((UCEntryIntent) params).getSource(), LoginRequestTask.LoginType.LINK_URL).setUrl(sessionInfo.forumUrl), null, 10);
		} else {
			ActivityLauncher.launch(activity, ActivityLauncher.ActivityType.WebLinksActivity, new WebLinkIntent(((UCEntryIntent) params).getSource(), LoginRequestTask.LoginType.OUTGOING).setOutgoingUrl(outgoingUrl), null, 7);
		}
	}

	private void handleRealnameStatus(){
		// A missing account here is reported as reason 1000.
		if(accountInfo == null){
			finishWithFailure(1000);
			return;
		}
		if(!accountInfo.isRealnameVerified()) {

			// In checking mode the caller gets nulls at once, and the stored status is refreshed
			// in the background.
			if(((UCEntryIntent) params).isChecking){
				activity.finish();
				((UCEntryIntent) params).ucEntryCallback.onRealnameStatus(null, null);
				//同时后台更新一次
				AASProxy.getInstance().checkRealnameStatus(accountInfo.uid, LoginMethodCodes.toServerCode(accountInfo.channel), null);
				return;
			}

			new RealnameStatusTask(activity, ((UCEntryIntent) params).getGameId(), ((UCEntryIntent) params).getChannel(), RealnameStatusTask.Mode.REALNAME_STATUS_IN_BACKGROUND, new RealnameStatusTask.Callback() {
				@Override
				public void onError(ErrorCode errCode, String message) {
					activity.finish();
					((UCEntryIntent) params).ucEntryCallback.onRealnameStatus(null, null);
				}

				@Override
				public void onSuccess(UserProfileResponse response) {
					activity.finish();
					((UCEntryIntent) params).ucEntryCallback.onRealnameStatus(response.hasBound, response.level);
					// The fetched status is saved with fallbacks: verified false, hasBound true
					// and level 0 when the response leaves them null.
					AASProxy.getInstance().updateRealnameStatus(accountInfo.uid, LoginMethodCodes.toServerCode(accountInfo.channel), "", false, false
							, response.verified != null ? response.verified : false
							, response.hasBound != null ? response.hasBound : true
							, -1
							, response.level == null ? 0 : response.level
					);
				}
			}).prepare().execute();

		}else {
			//返回本地值
			activity.finish();
			((UCEntryIntent) params).ucEntryCallback.onRealnameStatus(accountInfo.hasRealnameLevel, accountInfo.realnameAge);
		}
	}

	@Override
	protected UCEntryIntent createArgs(Intent intent) {
		return new UCEntryIntent(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent, ActivityResultHandler resultIntent) {
		super.onActivityResult(requestCode, resultCode, intent, resultIntent);
		// Codes 7 and 10 match the two launches in openWebLink. Any other request code finishes
		// with reason 1000.
		switch (requestCode) {
			case 7 : {
				finishOnClose();
				break;
			}
			case 10: {
				finishOnClose();
				break;
			}
			default : {
				finishWithFailure(1000);
				break;
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Reason 5 covers a missing game id, key or callback, and any key in the blocked list,
		// such as "mail".
		if (((UCEntryIntent) params).getGameId() == null || TextUtils.isEmpty(((UCEntryIntent) params).ucEntryKey) || ((UCEntryIntent) params).ucEntryCallback == null
				|| allowedActions.contains(((UCEntryIntent) params).ucEntryKey)) {
			finishWithFailure(5);
			return;
		}

		AccountStore store = new AccountStore(activity, ((UCEntryIntent) params).getGameId());

		accountInfo = store.accounts().findAccount(((UCEntryIntent) params).getChannel());
		// Reason 2 covers an account that is missing, has no session or is not valid.
		if (accountInfo == null || !accountInfo.hasSession || !accountInfo.isValid) {
			finishWithFailure(2);
			return;
		}

		sessionInfo = store.getConfigStore().load();
		if(((UCEntryIntent) params).directLaunch){
			openWebLink(((UCEntryIntent) params).ucEntryKey);
			return;
		}

		// This controller is its own callback, so the result arrives in onSuccess or onError
		// below.
		new RealnameRequestTask(activity, ((UCEntryIntent) params).getGameId(), ((UCEntryIntent) params).getChannel(), this).prepareRequest().execute();
	}

	@Override
	public void onError(ErrorCode errorCode, String message) {
		finishWithFailure(1);
	}

	@Override
	public void onSuccess(CombinedResponse response) {
		LoginMethodInfo.Method matched = null;
		// The key must equal a method id exactly. For example, "forum" opens only if the server
		// lists a method with that id; otherwise the result is reason 3.
		for (LoginMethodInfo.Method each : response.loginInfo.methods) {
			if (TextUtils.equals(((UCEntryIntent) params).ucEntryKey, each.id)) {
				matched = each;
				break;
			}
		}

		if (matched == null) {
			finishWithFailure(3);
			return;
		}
		openWebLink(matched.id);
	}
}
