/*
 * Uploads local files to NOS object storage over HTTPS through the WanAccelerator library and
 * hands callers integer task ids they can use to cancel. uploadFileSecurity checks the file, parks
 * the task in pendingIdCache and asks the security token provider for a token asynchronously. When
 * the token arrives, uploadFileInternal builds the NOS object, starts the upload and records the
 * task in uploadIdCache and uploadInfoCache. One WrapperCallback per started upload relays library
 * events to its listeners and clears both caches when the upload ends. initSecurityProvider must
 * be called before any upload, or uploadFileSecurity fails at once.
 */
package com.netease.glfacedetect.upload;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.netease.cloud.nos.android.core.AcceleratorConf;
import com.netease.cloud.nos.android.core.CallRet;
import com.netease.cloud.nos.android.core.Callback;
import com.netease.cloud.nos.android.core.UploadTaskExecutor;
import com.netease.cloud.nos.android.core.WanAccelerator;
import com.netease.cloud.nos.android.core.WanNOSObject;
import com.netease.cloud.nos.android.utils.LogUtil;
import com.netease.cloud.nos.android.utils.Util;
import com.netease.glfacedetect.http.result.GLResult;
import com.netease.glfacedetect.upload.nos.NosTokenInfo;
import com.netease.glfacedetect.upload.nos.SecurityNosTokenProvider;
import com.netease.glfacedetect.utils.GLFaceDetectProfile;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;
import java.security.InvalidParameterException;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class FileUploadManager {

    private static final String TAG = "FileUploadManager";

    private static final int UPLOAD_RETRY = 3;

    /**
     * Volatile so the double-checked locking in getInstance never publishes a partly built
     * instance to another thread.
     */
    private static volatile FileUploadManager instance;

    /**
     * Ids start at 0 and only grow, so the -1 returned by uploadFileSecurity on error never
     * matches an id handed out here.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);

    private Context mContext;

    /**
     * Task id to request, for uploads whose executor has started; cancelUploadFile looks ids up
     * here after the pending check.
     */
    private Map<Integer, Pair<UploadInfo, UploadListener>> uploadIdCache = new ConcurrentHashMap<>();

    /**
     * One callback and executor per UploadInfo key, so a cancel can detach a listener and stop the
     * executor only once no listeners remain.
     */
    private Map<UploadInfo, Pair<WrapperCallback, UploadTaskExecutor>> uploadInfoCache = new ConcurrentHashMap<>();

    /**
     * Ids whose token request is still outstanding; removing an entry here is how a cancel tells
     * the token callback to drop its result.
     */
    private Map<Integer, Pair<UploadInfo, UploadListener>> pendingIdCache = new ConcurrentHashMap<>();

    //每个uploadInfo只能上传失败一次，如果这个uploadInfo上传失败了，之后就不用fileUrl进行上传了
    private Map<String, UploadInfo> failUploadInfo = new ConcurrentHashMap<>();

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check stops two threads that both saw null from each building one.
     */
    public static FileUploadManager getInstance() {
        if (instance == null) {
            synchronized (FileUploadManager.class) {
                if (instance == null) {
                    instance = new FileUploadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Runs once per process, so the WanAccelerator monitor-thread setting is applied globally
     * before the first upload.
     */
    private FileUploadManager() {
        mContext = GLFaceDetectProfile.getContext();
        AcceleratorConf acceleratorConf = new AcceleratorConf();
        acceleratorConf.setMonitorThread(true);
        WanAccelerator.setConf(acceleratorConf);
    }

    private int getTaskId() {
        return atomicInteger.getAndIncrement();
    }

    /**
     * Reached only from the token callback; a null token ends the task with a 400 failure before
     * any upload state is created.
     */
    private void uploadFileInternal(final int taskId, final UploadInfo uploadInfo, final NosTokenInfo nosTokenInfo,
            final UploadListener listener) {
        if (nosTokenInfo == null) {
            LogUtil.i(TAG, "no token");
            if (listener != null) {
                listener.onFailure(400, "获取nos token失败");
            }
            return;
        }
        // Extended listeners learn the object name, bucket and preview URL before the upload
        // starts.
        if (listener instanceof UploadExtendListener) {
            UploadExtendListener extendListener = (UploadExtendListener) listener;
            String name = nosTokenInfo.getName();
            String bucket = nosTokenInfo.getBucket();
            String previewUrl = nosTokenInfo.getPreviewUrl();
            extendListener.onGetNosInfo(name, bucket, previewUrl);
        }
        WanNOSObject wanNOSObject = new WanNOSObject();
        wanNOSObject.setNosBucketName(nosTokenInfo.getBucket());
        wanNOSObject.setNosObjectName(nosTokenInfo.getName());
        wanNOSObject.setUploadToken(nosTokenInfo.getToken());
        wanNOSObject.setContentType(uploadInfo.getMimeType());

        WrapperCallback wrapperCallback;
        UploadTaskExecutor executor = null;

        // The URL passed to listeners on success comes from the provider's conversion of this
        // token, not from the library's response.
        wrapperCallback = new WrapperCallback(
                mContext, compositeUrl(nosTokenInfo), uploadInfo, listener);

        String filePath = uploadInfo.getFilePath();
        File fileToUpload = new File(filePath);
        // Reads any upload context stored for this path by onUploadContextCreate, so the library
        // gets it back on a repeat upload of the same file.
        String data = Util.getData(mContext, filePath);
        if (failUploadInfo.get(filePath) != null) {
            data = null;
        }
        // A java.security InvalidParameterException reports failure and returns; the library's own
        // exception is only logged, leaving executor null so the check below reports the failure
        // instead.
        try {
            executor = WanAccelerator.putFileByHttps(mContext,
                    fileToUpload, filePath, data, wanNOSObject, wrapperCallback);
        } catch (InvalidParameterException e) {
            LogUtil.e(TAG, "uploadFileUnsafe", e);
            if (listener != null) {
                listener.onFailure(400, "" + e.getMessage());
            }
            return;
        } catch (com.netease.cloud.nos.android.exception.InvalidParameterException e) {
            LogUtil.e(TAG, "uploadFileUnsafe", e);
        }
        if (executor == null) {
            if (listener != null) {
                listener.onFailure(400, "nos上传任务启动失败");
            }
            return;
        }
        // The caches are filled only once an executor exists, so cancelUploadFile always finds
        // both the listener entry and its callback and executor.
        uploadIdCache.put(taskId, new Pair<>(uploadInfo, listener));
        uploadInfoCache.put(uploadInfo, new Pair<WrapperCallback, UploadTaskExecutor>(wrapperCallback, executor));
        wrapperCallback.addId(taskId);
    }

    /**
     * Returns the task id, or -1 on error. A null uploadInfo or a missing or empty file path
     * returns -1 without any callback, while a missing token provider reports a 400 failure. A
     * task id is drawn before the file check, so a failed check still uses up an id.
     */
    public int uploadFileSecurity(
            final UploadInfo uploadInfo, final UploadListener listener) {
        if (uploadInfo == null) {
            return -1;
        }
        int errorId = -1;
        if (securityNosTokenProvider == null) {
            if (listener != null) {
                listener.onFailure(400, "获取nos token失败");
            }
            return errorId;
        }
        final int taskId = getTaskId();
        try {
            boolean isFileExist = checkUploadInfo(uploadInfo);
            if (!isFileExist) {
                return errorId;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return errorId;
        }
        // Registered before the async request so that a cancel during the token fetch removes it,
        // and the check in onToken then drops the late token.
        pendingIdCache.put(taskId, new Pair<>(uploadInfo, listener));
        securityNosTokenProvider.pickNewApiToken(uploadInfo, new SecurityNosTokenProvider.AsyncTokenGetter() {
            @Override
            public void onToken(UploadInfo uploadInfo, GLResult<NosTokenInfo> result) {
                if (pendingIdCache.remove(taskId) == null) {
                    return;
                }
                if (result != null && result.isSuccess() && result.getSpecific() != null) {
                    NosTokenInfo nosTokenInfo = result.getSpecific();
                    uploadFileInternal(taskId, uploadInfo, nosTokenInfo, listener);
                } else {
                    int code = 400;
                    // Only error code 804 is passed through; for example a result carrying code
                    // 500, or a null result, reaches the listener as 400.
                    if (result != null && result.getResult() != null && result.getResult().getCode() == 804) {
                        code = result.getResult().getCode();
                    }
                    if (listener != null) {
                        listener.onFailure(code, "获取nos token失败");
                    }
                }
            }
        });

        // The id is returned while the token request may still be in flight, so callers can cancel
        // either phase with it.
        return taskId;
    }

    /**
     * A pending id is cancelled just by removing it and notifying its listener, since no executor
     * exists yet. A started id has its listener detached and notified, and the executor stops only
     * when the shared callback has no listeners left. Unknown or finished ids are ignored.
     */
    public void cancelUploadFile(int id) {
        Pair<UploadInfo, UploadListener> pendingTask = pendingIdCache.remove(id);
        if (pendingTask != null) {
            if (pendingTask.second != null) {
                pendingTask.second.onCanceled();
            }
            return;
        }
        if (uploadIdCache.get(id) == null) {
            return;
        }
        Pair<UploadInfo, UploadListener> uploadTask = uploadIdCache.get(id);
        UploadInfo uploadInfo = uploadTask.first;
        UploadListener listener = uploadTask.second;
        uploadIdCache.remove(id);
        Pair<WrapperCallback, UploadTaskExecutor> uploadInfoTask = uploadInfoCache.get(uploadInfo);
        WrapperCallback wrapperCallback = uploadInfoTask.first;
        UploadTaskExecutor executor = uploadInfoTask.second;
        wrapperCallback.removeListener(listener);
        if (listener != null) {
            listener.onCanceled();
        }
        if (!wrapperCallback.hasListener()) {
            executor.cancel();
            uploadInfoCache.remove(uploadInfo);
        }
    }

    /**
     * Returns false for a null request or empty path, throws FileNotFoundException when the path
     * does not exist, and otherwise returns true.
     */
    private boolean checkUploadInfo(UploadInfo uploadInfo) throws FileNotFoundException {
        boolean isFileExist = true;
        if (uploadInfo == null) {
            return false;
        }
        if (TextUtils.isEmpty(uploadInfo.getFilePath())) {
            return false;
        }
        File file = new File(uploadInfo.getFilePath());
        if (!file.exists()) {
            throw new FileNotFoundException("uploadInfo.getFilePath()");
        }
        return isFileExist;
    }

    /**
     * Relays library events to every listener attached to one upload and clears the manager's
     * caches on success, failure or cancel. Listeners are held through SoftReference, so a
     * listener may be collected, and each event loop skips cleared references.
     */
    private class WrapperCallback implements Callback {

        /**
         * Vector keeps add and remove synchronized when cancelUploadFile and library callbacks run
         * on different threads.
         */
        private List<SoftReference<UploadListener>> uploadListeners = new Vector<SoftReference<UploadListener>>(1);

        /**
         * Every task id attached to this upload, so all of them leave uploadIdCache together when
         * it ends.
         */
        private List<Integer> taskIds = new Vector<>(1);

        private Context context;

        private String url;

        private UploadInfo uploadInfo;

        public void addListener(UploadListener listener) {
            uploadListeners.add(new SoftReference<UploadListener>(listener));
        }

        public void removeListener(UploadListener listener) {
            for (int i = 0; i < uploadListeners.size(); i++) {
                if (uploadListeners.get(i).get() == listener) {
                    uploadListeners.remove(i);
                }
            }
        }

        public boolean hasListener() {
            return uploadListeners.size() > 0;
        }

        public void addId(int id) {
            taskIds.add(id);
        }

        public WrapperCallback(Context context, String url, UploadInfo uploadInfo, UploadListener listener) {
            this.context = context;
            this.url = url;
            this.uploadInfo = uploadInfo;
            addListener(listener);
        }

        @Override
        public void onUploadContextCreate(Object fileParam, String threadName, String uploadContext) {
            // Stores the library's upload context under fileParam's string form, where
            // uploadFileInternal reads it back on a later upload of the same file.
            Util.setData(context, fileParam.toString(), uploadContext);
            for (int i = 0; i < uploadListeners.size(); i++) {
                UploadListener listener = uploadListeners.get(i).get();
                if (listener != null) {
                    listener.onStart();
                }
            }
        }

        @Override
        public void onProcess(Object fileParam, long prevSize, long uploadSize) {
            for (int i = 0; i < uploadListeners.size(); i++) {
                UploadListener listener = uploadListeners.get(i).get();
                if (listener != null) {
                    listener.onProgress(prevSize, uploadSize);
                }
            }
        }

        @Override
        public void onSuccess(CallRet callRet) {
            if (callRet.getFileParam() instanceof String) {
                // Clears the stored upload context after success, so a later upload of the same
                // path starts with an empty context.
                Util.setData(context, (String) callRet.getFileParam(), "");
            }
            for (int i = 0; i < uploadListeners.size(); i++) {
                UploadListener listener = uploadListeners.get(i).get();
                if (listener != null) {
                    listener.onSuccess(url);
                }
            }
            onTaskEnd();
        }

        @Override
        public void onFailure(CallRet callRet) {
            if (callRet.getHttpCode() == 403) {
                onTokenExpired();
            }
            for (int i = 0; i < uploadListeners.size(); i++) {
                UploadListener listener = uploadListeners.get(i).get();
                if (listener != null) {
                    if (callRet != null) {
                        // Passes the library's HTTP code and response body straight to each
                        // listener.
                        listener.onFailure(callRet.getHttpCode(), callRet.getResponse());
                    } else {
                        listener.onFailure(400, "nos上传失败，未知原因");
                    }
                }
            }
            onTaskEnd();
        }

        @Override
        public void onCanceled(CallRet callRet) {
            for (int i = 0; i < uploadListeners.size(); i++) {
                UploadListener listener = uploadListeners.get(i).get();
                if (listener != null) {
                    listener.onCanceled();
                }
            }
            onTaskEnd();
        }

        /**
         * Every terminal event (success, failure, cancel) ends here, so finished ids no longer
         * resolve in cancelUploadFile.
         */
        private void onTaskEnd() {
            removeFromCache();
        }

        private void removeFromCache() {
            for (int taskId : taskIds) {
                uploadIdCache.remove(taskId);
            }
            uploadInfoCache.remove(uploadInfo);
        }

    }

    /**
     * Set by initSecurityProvider; while it is null, uploadFileSecurity fails every request with
     * code 400.
     */
    private SecurityNosTokenProvider securityNosTokenProvider;

    public void initSecurityProvider(SecurityNosTokenProvider securityNosTokenProvider) {
        this.securityNosTokenProvider = securityNosTokenProvider;
    }


    private void onTokenExpired() {
    }

    /**
     * Delegates to the provider, which must be set, since this runs only after a token was
     * obtained from it.
     */
    private String compositeUrl(NosTokenInfo nosTokenInfo) {
        return securityNosTokenProvider.toNosUrl(nosTokenInfo);
    }

}
