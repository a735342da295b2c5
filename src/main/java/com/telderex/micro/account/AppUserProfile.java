/*
 * Keeps a singleton, in-memory list of sub-accounts, tracks which one is active and tells
 * registered observers through the main-thread executor when accounts are created, switched,
 * deleted or relabelled, or get a new snapshot. init must run first. It sets the context and the
 * capture directory, loads or creates a persisted random id, creates a first account if the list
 * is empty and starts a handler thread that removes inactive accounts whose suspend timeout has
 * passed. Snapshot updates write JPEG files on the disk executor. getAppUserId derives an id per
 * device and account slot and caches it in SPUtils.
 */
package com.telderex.micro.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralmevex.common.utils.AppExecutors;
import java.util.Base64;
import com.ralmevex.common.utils.ByteConvert;
import com.ralmevex.common.utils.FileUtil;
import com.ralmevex.common.utils.LogUtil;
import com.ralmevex.common.utils.SPUtils;
import com.telderex.micro.R;
import com.telderex.micro.base.GConfig;
import com.telderex.micro.tools.ApkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class AppUserProfile {
    private static final String TAG = "AppUserProfile";

    /**
     * These change types are passed unchanged to ChangeObserver.onChanged so observers can tell
     * which kind of event produced the bundle.
     */
    public static final int CHANGE_TYPE_CREATE = 1;
    public static final int CHANGE_TYPE_SWITCH = 2;
    public static final int CHANGE_TYPE_DELETE = 3;
    public static final int CHANGE_TYPE_MODIFY_JPG = 4;
    public static final int MULTI_SUSPEND_TIME_OUT = 3 * 3600;

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile AppUserProfile sInstance;
    /**
     * Guarded by synchronizing on the list itself. Every method that reads or changes it does so
     * inside that block.
     */
    private final List<SubAccount> mSubAccounts = new ArrayList<>();
    private final List<ChangeObserver> mObservers = new ArrayList<>();
    private Context appContext;
    /**
     * The interval, in milliseconds, between two timeout scans of the handler thread.
     */
    private static final int PERIOD_MS = 5000;
    private static final int MSG_PERIOD = 1;
    private Handler mPeriodHandler;
    private String captureFrameDir;//暂停恢复的 hls 帧的地址
    private String mRandomId;
    /**
     * Limits the id search in findUnUsedSubAccountId to the three entries of its id array.
     */
    private static final int MAX_COUNT = 3;

    public interface ChangeObserver {
        void onChanged(int changeType, Bundle bundle);
    }

    public static AppUserProfile getInstance() {
        if (sInstance == null) {
            synchronized (AppUserProfile.class) {
                if (sInstance == null) {
                    sInstance = new AppUserProfile();
                }
            }
        }
        return sInstance;
    }

    private AppUserProfile() {
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
        captureFrameDir = appContext.getFilesDir() + File.separator + "capture_image";
        String randomId = SPUtils.getInstance().getString("random_user_id");
        // The random id is stored under "random_user_id", so it stays stable across restarts once
        // 8 random characters have been generated on first use.
        if (TextUtils.isEmpty(randomId)) {
            randomId = ApkUtils.createRandomText(8);
            SPUtils.getInstance().put("random_user_id", randomId);
        }
        mRandomId = randomId;

        // A first account is created only when the list is empty, so repeated init calls do not
        // add accounts.
        if (mSubAccounts.size() == 0) {
            createNewSubAccount();
        }

        // The handler thread is started only once. A second init keeps the existing scan loop
        // instead of starting a parallel one.
        if (mPeriodHandler == null) {
            HandlerThread thread = new HandlerThread("account_period_check");
            thread.start();
            // The callback reschedules itself after every message, and together with the first
            // delayed message below this gives a scan every 5000 ms for as long as the thread
            // lives.
            mPeriodHandler = new Handler(thread.getLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    if (msg.what == MSG_PERIOD) {
                        //检查所有子账户
                        scanAccountTimeout();
                    }
                    //继续下一次
                    mPeriodHandler.sendEmptyMessageDelayed(MSG_PERIOD, PERIOD_MS);
                    return true;
                }
            });
            mPeriodHandler.sendEmptyMessageDelayed(MSG_PERIOD, PERIOD_MS);
        }
    }

    public void addObserver(ChangeObserver observer) {
        synchronized (mObservers) {
            mObservers.add(observer);
        }
    }

    public void removeObserver(ChangeObserver observer) {
        synchronized (mObservers) {
            mObservers.remove(observer);
        }
    }

    /**
     * Observers are not notified here, and afterwards no account is active.
     */
    public void clearAccounts() {
        synchronized (mSubAccounts) {
            mSubAccounts.clear();
        }
    }

    public void createNewSubAccount() {
        // The id is chosen before the new account joins the list, so it skips ids held by existing
        // accounts only.
        SubAccount subAccount = new SubAccount(findUnUsedSubAccountId());
        synchronized (mSubAccounts) {
            mSubAccounts.add(subAccount);
        }
        // The label is chosen while the new account is already in the list, so it is compared
        // against every label that is present.
        String noteText = createAccountNoteText();
        subAccount.setLabel(noteText);
        LogUtil.d(TAG, "createNewSubAccount: " + subAccount);
        // The bundle is filled before updateActive, so observers receive the uuid and flowId of
        // the account that was active before the switch, not of the new one.
        SubAccount account = findCurrentSunAccount();
        Bundle bundle = new Bundle();
        if (account != null) {
            bundle.putString("uuid", account.getUuid());
            bundle.putString("flowId", account.getFlowId());
        }
        //切换到新账户
        updateActive(subAccount);
        //刷新
        notifyObserver(CHANGE_TYPE_CREATE, bundle);
    }

    /**
     * Only the first account with a matching id is relabelled. An unknown id changes nothing and
     * notifies no one.
     */
    public void updateAccountNote(int id, String info, boolean flushUi) {
        synchronized (mSubAccounts) {
            for (SubAccount subAccount : mSubAccounts) {
                if (id != subAccount.getId()) {
                    continue;
                }
                subAccount.setLabel(info);
                //回调刷新，UI需要变化（jpg，文字）
                if (flushUi) {
                    notifyObserver(CHANGE_TYPE_MODIFY_JPG, null);
                }
                break;
            }
        }
    }

    /**
     * Returns the first of the four candidates that no label matches, ignoring case. For example,
     * with a default note X and labels "X" and "X(1)" in use, it returns "X(2)". If all four are
     * taken, plain X is returned again.
     */
    private String createAccountNoteText() {
        String defaultNote = appContext.getString(R.string.yike_multi_p_note_default);
        //按照1,2,3排列，找到一个空闲位置。可能新添，可能补齐
        List<String> freeTexts = Arrays.asList(defaultNote + "",
                defaultNote + "(1)",
                defaultNote + "(2)",
                defaultNote + "(3)");
        synchronized (mSubAccounts) {
            for (int i = 0; i < freeTexts.size(); i++) {
                boolean inUse = false;
                for (SubAccount subAccount : mSubAccounts) {
                    if (freeTexts.get(i).equalsIgnoreCase(subAccount.getLabel())) {
                        inUse = true;
                    }
                }
                if (!inUse) {
                    return freeTexts.get(i);
                }
            }
        }
        return defaultNote;
    }

    /**
     * The bundle describes the account that was active before the switch. An id that matches no
     * account leaves every account inactive, and observers are still notified.
     */
    public void switchActiveAccount(int id) {
        SubAccount account = findCurrentSunAccount();
        Bundle bundle = new Bundle();
        if (account != null) {
            bundle.putString("uuid", account.getUuid());
            bundle.putString("flowId", account.getFlowId());
        }
        synchronized (mSubAccounts) {
            for (SubAccount subAccount : mSubAccounts) {
                if (id == subAccount.getId()) {
                    subAccount.setActive(true);
                } else {
                    subAccount.setActive(false);
                }
            }
        }
        //刷新
        notifyObserver(CHANGE_TYPE_SWITCH, bundle);
    }

    /**
     * The list is a new one, but its elements are the same SubAccount objects, so callers can
     * change them without taking the lock.
     */
    public List<SubAccount> getAllAccounts() {
        List<SubAccount> result = new ArrayList<>();
        synchronized (mSubAccounts) {
            for (SubAccount subAccount : mSubAccounts) {
                result.add(subAccount);
            }
        }
        return result;
    }

    public void startSuccessAccount() {
        synchronized (mSubAccounts) {
            for (SubAccount subAccount : mSubAccounts) {
                if (subAccount.isActive()) {
                    // Running state 1 marks a successful start and 2 (below) a failed one. Each is
                    // set on every active account.
                    subAccount.setRunningState(1);
                }
            }
        }
    }

    public void startFailCurAccount() {
        synchronized (mSubAccounts) {
            for (SubAccount subAccount : mSubAccounts) {
                if (subAccount.isActive()) {
                    subAccount.setRunningState(2);
                }
            }
        }
    }

    /**
     * A null uuid never matches and yields null.
     */
    public SubAccount getAccount(String uuid) {
        synchronized (mSubAccounts) {
            for (SubAccount subAccount : mSubAccounts) {
                if (uuid != null && uuid.equals(subAccount.getUuid())) {
                    return subAccount;
                }
            }
            return null;
        }
    }

    /**
     * Every account with this uuid is removed, and the bundle describes the last one removed. When
     * nothing matches, observers still receive CHANGE_TYPE_DELETE with an empty bundle.
     */
    public void deleteAccount(String uuid) {
        Bundle bundle = new Bundle();
        synchronized (mSubAccounts) {
            boolean isActiveDel = false;
            Iterator<SubAccount> iterator = mSubAccounts.iterator();
            while (iterator.hasNext()) {
                SubAccount item = iterator.next();
                if (uuid != null && uuid.equals(item.getUuid())) {
                    isActiveDel = item.isActive();
                    bundle.putString("uuid", item.getUuid());
                    bundle.putString("flowId", item.getFlowId());
                    bundle.putBoolean("isActiveDel", isActiveDel);
                    iterator.remove();
                }
            }
            //激活切换
            if (isActiveDel) {
                // Re-entering the monitor already held is allowed in Java. The first remaining
                // account becomes active, and if the list is now empty no account is active.
                synchronized (mSubAccounts) {
                    for (int i = 0; i < mSubAccounts.size(); i++) {
                        SubAccount subAccount = mSubAccounts.get(i);
                        if (i == 0) {
                            subAccount.setActive(true);
                        } else {
                            subAccount.setActive(false);
                        }
                    }
                }
            }
        }
        //更新回调UI刷新
        notifyObserver(CHANGE_TYPE_DELETE, bundle);
    }

    /**
     * Runs on the disk executor. ts is compared with System.currentTimeMillis() in
     * scanAccountTimeout, so it is in milliseconds, and timeout is in seconds. Example: timeout
     * 600 and ts T make the account removable at the first scan after T + 600000 ms, provided it
     * is inactive by then.
     */
    public void updateAccountSnapState(String uuid, Bitmap bitmap, long ts, int timeout) {
        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    try {
                        //保存到app目录
                        File captureFrameDirFile = new File(captureFrameDir);
                        if (!captureFrameDirFile.exists()) {
                            captureFrameDirFile.mkdirs();
                        }
                        // The file is named after the uuid, so a new frame overwrites the previous
                        // one for the same account.
                        File f = new File(captureFrameDir, uuid + ".jpg");
                        FileOutputStream fOut = new FileOutputStream(f);
                        try {
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            fOut.flush();
                        } finally {
                            fOut.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                //更新状态
                SubAccount account = getAccount(uuid);
                if (account != null) {
                    // The path, timeout and timestamp are set even when bitmap was null or the
                    // write failed.
                    account.setSnapshotPath(captureFrameDir + File.separator + uuid + ".jpg");
                    account.setSetSessionTimeout(timeout);
                    account.setSuspendTimestamp(ts);
                    
                    //回调刷新，UI需要变化（jpg）
                    notifyObserver(CHANGE_TYPE_MODIFY_JPG, null);
                }
            }
        });

    }

    /**
     * Only the active account is updated, and only while it has no snapshot path yet. A frame
     * saved by updateAccountSnapState is therefore kept, and once a path is set later preview
     * frames are ignored.
     */
    public void updateCurrentSnapshot(Bitmap bitmap) {
        AppExecutors.diskIO().execute(new Runnable() {
            @Override
            public void run() {
                if (bitmap != null) {
                    SubAccount account = findCurrentSunAccount();
                    //如果这个HLS帧已经形成暂停状态用的帧，那么就不保留中间传递来的预览帧
                    if (account != null && TextUtils.isEmpty(account.getSnapshotPath())) {
                        try {
                            //保存到app目录
                            File captureFrameDirFile = new File(captureFrameDir);
                            if (!captureFrameDirFile.exists()) {
                                captureFrameDirFile.mkdirs();
                            }
                            File f = new File(captureFrameDir, account.getUuid() + ".jpg");
                            FileOutputStream fOut = new FileOutputStream(f);
                            try {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                                fOut.flush();
                            } finally {
                                fOut.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        account.setSnapshotPath(captureFrameDir + File.separator + account.getUuid() + ".jpg");
                        //回调刷新，UI需要变化（jpg）
                        notifyObserver(CHANGE_TYPE_MODIFY_JPG, null);
                    }
                }
            }
        });

    }

    /**
     * Only inactive accounts with a positive timeout and a positive timestamp can expire. Removing
     * through the iterator keeps the loop valid, and the notification is only handed to the
     * executor, so observers do not run inside this lock.
     */
    private void scanAccountTimeout() {
        synchronized (mSubAccounts) {
            Iterator<SubAccount> iterator = mSubAccounts.iterator();
            while (iterator.hasNext()) {
                SubAccount subAccount = iterator.next();
                if (!subAccount.isActive()) {
                    int sessionTimeout = subAccount.getSetSessionTimeout();
                    long tsMs = subAccount.getSuspendTimestamp();
                    if (sessionTimeout > 0 && tsMs > 0 && System.currentTimeMillis() - tsMs > sessionTimeout * 1000L) {
                        //已经超时
                        iterator.remove();
                        Bundle bundle = new Bundle();
                        bundle.putString("uuid", subAccount.getUuid());
                        bundle.putString("flowId", subAccount.getFlowId());
                        //更新回调UI刷新
                        notifyObserver(CHANGE_TYPE_DELETE, bundle);
                    }
                }
            }
        }
    }

    /**
     * Each observer gets its own task on the main-thread executor, passed with the argument 20.
     * All of them share the same bundle, which is null for snapshot and label changes.
     */
    private void notifyObserver(int changeType, Bundle bundle) {
        synchronized (mObservers) {
            for (int i = 0; i < mObservers.size(); i++) {
                ChangeObserver observer = mObservers.get(i);
                AppExecutors.mainThread().execute(new Runnable() {
                    @Override
                    public void run() {
                        observer.onChanged(changeType, bundle);
                    }
                }, 20);
            }
        }
    }

    public String getRandomId() {
        return mRandomId;
    }

    public String getAppUserId() {
        int id = 0;
        SubAccount account = findCurrentSunAccount();
        if (account != null) {
            id = account.getId();
        }
        // The cache key joins the ANDROID_ID value, the random id and the active account's id,
        // using 0 when no account is active. For example, "f00d_k3J9x2Qp_2" is the key for the
        // account with id 2.
        String rawInfo = Settings.System
                .getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID)
                + "_" + mRandomId + "_" + id;
        String appUserId = SPUtils.getInstance().getString(rawInfo);
        if (!TextUtils.isEmpty(appUserId)) {
            return appUserId;
        } else {
            // createAppUserId includes the time and random text, so it gives a new value on each
            // call. Caching it under the key keeps the id stable for each device, random id and
            // account slot.
            appUserId = createAppUserId(rawInfo);
            SPUtils.getInstance().put(rawInfo, appUserId);
            return appUserId;
        }
    }

    public String getFirstUuid() {
        // Returns null if the list is empty.
        SubAccount account;
        synchronized (mSubAccounts) {
            account = mSubAccounts.isEmpty() ? null : mSubAccounts.get(0);
        }
        if (account != null) {
            return account.getUuid();
        }
        return null;
    }

    /**
     * Only the active account receives the values. With no active account this does nothing.
     */
    public void setUuidFlowId(String uuid, String flowId) {
        SubAccount account = findCurrentSunAccount();
        if (account != null) {
            account.setUuid(uuid);
            account.setFlowId(flowId);
        }
    }

    /**
     * Returns the lowest of 1, 2 and 3 that no account uses. When all three are taken it returns
     * 1, which is already held by an account.
     */
    public int findUnUsedSubAccountId() {
        int[] ids = new int[]{1, 2, 3};
        synchronized (mSubAccounts) {
            boolean inUse;
            for (int i = 0; i < MAX_COUNT; i++) {
                inUse = false;
                for (SubAccount subAccount : mSubAccounts) {
                    if (subAccount.getId() == ids[i]) {
                        inUse = true;
                    }
                }
                if (!inUse) {
                    return ids[i];
                }
            }
            return ids[0];
        }
    }

    /**
     * Matching is by id, so every account that shares the given account's id is marked active.
     */
    private void updateActive(SubAccount account) {
        synchronized (mSubAccounts) {
            for (SubAccount subAccount : mSubAccounts) {
                if (account.getId() == subAccount.getId()) {
                    subAccount.setActive(true);
                } else {
                    subAccount.setActive(false);
                }
            }
        }
    }

    /**
     * Returns the first active account in list order, or null when none is active.
     */
    private SubAccount findCurrentSunAccount() {
        synchronized (mSubAccounts) {
            for (SubAccount subAccount : mSubAccounts) {
                if (subAccount.isActive()) {
                    return subAccount;
                }
            }
            return null;
        }
    }

    /**
     * Receives the composite key from getAppUserId and builds "<key>:<millis>:<GID>:<8 random
     * chars>:00". It then appends ":" and the getText16MD5 text of that string's bytes after
     * ByteConvert.swapHighLow, and returns the Base64 of the whole string.
     */
    public String createAppUserId(String androidId) {
        String stringInfo = androidId + ":" + System.currentTimeMillis() + ":";
        stringInfo = stringInfo + GConfig.getGID() + ":" + ApkUtils.createRandomText(8) + ":00";
        String md5Info = stringInfo + ":" + FileUtil.getText16MD5(ByteConvert.swapHighLow(stringInfo.getBytes()));
        String base64Str = Base64.getEncoder().encodeToString(md5Info.getBytes());
        return base64Str.trim();
    }
}
