/*
 * Holds at most one active block source and a list of deferred anti-addiction operations. While
 * blockSource is non-null, tryBlock and tryBlockRealName tell the caller whether to hold an
 * operation back, queuing it or, for some types, dropping a duplicate. Under QUERY_NEED_REALNAME,
 * timeout, no-time-left and real-name operations run at once unless one of the same type is
 * already queued. stop clears the source and replays the queue through AntiAddiction, while reset
 * discards both without replaying. No method here sets blockSource to a non-null value; resume
 * uses its timestamp to tell whether the same block is still active a second later.
 */
package com.netease.ntunisdk.aas;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.netease.ntunisdk.aas.wigdet.AasLog;

import java.util.ArrayList;
import java.util.Timer;

/**
 * 这里是防沉迷可能遇到需要阻塞会排队的相关控制对象和方法
 */
public final class AntiBlockQueue {
    /**
     * Operations deferred while blocked, in arrival order; stop replays them in that order.
     */
    private final ArrayList<PendingOperation> pendingOperations = new ArrayList<>();
    /**
     * A null value means nothing is blocked and operations run immediately; volatile so resume's
     * delayed runnable and stop's read before the lock see the latest value.
     */
    volatile BlockSource blockSource = null;
    volatile boolean paused;
    volatile Timer checkPausedTimer;
    /**
     * Guards blockSource checks and pendingOperations; the replay loop in stop() touches
     * the list without it.
     */
    final Object lock = new Object();

    // 恢复时若当前阻塞来源为实名认证，1秒后若阻塞来源未变则重新触发实名流程
    public final void resume() {
        AasLog.debug("onResume AntiBlockQueue");
        this.paused = false;

        final BlockSource source;
        synchronized (this.lock) {
            // Only FORCE_REALNAME and GUIDE_REALNAME count as forced; any other type, or no block,
            // needs no retry.
            if (this.blockSource != null && this.blockSource.isForced()) {
                source = this.blockSource;
            } else {
                return;
            }
        }

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public final void run() {
                AasLog.debug("resume AntiBlockQueue, check current block source");
                // Compares the captured timestamp with the current source, so a block that was
                // cleared, or swapped for one created at another millisecond, does not restart the
                // real-name flow.
                if (AntiBlockQueue.this.blockSource != null && AntiBlockQueue.this.blockSource.timestamp == source.timestamp) {
                    AasLog.debug("resume AntiBlockQueue, revoke block source");
                    // The first argument is true only for FORCE_REALNAME; a GUIDE_REALNAME source
                    // passes false.
                    AntiAddiction.getInstance().onRealName(BlockType.FORCE_REALNAME == source.type, source.sdkUid, false);
                }

            }
        }, 1000L);
    }

    // 判断当前是否处于阻塞状态，是则将操作加入阻塞队列
    public final boolean tryBlock(BlockOperationType operationType, GameRole role) {
        // Returns true when the caller must not run the operation itself, because it was queued or
        // an equal one already waits; false means run it now.
        AasLog.debug("check the blocking state, if it's in blocking mode, hold on: " + operationType);
        synchronized(this.lock) {
            if (this.blockSource != null) {
                switch (operationType) {
                    // Role enter and quit are always queued while blocked, even when the same type
                    // is already pending.
                    case ROLE_ENTER:
                    case ROLE_QUIT:
                        break;
                    case SHOW_NO_TIME_LEFT:
                    case NOTIFY_GAME_TIMEOUT:
                    case FORCE_REAL_NAME:
                        // At most one pending entry per type among these three: a second
                        // SHOW_NO_TIME_LEFT while one waits returns true without queuing, so it is
                        // neither run now nor replayed twice.
                        if (this.hasPending(operationType)) {
                            AasLog.debug("block the operation and drop it directly");
                            return true;
                        }

                        // A QUERY_NEED_REALNAME block does not hold these three back, so the
                        // caller runs them at once.
                        if (BlockType.QUERY_NEED_REALNAME == this.blockSource.type) {
                            AasLog.debug("do not block the operation and drop it directly");
                            return false;
                        }
                }

                PendingOperation pendingOperation = new PendingOperation();
                pendingOperation.type = operationType;
                pendingOperation.role = role;
                // -1 is the value stop later passes to roleQuit for quits queued here.
                pendingOperation.extra = -1;
                this.pendingOperations.add(pendingOperation);
                AasLog.debug("block the operation and add it to the blocking queue");
                return true;
            }

            AasLog.debug("do not need block, execute directly");
            return false;
        }
    }

    /**
     * Under GUIDE_REALNAME or GUIDE_REALNAME_DIALOG the flow is blocked, and when source is true
     * and no FORCE_REAL_NAME entry is pending, one is queued carrying guideSource for stop to pass
     * to onRealName. A FORCE_REALNAME block also returns true but queues nothing;
     * QUERY_NEED_REALNAME returns false so the caller proceeds.
     */
    public final boolean tryBlockRealName(boolean source, String guideSource) {
        AasLog.debug("check the blocking state, if it's in blocking mode, hold on real name");
        synchronized(this.lock) {
            if (this.blockSource != null) {
                switch (this.blockSource.type) {
                    case GUIDE_REALNAME:
                    case GUIDE_REALNAME_DIALOG:
                        BlockOperationType operationType = BlockOperationType.FORCE_REAL_NAME;
                        if (!source || this.hasPending(operationType)) {
                            break;
                        }

                        AasLog.debug("add the force realname guide to blocking queue");
                        PendingOperation pendingOperation = new PendingOperation();
                        pendingOperation.type = operationType;
                        pendingOperation.realNameSource = guideSource;
                        this.pendingOperations.add(pendingOperation);
                        break;
                    case QUERY_NEED_REALNAME:
                        return false;
                }

                AasLog.debug("block the operation");
                return true;
            }

            AasLog.debug("do not need block, execute it");
            return false;
        }
    }

    /**
     * Returns the role of the first queued ROLE_ENTER whose sdkUid matches, or null;
     * TextUtils.equals treats two null ids as equal.
     */
    public final GameRole getEnterRole(String sdkUid) {
        synchronized (this.lock) {
            if (this.pendingOperations.size() > 0) {
                for (PendingOperation pendingOperation : this.pendingOperations) {
                    if (BlockOperationType.ROLE_ENTER == pendingOperation.type && pendingOperation.role != null && TextUtils.equals(sdkUid, pendingOperation.role.sdkUid)) {
                        return pendingOperation.role;
                    }
                }
            }

            return null;
        }
    }

    /**
     * Before replay, queued roles of sdkUid are changed in place: source false clears isNeedAAS
     * and shouldMarkRealName marks them verified, so the GameRole objects getEnterRole returns
     * carry these flags too.
     */
    public final void stop(String sdkUid, boolean source, boolean shouldMarkRealName) {
        AasLog.debug("stop the aas module");
        // Read before the lock and before blockSource is cleared: true when the ending block was
        // FORCE_REALNAME, GUIDE_REALNAME or GUIDE_REALNAME_DIALOG.
        boolean needExecuteImmediately = this.blockSource != null && this.blockSource.isBlocking();
        synchronized(this.lock) {
            if (shouldMarkRealName || !source) {
                for (PendingOperation pendingOperation : this.pendingOperations) {
                    if (pendingOperation.role != null && TextUtils.equals(pendingOperation.role.sdkUid, sdkUid)) {
                        if (!source) {
                            pendingOperation.role.isNeedAAS = false;
                        }

                        if (shouldMarkRealName) {
                            pendingOperation.role.markRealNameVerified();
                        }
                    }
                }
            }
            // Cleared before replay, so a tryBlock call made during it returns false.
            this.blockSource = null;
            if (this.pendingOperations.size() <= 0) {
                return;
            }
        }

        for (final PendingOperation pendingOperation : this.pendingOperations) {
            if (pendingOperation != null) {
                AntiAddiction instance = AntiAddiction.getInstance();
                GameRole role;
                switch (pendingOperation.type) {
                    case ROLE_ENTER:
                        role = pendingOperation.role;
                        String clientLoginSN = role.clientLoginSN;
                        int aid = role.aid;
                        String sdkUid1 = role.sdkUid;
                        String roleId = role.roleId;
                        int hostId = role.hostId;
                        String platform = role.platform;
                        String username = role.username;
                        // roleEnter receives the stored role's fields one by one.
                        instance.roleEnter(clientLoginSN, aid, sdkUid1, roleId, hostId, platform, username);
                        break;
                    case ROLE_QUIT:
                        // extra holds -1 for quits queued by tryBlock.
                        instance.roleQuit(pendingOperation.extra);
                        break;
                    case NOTIFY_GAME_TIMEOUT:
                        // Skipped only when a blocking type ended and real name is being marked;
                        // ending GUIDE_REALNAME_DIALOG with shouldMarkRealName true drops a queued
                        // timeout notice, while ending QUERY_NEED_REALNAME or passing false
                        // replays it.
                        if (!needExecuteImmediately || !shouldMarkRealName) {
                            instance.notifyGameTimeout();
                        }
                        break;
                    case SHOW_NO_TIME_LEFT:
                        if (!needExecuteImmediately || !shouldMarkRealName) {
                            instance.showNoTimeLeftDialogInner();
                        }
                        break;
                    case FORCE_REAL_NAME:
                        if (!needExecuteImmediately || !shouldMarkRealName) {
                            // realNameSource is null for entries queued by tryBlock and holds the
                            // guide source for ones from tryBlockRealName.
                            instance.onRealName(true, pendingOperation.realNameSource, true);
                        }
                }
            }
        }
    }

    /**
     * Drops the block and every queued operation without running any of them.
     */
    public final void reset() {
        AasLog.debug("reset the aas module");
        synchronized (this.lock) {
            this.blockSource = null;
            this.pendingOperations.clear();
        }
    }

    /**
     * Linear scan by type; it takes no lock itself, so callers hold lock.
     */
    private boolean hasPending(BlockOperationType operationType) {
        for (PendingOperation pendingOperation : this.pendingOperations) {
            if (pendingOperation != null && pendingOperation.type == operationType) {
                return true;
            }
        }
        return false;
    }

    /**
     * One deferred call; type selects which AntiAddiction method stop invokes and which of the
     * other fields it reads.
     */
    static final class PendingOperation {
        BlockOperationType type;
        GameRole role;
        int extra;
        String realNameSource;
        private PendingOperation() {}
    }

    // 阻塞来源
    public static final class BlockSource {
        BlockType type;
        String sdkUid;
        /**
         * Creation time in milliseconds, which resume uses as the identity of this block.
         */
        long timestamp;

        public BlockSource(BlockType type, String sdkUid) {
            this.type = type;
            this.sdkUid = sdkUid;
            this.timestamp = System.currentTimeMillis();
        }

        /**
         * resume retries the real-name flow only for these two types.
         */
        final boolean isForced() {
            return BlockType.FORCE_REALNAME == this.type || BlockType.GUIDE_REALNAME == this.type;
        }

        /**
         * Adds GUIDE_REALNAME_DIALOG, so QUERY_NEED_REALNAME is the only type that is neither
         * forced nor blocking.
         */
        final boolean isBlocking() {
            return this.isForced() || BlockType.GUIDE_REALNAME_DIALOG == this.type;
        }
    }

    public enum BlockOperationType {
        ROLE_ENTER,
        ROLE_QUIT,
        SHOW_NO_TIME_LEFT,
        NOTIFY_GAME_TIMEOUT,
        FORCE_REAL_NAME;

        private BlockOperationType() {
        }
    }

    public enum BlockType {
        FORCE_REALNAME,
        GUIDE_REALNAME,
        GUIDE_REALNAME_DIALOG,
        /**
         * The one type under which tryBlock and tryBlockRealName can let real-name-related
         * operations through.
         */
        QUERY_NEED_REALNAME;

        private BlockType() {
        }
    }
}
