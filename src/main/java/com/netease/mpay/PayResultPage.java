/*
 * Shows the outcome of a payment and hands it back through resultNavigator. onCreate either
 * launches a pending pay channel with request code 0 and waits for onActivityResult, or builds a
 * PayResultCache from the intent and renders it with showResult. In the second case it also
 * schedules a delayed order query loop that runs until the server gives a definite answer or a
 * deadline passes. The cache is the shared state between these paths: every finishWithResult
 * dispatches its status, result, message, finished and cloud-paid values, so each path replaces it
 * before drawing or dispatching.
 */
package com.netease.mpay;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.config.model.CommonConfig;
import com.netease.mpay.storage.CommonConfigStore;
import com.netease.mpay.intent.ActivityResultHandler;
import com.netease.mpay.intent.ChannelOrderSource;
import com.netease.mpay.intent.PayResult;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.StatusResponse;
import com.netease.mpay.task.OrderQueryTask;
import com.netease.mpay.task.base.ResultCallback2;
import com.netease.mpay.widget.GameIconLoader;
import com.netease.mpay.widget.SafeClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.UiUtils;

public class PayResultPage extends AbstractPayActivity<ChannelOrderSource> {
	/**
	 * Static slots that onStart fills with empty implementations and onLoaded clears; the two
	 * interfaces declare no members.
	 */
	static class PayResultHolder {
		public static Listener listener = null;
		public static Callback2 callback = null;

		interface Listener {}

		interface Callback2 {}
	}
	/**
	 * Snapshot of one payment outcome that the show methods and finishWithResult read. In
	 * showResult, status 0 draws success, 3 draws failure, 2 may draw the querying view, and other
	 * values lead to continuePay.
	 */
	private static class PayResultCache {
		int payStatus;
		PaymentResult paymentResult;
		String message;
		Integer errorCode;
		boolean cloudPaid;
		boolean finished;

		PayResultCache(int payStatus, PaymentResult paymentResult, 
			String message, Integer errorCode) {
			this.payStatus = payStatus;
			this.paymentResult = paymentResult;
			this.message = message;
			this.errorCode = errorCode;
		}

		private void markFinished() {
			finished = true;
		}

		/**
		 * The flag is recorded only for status 1, so onCreate's setCloudPaid(true) leaves it false
		 * for status 0 or 2.
		 */
		private void setCloudPaid(boolean cloudPaid) {
			if (payStatus == 1) {
				this.cloudPaid = cloudPaid;
			}
		}


		/**
		 * Decides whether the delayed poll should run. For example, a deposit page with status 0
		 * and a null errorCode returns true, while with only paySent set just status 2 qualifies;
		 * onCreate always passes a null errorCode.
		 */
		private boolean shouldShowResult(boolean payPageReturned, boolean paySent) {
			if (payPageReturned) {
				return payStatus == 2 || (payStatus == 0 && errorCode == null);
			} else if (paySent) {
				return payStatus == 2;
			}
			return false;
		}
	}
	
	/**
	 * One-shot switch that makes showPayFailure show the generic message instead of the given
	 * reason; it is reset after use, in finishWithResult and in onLoaded.
	 */
	private boolean useDefaultFailureReason = false;
	
	/**
	 * Sent with the finish report in trackSuccess and trackFailure; onLoaded resets it to empty.
	 */
	private String trackingId = "";
	
	/**
	 * While set, the next success or failure view sends one finish report and then clears it.
	 */
	private boolean usingCloudGameWxPay = false;



	private PayResultCache payResultCache;
	private ViewGroup resultContainer;
	private Button returnGameButton;
	private View depositButtonLayout;
	/**
	 * Gate for the delayed poll: it is read and cleared under a lock on the activity, so one true
	 * value starts the query loop at most once.
	 */
	private boolean polling;

	public PayResultPage(FragmentActivity activity) {
		super(activity);
	}

	protected ChannelOrderSource parseIntent(Intent intent) {
		return new ChannelOrderSource(intent);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResultHandler activityResult) {
		if (activityResult instanceof PayResult) {
			PayResult payResult = (PayResult) activityResult;

			if (payResult.isGameDestination()) {
				resultNavigator.dispatchResult(payResult.redirectDestination, payResult.payStatus,
						payResult.paymentResult, payResult.reason);
			} else if (params.pendingPayOrder != null && requestCode == 0) {
				params.setResult(payResult.payStatus, payResult.paymentResult, payResult.reason);
				params.setOrderId(params.pendingPayOrder.orderId);

				// onCreate built the container invisible for the pending-channel case, so it is
				// revealed once the channel's result is known.
				if (resultContainer != null) {
					resultContainer.setVisibility(View.VISIBLE);
				}
				payResultCache = new PayResultCache(payResult.payStatus, payResult.paymentResult,
						payResult.reason, null);
				// Copied into the cache only when the status is 1; it then makes showResult draw
				// the failure view instead of calling continuePay.
				payResultCache.setCloudPaid(payResult.fatalFailure);
				showResult();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// In landscape the whole layout is inflated again, keeping the container's visibility.
		// showResult then replays its branch from the cache, which can dispatch again for statuses
		// that end in continuePay.
		if (SdkSupportUtils.isLandscapeOrientation(activity, params.getSdkConfig())) {
			initResultView(resultContainer != null && resultContainer.getVisibility() == View.VISIBLE);
			showResult();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (params.pendingPayChannel != null && params.pendingPayOrder != null) {
			// Placeholder of status 2 with PAY_CHANNEL_ERROR, so a close or back before the
			// channel returns still dispatches a defined result.
			payResultCache = new PayResultCache(2, PaymentResult.PAY_CHANNEL_ERROR, null, null);

			initResultView(false);
			// Request code 0 must match the check in onActivityResult, or the returned result is
			// ignored.
			ActivityLauncher.launch(activity, params.pendingPayChannel, params.pendingPayOrder, null, 0);
		} else {

			payResultCache = new PayResultCache(params.payStatus,
					params.paymentResult, params.reason, null);
			// Takes effect only when params.payStatus is 1, steering that status to the failure
			// view rather than continuePay.
			payResultCache.setCloudPaid(true);
			initResultView(true);
			showResult();

			this.polling = payResultCache.shouldShowResult(params.isDeposit, params.shortQuery);

			// Runs the poll after 2000 ms; it does nothing unless polling was set just above.
			pollPayResult(false);

			Logger2.debug("PayResultActivity: on create, start polling");
		}
	}

	@Override
	protected ChannelOrderSource createArgs(Intent intent) {
		return parseIntent(intent);
	}

	@Override
	void onBackClick() {
		finishWithResult(PayResult.PayRedirectDestination.CONTINUE_PAY);
	}

	@Override
	void onCloseClick() {
		finishWithResult(PayResult.PayRedirectDestination.GAME);
		StatsTracker.getInstance().trackPageButtonClick(activity, "close");
	}

	/**
	 * Must run before any show method, because they draw into resultContainer and use
	 * returnGameButton and depositButtonLayout fetched here.
	 */
	private void initResultView(boolean showAsLoading) {
		activity.setContentView(R.layout.netease_mpay__pay_result);
		resultContainer = activity.findViewById(R.id.netease_mpay__pay_result);
		resultContainer.setVisibility(showAsLoading ? View.VISIBLE : View.INVISIBLE);
		setCloseVisible(true);
		setBackVisible(false);
		setTitle(PluginHelper.getString(activity, R.string.netease_mpay__pay_result_page_title));
		depositButtonLayout = activity.findViewById(R.id.netease_mpay__deposit_button_layout);
		returnGameButton = activity.findViewById(R.id.netease_mpay__return_game);
	}

	private void pollPayResult(final boolean immediately) {
		Runnable pollFunc = new Runnable() {
			@Override
			public void run() {
				if (UiUtils.isActivityAlive(activity))
					return;

				synchronized (activity) {
					if (!polling) {
						return;
					}
					polling = false;
				}

				// The mobile card channel has its own interval and timeout pair; shortQuery then
				// forces a 7000 ms timeout. For example, a timeout of 7000 at time 1000 gives an
				// absolute deadline of 8000 for startPolling.
				CommonConfig common = new CommonConfigStore(activity).getCommonConfig();
				long interval;
				long timeout;
				if ("mobilecard".equals(params.channelType)) {
					interval = common.getPollingInterval(CommonConfig.ResultType.MCARD_PAY_RESULT);
					timeout = common.getPollingTimeout(CommonConfig.ResultType.MCARD_PAY_RESULT);
				} else {
					interval = common.getPollingInterval(CommonConfig.ResultType.PAY_RESULT);
					timeout = common.getPollingTimeout(CommonConfig.ResultType.PAY_RESULT);
				}
				if (params.shortQuery) {
					timeout = 7000L;
				}
				startPolling(interval, System.currentTimeMillis() + timeout);
			}
		};

		if (immediately) {
			pollFunc.run();
		} else {
			new Handler().postDelayed(pollFunc, 2000);
		}
	}

	/**
	 * The timeout parameter is an absolute deadline in milliseconds. A locked order becomes status
	 * 0 with the success view. An ok order becomes status 1 with the server message and either
	 * continues pay (retryable) or shows failure. Any other answer or an error keeps polling.
	 */
	private void startPolling(final long interval, final long timeout) {
		new OrderQueryTask(activity, params.getGameId(), params.getChannel(), params.orderId, false, new ResultCallback2<StatusResponse>() {
			@Override
			public void onSuccess(StatusResponse data) {
				if (data.isLocked()) {
					payResultCache = new PayResultCache(0, PaymentResult.SUCCESS, null, null);
					showPaySuccess();
				} else if (data.isOk()) {
					payResultCache = new PayResultCache(1, PaymentResult.PAY_CHANNEL_ERROR, data.message, null);
					if (data.retryable) {
						continuePay();
					} else {
						showPayFailure(data.message);
					}
				} else {

					continuePolling();
				}
			}

			@Override
			public void onError(ResultCallback2.ErrorCode code, String message) {
				continuePolling();
			}

			// Queries again after the interval, or finishes once the deadline is reached
			private void continuePolling() {
				long now = System.currentTimeMillis();
				if (now >= timeout) {
					finishPolling();
				} else {
					// Example: interval 2000, deadline 8000, now 7000; 9000 is past 8000, so no
					// further query is made and finishPolling runs after the remaining 1000 ms.
					if (now + interval <= timeout) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								startPolling(interval, timeout);
							}
						}, interval);
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								finishPolling();
							}
						}, timeout - System.currentTimeMillis());
					}
				}
			}

			// With shortQuery the unknown view waits for the user; otherwise the current cache,
			// possibly still the one from onCreate, is dispatched.
			private void finishPolling() {
				if (params.shortQuery) {
					showPayUnknown();
				} else {
					finishWithResult(PayResult.PayRedirectDestination.CONTINUE_PAY);
				}
			}
		}).execute();
	}

	private void showResult() {
		Logger2.info("mpay-cloud,startShowResult,mPayResultCache.payStatus:" + payResultCache.payStatus);
		// Status 1 shows failure only when cloudPaid is set, and for channels accepted by
		// isAlipayFamily it swaps in a retry message. Status 2 shows the querying view only under
		// shortQuery. Status 3 shows failure. Every branch that breaks out falls to continuePay,
		// which dispatches at once.
		switch (payResultCache.payStatus) {
			case 0:
				showPaySuccess();
				return;
			case 1:
				if (payResultCache.cloudPaid) {
					showPayFailure(payResultCache.message);
					return;
				}
				if (PayChannelUtils.isAlipayFamily(params.channelType)) {
					payResultCache.message = PluginHelper.getString(activity, R.string.netease_mpay__pay_failed_and_try_again);
				}
				break;
			case 2:
				if (params.shortQuery) {
					showQuerying();
					return;
				}
				break;
			case 3:
				showPayFailure(payResultCache.message);
				return;
			default:
				// Unknown statuses replace any server message with the generic retry text before
				// continuing pay.
				payResultCache.message = PluginHelper.getString(activity, R.string.netease_mpay__pay_failed_and_try_again);
				break;
		}

		continuePay();
	}




	private void continuePay() {
		// Marked before dispatch so the receiver sees finished as true.
		payResultCache.markFinished();
		finishWithResult(PayResult.PayRedirectDestination.CONTINUE_PAY);
	}

	private void finishWithResult(PayResult.PayRedirectDestination payRedirectDestination) {
		
		// Both one-shot flags are cleared before dispatching so a later view on this page does not
		// reuse them.
		if (usingCloudGameWxPay) {
			usingCloudGameWxPay = false;
		}
		
		if (useDefaultFailureReason) {
			useDefaultFailureReason = false;
		}
		
		resultNavigator.dispatchPayResult(payRedirectDestination, payResultCache.payStatus,
				payResultCache.paymentResult, payResultCache.message,
				payResultCache.finished, payResultCache.cloudPaid);
	}

	/**
	 * Empties the container so the next inflate holds only one result layout; with a null
	 * container, inflate returns the new view unattached.
	 */
	private ViewGroup resetResultContainer() {
		if (resultContainer != null)
			resultContainer.removeAllViews();
		return resultContainer;
	}




	private void showPaySuccess() {
		Logger2.info("mpay-cloud,PayResultActivity,showPaySuccess");
		
		trackSuccess();
		
		setPageName("pay_success");
		View orderResultLayout = LayoutInflater.from(activity)
				.inflate(R.layout.netease_mpay__pay_result_success, resetResultContainer());

		TextView qrCodePayMessageText = orderResultLayout.findViewById(R.id.netease_mpay__ext_qr_code_pay_message);
		View orderDetailView = orderResultLayout.findViewById(R.id.netease_mpay__pay_result_order_detail);
		// A QR code pay message replaces the order detail block; otherwise the game icon, product
		// name and formatted price are filled in.
		if (params.qrCodePayMessage != null) {
			orderDetailView.setVisibility(View.GONE);

			qrCodePayMessageText.setVisibility(View.VISIBLE);
			qrCodePayMessageText.setText(params.qrCodePayMessage);
		} else {
			qrCodePayMessageText.setVisibility(View.GONE);
			orderDetailView.setVisibility(View.VISIBLE);

			Drawable gameIcon = GameIconLoader.loadGameIcon(activity);
			if (gameIcon != null) {
				((ImageView) orderResultLayout.findViewById(R.id.netease_mpay__game_icon)).setImageDrawable(gameIcon);
			}

			((TextView) activity.findViewById(R.id.netease_mpay__product_name)).setText(params.productName);
			((TextView) activity.findViewById(R.id.netease_mpay__pay_result_price)).setText(OrderInit.formatPriceWithUnit(activity, params.price));
		}

		returnGameButton.setVisibility(View.VISIBLE);
		returnGameButton.setText(R.string.netease_mpay__return_game);
		returnGameButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick(View view) {
				finishWithResult(PayResult.PayRedirectDestination.CONTINUE_PAY);
				StatsTracker.getInstance().trackPageButtonClick(activity, "return");
			}
		}.enableCustomListener());
		depositButtonLayout.setVisibility(View.GONE);
		

	}
	
	private void trackSuccess() {
		// Reports once and clears the flag, so a later failure view on the same page does not
		// report again.
		if (usingCloudGameWxPay) {
			Logger2.info("mpay-cloud,PayResultActivity,showPaySuccess,isUsingCloudGameWxPay == true, so track RESULT_SUCCESS");
			StatsTracker.reportCloudGamePayFinish(activity, "payH5", trackingId, "success");
			usingCloudGameWxPay = false;
		}

	}

	private void showPayFailure(String reason) {
		Logger2.info("mpay-cloud,PayResultActivity,showPayFailure");
		
		trackFailure();
		
		setPageName("pay_fail");
		View orderResultLayout = LayoutInflater.from(activity)
				.inflate(R.layout.netease_mpay__pay_result_failure, resetResultContainer());

		((TextView) orderResultLayout.findViewById(R.id.netease_mpay__order_result)).setText(R.string.netease_mpay__pay_fail);

		TextView failureReasonText = orderResultLayout.findViewById(R.id.netease_mpay__pay_failure_reason);
		// The switch wins over the given reason; a null or empty reason also falls back to the
		// generic text.
		if (useDefaultFailureReason) {
			failureReasonText.setText(PluginHelper.getString(activity, R.string.netease_mpay__op_failure_and_try_later));
			useDefaultFailureReason = false;
		} else {
			failureReasonText.setText(TextUtils.isEmpty(reason) ?
					PluginHelper.getString(activity, R.string.netease_mpay__op_failure_and_try_later) : reason);
		}
		
		returnGameButton.setVisibility(View.VISIBLE);
		returnGameButton.setText(R.string.netease_mpay__return_game);
		returnGameButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick(View view) {
				finishWithResult(PayResult.PayRedirectDestination.CONTINUE_PAY);
				StatsTracker.getInstance().trackPageButtonClick(activity, "return");
			}
		}.enableCustomListener());
		depositButtonLayout.setVisibility(View.GONE);
		

	}
	
	private void trackFailure() {
		if (usingCloudGameWxPay) {
			Logger2.info("mpay-cloud,PayResultActivity,showPayFailure,isUsingCloudGameWxPay == true, so track RESULT_FAIL");
			StatsTracker.reportCloudGamePayFinish(activity, "payH5", trackingId, "fail");
			usingCloudGameWxPay = false;
		}

	}

	/**
	 * Shown only for status 2 under shortQuery; the waiting text depends on whether the channel is
	 * the mobile card type.
	 */
	private void showQuerying() {
		setPageName("pay_loading");
		View orderResultLayout = LayoutInflater.from(activity)
				.inflate(R.layout.netease_mpay__pay_result_querying, resetResultContainer());
		WebView loadingWebView = orderResultLayout.findViewById(R.id.netease_mpay__loading_animation);
		setupLoadingWebView(loadingWebView);

		returnGameButton.setVisibility(View.VISIBLE);
		returnGameButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick(View view) {
				finishWithResult(PayResult.PayRedirectDestination.CONTINUE_PAY);
				StatsTracker.getInstance().trackPageButtonClick(activity, "return");
			}
		}.enableCustomListener());
		depositButtonLayout.setVisibility(View.GONE);
		returnGameButton.setText(R.string.netease_mpay__return_game);

		((TextView) activity.findViewById(R.id.netease_mpay__pay_wait_result)).setText(
				"mobilecard".equals(params.channelType) ? 
						R.string.netease_mpay__pay_wait_mcard_paying : R.string.netease_mpay__pay_wait_paying);
	}

	// Removes the injectable bridges and shows the local loading animation
	private static void setupLoadingWebView(WebView webView) {
		webView.removeJavascriptInterface("searchBoxJavaBridge_");
		webView.removeJavascriptInterface("accessibility");
		webView.removeJavascriptInterface("accessibilityTraversal");

		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);

		webView.setBackgroundColor(Color.TRANSPARENT);

		WebSettings webSettings = webView.getSettings();
		webSettings.setDisplayZoomControls(false);
		webSettings.setUseWideViewPort(false);
		webSettings.setLoadWithOverviewMode(false);
		webSettings.setAllowFileAccess(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		webView.setWebChromeClient(new WebChromeClient());

		webView.loadUrl("file:///android_asset/netease_mpay/processing.html");
	}

	/**
	 * Reached only from finishPolling under shortQuery; dispatch is left to the return button.
	 */
	private void showPayUnknown() {
		setPageName("pay_unknown");
		LayoutInflater.from(activity)
				.inflate(R.layout.netease_mpay__pay_result_unknown, resetResultContainer());


		returnGameButton.setVisibility(View.VISIBLE);
		returnGameButton.setText(R.string.netease_mpay__return_game);
		returnGameButton.setOnClickListener(new SafeClickListener() {
			@Override
			protected void onSafeClick(View view) {
				finishWithResult(PayResult.PayRedirectDestination.CONTINUE_PAY);
				StatsTracker.getInstance().trackPageButtonClick(activity, "return");
			}
		}.enableCustomListener());
		depositButtonLayout.setVisibility(View.GONE);
	}

	@Override
	public void setPageName(String pageName) {
		super.setPageName(pageName);
		// Every page name change is also logged as a page switch.
		StatsTracker.getInstance().logPageSwitch(activity, pageName);
	}

	@Override
	public void onStart() {
		super.onStart();
		PayResultHolder.listener = new PayResultHolder.Listener() {};
		PayResultHolder.callback = new PayResultHolder.Callback2() {};
	}

	@Override
	public void onLoaded() {
		super.onLoaded();
		// After this the tracking fields are reset, so later success or failure views send no
		// finish report.
		PayResultHolder.listener = null;
		PayResultHolder.callback = null;
		trackingId = "";
		useDefaultFailureReason = false;
		usingCloudGameWxPay = false;
	}


}
