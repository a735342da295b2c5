/*
 * Runs hot-fix work on one background looper thread: file MD5 checks, APK patching, APK library
 * splitting, update queries, first-run reporting and deletion of fix files. Each result goes back
 * through a shared static UI Handler as a message with its own code. Public methods pack their
 * arguments into a Message with a request code and post it to the WorkerHandler. The worker
 * switches on that code and replies with a result code, for example 3000 answered by 3002. Callers
 * must call start and then initWorkerHandler before posting. When the worker or UI handler is
 * missing, the update listener is told the update finished instead.
 */
package com.netease.ntunisdk.unifix;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.netease.ntunisdk.unifix.Share.ShareCallbackCode;
import com.netease.ntunisdk.unifix.listener.UniFixUpdateStateListener;
import com.netease.ntunisdk.unifix.util.ApkLibSplitter;
import com.netease.ntunisdk.unifix.util.ConfigStore;
import com.netease.ntunisdk.unifix.util.Logger2;
import com.netease.ntunisdk.unifix.util.SoFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.ShareUniFixUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.SoFixBaseUtils;
import com.netease.ntunisdk.unifix_hotfix_library.util.UnityTools;

import java.io.File;
import java.io.IOException;

import org.json.JSONArray;

public final class UniFixHandlerThread extends HandlerThread {
	/**
	 * Read only by the outer notifyUpdateFinish; the worker keeps its own copy in stateListener.
	 */
	private UniFixUpdateStateListener uniFixUpdateStateListener;
	private static UniFixHandlerThread instance;
	/**
	 * Null until initWorkerHandler runs and again after quit or quitSafely, which makes every post
	 * method take its fallback branch.
	 */
	WorkerHandler workerHandler;
	/**
	 * Static so the static nested WorkerHandler can send replies without a reference to this
	 * thread.
	 */
	private static Handler uiHandler;

	/**
	 * A worker built later by initWorkerHandler does not get this listener, so its stateListener
	 * stays null until this is called again.
	 */
	public final void setStateListener (UniFixUpdateStateListener listener) {
		uniFixUpdateStateListener = listener;
		if (workerHandler != null) {
			workerHandler.stateListener = listener;
		}
	}

	/**
	 * Builds a fresh thread when none exists or after quit or quitSafely cleared the singleton.
	 */
	public static UniFixHandlerThread getInstance () {
		Logger2.info("UniFixHandlerThread", "getInstance");
		if (instance == null) {
			instance = new UniFixHandlerThread("UniFixHandlerThread");
		}
		return instance;
	}

	public static void setUiHandler (Handler handler) {
		uiHandler = handler;
	}

	private UniFixHandlerThread (String name) {
		super(name);
	}

	protected final void onLooperPrepared () {
		Logger2.info("UniFixHandlerThread", "onLooperPrepared: ");
		super.onLooperPrepared();
	}

	/**
	 * getLooper returns null while the thread is not alive, so start must come first for the
	 * handler to get a real looper; repeated calls keep the first worker.
	 */
	public final void initWorkerHandler () {
		Logger2.info("UniFixHandlerThread", "setmWorkerHandler: ");
		if (workerHandler == null) {
			workerHandler = new WorkerHandler(getLooper());
		}
	}

	/**
	 * The isAlive guard lets callers call start more than once on the running singleton, since
	 * Thread.start throws on a thread that is still running.
	 */
	public final synchronized void start () {
		Logger2.info("UniFixHandlerThread", "start: ");
		if (isAlive()) {
			return;
		}
		super.start();

	}

	/**
	 * Clears the worker and the singleton before stopping the looper, so later posts on this
	 * object report UPDATE_FINISHED and getInstance makes a new thread.
	 */
	public final boolean quit () {
		Logger2.info("UniFixHandlerThread", "quit...");
		workerHandler = null;
		instance = null;
		return super.quit();
	}

	public final boolean quitSafely () {
		Logger2.info("UniFixHandlerThread", "quitSafely...");
		workerHandler = null;
		instance = null;
		return super.quitSafely();
	}

	public final void run () {
		Logger2.info("UniFixHandlerThread", "run: threadName : " + Thread.currentThread().getName());
		super.run();
	}

	/**
	 * Posts code 3000; the worker checks the MD5 of directory/diffName and answers the UI with
	 * 3002 carrying isEqualsDiffMd5.
	 */
	public final void matchDiff (String oldMd5, String diffName, String directory) {
		Logger2.info("UniFixHandlerThread", "matchDiff...md5 | diffName | directory : " + oldMd5 + " | " + diffName + " | " + directory);
		Message msg = Message.obtain();
		msg.what = 3000;
		Bundle bundle = new Bundle();
		bundle.putString("md5", oldMd5);
		bundle.putString("diffName", diffName);
		bundle.putString("directory", directory);
		msg.setData(bundle);
		if (workerHandler != null) {
			workerHandler.sendMessage(msg);
		} else {
			Logger2.error("UniFixHandlerThread", "matchDiff: mWorkerHandler is null");
			// Without a worker no reply would ever come, so the listener is told the update
			// finished to end the flow.
			notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
		}
	}

	/**
	 * The Context travels in msg.obj because a Bundle holds only the path string; the worker
	 * answers with 4002 and isPatchSuccess.
	 */
	final void patchApk (Context context, String diffPath) {
		Logger2.info("UniFixHandlerThread", "patchApk ");
		Message msg = Message.obtain();
		msg.what = 4000;
		msg.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("diffPath", diffPath);
		msg.setData(bundle);
		if (workerHandler != null) {
			workerHandler.sendMessage(msg);
		} else {
			Logger2.error("UniFixHandlerThread", "patchApk: mWorkerHandler is null");
			notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
		}

	}

	/**
	 * Posts code 5000; the worker answers 5002 with isEqualsApkMd5.
	 */
	public final void matchApk (String oldMd5, String apkPath) {
		Logger2.info("UniFixHandlerThread", "matchApk...");
		Message msg = Message.obtain();
		msg.what = 5000;
		Bundle bundle = new Bundle();
		bundle.putString("md5", oldMd5);
		bundle.putString("apkPath", apkPath);
		msg.setData(bundle);
		if (workerHandler != null) {
			workerHandler.sendMessage(msg);
		} else {
			Logger2.error("UniFixHandlerThread", "matchApk: mWorkerHandler is null");
			notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
		}
	}

	/**
	 * Posts code 6000; the worker first sends 6001 with arg1 1, then 6002 with the splitter's
	 * result, or -1 on failure.
	 */
	final void splitApk (Context context, String sourcePath, String targetPath) {
		Logger2.info("UniFixHandlerThread", "splitApk: ");
		Message msg = Message.obtain();
		msg.what = 6000;
		msg.obj = context;
		Bundle bundle = new Bundle();
		bundle.putString("filePath", sourcePath);
		bundle.putString("outputPath", targetPath);
		msg.setData(bundle);
		if (workerHandler != null) {
			workerHandler.sendMessage(msg);
		} else {
			Logger2.error("UniFixHandlerThread", "splitApk: mWorkerHandler is null");
			notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
		}

	}

	private void notifyUpdateFinish (int state) {
		if (uniFixUpdateStateListener != null) {
			uniFixUpdateStateListener.onUniFixUpdateFinish(state, null);
		} else {
			Logger2.error("UniFixHandlerThread", "uniFixUpdateStateListener null");
		}

	}

	/**
	 * Static nested, so it keeps no reference to the outer thread and uses its own stateListener
	 * for fallback callbacks.
	 */
	static final class WorkerHandler extends Handler {
		UniFixUpdateStateListener stateListener;
		WorkerHandler (Looper looper) {
			super(looper);
		}

		public final void handleMessage (Message msg) {
			switch (msg.what) {
				case 3000:
					Logger2.info("UniFixHandlerThread", "matchDiff...");
					Bundle bundle1 = msg.getData();
					String oldMd5Str = bundle1.getString("md5");
					String diffName = bundle1.getString("diffName");
					String directoryPath = bundle1.getString("directory");
					// For example, directory "/data/x" and diffName "a.patch" give
					// "/data/x/a.patch".
					String path = directoryPath + File.separator + diffName;
					boolean isEqualsDiffMd5 = ConfigStore.matchFileMd5(oldMd5Str, path, uiHandler, 3000);
					Message msg3 = Message.obtain();
					msg3.what = 3002;
					Bundle bundle3 = new Bundle();
					bundle3.putBoolean("isEqualsDiffMd5", isEqualsDiffMd5);
					msg3.setData(bundle3);
					if (uiHandler != null) {
						uiHandler.sendMessage(msg3);
					} else {
						Logger2.warn("UniFixHandlerThread", "matchDiff: mUIHandler is null");
						// This is the worker's own notifyUpdateFinish, which uses stateListener
						// rather than the outer field.
						notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
					}
					break;
				case 4000:
					Logger2.info("UniFixHandlerThread", "patchApk...");
					boolean isPatchSuccess = false;
					// If obj is not a Context, no patch is tried and 4002 is still sent with
					// false.
					if (msg.obj instanceof Context) {
						Bundle bundle2 = msg.getData();
						String diffPath = bundle2.getString("diffPath");
						Context context = (Context) msg.obj;
						isPatchSuccess = UniFixUpdateManager.getInstance().tryPatchApk(context, diffPath, uiHandler);
					}

					Message msg2 = Message.obtain();
					msg2.what = 4002;
					// bundle3 is declared in the 3000 case, but the switch block is one scope, so
					// this case assigns it again before use.
					bundle3 = new Bundle();
					bundle3.putBoolean("isPatchSuccess", isPatchSuccess);
					msg2.setData(bundle3);
					if (uiHandler != null) {
						uiHandler.sendMessage(msg2);
					} else {
						Logger2.warn("UniFixHandlerThread", "patchApk: mUIHandler is null");
						notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
					}
					break;
				case 5000:
					Logger2.info("UniFixHandlerThread", "matchApk...");
					Bundle bundle = msg.getData();
					String oldApkMd5 = bundle.getString("md5");
					String newApkPath = bundle.getString("apkPath");
					Logger2.debug("UniFixHandlerThread", "matchApk -> apkPath: " + newApkPath);
					boolean isEqualsApkMd5 = ConfigStore.matchFileMd5(oldApkMd5, newApkPath, uiHandler, 5000);
					Message msg1 = Message.obtain();
					msg1.what = 5002;
					bundle3 = new Bundle();
					bundle3.putBoolean("isEqualsApkMd5", isEqualsApkMd5);
					msg1.setData(bundle3);
					if (uiHandler != null) {
						uiHandler.sendMessage(msg1);
					} else {
						Logger2.warn("UniFixHandlerThread", "matchApk: mUIHandler is null");
						notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
					}
					break;
				case 6000:
					Logger2.info("UniFixHandlerThread", "splitApk: ");
					Bundle bundle2 = msg.getData();
					String sourcePath = bundle2.getString("filePath");
					String targetPath = bundle2.getString("outputPath");
					// Stays -1 when obj is not a Context or the split throws IOException, and 6002
					// is sent either way.
					int res = -1;
					if (msg.obj instanceof Context) {
						try {
							// Tells the UI the split has begun before the split call blocks this
							// thread.
							sendToUi(6001, 1);
							res = ApkLibSplitter.splitApkFile((Context) msg.obj, sourcePath, targetPath);
						} catch (IOException e) {
							Logger2.error("UniFixHandlerThread", "splitApk IOException: " + e.getMessage());
							res = -1;
						}
					}
					sendToUi(6002, res);
					break;
				case 800:
					// Runs the first-time report on this worker thread; any other obj type is
					// ignored.
					if (msg.obj instanceof UniFixBase) {
						((UniFixBase) msg.obj).firstTimeReport();
					}
					break;
				case 900:
					// remove all UniFix files, keeping only the saved abi list
					if (msg.obj instanceof Context) {
						Context context = (Context) msg.obj;
						Logger2.debug("VersionController4Test", "deleteAllUfRelatedFiles ->");
						// The abis value is read before the SoFix root is deleted and written back
						// afterwards, so it survives the wipe.
						JSONArray abis = null;
						Object object = SoFixUtils.getOtherConfigValue(context, "abis");
						if (object instanceof JSONArray) {
							abis = (JSONArray) object;
						}

						SoFixUtils.deleteRecursively(SoFixUtils.getSoFixRootDir(context));
						if (abis != null) {
							SoFixBaseUtils.putOtherConfigValue(context, "abis", abis);
						}

						File ufDir = new File(ShareUniFixUtils.getUniFixDir(context));
						SoFixUtils.deleteRecursively(ufDir);
						File unityInfoFile = UnityTools.getUnityInfoFile(context);
						SoFixUtils.deleteRecursively(unityInfoFile);
						// getDir creates the app-private "uf_ver" directory if it is absent, and
						// the next line then deletes it.
						File ufSpDir = context.getDir("uf_ver", Context.MODE_PRIVATE);
						SoFixUtils.deleteRecursively(ufSpDir);
					}
					break;
				case 1000:
					Logger2.info("UniFixHandlerThread", "qUpdate...");
					// res is declared in the 6000 case and reset here so a failed Context check
					// reports -1.
					res = -1;
					if (msg.obj instanceof Context) {
						Context context = (Context) msg.obj;
						Bundle mbundle = msg.getData();
						String url = mbundle.getString("getUrlPath");
						String postUrl = mbundle.getString("postUrlPath");
						String directory = mbundle.getString("directory");
						res = UniFixUpdateManager.getInstance().queryUpdate(context, url, postUrl, directory);
					}
					// The reply reuses code 1000 and carries the queryUpdate result in arg1.
					sendToUi(1000, res);
					break;
			}
		}
		private void notifyUpdateFinish (int state) {
			if (stateListener != null) {
				stateListener.onUniFixUpdateFinish(state, null);
			} else {
				Logger2.error("UniFixHandlerThread", "uniFixUpdateStateListener null");
			}

		}
		/**
		 * Sends a reply with only a code and an int result; without a UI handler it reports
		 * UPDATE_FINISHED instead, so the flow does not wait forever.
		 */
		private void sendToUi (int what, int arg1) {
			Logger2.info("UniFixHandlerThread", "sendMsg flag | arg1 : " + what + " | " + arg1);
			Message msg = Message.obtain();
			msg.what = what;
			msg.arg1 = arg1;
			if (uiHandler != null) {
				uiHandler.sendMessage(msg);
			} else {
				notifyUpdateFinish(ShareCallbackCode.UPDATE_FINISHED);
			}
		}
	}
}
