/*
 * Holds the state of one sub-account. The id is fixed when the object is built. Label, uuid, flow
 * id, active flag, session timeout, snapshot path, suspend time and running state are each read
 * and written through plain getters and setters, with no checks or synchronization.
 */
package com.telderex.micro.account;

public class SubAccount {


    /**
     * Values for mRunningState; a new instance starts at STATE_INIT until setRunningState stores a
     * success or failure code.
     */
    public static final int STATE_INIT = 0;
    public static final int STATE_SUCCESS = 1;
    public static final int STATE_FAIL = 2;

    private int id;//子账户Id
    private String label;//子账户分类标签
    private String mUuid;//子账户uuid
    private String mFlowId;//子账户会话Id
    private boolean mIsActive;//子账户是否激活
    private int mSetSessionTimeout;//子账户设置的超时时间
    private String mSnapshotPath;//子账户游戏快照路径
    /**
     * Stored as given; it stays 0 until setSuspendTimestamp is called.
     */
    private long mSuspendTimestamp;//子账户挂起的时间
    private int mRunningState = SubAccount.STATE_INIT;//子账户运行状态默认未初始化,1:成功，2：失败


    /**
     * The id is set only here and has no setter, so it is fixed for the object's life; every other
     * field starts as null, false or 0.
     */
    public SubAccount(int id){
        this.id=id;
    }
    public int getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getUuid() {
        return mUuid;
    }

    public void setUuid(String mUuid) {
        this.mUuid = mUuid;
    }

    public String getFlowId() {
        return mFlowId;
    }

    public void setFlowId(String mFlowId) {
        this.mFlowId = mFlowId;
    }

    public boolean isActive() {
        return mIsActive;
    }

    public void setActive(boolean mIsActive) {
        this.mIsActive = mIsActive;
    }

    public int getSetSessionTimeout() {
        return mSetSessionTimeout;
    }

    public void setSetSessionTimeout(int mSetSessionTimeout) {
        this.mSetSessionTimeout = mSetSessionTimeout;
    }

    public String getSnapshotPath() {
        return mSnapshotPath;
    }

    public void setSnapshotPath(String mSnapshotPath) {
        this.mSnapshotPath = mSnapshotPath;
    }

    public void setSuspendTimestamp(long timestamp) {
        mSuspendTimestamp = timestamp;
    }

    public long getSuspendTimestamp() {
        return mSuspendTimestamp;
    }

    public int getRunningState() {
        return mRunningState;
    }

    public void setRunningState(int mRunningState) {
        this.mRunningState = mRunningState;
    }

    /**
     * Prints id through snapshot path only; the suspend timestamp and running state are not
     * included.
     */
    @Override
    public String toString() {
        return "SubAccount{" +
                "id=" + id +
                ", label='" + label + '\'' +
                ", mUuid='" + mUuid + '\'' +
                ", mFlowId='" + mFlowId + '\'' +
                ", mIsActive=" + mIsActive +
                ", mSetSessionTimeout=" + mSetSessionTimeout +
                ", mSnapshotPath='" + mSnapshotPath + '\'' +
                '}';
    }
}
