/*
 * Gathers static helpers for URLs, requests, real-name data, permissions, dialogs and views. The
 * build*Url methods prefix relative paths with a production or dev host, chosen by
 * UrlPaths.betaMode, and return absolute URLs as they are. Real-name queries go out through
 * checkRealNameInfo or requestRealNameInfo on the same command pair, and saveRealNameAuthInfo
 * stores such a payload in RealNameConfig and posts an IntPair on EventBus. Of the static fields,
 * callbackManager is created lazily by the two auth callback methods and crashState gates
 * reportCrashIfNeeded. checkPermissions uses ContextCompat on API 23 and up and falls back to
 * reflective AppOpsManager lookups below that.
 */
package meltefen;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.netease.cc.auth.model.RealNameInfo;
import com.netease.cc.common.config.AppConfig;
import com.netease.cc.common.config.RealNameConfig;
import com.netease.cc.common.config.UserConfig;
import com.netease.cc.common.log.CLog;
import com.netease.cc.common.log.Log;
import com.netease.cc.common.tcp.JsonData;
import com.netease.cc.common.tcp.helper.TcpHelper;
import com.netease.cc.utils.JsonModel;
import com.netease.ccrlsdk.CCRecordLiveSDKMgr;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.mmkv.MMKV;

import io.reactivex.Observable;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class CcUtils {

	/**
	 * Shared by registerAuthCallback and unregisterAuthCallback; whichever runs first creates it,
	 * and both then reuse the same instance.
	 */
	public static LoginTask3 callbackManager;
	/**
	 * Read by reportCrashIfNeeded: null, or an instance whose reported flag is set, makes that
	 * method return without uploading anything.
	 */
	public static AppCrashState crashState;
	public static long lastCrashTime;

	/**
	 * Returns null for a null listener; otherwise wraps it in an ImageLoadingDelegate paired with
	 * a fresh ImageLoadingListenerImpl, so callers get the image loader's own listener type.
	 */
	public static ImageLoadingListener wrapListener(ImageLoadListener2 listener) {
		ImageLoadingListenerImpl raw = new ImageLoadingListenerImpl();
		return listener == null ? null : new ImageLoadingDelegate(raw, listener);
	}

	/**
	 * Clamps negatives to zero and never rolls minutes into hours: 3725 gives "62:05", -5 gives
	 * "00:00".
	 */
	public static String formatDuration(int seconds) {
		if (seconds < 0) seconds = 0;
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Absolute URLs pass through unchanged; anything else, including an empty or null path, is
	 * joined to the API host. The other build*Url methods follow the same rule with their own
	 * hosts.
	 */
	public static String buildApiUrl(String path) {
		if (!isNotAbsoluteUrl(path)) {
			return path;
		}
		String host = UrlPaths.betaMode ? "https://api.dev.stream.example" : "https://api.stream.example";
		return StringUtils2.concat(host, path);
	}

	public static String buildMmonitorUrl(String path) {
		if (!isNotAbsoluteUrl(path)) {
			return path;
		}
		String host = UrlPaths.betaMode ? "https://mmonitor.dev.stream.example" : "https://mmonitor.stream.example";
		return StringUtils2.concat(host, path);
	}

	public static String buildMshareUrl(String path) {
		if (!isNotAbsoluteUrl(path)) {
			return path;
		}
		String host = UrlPaths.betaMode ? "https://mshare.dev.stream.example" : "https://mshare.stream.example";
		return StringUtils2.concat(host, path);
	}

	public static String buildShareUrl(String path) {
		if (!isNotAbsoluteUrl(path)) {
			return path;
		}
		String host = UrlPaths.betaMode ? "https://mshare.dev.stream.example" : "https://mshare.stream.example";
		return StringUtils2.concat(host, path);
	}

	/**
	 * Opens or reuses the MMKV store with this id; MMKV implements SharedPreferences, so callers
	 * can use the standard interface on it.
	 */
	public static SharedPreferences getMmkvPreferences(String name) {
		return MMKV.mmkvWithID(name);
	}

	public static boolean isNotAbsoluteUrl(String path) {
		return TextUtils.isEmpty(path) || !path.startsWith("http");
	}

	public static String buildWebUrl(String path) {
		if (!isNotAbsoluteUrl(path)) {
			return path;
		}
		String host = UrlPaths.betaMode ? "https://dev.stream.example" : "https://stream.example";
		return StringUtils2.concat(host, path);
	}

	/**
	 * Wraps the callable in an Observable and applies the shared InstanceHolder transformer to it.
	 */
	public static <T> Observable<T> fromCallable(Callable<T> callable) {
		return Observable.fromCallable(callable).compose(InstanceHolder.instance);
	}

	public static void flushLog() {
		CLog.flush(true);
	}

	/**
	 * Joins the configured prefix and postfix when the live SDK has an init config; without one it
	 * falls back to the fixed default scheme. The result is sent as from_app in both real-name
	 * requests.
	 */
	public static String getLiveSdkIntentScheme() {
		if (CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig() != null) {
			return CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().intentSchemePrefix
					+ CCRecordLiveSDKMgr.getInstance().getLiveSdkInitConfig().intentSchemePostfix;
		}
		return "ccrlsdk://zhimaauth/content";
	}

	public static boolean isSignedForAgreement() {
		return AppConfig.getSignedForSignAgreement();
	}

	public static boolean isUpgradeForAgreement() {
		return AppConfig.getUpgradeForSignAgreement();
	}

	/**
	 * Sends the uid, module, from_app and app version over TcpHelper and leaves the reply to
	 * RealNameInfoHandler. Any exception while filling or sending the request is logged, not
	 * thrown.
	 */
	public static void checkRealNameInfo() {
		JsonData request = JsonData.obtain();
		try {
			request.mJsonData.put("uid", UserConfig.getUserIntUID());
			request.mJsonData.put("module", "live");
			request.mJsonData.put("from_app", getLiveSdkIntentScheme());
			request.mJsonData.put("app_version", DeviceInfo.getVersionName(AppContextHolder.getContext()));
			CLog.i("TAG_REAL_NAME", "checkRealNameInfo:" + request.mJsonData.toString());
			TcpHelper.getInstance().send("TAG_REAL_NAME", (short) -24316, (short) 2213,
					request, true, true, new RealNameInfoHandler());
		} catch (Exception e) {
			Log.e("AuthTcp", StringUtils2.newBuilder("checkRealNameInfo").append(e.getMessage()).toString(),
					false);
		}
	}

	/**
	 * Adds the fragment under its simple class name only when nothing with that tag is attached,
	 * the fragment is not already added, and the activity is neither destroyed nor finishing. A
	 * null argument makes it a no-op.
	 */
	public static void showFragmentSafely(Activity activity, FragmentManager fragmentManager,
			DialogFragment fragment) {
		String tag;
		if (fragment != null) {
			tag = fragment.getClass().getSimpleName();
			if (activity != null && fragmentManager != null) {
				if (fragmentManager.findFragmentByTag(tag) == null
						&& !fragment.isAdded()
						&& !activity.isDestroyed()
						&& !activity.isFinishing()) {
					FragmentTransaction txn = fragmentManager.beginTransaction();
					txn.add(fragment, tag);
					// commitAllowingStateLoss avoids the exception a plain commit throws after the
					// activity has saved its state; the runner then gets the same manager on the
					// UI thread.
					txn.commitAllowingStateLoss();
					activity.runOnUiThread(new PendingTransactionRunner(fragmentManager));
				}
			}
		}
	}

	/**
	 * Returns at once unless there is a crash state not yet marked reported. Otherwise it starts a
	 * log upload. When force is false and the crash-log flag is set, it also sends the stored
	 * crash JSON and then clears it to an empty string, so the same record is not sent twice.
	 */
	public static void reportCrashIfNeeded(boolean force) {
		AppCrashState state = crashState;
		if (state == null || state.reported) {
			return;
		}
		LogUploader.uploadLogs(new UploadAuthResponseHandler(state));
		if (!force && AppConfig.getCrashLogFlag()) {
			String crashJson = AppConfig.getCrashTime();
			if (StringUtil.isNotEmptyOrNull(crashJson)) {
				CrashReporter.uploadCrashLog(AppContextHolder.getContext(), crashJson);
				AppConfig.setCrashTime("");
			}
		}
	}

	/**
	 * Applies a real-name payload for the signed-in user. With no positive uid nothing changes. A
	 * null payload resets the statuses to -1 and 0 and posts IntPair(-1, 0). A payload for another
	 * uid is dropped. Otherwise it stores the status, adult flag and raw JSON, then posts
	 * IntPair(newStatus, 0).
	 */
	public static void saveRealNameAuthInfo(JSONObject json) {
		int currentUid = StringUtil.parseIntSafe(UserConfig.getUserUID());
		if (currentUid <= 0) {
			return;
		}
		if (json == null) {
			CLog.e("TAG_REAL_NAME", "saveRealNameAuthInfo jsonObject == null");
			RealNameConfig.setAuthStatus(-1);
			RealNameConfig.setAdultStatus(0);
			EventBus.getDefault().post(new IntPair(-1, 0));
			return;
		}
		RealNameInfo info = JsonModel.parseObject(json, RealNameInfo.class);
		if (info.uid != currentUid) {
			CLog.w("TAG_REAL_NAME", "saveRealNameAuthInfo realNameInfo.uid != uid");
			return;
		}
		// Computed once, so the status that is saved and the one posted on EventBus always match.
		int newStatus = info.updateStatus();
		RealNameConfig.setAuthStatus(newStatus);
		RealNameConfig.setAdultStatus(info.isAdult);
		String authInfo = json.toString();
		if (StringUtil.isNotEmptyOrNull(authInfo)) {
			RealNameConfig.setAuthInfo(authInfo);
		}
		// Wallet data is considered only when info.isAuthNotInitialOrAuthFailed() returns true.
		if (info.isAuthNotInitialOrAuthFailed()) {
			// Skips the wallet data if the payload lacks a "wallet_realname" object.
			JSONObject wallet = json.optJSONObject("wallet_realname");
			if (wallet != null) {
				RealNameConfig.setAuthWalletData(wallet.toString());
			}
		}
		EventBus.getDefault().post(new IntPair(newStatus, 0));
	}

	/**
	 * Opens the MMKV store by id on each call and writes the flag under the key; getMmkvBoolean
	 * reads it back.
	 */
	public static void putMmkvBoolean(String name, String key, boolean value) {
		MMKV.mmkvWithID(name).encode(key, value);
	}

	public static boolean checkPermissionGranted(Context context) {
		return new PermissionChecker().hasPermission(context);
	}

	/**
	 * Sends a GET to UrlPaths.startLivePath with uid and cid as parameters, passes the response to
	 * the handler, and returns the started call.
	 */
	public static RequestCall requestCardInfo(int uid, int cid, JsonResponseConverter handler) {
		UrlRequestBuilder builder = HttpRequestFactory.get();
		builder.name = buildApiUrl(UrlPaths.startLivePath);
		RequestCall call = builder
				.addObjectParam("uid", Integer.valueOf(uid))
				.addObjectParam("cid", Integer.valueOf(cid))
				.build();
		call.execute(false, handler);
		return call;
	}

	/**
	 * Hands the handler to executeWithDefault on the shared LoginTask3, creating it first if
	 * needed.
	 */
	public static void registerAuthCallback(JsonResponseHandler handler) {
		if (callbackManager == null) {
			callbackManager = new LoginTask3();
		}
		callbackManager.executeWithDefault(handler);
	}

	/**
	 * Returns false instead of throwing when the start fails, for example when no activity handles
	 * the URI. newTask adds FLAG_ACTIVITY_NEW_TASK, which Android needs when the context is not an
	 * Activity.
	 */
	public static boolean startActivityForUri(Context context, String uri, boolean newTask) {
		Intent intent = new Intent();
		intent.setData(Uri.parse(uri));
		if (newTask) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Sends the same query as checkRealNameInfo through postTcpRequest, but with the uid in string
	 * form. The reply goes through ResponseParser2's result mapper, and each JSON object is handed
	 * to RealNameAuthConsumer before it reaches the subscriber.
	 */
	public static Observable<JSONObject> requestRealNameInfo() {
		Map<Object, Object> params = toParamMap(
				"uid", UserConfig.getUserUID(),
				"module", "live",
				"from_app", getLiveSdkIntentScheme(),
				"app_version", DeviceInfo.getVersionName(AppContextHolder.getContext()));
		return postTcpRequest((short) -24316, (short) 2213, params)
				.flatMap(ResponseParser2.createResultMapper())
				.doOnNext(new RealNameAuthConsumer());
	}

	/**
	 * Looks up the same tag that showFragmentSafely uses. Returns null for a null manager or no
	 * match. The cast is unchecked, so a fragment of another class under that tag fails only where
	 * the caller uses the result.
	 */
	public static <T> T findFragmentByClass(FragmentManager fragmentManager, Class<T> clazz) {
		String tag = clazz.getSimpleName();
		if (fragmentManager == null) {
			return null;
		}
		return (T) fragmentManager.findFragmentByTag(tag);
	}

	/**
	 * Back-button cancel and outside-touch cancel share one flag. An empty or null message hides
	 * the message view instead of showing a blank line.
	 */
	public static void showMessageDialog(EffectDialog dialog, String message, boolean cancelable) {
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		if (TextUtils.isEmpty(message)) {
			dialog.messageView.setVisibility(View.GONE);
		} else {
			dialog.messageView.setVisibility(View.VISIBLE);
			dialog.messageView.setText(message);
		}
		dialog.show();
	}

	public static boolean getMmkvBoolean(String mmkvName, String key, boolean defaultValue) {
		return MMKV.mmkvWithID(mmkvName).decodeBool(key, defaultValue);
	}

	/**
	 * The service name is formatCmdKey plus the millisecond clock; cmd 2 and metaId 5 give "2_5_"
	 * followed by the time. Nothing is sent until subscription, because Observable.create runs its
	 * source once per subscriber.
	 */
	public static Observable<JSONObject> postTcpRequest(short cmd, short metaId,
			Map<Object, Object> params) {
		String serviceName = formatCmdKey(cmd, metaId) + "_" + System.currentTimeMillis();
		return Observable.create(new TcpObservable(serviceName, cmd, metaId, params, false));
	}

	/**
	 * Pairs arguments as key, value, key, value. Null or odd-length input throws, and a repeated
	 * key keeps the later value. ("a", 1, "b", 2) gives {a=1, b=2}, while ("a") throws.
	 */
	public static Map<Object, Object> toParamMap(Object... args) {
		if (args == null || args.length % 2 != 0) {
			throw new IllegalArgumentException("args must be even");
		}
		Map<Object, Object> map = new HashMap<>();
		int i = 0;
		while (i < args.length) {
			map.put(args[i], args[i + 1]);
			i += 2;
		}
		return map;
	}

	public static String appendCommonParams(String url) {
		if (url != null && url.startsWith("http")) {
			String uid = LoginManager.getInstance().isLoggedIn()
					&& UserInfoController.getInstance().uid != null
					? UserInfoController.getInstance().uid : "0";
			String fmt = "m_from=android&m_uid=%s&m_ver=%s";
			AppContextHolder.getContext();
			String extra = String.format(fmt, uid, Integer.valueOf(1));
			StringBuilder sb = StringUtils2.newBuilder(url);
			if (url.contains("?")) {
				sb.append(StringUtils2.concat("&", extra));
			} else {
				sb.append(StringUtils2.concat("?", extra));
			}
			url = sb.toString();
		}
		return url;
	}

	/**
	 * Masks each short to its unsigned 16-bit value so negative codes print as positive numbers:
	 * (short) -1 and 2 give "65535_2".
	 */
	public static String formatCmdKey(short cmd, short metaId) {
		return (cmd & 0xFFFF) + "_" + (metaId & 0xFFFF);
	}

	// Calls the hidden AppOpsManager.checkOp through reflection
	public static boolean checkAppOp(Context context, int op) {
		// Returns false below API 19 and on any reflection or invocation failure. Otherwise only
		// MODE_ALLOWED, for this package and the current calling uid, counts as granted.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService("appops");
			try {
				Method checkMethod = AppOpsManager.class.getDeclaredMethod("checkOp",
						Integer.TYPE, Integer.TYPE, String.class);
				Integer result = (Integer) checkMethod.invoke(appOpsManager,
						Integer.valueOf(op),
						Integer.valueOf(Binder.getCallingUid()),
						context.getPackageName());
				return result.intValue() == AppOpsManager.MODE_ALLOWED ? true : false;
			} catch (Throwable th) {
				Log.e("PermissionUtil", "反射调取AppOpsManager失败", false);
				return false;
			}
		}
		Log.e("PermissionUtil", "Below API 19 cannot invoke!", false);
		return false;
	}

	/**
	 * Posts the word, plus pos when entryType is non-empty, to the word-filter path on the mega
	 * host chosen by betaMode. The first execute argument is false on the main looper and true on
	 * any other thread.
	 */
	public static RequestCall searchWord(String word, JsonResponseConverter handler, String entryType) {
		Map<String, String> body = new HashMap<>();
		body.put("word", word);
		if (StringUtil.isNotEmptyOrNull(entryType)) {
			body.put("pos", entryType);
		}
		PostRequestBuilder builder = HttpRequestFactory.post();
		String path = UrlPaths.wordFilterValidatePath;
		if (isNotAbsoluteUrl(path)) {
			String host = UrlPaths.betaMode ? "https://mega.dev.stream.example" : "https://mega.stream.example";
			path = StringUtils2.concat(host, path);
		}
		builder.name = path;
		builder.body = body;
		RequestCall call = builder.build();
		if (Looper.myLooper() == Looper.getMainLooper()) {
			call.execute(false, handler);
		} else {
			call.execute(true, handler);
		}
		return call;
	}

	// Looks up the op index of the permission in AppOpsManager.sOpPerms and checks it
	public static boolean checkPermissionOp(Context context, String character, boolean checkGranted) {
		// Returns true whenever it cannot decide: below API 19, for an empty name, when the name
		// is not in sOpPerms, or when reflection fails. The matched array index is the op code
		// passed to checkOp.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && StringUtil.isNotEmptyOrNull(character)) {
			try {
				Field sOpPermsField = AppOpsManager.class.getDeclaredField("sOpPerms");
				sOpPermsField.setAccessible(true);
				String[] ops = (String[]) sOpPermsField.get(AppOpsManager.class);
				for (int op = 0; op < ops.length; op++) {
					if (character.equals(ops[op])) {
						AppOpsManager opsManager = (AppOpsManager) context.getSystemService("appops");
						int result = (Integer) AppOpsManager.class
								.getDeclaredMethod("checkOp", Integer.TYPE, Integer.TYPE, String.class)
								.invoke(opsManager, op, Binder.getCallingUid(), context.getPackageName());
						// With checkGranted, only MODE_ALLOWED passes. Without it, any mode other
						// than 1 (MODE_IGNORED) passes, so MODE_DEFAULT also counts as granted.
						if (checkGranted) {
							return result == AppOpsManager.MODE_ALLOWED;
						}
						return result != 1;
					}
				}
			} catch (Exception e) {
				Log.e("PermissionUtil", "反射调取AppOpsManager失败", false);
			}
		}
		return true;
	}

	/**
	 * GETs UrlPaths.gameRecommendBannersPath with gameid as a parameter and returns the started
	 * call.
	 */
	public static RequestCall requestGameInfo(String gameId, JsonResponseConverter handler) {
		UrlRequestBuilder builder = HttpRequestFactory.get();
		builder.name = buildApiUrl(UrlPaths.gameRecommendBannersPath);
		RequestCall call = builder.addParam2("gameid", gameId).build();
		call.execute(false, handler);
		return call;
	}

	/**
	 * Sends uid and live_time to UrlPaths.endLivePath by GET, and the handler receives the
	 * response.
	 */
	public static RequestCall reportLiveTime(int uid, int liveTime, JsonResponseConverter handler) {
		UrlRequestBuilder builder = HttpRequestFactory.get();
		builder.name = buildApiUrl(UrlPaths.endLivePath);
		RequestCall call = builder
				.addObjectParam("uid", Integer.valueOf(uid))
				.addObjectParam("live_time", Integer.valueOf(liveTime))
				.build();
		call.execute(false, handler);
		return call;
	}

	/**
	 * Builds an untitled dialog without showing it, so the caller must call show. Both button
	 * listeners hold the callback and the dialog.
	 */
	public static EffectDialog createNiftyDialog(Context context, String message,
			DialogCallback callback) {
		EffectDialog dialog = new EffectDialog(context);
		dialog.setDialogTitle(null)
				.setMessage(message)
				.setPositiveButtonListener(new ConfirmClickListener(callback, dialog))
				.setNegativeButtonListener(new CancelClickListener(callback, dialog));
		return dialog;
	}

	/**
	 * With fromCache true the request carries no fields; false adds fromcache=0. Errors are logged
	 * with the exception, not thrown.
	 */
	public static void fetchPhoneBindInfo(boolean fromCache) {
		try {
			JsonData request = JsonData.obtain();
			if (!fromCache) {
				request.mJsonData.put("fromcache", 0);
			}
			TcpHelper.getInstance().send("TAG_REAL_NAME", (short) 3, (short) 40,
					request, true, true, new FetchPhoneBindInfoHandler());
		} catch (Exception e) {
			Log.e("AuthTcp", "fetchPhoneBindInfo", e, true);
		}
	}

	// Verifies the permission and then tries a short recording to see if the mic really delivers data
	public static boolean checkMicPermission(Context context) {
		boolean result = checkPermissions(context,
				new String[]{"android.permission.RECORD_AUDIO"}, true);
		// The recording probe runs only after the runtime check passes. GlobalState.counter is
		// reset to 0 here and is set to GlobalState.level only when the recorder starts but is not
		// recording.
		if (result) {
			result = false;
			GlobalState.counter = 0;
			int bufferSize = AudioRecord.getMinBufferSize(8000, 16, 2);
			byte[] buffer = new byte[640];
			AudioRecord recorder = null;
			try {
				// Source 0 is the default mic at 8000 Hz, channel 16 is mono and format 2 is
				// 16-bit PCM, so the 640-byte buffer holds 320 samples, or 40 ms. A failed
				// constructor or start releases whatever was created and leaves the recorder null,
				// so the method returns false.
				recorder = new AudioRecord(0, 8000, 16, 2, bufferSize);
				recorder.startRecording();
			} catch (Exception e) {
				CLog.e("CheckAudioPermission Exception", "启动录音异常，可能是因为没有权限");
				CLog.e("CheckAudioPermission Exception", e);
				if (recorder != null) {
					recorder.release();
				}
				recorder = null;
			}
			if (recorder != null) {
				// 3 is RECORDSTATE_RECORDING; any other state after startRecording is treated as
				// the mic being busy.
				if (recorder.getRecordingState() != 3) {
					CLog.i("CheckAudioPermission", "可能麦克风被占用");
					recorder.stop();
					recorder.release();
					GlobalState.counter = GlobalState.level;
				} else {
					// One read decides the result: more than zero bytes means true, and zero or an
					// error code means false. Each branch stops and releases the recorder so the
					// mic is freed.
					int read = recorder.read(buffer, 0, buffer.length);
					if (read > 0) {
						CLog.i("CheckAudioPermission", "有权限，正常启动录音并有数据");
						recorder.stop();
						recorder.release();
						result = true;
					} else {
						CLog.i("CheckAudioPermission", "有权限，正常启动录音,但是没有数据");
						recorder.stop();
						recorder.release();
						result = false;
					}
				}
			}
			CLog.i("checkMicPermission", "有权限，是否能录音:" + result);
		}
		return result;
	}

	/**
	 * Hands the handler to executeWithNext on the shared LoginTask3, creating it first if needed.
	 */
	public static void unregisterAuthCallback(JsonResponseHandler handler) {
		if (callbackManager == null) {
			callbackManager = new LoginTask3();
		}
		callbackManager.executeWithNext(handler);
	}

	/**
	 * Returns true when no permission is denied, so a null or empty array also gives true. Below
	 * API 23, checkPermissionOp decides, with sysTer as its checkGranted flag, and any throwable
	 * from it counts as granted.
	 */
	public static boolean checkPermissions(Context context, String[] permissions, boolean sysTer) {
		String[] denied;
		if (permissions == null || permissions.length == 0) {
			denied = new String[0];
		} else {
			ArrayList<String> deniedList = new ArrayList<>();
			deniedList.addAll(Arrays.asList(permissions));
			boolean r23 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
			// Walks from the end so that removing a granted entry by index does not shift entries
			// still to be checked.
			for (int i = deniedList.size() - 1; i >= 0; i--) {
				boolean isGranted;
				if (r23) {
					int result = ContextCompat.checkSelfPermission(context, deniedList.get(i));
					boolean granted = result == 0;
					CLog.i("getPermissionsState", "isPermissionGranted:" + granted);
					isGranted = granted;
				} else {
					isGranted = true;
					try {
						isGranted = checkPermissionOp(context, deniedList.get(i), sysTer);
					} catch (Throwable th) {
					}
				}
				if (isGranted) {
					deniedList.remove(i);
				}
			}
			denied = new String[deniedList.size()];
			for (int i = 0; i < deniedList.size(); i++) {
				denied[i] = deniedList.get(i);
			}
		}
		return denied.length <= 0;
	}

	/**
	 * Configures and shows an untitled one-button dialog in one chain; an exception from show
	 * reaches the caller.
	 */
	public static EffectDialog showSimpleDialog(EffectDialog dialog, CharSequence message,
			CharSequence positiveText, View.OnClickListener listener, boolean cancelable) {
		dialog.setCancelableFlag(cancelable)
				.setCancelOnTouchOutsideFlag(cancelable)
				.setDialogTitle(null)
				.setMessage(message)
				.setPositiveButtonText(positiveText)
				.setPositiveTextColor()
				.setPositiveButtonListener(listener)
				.show();
		return dialog;
	}

	/**
	 * Sets up a titled dialog with a second button. An exception from show is logged, and the
	 * dialog is still returned.
	 */
	public static EffectDialog showDialog(EffectDialog dialog, String title,
			CharSequence message, CharSequence positiveText, View.OnClickListener positiveListener,
			CharSequence negativeText, View.OnClickListener negativeListener, boolean cancelable) {
		dialog.setCancelableFlag(cancelable)
				.setCancelOnTouchOutsideFlag(cancelable)
				.setDialogTitle(title)
				.setMessage(message)
				.setPositiveButtonText(positiveText)
				.setPositiveButtonListener(positiveListener)
				.setNegativeButtonText(negativeText)
				.setNegativeButtonListener(negativeListener);
		dialog.setNegativeTextColor();
		try {
			dialog.show();
		} catch (Exception e) {
			Log.e("UITools", "showNiftyDialog", e, true);
		}
		return dialog;
	}

	/**
	 * Shows a custom view in place of a message and shows the dialog directly, so an exception
	 * from show reaches the caller.
	 */
	public static EffectDialog showViewDialog(EffectDialog dialog, View customView,
			CharSequence positiveText, View.OnClickListener positiveListener,
			CharSequence negativeText, View.OnClickListener negativeListener, boolean cancelable) {
		dialog.setCancelableFlag(cancelable)
				.setCancelOnTouchOutsideFlag(cancelable)
				.setCustomView(customView)
				.setDialogTitle(null)
				.setPositiveButtonText(positiveText)
				.setPositiveButtonListener(positiveListener)
				.setNegativeButtonText(negativeText)
				.setNegativeTextColor()
				.setNegativeButtonListener(negativeListener);
		dialog.show();
		return dialog;
	}

	/**
	 * Returns true whenever the dialog was showing, even if dismiss threw and was only logged;
	 * returns false for null or an already hidden dialog.
	 */
	public static boolean dismissDialog(Dialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				Log.e("UITools", "dismissDialog", e, true);
			}
			return true;
		}
		return false;
	}

	public static void setViewEnabled(View view, boolean enabled) {
		if (view == null) {
			return;
		}
		view.setEnabled(enabled);
	}

	public static void setViewBackground(View view, Drawable drawable) {
		if (view != null) {
			view.setBackground(drawable);
		}
	}

	/**
	 * Skips null views and no-op changes. 8 is View.GONE, so any running animation is cleared
	 * before the view leaves the layout.
	 */
	public static void setViewVisibility(View view, int visibility) {
		if (view == null || view.getVisibility() == visibility) {
			return;
		}
		if (visibility == 8) {
			view.clearAnimation();
		}
		view.setVisibility(visibility);
	}

	/**
	 * Maps six fixed login codes to names and anything else to "undefined": 0 gives "email", 7
	 * gives "phone".
	 */
	public static String getLoginTypeName(int loginType) {
		return loginType != 0 ? (loginType != 3 ? (loginType != 7 ? (loginType != 19 ? (loginType != 9 ? (loginType != 10 ? "undefined" : "qq") : "weixin") : "yixin") : "phone") : "weibo") : "email";
	}
}
