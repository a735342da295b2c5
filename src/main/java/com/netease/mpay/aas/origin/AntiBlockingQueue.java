/*
 * Holds back anti-addiction operations while a real-name flow is in progress and replays them once
 * the block is lifted. blockBy records the first BlockSource, and while one is set the shouldBlock
 * checks queue the requested operation (or drop a duplicate dialog) and tell the caller not to run
 * it. revokeModule clears the source, swaps in an empty queue and replays the held operations in
 * arrival order through AntiAddiction, while reset discards them. The queue and block source are
 * shared state guarded by one lock, and the AntiAddiction calls in revokeModule and restoreQueue
 * are made outside it.
 */
package com.netease.mpay.aas.origin;

import android.os.Handler;
import android.text.TextUtils;

import com.netease.mpay.Logger2;

import java.util.ArrayList;

public class AntiBlockingQueue {

    /**可屏蔽的操作*/
    public enum OperationType{
        /**角色进入*/
        ROLE_ENTER,
        /**角色退出*/
        ROLE_QUIT,
        /**游戏提示剩余时间为0*/
        SHOW_NO_TIME_LEFT,
        /**游戏提示时长超时*/
        NOTIFY_GAME_TIMEOUT,
        /**客户端拉起真实名字弹出*/
        FORCE_REAL_NAME
    }

    /**
     * Both values count as a real-name block in isRealNameBlock, so any BlockSource with one of
     * these types blocks.
     */
    public enum BlockSourceType{
        /**服务端要求强制实名*/
        FORCE_REALNAME,
        /**客户端防沉迷引导实名*/
        GUIDE_REALNAME
    }

    //用来表示屏蔽队列是由什么行为引起
    public static class BlockSource{

        BlockSourceType type;
        String account;
        /**
         * Creation time in ms; restoreQueue compares it to tell whether the same source is still
         * installed after its 1 s delay.
         */
        long startTime;

        public BlockSource(BlockSourceType sourceType, String account){
            this.type = sourceType;
            this.account = account;
            this.startTime = System.currentTimeMillis();
        }

        /**
         * 防沉迷角色内实名模块是否阻断
         */
        private boolean isBlocking(){
            return isRealNameBlock();
        }

        /**
         * 防沉迷实名模块是否阻断
         */
        private boolean isRealNameBlock(){
            return BlockSourceType.FORCE_REALNAME == type || //强制实名
                    BlockSourceType.GUIDE_REALNAME == type;  //引导实名
        }
    }

    /**
     * One held operation; extra is only filled for operations queued through shouldBlockOperation
     * (ROLE_QUIT replays it), and realNameSn only for the FORCE_REAL_NAME entry queued by
     * shouldBlockRealName.
     */
    private static class BlockedOperation{
        OperationType type;
        EventPayload task;
        int extra;
        String realNameSn;
    }
    /**
     * Guards queue and blockSource; every read or write of either happens while holding it.
     */
    private final Object lock = new Object();

    private ArrayList<BlockedOperation> queue = new ArrayList<BlockedOperation>();

    /**
     * Non-null while blocked; the first blockBy wins and only revokeModule or reset clear it.
     */
    private BlockSource blockSource = null;

    /**
     * Caller must hold lock; null entries are skipped.
     */
    private boolean hasQueuedType(final OperationType targetType) {
        for (BlockedOperation bo : queue) {
            if (bo != null && bo.type == targetType) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the queued task object itself for the first ROLE_ENTER with the given game id, or
     * null when none is queued; a null id matches only tasks whose gameId is also null.
     */
    public EventPayload findPendingRoleEnter(String targetGameId) {
        synchronized (lock) {
            if (queue != null && queue.size() > 0) {
                for (BlockedOperation bo : queue) {
                    if (OperationType.ROLE_ENTER == bo.type
                            && bo.task != null && TextUtils.equals(targetGameId, bo.task.gameId)) {
                        return bo.task;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 恢复防沉迷屏蔽逻辑，延迟1s执行
     */
    public void restoreQueue(){

        Logger2.log("restore AntiBlockQueue");
        // The source is captured under the lock and checked again after the delay: if
        // revokeModule, reset or a new blockBy replaced it within that second, the startTime
        // comparison ends the run without calling AntiAddiction.
        final BlockSource snapshot;
        synchronized (lock) {
            if (blockSource == null) {
                return;
            }
            if (!blockSource.isRealNameBlock()) {
                return;
            }
            snapshot = blockSource;
        }
        // new Handler() binds to the calling thread's Looper, so this must be called on a thread
        // that has one; the runnable then runs on that thread after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Logger2.log("restore AntiBlockQueue, check current block source");
                synchronized (lock) {
                    if (blockSource == null || blockSource.startTime != snapshot.startTime) {
                        return;
                    }
                }
                Logger2.log("restore AntiBlockQueue, revoke block source");
                // A FORCE_REALNAME source is revoked through updateRealnameStatus, a
                // GUIDE_REALNAME source through onRealName with the account saved at blockBy.
                if (BlockSourceType.FORCE_REALNAME == snapshot.type) {
                    AntiAddiction.getInstance().updateRealnameStatus(null, null, "", true, true, false, true,0);
                } else {
                    AntiAddiction.getInstance().onRealName(false, snapshot.account, false);
                }
            }
        }, 1000);

    }

    /**
     * Only installs source when none is set; a second call while blocked is ignored, keeping the
     * earlier source and its startTime.
     */
    public void blockBy(BlockSource source){

        Logger2.log("block the aas module caused by " + source.type);
        synchronized (lock) {
            if (blockSource == null) {
                blockSource = source;
            }
        }
    }

    /**
     * Lifts the block and replays what was held; with forced or an invalid real name, the tasks
     * for currentGameId are marked first so they run under the new state. Example: queue
     * [ROLE_ENTER(g1), NOTIFY_GAME_TIMEOUT] with forced = true while blocked gives the role-enter
     * task forced = true and replays it, while the timeout is dropped. With an empty queue only
     * the source is cleared.
     */
    public void revokeModule(String currentGameId, boolean forced, boolean isRealNameValid){

        Logger2.log("revoke the aas module, stop");

        boolean blocking;
        ArrayList<BlockedOperation> queueCopy;
        synchronized (lock) {
            queueCopy = queue;
            // Captured before blockSource is cleared below; it decides whether dialog-type
            // operations are dropped during replay.
            blocking = blockSource!=null && blockSource.isBlocking();
            if (queueCopy != null) {
                if (forced || !isRealNameValid) {
                    //更新队列里被屏蔽行为生效条件，让这些行为执行时实名时效已过期
                    for (BlockedOperation operation : queueCopy) {
                        if (operation.task != null && TextUtils.equals(operation.task.gameId, currentGameId)) {
                            if (forced) {
                                operation.task.forced = true;
                            }
                            if (!isRealNameValid) {
                                operation.task.valid = false;
                            }
                        }
                    }
                }
            }
            blockSource = null;
            if (queue != null && queue.size() > 0) {
                // The old list goes to the replay below and a fresh one is installed, so a block
                // set again during replay queues into the new list.
                queue = new ArrayList<BlockedOperation>();
            } else {
                return;
            }
        }

        if(queueCopy==null)
            return;
        // Replay runs outside the lock in queue order; ROLE_ENTER and ROLE_QUIT always run, and
        // the other three are skipped only when a block was active and forced is true.
        for(BlockedOperation bo : queueCopy){
            if(bo == null){
                continue;
            }
            switch (bo.type){
                case ROLE_ENTER:
                    AntiAddiction.getInstance().roleEnter(bo.task);
                    break;
                case ROLE_QUIT:
                    AntiAddiction.getInstance().roleQuit(bo.extra);
                    break;
                case NOTIFY_GAME_TIMEOUT:
                    if (!(blocking && forced))
                        AntiAddiction.getInstance().notifyGameTimeout();
                    break;
                case SHOW_NO_TIME_LEFT:
                    if (!(blocking && forced))
                        AntiAddiction.getInstance().showNoTimeLeftDialogImpl();
                    break;
                case FORCE_REAL_NAME:
                    if (!(blocking && forced))
                        AntiAddiction.getInstance().onRealName(true, bo.realNameSn, true);
                    break;
            }
        }

    }


    /**
     * Both this and shouldBlockWithTask pass extra = -1, so a ROLE_QUIT queued through them
     * replays roleQuit(-1).
     */
    public boolean shouldBlock(OperationType type) {
        return shouldBlockOperation(type, null, -1);
    }
    public boolean shouldBlockWithTask(OperationType type, EventPayload task) {
        return shouldBlockOperation(type, task, -1);
    }

    /**
     * Returns true when the caller must not run the operation now. While blocked, a second
     * NOTIFY_GAME_TIMEOUT, SHOW_NO_TIME_LEFT or FORCE_REAL_NAME is dropped because one is already
     * queued, while ROLE_ENTER and ROLE_QUIT are queued every time, duplicates included.
     * Unblocked, it returns false and queues nothing.
     */
    public boolean shouldBlockOperation(OperationType type, EventPayload task, int extra){

        Logger2.log("check the blocking state, if it's in blocking mode, hold on: " + type);

        //当被阻断，游戏提示时长超时，剩余时间为0，实名弹窗，需要屏蔽
        synchronized (lock) {
            if (blockSource != null) {
                switch (type) {
                    case NOTIFY_GAME_TIMEOUT:
                    case SHOW_NO_TIME_LEFT:
                    case FORCE_REAL_NAME: {
                        if (hasQueuedType(type)) {
                            Logger2.log("block the operation and drop it directly");
                            return true;
                        }
                        break;
                    }
                }
                BlockedOperation bo = new BlockedOperation();
                bo.type = type;
                bo.task = task;
                bo.extra = extra;
                queue.add(bo);
                Logger2.log("block the operation and add it to the blocking queue");
                return true;
            }
        }
        Logger2.log("do not need block, execute directly");
        return false;
    }

    /**
     * While blocked it always returns true. Under a FORCE_REALNAME source the request is neither
     * queued nor run; under GUIDE_REALNAME a forced request is queued once with its realNameSn for
     * replay, and a non-forced one is dropped.
     */
    public boolean shouldBlockRealName(boolean forceRealname, String realNameSn){
        Logger2.log("check the blocking state, if it's in blocking mode, hold on real name");
        //当被阻断，游戏提示时长超时，剩余时间为0，实名弹窗，需要屏蔽
        synchronized (lock) {
            if (blockSource != null) {
                switch (blockSource.type) {
                    case FORCE_REALNAME:
                        break;
                    case GUIDE_REALNAME:
                        OperationType realNameTyep = OperationType.FORCE_REAL_NAME;
                        if (forceRealname && !hasQueuedType(realNameTyep)) {
                            Logger2.log("add the force realname guide to blocking queue");
                            BlockedOperation bo = new BlockedOperation();
                            bo.type = realNameTyep;
                            bo.realNameSn = realNameSn;
                            queue.add(bo);
                        }
                        break;
                }
                Logger2.log("block the operation");
                return true;
            }
        }
        Logger2.log("do not need block, execute it");
        return false;
    }

    /**
     * Clears the block and drops every held operation without replaying any of them.
     */
    public void reset(){
        Logger2.log("revoke the aas module, reset");
        synchronized (lock) {
            queue = new ArrayList<BlockedOperation>();
            blockSource = null;
        }
    }
}
