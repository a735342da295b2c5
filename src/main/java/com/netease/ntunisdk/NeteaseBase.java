/*
 * Adds web and QR-code payment on top of the channel base, plus real-name and pause-state hooks.
 * createIndex sends the current order and role properties to a server and, once it gets an index
 * back, calls the subclass's callPay on the UI thread. queryIndex runs the other way: it fetches
 * data by index and checks it against the index with MD5. handleProcessResult then rebuilds an
 * OrderInfo from that data, registers a WebOrderCheckListener and calls ntCheckOrder, so the
 * outcome reaches the subclass through notifyOrderFinish. Every failure on either path ends in an
 * OrderInfo with status 3 passed to checkOrderDoneUI or notifyOrderFinish.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.Crypto;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.NetUtil;
import com.netease.ntunisdk.base.utils.StrUtil;
import com.netease.ntunisdk.base.utils.WgetDoneCallback;
import com.netease.ntunisdk.listener.OnPauseStateChangeListener;
import com.netease.ntunisdk.utils.NeteaseUtils;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must supply isIosPlatform, notifyOrderFinish, callPay and checkOrderDoneUI; the
 * overrides of the main SDK entry points below are empty stubs or return null.
 */
abstract class NeteaseBase extends ChannelAAS {
	/**
	 * These two JSON keys are read from the query-index payload in handleProcessResult and written
	 * into the create-index payload in createIndex.
	 */
	private static final String SOURCE_APP_CHANNEL = "source_app_channel";
	private static final String SOURCE_PLATFORM = "source_platform";
	private static final String TAG = "UniSDK netease";
	public NeteaseBase(Context ctx) {
		super(ctx);
	}

	@Override
	public void init(OnFinishInitListener onFinishListener) {

	}

	@Override
	public void login() {

	}

	@Override
	public void logout() {

	}

	@Override
	public void openManager() {

	}

	/**
	 * Returning null matters to unisdkChannelAAS: org.json's put with a null value removes the
	 * key, so sdkUid is left out unless a subclass overrides this.
	 */
	@Override
	public String getLoginUid() {
		return null;
	}

	@Override
	public String getLoginSession() {
		return null;
	}

	@Override
	public String getChannel() {
		return null;
	}

	@Override
	public void checkOrder(OrderInfo orderInfo) {

	}

	@Override
	public void upLoadUserInfo() {

	}
	
	/**
	 * Keeps the uid and dataId of one queryIndex call, so the checked order is reported to
	 * notifyOrderFinish with the same identifiers that started the query.
	 */
	class WebOrderCheckListener implements OnOrderCheckListener {
		private String uid;
		private String dataId;


		public WebOrderCheckListener(String uid, String dataId) {
			super();
			this.uid = uid;
			this.dataId = dataId;
		}

		@Override
		public void orderCheckDone(OrderInfo orderInfo) {
			notifyOrderFinish(uid, dataId, orderInfo);
		}

		/**
		 * The consume result is ignored; only the check result is forwarded.
		 */
		public void orderConsumeDone(OrderInfo orderInfo) {

		}
	}

	/**
	 * Changes the caller's object in place; methodId must be copied into sourceMethodId before
	 * being overwritten, or the caller's original method name is lost.
	 */
	protected void unisdkChannelAAS(JSONObject jsonObj, boolean hasRealNameSet) {
		try {
			jsonObj.put("sdkUid", getLoginUid());
			jsonObj.put("platform", getPlatform());
			jsonObj.put("hasRealNameSet", hasRealNameSet);
			jsonObj.put("sourceMethodId", jsonObj.optString("methodId"));
			jsonObj.put("methodId", "unisdkChannelAAS");
			SdkMgr.getInst().ntExtendFunc(jsonObj.toString());
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "unisdkChannelAAS exception:" + e.getMessage());
		}
	}

	/**
	 * Uses the login uid, falling back to the UIN property; if both are empty no request is sent.
	 */
	protected void updateRealNameStatus(boolean hasRealNameSet) {
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("methodId","updateRealnameStatus");
			String uid = getLoginUid();
			if (TextUtils.isEmpty(uid)) {
				uid = getPropStr("UIN");
			}
			if (TextUtils.isEmpty(uid)) {
				UniSdkUtils.d(TAG, "sdkUid is empty, updateRealNameStatus ignore");
				return;
			}
			jsonObj.put("sdkUid", uid);
			jsonObj.put("platform", getPlatform());
			jsonObj.put("isFromRealnameVerify", true);
			jsonObj.put("hasRealNameSet", hasRealNameSet);
			SdkMgr.getInst().ntExtendFunc(jsonObj.toString());
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "updateRealNameStatus exception:" + e.getMessage());
		}
	}


	/**
	 * The cheap contains check lets most calls pass through without parsing. Platform is added
	 * only when methodId equals the name ignoring case, and if parsing fails the original string
	 * is forwarded unchanged.
	 */
	@Override
	public void ntExtendFunc(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			UniSdkUtils.d(TAG, "ntExtendFunc param empty!");
			return;
		}

		if (!jsonString.contains("checkRealnameWithSn")) {
			super.ntExtendFunc(jsonString);
			return;
		}

		try {
			JSONObject jsonObj = new JSONObject(jsonString);
			String methodId = jsonObj.optString("methodId");
			if ("checkRealnameWithSn".equalsIgnoreCase(methodId)) {
				jsonObj.put("platform", getPlatform());
			}
			jsonString = jsonObj.toString();
		} catch (Exception e) {
			UniSdkUtils.d(TAG, "extendFunc Exception:" + e.getMessage());
		}
		super.ntExtendFunc(jsonString);
	}

	//判断是否能显示实名的弹窗
	@Override
	public boolean hasFeature(String feature) {
		// Only this feature is decided by the channel check; every other feature is delegated.
		if ("FEATURE_HAS_REALNAME_DIALOG".equals(feature)) {
			return NeteaseUtils.isNeteaseChannel();
		}

		return super.hasFeature(feature);
	}


	protected abstract boolean isIosPlatform();
	
	protected abstract void notifyOrderFinish(String uid, String dataId, OrderInfo orderInfo);
	/**
	 * Chooses a route by configuration: with UNISDK_JF_GAS3_URL set, it POSTs {"index": dataId} to
	 * <url>/query_index through the queue with no retries. Otherwise it GETs
	 * <CODE_SCANNER_PAY_URL>/queryindex?index=dataId. Both routes end in handleProcessResult.
	 */
	protected void queryIndex(final String uid, final String dataId) {
		String indexUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
		if (!TextUtils.isEmpty(indexUrl)) {
			JSONObject bodyJson = new JSONObject();
			try {
				bodyJson.put("index", dataId);
			} catch (JSONException e) {
				UniSdkUtils.e(TAG, "indexJson JSONException:" + e.getMessage());
			}
			StringBuilder queryIndexUrl = new StringBuilder(indexUrl);
			if (indexUrl.endsWith("/")) {
				queryIndexUrl.append("query_index");
			} else {
				queryIndexUrl.append("/query_index");
			}
			UniSdkUtils.d(TAG, "post json index, queryIndexUrl:" + queryIndexUrl.toString());
			HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "POST";
			item.url = queryIndexUrl.toString();
			item.bSync = true;
			item.leftRetry = 0;
			item.setBody(bodyJson.toString());
			item.transParam = "UNISD_JF_GAS3_QUERY_INDEX";
			item.callback = new IndexCallback2(uid, dataId);
			String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
			// If signing throws, the headers map is still attached, just without X-Client-Sign.
			if (!TextUtils.isEmpty(key)) {
				Map<String, String> headers = new HashMap<String, String>();
				try {
					headers.put("X-Client-Sign",
							Crypto.hmacSHA256Signature(key, Crypto.getSignSrc(item.method, item.url, bodyJson.toString())));
				} catch (Exception e) {
					UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
				}
				item.setHeaders(headers);
			} else {
				UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
			}
			HTTPQueue.getInstance("UniSDK").addItem(item);
		} else {
			// The SdkMgr property wins; this instance's own property is consulted only when that
			// is empty.
			String curl = SdkMgr.getInst().getPropStr("CODE_SCANNER_PAY_URL");
			if (TextUtils.isEmpty(curl)) {
				curl = this.getPropStr("CODE_SCANNER_PAY_URL"); // 兼容
			}
			StringBuilder queryIndexUrl = new StringBuilder(curl);
			if (curl.endsWith("/")) {
				queryIndexUrl.append(String.format("queryindex?index=%s", dataId));
			} else {
				queryIndexUrl.append(String.format("/queryindex?index=%s", dataId));
			}
			UniSdkUtils.d(TAG, "get index,queryIndexUrl:" + queryIndexUrl.toString());
			NetUtil.wget(queryIndexUrl.toString(), new IndexCallback(uid, dataId));
		}
	}

	class IndexCallback2 implements  HTTPCallback{
		private String uid;

		private String dataId;

		public IndexCallback2(String uid, String dataId) {
			this.uid = uid;
			this.dataId = dataId;
		}

		/**
		 * Both callback types funnel into handleProcessResult with the uid and dataId captured at
		 * query time.
		 */
		public boolean processResult(String result, String transParam) {
			handleProcessResult(uid, dataId, result);
			return false;
		}
	}

	class IndexCallback implements WgetDoneCallback {
		private String uid;

		private String dataId;

		public IndexCallback(String uid, String dataId) {
			this.uid = uid;
			this.dataId = dataId;
		}

		@Override
		public void ProcessResult(String result) {
			handleProcessResult(uid, dataId, result);
		}
	}

	/**
	 * Every failure builds an OrderInfo with id "-1", status 3, a reason and the web-payment flag,
	 * then calls notifyOrderFinish. On success nothing is reported here; the result arrives later
	 * through WebOrderCheckListener after ntCheckOrder.
	 */
	private void handleProcessResult(final String uid, final String dataId, String result) {
		UniSdkUtils.d(TAG, "queryIndexUrl res:" + result);
		if (TextUtils.isEmpty(result)) {
			UniSdkUtils.d(TAG, "获取index失败");
			OrderInfo orderInfo = new OrderInfo("-1");
			orderInfo.setOrderStatus(3);
			orderInfo.setOrderErrReason("获取index失败");
			orderInfo.setIsWebPayment(true);
			notifyOrderFinish(uid, dataId, orderInfo);
		} else {
			try {
				JSONObject jsonData = new JSONObject(result);
				if (200 == jsonData.optInt("code")) {
					String params = jsonData.optString("data", "");
					String md5 = NeteaseUtils.stringMD5(params.getBytes());
					// The MD5 is taken over the still-encoded data string, not the decoded JSON,
					// and compared without regard to case, so dataId must be the hex digest of
					// exactly the bytes the server returned.
					if (md5.equalsIgnoreCase(dataId)) {
						params = new String(Base64.decode(params, Base64.DEFAULT), "UTF-8");

						UniSdkUtils.d(TAG, "queryIndexUrl data:" + params);
						JSONObject jo = new JSONObject(params);
						final String webUid = jo.optString("uid");
						UniSdkUtils.d(TAG, "web uid:" + webUid + ", mobile uid:" + SdkMgr.getInst().getPropStr("UIN"));

						// 可以设置回调方法接收返回结果
						((SdkBase)SdkMgr.getInst()).setWebOrderByCodeScannerListener(new WebOrderCheckListener(uid, dataId), 1);

						// The listener registered just above has to be set before ntCheckOrder at
						// the end of this branch, so that the check result is routed to
						// notifyOrderFinish.
						final String pid = jo.optString("pid");
						final String serverId = jo.optString("serverid");
						final String aid = jo.optString("aid");
						UniSdkUtils.d(TAG, "aid:" + aid);
						final String userName = jo.optString("roleid");
						final String nickName = jo.optString("rolename");
						final String count = jo.optString("count");
						final String vip_level = jo.optString("vip_level");
						final String role_level = jo.optString("rolelv");

						// Defaults kept when privateparam is empty, not base64, or lacks a given
						// key.
						String tHost = "0";
						String tLeft = "0";
						String tOrg = "0";
						String tUExt = "1";
						String privateParam = jo.optString("privateparam");
						// 只解析 base64 编码的 privateparam，否则使用默认值
						if (!TextUtils.isEmpty(privateParam) && StrUtil.isBase64(privateParam)) {
							String decodePrivateParam = new String(Base64.decode(privateParam, Base64.DEFAULT), "UTF-8");
							UniSdkUtils.d(TAG, "privateparam:" + decodePrivateParam);
							// Decoded text is split on "&" and then "=", keeping only the part
							// after the first "=". For "hostname=s1&left_money=50&x" this gives
							// tHost "s1" and tLeft "50", skips "x", and leaves tOrg "0" and tUExt
							// "1". A repeated key keeps its last value.
							String privateParamArray[] = decodePrivateParam.split("&");
							int len = privateParamArray.length;
							for (int i = 0; i < len; i++) {
								String value[] = privateParamArray[i].split("=");
								if (value.length > 1) {
									if ("hostname".equals(value[0])) tHost = value[1];
									else if ("by_unisdk".equals(value[0])) tUExt = value[1];
									else if ("left_money".equals(value[0])) tLeft = value[1];
									else if ("org_name".equals(value[0])) tOrg = value[1];
								}
							}
						}

						// Stores the raw, still-encoded privateparam even when it was not base64;
						// the same raw value becomes the order's JF extension info.
						SdkMgr.getInst().setPropStr("UNISDK_SERVER_PRIVATEPARAM", privateParam);
						SdkMgr.getInst().setPropStr("SOURCE_APP_CHANNEL", jo.optString(SOURCE_APP_CHANNEL));
						SdkMgr.getInst().setPropStr("SOURCE_PLATFORM", jo.optString(SOURCE_PLATFORM));
						// jo2 starts as a full copy of the decoded fields and then has the
						// USERINFO_* and related keys laid over it; the result becomes the order's
						// QR-code parameters.
						JSONObject jo2 = new JSONObject(params);
						jo2.put("UIN", webUid);
						jo2.put("USERINFO_HOSTID", serverId);
						jo2.put("USERINFO_HOSTNAME", tHost);
						jo2.put("USERINFO_BALANCE", tLeft);
						jo2.put("USERINFO_ORG", tOrg);
						jo2.put("USERINFO_UID", userName);
						jo2.put("USERINFO_NAME", nickName);
						jo2.put("USERINFO_VIP", vip_level);
						jo2.put("USERINFO_GRADE", role_level);// role_level
						// USERINFO_AID is stored as an int; a non-numeric aid leaves the key out
						// while the order still gets the string aid.
						try {
							jo2.put("USERINFO_AID", Integer.parseInt(aid));
						} catch (NumberFormatException ex) {
							UniSdkUtils.e(TAG, "aid parseInt exception");
						}
						jo2.put("GAME_UID", "");
						jo2.put("UNISDK_EXT_INFO", tUExt);

						OrderInfo orderInfo = new OrderInfo(pid);
						// count must be a decimal int string here; a NumberFormatException is not
						// among the exceptions caught below.
						orderInfo.setCount(Integer.parseInt(count));
						orderInfo.setOrderDesc(orderInfo.getProductName());
						// Uses the "currency" property when set, otherwise a fixed default
						// currency name.
						orderInfo.setOrderCurrency(TextUtils.isEmpty(SdkMgr.getInst().getPropStr("currency")) ? "仙玉"
								: SdkMgr.getInst().getPropStr("currency"));
						orderInfo.setIsWebPayment(true);
						orderInfo.setQrCodeParams(jo2.toString());
						orderInfo.setUid(webUid);
						orderInfo.setAid(aid);
						orderInfo.setServerId(serverId);
						orderInfo.setUserName(userName);
						orderInfo.setJfExtInfo(privateParam);

						SdkMgr.getInst().ntCheckOrder(orderInfo);

					} else {
						UniSdkUtils.d(TAG, "index校验不通过");
						OrderInfo orderInfo = new OrderInfo("-1");
						orderInfo.setOrderStatus(3);
						orderInfo.setOrderErrReason("index校验不通过");
						orderInfo.setIsWebPayment(true);
						notifyOrderFinish(uid, dataId, orderInfo);
					}
				} else {
					// A response without code 200 passes the server's "err" text on as the failure
					// reason.
					OrderInfo orderInfo = new OrderInfo("-1");
					orderInfo.setOrderStatus(3);
					String errMsg = jsonData.optString("err");
					orderInfo.setOrderErrReason(errMsg);
					orderInfo.setIsWebPayment(true);
					notifyOrderFinish(uid, dataId, orderInfo);
					UniSdkUtils.d(TAG, "err:" + errMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				UniSdkUtils.d(TAG, "数据json解析错误");
				OrderInfo orderInfo = new OrderInfo("-1");
				orderInfo.setOrderStatus(3);
				orderInfo.setOrderErrReason("数据json解析错误");
				orderInfo.setIsWebPayment(true);
				notifyOrderFinish(uid, dataId, orderInfo);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				UniSdkUtils.d(TAG, "数据编码错误");
				OrderInfo orderInfo = new OrderInfo("-1");
				orderInfo.setOrderStatus(3);
				orderInfo.setOrderErrReason("数据编码错误");
				orderInfo.setIsWebPayment(true);
				notifyOrderFinish(uid, dataId, orderInfo);
			}
		}
	}

	/**
	 * Arguments are alternating keys and values, logged without an OrderInfo.
	 */
	protected void saveClientLog(String... kvps) {
		saveClientLog(null, kvps);
	}

	protected void saveClientLog(OrderInfo orderInfo, String... kvps) {
		JSONObject dataJson = new JSONObject();
		try {
			// Pairs are read two at a time and a trailing unpaired key is dropped: ("a","1","b")
			// logs {"a":"1"}. putOpt skips any pair whose key or value is null.
			if (null != kvps && 1 < kvps.length) {
				for (int i = 0; i < kvps.length - 1; i += 2)
					dataJson.putOpt(kvps[i], kvps[i + 1]);
			}
			String logData = dataJson.toString();
			super.saveClientLog(orderInfo, logData);
		} catch (Throwable t) {
			UniSdkUtils.w(TAG, t.getMessage());
		}
	}


	protected abstract void callPay(OrderInfo orderInfo);
	
	protected abstract void checkOrderDoneUI(OrderInfo orderInfo);
	
	/**
	 * Takes the URL from UNISDK_CREATEINDEX_URL, or else UNISDK_JF_GAS3_URL plus create_index. It
	 * posts the order and role properties base64-encoded as {"data": ...}. On code 200 the
	 * returned index becomes the order id before callPay; any other outcome sets status 3 and
	 * calls checkOrderDoneUI.
	 */
	protected void createIndex(final OrderInfo orderInfo) {
		String createIndexUrl = SdkMgr.getInst().getPropStr("UNISDK_CREATEINDEX_URL");
		if (TextUtils.isEmpty(createIndexUrl)) {
			String indexUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
			if (!TextUtils.isEmpty(indexUrl)) {
				StringBuilder queryIndexUrl = new StringBuilder(indexUrl);
				if (indexUrl.endsWith("/")) {
					queryIndexUrl.append("create_index");
				} else {
					queryIndexUrl.append("/create_index");
				}
				createIndexUrl = queryIndexUrl.toString();
			}
		}
		
		if (!TextUtils.isEmpty(createIndexUrl)) {
			JSONObject bodyJson = new JSONObject();
			try {
				JSONObject indexJson = new JSONObject();
				String aid = getPropStr("USERINFO_AID", "");
				String rname = getPropStr("USERINFO_NAME");
				String vip = getPropStr("USERINFO_VIP");
				String pfstr = getPropStr("UIN");
				String rlv = getPropStr("USERINFO_GRADE");
				String hstid = getPropStr("USERINFO_HOSTID");
				String rid = getPropStr("USERINFO_UID");
				String extInfo = orderInfo.getJfExtInfo();
				// The order's own extension info takes precedence over the UNISDK_EXT_INFO
				// property.
				if (TextUtils.isEmpty(extInfo)) {
					extInfo = getPropStr("UNISDK_EXT_INFO");
				}
				
				String channelExtInfo = getPropStr("CHANNEL_EXT_INFO");
				indexJson.put("aid", aid);
				indexJson.put("rolename", rname);
				indexJson.put("vip_level", vip);
				indexJson.put("timestamp", String.valueOf(System.currentTimeMillis()));
				// On iOS the product id is sent as "bid" unless ENABLE_IOS_PID is on; other
				// platforms always send "pid".
				if (isIosPlatform()) {
					if (SdkMgr.getInst().hasFeature("ENABLE_IOS_PID"))
						indexJson.put("pid", orderInfo.getProductId());
					else
						indexJson.put("bid", orderInfo.getProductId());
				} else
					indexJson.put("pid", orderInfo.getProductId());
				indexJson.put("count", String.valueOf(orderInfo.getCount()));
				indexJson.put("os_name", "netease_simulator");
				indexJson.put("uid", pfstr);
				indexJson.put("rolelv", rlv);
				indexJson.put("serverid", hstid);
				indexJson.put("roleid", rid);
				// This replaces the string timestamp put earlier with a numeric one, so the sent
				// JSON holds a number.
				indexJson.put("timestamp", System.currentTimeMillis());
				if (!TextUtils.isEmpty(extInfo)) {
					indexJson.put("privateparam", extInfo);
				}
				
				if (!TextUtils.isEmpty(channelExtInfo)) {
					indexJson.put("channelextinfo", channelExtInfo);
				}
				
				indexJson.put(SOURCE_APP_CHANNEL, getPropStr("PRI_SAC"));
				indexJson.put(SOURCE_PLATFORM, getPropStr("PRI_SP"));

				// Base64.DEFAULT wraps long output with line breaks, so the data value may contain
				// newline characters.
				String data = Base64.encodeToString(indexJson.toString().getBytes(), Base64.DEFAULT);
				bodyJson.put("data", data);
			} catch (JSONException e) {
				UniSdkUtils.e(TAG, "indexJson JSONException:" + e.getMessage());
			}
			UniSdkUtils.d(TAG, "post json index, createIndexUrl:" + createIndexUrl);
			UniSdkUtils.d(TAG, "bodyJson json:" + bodyJson.toString());
			
			HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
			item.method = "POST";
			item.url = createIndexUrl;
			item.bSync = true;
			item.leftRetry = 0;
			item.setBody(bodyJson.toString());
			item.transParam = "UNISDK_CREATEINDEX_URL";
			item.callback = new HTTPCallback() {
				@Override
				public boolean processResult(String result, String transParam) {
					UniSdkUtils.d(TAG, "createIndexUrl res:" + result);
					if (TextUtils.isEmpty(result)) {
						UniSdkUtils.d(TAG, "create index失败");
						orderInfo.setOrderStatus(3);
						checkOrderDoneUI(orderInfo);
					} else {
						try {
							JSONObject resultJson = new JSONObject(result);
							int code = resultJson.optInt("code");
							UniSdkUtils.d(TAG, "result code:" + code);
							if (200 == code) {
								// 请求创建index成功后，再去调用支付
								String orderId = resultJson.optString("index", "");
								orderInfo.setOrderId(orderId);
								((Activity) myCtx).runOnUiThread(new Runnable() {
									public void run() {
										callPay(orderInfo);
									}
								});
							} else {
								orderInfo.setOrderStatus(3);
								checkOrderDoneUI(orderInfo);
							}
						} catch (JSONException e) {
							UniSdkUtils.d(TAG, "数据json解析错误:" + e.getMessage());
							orderInfo.setOrderStatus(3);
							checkOrderDoneUI(orderInfo);
						}
					}
					return false;
				}
			};
			
			String key = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
			if (!TextUtils.isEmpty(key)) {
				Map<String, String> headers = new HashMap<String, String>();
				try {
					// The signature covers method, URL and the same body string that is sent;
					// changing the body after this would invalidate X-Client-Sign.
					headers.put("X-Client-Sign",
							Crypto.hmacSHA256Signature(key, Crypto.getSignSrc(item.method, createIndexUrl, bodyJson.toString())));
				} catch (Exception e) {
					UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + e.getMessage());
				}
				item.setHeaders(headers);
			} else {
				UniSdkUtils.d(TAG, "JF_CLIENT_KEY empty");
			}
			HTTPQueue.getInstance("UniSDK").addItem(item);
		} else {
			UniSdkUtils.d(TAG, "create index url empty");
			orderInfo.setOrderStatus(3);
			checkOrderDoneUI(orderInfo);
		}
		
	}

	/** 是否已经 onPause 过 */
	protected volatile boolean mHasPaused = true;

	/** onPause 过的状态变化回调 */
	protected volatile OnPauseStateChangeListener mOnPauseStateChangeListener;

	/**
	 * mHasPaused starts true, so the instance counts as paused until its first resume; both
	 * lifecycle handlers update the volatile flag and then notify the listener, if any, with the
	 * new state.
	 */
	@Override
	public void handleOnResume() {
		super.handleOnResume();
		this.mHasPaused = false;
		UniSdkUtils.d(TAG, "mHasPaused=" + this.mHasPaused);
		if (null != this.mOnPauseStateChangeListener) {
			this.mOnPauseStateChangeListener.onPauseStateChanged(false);
		}
	}

	@Override
	public void handleOnPause() {
		super.handleOnPause();
		this.mHasPaused = true;
		UniSdkUtils.d(TAG, "mHasPaused=" + this.mHasPaused);
		if (null != this.mOnPauseStateChangeListener) {
			this.mOnPauseStateChangeListener.onPauseStateChanged(true);
		}
	}

	/** 是否游客绑定过程 */
	protected boolean isGuestBind = false;

	/**
	 * While isGuestBind is true the existing client login sn is kept instead of being regenerated;
	 * outside a guest bind it behaves exactly like the parent.
	 */
	@Override
	protected void genClientLoginSn() {
		if (isGuestBind) {
			UniSdkUtils.d(TAG, "guest bind, not refresh client login sn");
			return;
		}
		UniSdkUtils.d(TAG, "super.genClientLoginSn()");
		super.genClientLoginSn();
	}

}
