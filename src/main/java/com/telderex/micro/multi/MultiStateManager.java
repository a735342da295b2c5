/*
 * Singleton holding the state of a multi-process operation: a state code, a start time, and uid
 * and flow id pairs recorded at start and at finish. state_Start, state_Finish and state_Cancel
 * change the state, then pass the new code to the single registered callback. getStateImpl hands
 * out a field-by-field copy, and state_Start stamps the start time that the adapter's wait
 * countdown reads.
 */
package com.telderex.micro.multi;

/**
 * 包所有控制状态Manager
 */
public class MultiStateManager {
    private static final String TAG = "MultiStateManager";
    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * instance.
     */
    private static MultiStateManager sInstance;
    public static final int STATE_INIT = 0;// 初始化
    public static final int STATE_START = 1;// 开始多进程操作
    public static final int STATE_FINISH = 2;// 结束多进程操作
    public static final int STATE_CANCEL = 3;// 取消多进程操作
    private StateImpl mStateImpl;
    /**
     * Holds one callback at a time; setStateCallback replaces the old one, and null stops
     * notifications.
     */
    private StateCallback mCallback;

    private MultiStateManager() {
        mStateImpl = new StateImpl();
    }

    public static synchronized MultiStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new MultiStateManager();
        }
        return sInstance;
    }

    public void setStateCallback(StateCallback callback) {
        this.mCallback = callback;
    }

    public void state_Start(String uid, String flowId) {
        // reset leaves startMs alone, so the start time is set just after it.
        mStateImpl.reset();
        mStateImpl.state = STATE_START;
        mStateImpl.startMs = System.currentTimeMillis();
        mStateImpl.beforeAccUid = uid;
        mStateImpl.beforeAccFlowId = flowId;
        notifyStateChange();
    }

    public void state_Finish(String uid, String flowId) {
        // Finish keeps the start time and the ids recorded at start, and adds the finishing ids.
        mStateImpl.state = STATE_FINISH;
        mStateImpl.afterAccUid = uid;
        mStateImpl.afterAccFlowId = flowId;
        notifyStateChange();
    }

    public void state_Cancel() {
        // Cancel changes only the code; the recorded ids and start time stay as they were.
        mStateImpl.state = STATE_CANCEL;
        notifyStateChange();
    }

    public StateImpl getStateImpl() {
        return mStateImpl.clone();
    }

    /**
     * Only this method calls the callback; state_Start, state_Finish and state_Cancel call it after
     * each change.
     */
    private void notifyStateChange() {
        if (mCallback != null) {
            mCallback.onStateChange(mStateImpl.state);
        }
    }

    public interface StateCallback {
        void onStateChange(int state);
    }

    public static class StateImpl {
        private int state;
        private long startMs;
        private String beforeAccUid;
        private String beforeAccFlowId;
        private String afterAccUid;
        private String afterAccFlowId;

        public int getState() {
            return state;
        }

        public long getStartMs() {
            return startMs;
        }

        /**
         * Clears the code and all four ids but keeps startMs.
         */
        public void reset() {
            state = STATE_INIT;
            beforeAccUid = null;
            beforeAccFlowId = null;
            afterAccUid = null;
            afterAccFlowId = null;
        }

        @Override
        public StateImpl clone() {
            // The strings are copied by reference, and since Java Strings are immutable the copy
            // still cannot alter the manager's values.
            StateImpl impl = new StateImpl();
            impl.state = state;
            impl.startMs = startMs;
            impl.beforeAccFlowId = beforeAccFlowId;
            impl.beforeAccUid = beforeAccUid;
            impl.afterAccUid = afterAccUid;
            impl.afterAccFlowId = afterAccFlowId;
            return impl;
        }
    }
}
