/*
 * Fetches a remote config describing the current plugin package, downloads and MD5-checks that
 * package when the local copy is stale or damaged, unpacks it, and records checksums so later runs
 * can verify the unpacked files. State is shared across runs through one private preferences file
 * holding "sdk_info" (version, url, md5 of the installed package), "lib_info" (per-file MD5s) and
 * "nonce". init must run before load or loadBlocking, because both use the context, keys and
 * main-thread handler it sets. loadSdk returns 0 on success or a numeric error code that load
 * delivers asynchronously.
 */
package com.draletro.impl.proxy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Base64;

import com.draletro.impl.dex.DexLoader;
import com.draletro.impl.util.DexPaths;
import com.draletro.impl.util.FileHasher;
import com.draletro.impl.util.HttpClientFactory;
import com.draletro.impl.util.Logger2;
import com.draletro.impl.util.ReportInfo;
import com.draletro.impl.util.StageTracker;
import com.draletro.play.sdk.SDKLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkLoaderImpl implements SDKLoader {
	public Context context;
	public String accessKey;
	public String appId;
	public String userId;
	public SDKLoader.Callback callback;
	public Handler handler;

	/**
	 * Every read and write of "sdk_info", "lib_info" and "nonce" goes through this one private
	 * preferences file, so all runs of loadSdk see the same persisted state.
	 */
	public static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences("lp-sdk-prefs", Context.MODE_PRIVATE);
	}

	/**
	 * Runs loadSdk on a new background thread and posts its error code to the main-looper handler,
	 * so the result arrives on the main thread; the handler is only set in init.
	 */
	@Override
	public void load(final Callback callback) {
		this.callback = callback;
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final int errorCode = loadSdk();
				handler.post(new LoadResultTask(SdkLoaderImpl.this, errorCode));
			}
		});
		thread.start();
	}

	/**
	 * Runs the same work on the caller's thread and returns the code directly, so it blocks for
	 * the full network, download and unzip time.
	 */
	@Override
	public int loadBlocking() {
		return loadSdk();
	}

	/**
	 * Returns 0 when a verified plugin is ready. Otherwise it returns 101 (config request failed),
	 * 102 (no usable body or url), 104 (stored checksums no longer match), 105 (unzip check
	 * failed), 110 (download threw) or 111 (MD5 mismatch). Code 103 normally becomes a download
	 * result instead. A failed update can still return 0 through the local fallback near the end.
	 */
	public int loadSdk() {
		// In this mode there is no network: the package is unpacked from external storage and only
		// the two required native libraries are checked. Any check failure maps to 105.
		if (DexPaths.localDebug) {
			String zipPath = Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/lite-plugin/" + "lightplay-sdk-plugin-release.apk";
			String dstPath = context.getFilesDir().getAbsolutePath() + "/lp-sdk/";

			ArrayList<String> unzipFiles = TextBuilder.unzip(zipPath, dstPath);
			StringBuilder unzipText = new StringBuilder();
			int unzipRet = checkUnzipped(unzipFiles, unzipText);

			if (unzipRet != 0) {
				return 105;
			} else {
				return 0;
			}
		}

		String nonce;
		String minArkVersion;

		String urlStr = DexPaths.configUrl;
		if (DexPaths.useTestConfig) {
			urlStr = DexPaths.configUrl + "-test";
		}

		HashMap<String, String> getParams = new HashMap<>();
		// The stored version is reported to the server only when every recorded file checksum
		// still matches and the package file's MD5 equals the stored md5. Otherwise local_version
		// is omitted.
		boolean verifyLocalLibs = verifyLibs();
		if (verifyLocalLibs) {
			// 获取本地存储的配置信息
			SharedPreferences prefsConfig = getPrefs(context);
			String key = "sdk_info";
			String preConfigInfo = prefsConfig.getString(key, "");
			PluginInfo preApkPluginInfo = null;
			try {
				if (!TextUtils.isEmpty(preConfigInfo)) {
					JSONObject jsonObjectInfo = new JSONObject(preConfigInfo);
					preApkPluginInfo = new PluginInfo(
							jsonObjectInfo.optString("version"),
							jsonObjectInfo.optString("url"),
							jsonObjectInfo.optString("md5"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			boolean verifyPrefs = false;
			String fmd5 = FileHasher.computeFileMd5(DexPaths.getApkPath(context));
			if (preApkPluginInfo != null){
				if (!TextUtils.isEmpty(fmd5)){
					// This comparison is case-sensitive, unlike the equalsIgnoreCase check used
					// later when deciding whether a download is needed.
					if (fmd5.equals(preApkPluginInfo.md5)) {
						verifyPrefs = true;
					}
				}
			}

			if (verifyPrefs) {
				// 获取本地存储的配置信息
				SharedPreferences prefsSdkInfo = getPrefs(context);
				String preParams = prefsSdkInfo.getString(key, "");
				PluginInfo preConfig = null;
				try {
					if (!TextUtils.isEmpty(preParams)) {
						JSONObject jsonObjectInfo = new JSONObject(preParams);
						preConfig = new PluginInfo(
								jsonObjectInfo.optString("version"),
								jsonObjectInfo.optString("url"),
								jsonObjectInfo.optString("md5"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (null != preConfig && !TextUtils.isEmpty(preConfig.version)) {
					minArkVersion = preConfig.version;
				} else {
					minArkVersion = null;
				}
			} else {
				minArkVersion = null;
			}
		} else {
			minArkVersion = null;
		}

		SharedPreferences prefsNonce = getPrefs(context);
		String keyNonce = "nonce";
		nonce = prefsNonce.getString(keyNonce, "");
		// A 12-character nonce is drawn from the 62-letter alphabet once and persisted, so later
		// requests reuse the same value rather than a new one per call.
		if (TextUtils.isEmpty(nonce)) {
			Random rand = new Random();
			StringBuffer sb = new StringBuffer();
			final String DICT = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
			for (int i = 0; i < 12; i ++) {
				int max_num = DICT.length();
				sb.append(DICT.charAt(rand.nextInt(max_num)));
			}
			nonce = sb.toString();

			SharedPreferences.Editor editor = prefsNonce.edit();
			editor.putString(keyNonce, nonce);
			editor.apply();
		}

		final String litesdkVersion = "6.48";

		if (!TextUtils.isEmpty(userId)) {
			getParams.put("ralmevex_id", userId);
		}
		getParams.put("access_key", accessKey);
		if (!TextUtils.isEmpty(minArkVersion)) {
			getParams.put("local_version", minArkVersion);
		}
		getParams.put("nonce", nonce);
		getParams.put("lite_sdk_version", litesdkVersion);
		StringBuilder params = new StringBuilder();
		// Only values are URL-encoded; keys are fixed ASCII. HashMap iteration order is
		// unspecified, so parameter order in the query may vary. access_key is always sent, even
		// when empty.
		if (!getParams.isEmpty()) {
			for (Map.Entry<String, String> entry : getParams.entrySet()) {
				if (!TextUtils.isEmpty(params.toString())) {
					params.append("&");
				}
				params.append(entry.getKey())
						.append("=")
						.append(Uri.encode(entry.getValue()));
			}
		}
		String fullUrl = urlStr + "?" + params;

		String resbody = null;
		int retry;
		// At most two attempts are made. retry stays 0 when the first attempt succeeds and ends at
		// 1 otherwise, because the break at retryTimes happens before the increment. A fresh
		// StageTracker each attempt lets a failure report list that attempt's connection stages.
		for (retry = 0; resbody == null; ++retry) {
			OkHttpClient client = HttpClientFactory.getClient(fullUrl);
			StageTracker tracker = new StageTracker();
			client = client.newBuilder().eventListener(tracker).build();

			Request request = new Request.Builder()
					.url(fullUrl)
					.get()
					.build();
			Response response = null;
			try {
				response = client.newCall(request).execute();
			} catch (IOException e) {
				e.printStackTrace();
				ReportInfo.append("Http Request, "
						+ "label=PluginConfig, "
						+ "Exception=" + e.getMessage() + ", "
						+ "stageText=" + tracker.events.toString());
			}

			// A non-2xx response leaves resbody null, so it counts as a failed attempt exactly
			// like an IOException.
			if (response != null && response.isSuccessful()) {
				try {
					if (response.body() != null) {
						resbody = response.body().string();
					}
				} catch (IOException e) {
					e.printStackTrace();
					ReportInfo.append("Http Read, "
							+ "label=PluginConfig, "
							+ "Exception=" + e.getMessage() + ", "
							+ "stageText=" + tracker.events.toString());
				}
			}
			if (response != null) {
				response.close();
			}

			final int retryTimes = 1;
			if (resbody != null || retry >= retryTimes)
				break;
		}

		int errorCode = 0;
		// Http请求失败
		if (resbody == null) {
			Logger2.logDebug("SDKLoaderImpl", "sdkLoad JSON request failure..");
			errorCode = 101;
		}

		// 解析ret数据
		int retCode = -1;
		// retCode is kept separately from the body check because the final fallback depends on it.
		// A response that parses but lacks "ret" leaves it at -1.
		if (resbody != null) {
			try {
				JSONObject o = new JSONObject(resbody);
				JSONObject retobj = o.optJSONObject("ret");
				if (retobj != null) {
					retCode = retobj.optInt("code", -1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		Logger2.logDebug("SDKLoaderImpl", "sdkLoad JSON request URL=" + urlStr + ", response=" + resbody);
		PluginInfo apkPluginInfo;
		if (errorCode != 0) {
			apkPluginInfo = null;
		} else {
			// 解析body数据
			JSONObject bodyobj = null;
			try {
				JSONObject o = new JSONObject(resbody);
				JSONObject retobj = o.optJSONObject("ret");
				// Codes 0 and 1006 are both accepted as carrying a usable body. The fallback below
				// only honours 0 and 1005.
				if (retobj != null && (retobj.optInt("code", -1) == 0
						|| retobj.optInt("code", -1) == 1006)) {
					// 成功获取配置信息
					bodyobj = o.optJSONObject("body");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// 构建下载信息
			if (bodyobj != null) {
				apkPluginInfo = new PluginInfo(
						bodyobj.optString("version"),
						bodyobj.optString("url"),
						bodyobj.optString("md5"));
			} else {
				apkPluginInfo = null;
			}
			// A body without a url cannot be downloaded, so it fails with 102 even when version
			// and md5 are present.
			if (null == apkPluginInfo || TextUtils.isEmpty(apkPluginInfo.url)) {
				Logger2.logDebug("SDKLoaderImpl", "sdkLoad JSON request ApkPluginInfo is NULL");
				errorCode = 102;
			}
		}

		// 校验是否已经更新过
		boolean needDownload = false;
		// No download is needed only when the stored record equals the fetched PluginInfo, the
		// package file's MD5 matches the stored md5 ignoring case, and every recorded file
		// checksum still holds. Otherwise errorCode becomes 103 or 104, and that nonzero value is
		// what lets the download loop start.
		if (errorCode == 0) {
			boolean verifyPrefs = false;
		    // 获取本地存储的配置信息
			SharedPreferences prefs = getPrefs(context);
			String key = "sdk_info";
			String preConfigInfo = prefs.getString(key, "");
			try {
				if (!TextUtils.isEmpty(preConfigInfo)) {
					JSONObject jsonObjectInfo = new JSONObject(preConfigInfo);
					PluginInfo preApkPluginInfo = new PluginInfo(
							jsonObjectInfo.optString("version"),
							jsonObjectInfo.optString("url"),
							jsonObjectInfo.optString("md5"));
					String fmd5 = FileHasher.computeFileMd5(DexPaths.getApkPath(context));
					if (preApkPluginInfo.equals(apkPluginInfo) && preApkPluginInfo.md5.equalsIgnoreCase(fmd5)) {
						verifyPrefs = true;
					}
				} else {
					verifyPrefs = false;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			String result = verifyPrefs ? "verifyPrefs ok." : "verifyPrefs fail.";
			Logger2.logDebug("SDKLoaderImpl", result);
			if (verifyPrefs) {
				boolean verify = verifyLibs();
				String ret = verify ? "verifyLibs ok." : "verifyLibs fail.";
				Logger2.logDebug("SDKLoaderImpl", ret);
				if (verify) {
					// 已经是最新版本
					errorCode = 0;
				} else {
					// 本地so库损坏，强制要求更新
					errorCode = 104;
				}
			} else {
				// 需要更新
				errorCode = 103;
			}
			needDownload = errorCode != 0;
		}

		// 更新最新版本
		int downloadRetry = 0;
		if (needDownload) {
			Logger2.logDebug("SDKLoaderImpl", "Download start..");
			// Up to three attempts are made (downloadRetry 0, 1, 2). errorCode is reset to 0 at
			// the start of each attempt so only that attempt's failure counts. Data goes to a temp
			// file so the current package stays untouched until a verified download replaces it.
			for (; errorCode != 0; ++downloadRetry) {
				errorCode = 0;
				String localPath = context.getFilesDir().getAbsolutePath() + "/lp-sdk/lp-plugin-apk.tmp";
				String urlString = apkPluginInfo.url;
				String fileMd5 = apkPluginInfo.md5;
				InputStream inputStream = null;
				OutputStream outputStream = null;
				File file = new File(localPath);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}
				if (file.exists()) {
					file.delete();
				}
				try {
					outputStream = new FileOutputStream(file);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				OkHttpClient client = HttpClientFactory.getClient(urlString);
				Request request1 = new Request.Builder().url(urlString).build();
				String md5 = null;
				try {
					MessageDigest digest = MessageDigest.getInstance("MD5");
					Response response1 = client.newCall(request1).execute();
					// On a non-2xx response nothing is written, so the digest of zero bytes is
					// compared against the expected md5. That normally yields 111 rather than an
					// exception.
					if (response1.isSuccessful()) {
						inputStream = response1.body().byteStream();
						byte[] buff = new byte[1024];
						int len = 0;

						while ((len = inputStream.read(buff)) != -1) {
							outputStream.write(buff, 0, len);
							digest.update(buff, 0, len);
						}
					} else {
						response1.close();
					}

					// BigInteger drops leading zero digits. For example, a digest whose first byte
					// is 0x0a gives 31 hex characters, and one '0' is prepended to restore 32.
					md5 = new BigInteger(1, digest.digest()).toString(16);
					if (md5.length() < 32) {
						md5 = new StringBuilder().append(("00000000000000000000000000000000").substring(0, 32 - md5.length())).append(md5).toString();
					}
				} catch (Exception e) {
					Logger2.logDebug("Downloader", "sdk download failure. exception: " + e.getMessage());
					ReportInfo.append("download_err=" + e.getMessage());
					File data = Environment.getDataDirectory();
					StatFs statfs = new StatFs(data.getPath());
					long blockSize = statfs.getBlockSize();
					long blocks = statfs.getAvailableBlocks();
					long availableMemorySize = blocks * blockSize;
					ReportInfo.append("availableInternalMemorySize=" + availableMemorySize);
					errorCode = 110;
				} finally {
					try {
						if (inputStream != null) {
							inputStream.close();
						}
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
						ReportInfo.append("download_closeStream_err=" + e.getMessage());
					}
				}
				if (errorCode == 0) {
					// MD5校验错误
					if (TextUtils.isEmpty(fileMd5)
							|| TextUtils.isEmpty(md5)
							|| !fileMd5.equalsIgnoreCase(md5)) {
						Logger2.logDebug("Downloader", "dFile md5: " + md5 + ", json Md5: " + fileMd5 + "##");
						errorCode = 111;
					}
				}
				if (errorCode == 0) {
					break;
				} else if (downloadRetry >= 2) {
					break;
				}
			}
		}

		// 解压更新的dex和so文件
		int unzipRetry = 0;
		List<String> unzipFiles;
		// The old package is deleted before the verified temp file is renamed over it. From here
		// on the package path holds the new version even if unpacking fails.
		if (needDownload && errorCode == 0) {
			File dFile = new File(DexPaths.getApkPath(context));
			File tmpFile = new File(context.getFilesDir().getAbsolutePath() + "/lp-sdk/lp-plugin-apk.tmp");
			dFile.delete();
			tmpFile.renameTo(dFile);
			Logger2.logDebug("SDKLoaderImpl", "Download complete.");

			// 解压
			String localPath = context.getFilesDir().getAbsolutePath() + "/lp-sdk/";
			// At most two unzip attempts are made. unzipRetry ends at 0 on first success and at 1
			// otherwise, and each failure is reported with the list of extracted files.
			while (true) {
				ArrayList<String> files_ = TextBuilder.unzip(DexPaths.getApkPath(context), localPath);
				StringBuilder unzipText = new StringBuilder();
				int unzipRet = checkUnzipped(files_, unzipText);
				if (unzipRet == 0) {
					unzipFiles = files_;
					break;
				}
				Logger2.logDebug("SDKLoaderImpl", "Unzip fail unzipRet=" + unzipRet);
				String text =  "unzipCheckRet:"
						+ unzipRet + ", "
						+ "unzipTry=" + unzipRetry + ", "
						+ "unzipText=" + unzipText;
				ReportInfo.append(text);
				if (unzipRetry >= 1) {
					unzipFiles = null;
					break;
				}
				++unzipRetry;
			}
			// sdk_info is saved only after a successful unpack, so the next run's staleness check
			// compares against a package that was actually installed.
			if (unzipFiles != null) {
				Logger2.logDebug("SDKLoaderImpl", "unZip complete.");

				// 保存下载记录
				SharedPreferences prefs = getPrefs(context);
				SharedPreferences.Editor editor = prefs.edit();
				String key = "sdk_info";
				JSONObject jsonObjectInfo = new JSONObject();
				try {
					jsonObjectInfo.put("version", apkPluginInfo.version);
					jsonObjectInfo.put("url", apkPluginInfo.url);
					jsonObjectInfo.put("md5", apkPluginInfo.md5);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				editor.putString(key, jsonObjectInfo.toString());
				editor.apply();

				// 保存安装文件MD5
                String dexPath = context.getFilesDir().getAbsolutePath() + "/lp-sdk/";
				String dexFile = dexPath + "classes.dex";
				String libPath = DexPaths.getLibDir(context);
				prefs = getPrefs(context);
				editor = prefs.edit();
				// Only the extracted dex file and files under the library directory are hashed.
				// That map, as Base64-encoded JSON under "lib_info", is exactly what verifyLibs
				// re-checks later.
				Map<String, String> libMap = new HashMap<>();
				// 计算安装文件MD5
				for (String file : unzipFiles) {
					if (file.contains(dexFile) || file.contains(libPath)) {
						libMap.put(file, FileHasher.computeFileMd5(file));
					}
				}


				JSONObject o = new JSONObject();
				for (Map.Entry<String, String> entry1 : libMap.entrySet()) {
					try {
						o.put(entry1.getKey(), entry1.getValue());
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
				String infoStr = Base64.encodeToString(bytes, Base64.DEFAULT);
				key = "lib_info";
				editor.putString(key, infoStr);
				editor.apply();
			} else {
				errorCode = 105;
			}
		}

		/*
			出错时，若retCode为0或1005且本地文件校验通过，则继续使用本地插件
		 */
		if (errorCode != 0
				&& (retCode == 0 || retCode == 1005)
				&& verifyLibs()) {
			boolean verifyPrefs = false;
			// 获取本地存储的配置信息
			SharedPreferences prefs = getPrefs(context);
			String key = "sdk_info";
			String preConfigInfo = prefs.getString(key, "");
			PluginInfo preApkPluginInfo = null;
			try {
				if (!TextUtils.isEmpty(preConfigInfo)) {
					JSONObject jsonObjectInfo = new JSONObject(preConfigInfo);
					preApkPluginInfo = new PluginInfo(
							jsonObjectInfo.optString("version"),
							jsonObjectInfo.optString("url"),
							jsonObjectInfo.optString("md5"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			String fmd5 = FileHasher.computeFileMd5(DexPaths.getApkPath(context));
			if (preApkPluginInfo != null){
				if (!TextUtils.isEmpty(fmd5)){
					if (fmd5.equals(preApkPluginInfo.md5)) {
						verifyPrefs = true;
					}
				}
			}

			if (verifyPrefs) {
				errorCode = 0;
				Logger2.logDebug("SDKLoaderImpl", "Local lib verify ok, continue.");
			}
		}

		// Each counter is nonzero only when a retry happened, so a clean run adds none of these
		// entries to the report.
		if (retry > 0) {
			ReportInfo.append("retryTime_http=" + retry);
		}
		if (downloadRetry > 0) {
			ReportInfo.append("retryTime_download=" + downloadRetry);
		}
		if (unzipRetry > 0) {
			ReportInfo.append("retryTime_unzip=" + unzipRetry);
		}
		if (errorCode != 0) {
			Logger2.logError("SDKLoaderImpl", "ApkPlugin load failed .. errorCode:" + errorCode + " retryTime_http:" + retry + " retryTime_download: " + downloadRetry + " retryTime_unzip:" + unzipRetry);
		}
		return errorCode;
	}

	/**
	 * Returns -1 when unzip produced no list and 106 when either required native library is absent
	 * from it. Matching is exact string equality against the library directory path, so a path
	 * spelled differently fails the check.
	 */
	public int checkUnzipped(ArrayList<String> unzipFiles,StringBuilder unzipText) {
		if (unzipFiles == null) {
			unzipText.append("unzipFile==Null");
			return -1;
		}

		if (!unzipFiles.contains(DexPaths.getLibDir(context) + "/liblightplay-coree.so") ||
				!unzipFiles.contains(DexPaths.getLibDir(context) + "/libxrtc_router.so")) {
			unzipText.append("All unzipFiles:").append(unzipFiles);
			return 106;
		}
		return 0;
	}

	/**
	 * Returns true only when "lib_info" decodes to at least one entry and every listed file's
	 * current MD5 matches its stored value, ignoring case. An empty or unparsable record returns
	 * false, which forces the config and download path to treat the install as unverified.
	 */
	public boolean verifyLibs() {
		// 获取本地存储的配置信息
		SharedPreferences prefs = getPrefs(context);
		String key = "lib_info";
		String infoStr = prefs.getString(key, "");
		Map<String, String> preLibInfo = new HashMap<>();

		try {
			if (!TextUtils.isEmpty(infoStr)) {
				byte[] bytes = Base64.decode(infoStr, Base64.DEFAULT);
				JSONObject obj = new JSONObject(new String(bytes, StandardCharsets.UTF_8));
				Iterator<String> it = obj.keys();
				while (it.hasNext()) {
					String file = it.next();
					preLibInfo.put(file, obj.optString(file));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (preLibInfo.size() > 0) {
			// 计算安装文件MD5并与保存的值比对
			for (Map.Entry<String, String> entry : preLibInfo.entrySet()) {
				String file = entry.getKey();
				String preMd5 = entry.getValue();
				String md5 = FileHasher.computeFileMd5(file);
				if (null == preMd5 || !preMd5.equalsIgnoreCase(md5)) {
					return false;
				}
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void init(Context context, Bundle args, DexLoader loader) {
		this.context = context;
		this.userId = args.getString("uuid", "");
		if (TextUtils.isEmpty(userId)) {
			this.userId = args.getString("appUserId", "");
		}
		this.accessKey = args.getString("accessKey", "");
		this.appId = args.getString("appId", "");
		this.handler = new Handler(Looper.getMainLooper());

		ReportInfo.setUserProperties(accessKey, appId, userId);
	}
}
