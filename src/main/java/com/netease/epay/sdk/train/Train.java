/*
 * Chains requests as a singly linked list of Train nodes, each holding one ticket. exe gives every
 * node the same receiver and sends the head's request. On success a node passes its result to the
 * next node's handlePreResult, which subclasses override to continue; only the tail's success
 * reaches receiver.success. A failure is first offered to the next node's handlePreError, then to
 * receiver.fall. Call of before exe: it sets the host on nodes already appended, and append copies
 * the current host onto each new node.
 */
package com.netease.epay.sdk.train;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.netease.epay.sdk.NetCallback;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.NewBaseResponse;

/**
 * 一次网络请求/响应，就像一列“Train”一样，可串联多个请求
 */
public class Train<T> {
    protected IReceiver receiver;
    protected BaseTicket nowTicket;

    protected FragmentActivity host;

    /**
     * Null at the tail of the chain.
     */
    private Train next;

    public Train(BaseTicket nowTicket) {
        this.nowTicket = nowTicket;
    }

    /**
     * Sets the host on this node and on every node after it, but not on nodes before it.
     */
    public Train of(FragmentActivity host) {
        this.host = host;
        Train move = next;
        while (move != null) {
            move.host = host;
            move = move.next;
        }
        return this;
    }

    /**
     * A null fragment leaves the host unchanged.
     */
    public Train of(Fragment fragment) {
        if (fragment != null) {
            return of(fragment.getActivity());
        }
        return this;
    }

    /**
     * 获取一个最终的“Train”
     */
    public static Train get(BaseTicket nowTicket) {
        // Lets a ticket supply its own Train subclass, which can override the pre-result and
        // pre-error hooks.
        Train train = nowTicket.getTargetTrain();
        if (train != null) {
            return train;
        }
        return new Train(nowTicket);
    }

    /**
     * With a following node the receiver is not told of success here; the next node decides what
     * happens.
     */
    protected final void handleSuccessResult(Object result) {
        if (next != null) {
            next.handlePreResult(nowTicket, result);
        } else {
            if (receiver != null) {
                receiver.success(result);
            }
        }
    }

    /**
     * 前一个请求成功时调用，处理其结果
     */
    protected void handlePreResult(BaseTicket preTicket, Object result) {

    }

    protected final boolean handleNextError(NewBaseResponse failRet, IReceiver.OtherCase otherCase) {
        if (next != null) {
            return next.handlePreError(nowTicket, failRet, otherCase);
        }
        return false;
    }

    /**
     * 前一个请求出错时调用，处理其错误
     */
    protected boolean handlePreError(BaseTicket preTicket, NewBaseResponse failRet, IReceiver.OtherCase otherCase) {
        return false;
    }

    /**
     * Always attaches at the tail, so tickets run in the order they were appended; returns the
     * head for chaining.
     */
    public Train append(BaseTicket ticket) {
        Train newTrain = get(ticket);
        Train tailTrain = move2TailTrain(this);
        tailTrain.next = newTrain;
        newTrain.host = host;
        return this;
    }

    /**
     * Every node gets the receiver before the request starts, because later nodes report to it
     * directly.
     */
    public final void exe(IReceiver receiver) {
        Train move = this;
        while (move != null) {
            move.receiver = receiver;
            move = move.next;
        }
        go();
    }

    protected void go() {
        HttpClient.startRequest(nowTicket.url(), nowTicket.getReq(), nowTicket.isHome, host, new NetCallback<Object>() {
            @Override
            public void success(FragmentActivity activity, Object object) {
                handleSuccessResult(object);
            }

            @Override
            public void onUnhandledFail(FragmentActivity activity, NewBaseResponse failRet) {
                // The base unhandled-failure behaviour runs only when handleError returns false.
                if (!handleError(failRet, null)) {
                    super.onUnhandledFail(activity, failRet);
                }
            }

            @Override
            public void onLaterDeal(FragmentActivity activity, NewBaseResponse failRet) {
                // These two paths ignore handleError's result and only tag the failure with an
                // OtherCase.
                handleError(failRet, IReceiver.OtherCase.PWD_FIND_BACK_SUCC);
            }

            @Override
            public void onUIChanged(FragmentActivity activity, NewBaseResponse failRet) {
                handleError(failRet, IReceiver.OtherCase.PWD_ERROR_RE_INPUT);
            }

            @Override
            public void onResponseArrived() {
                // Reports this node's URL, so a chain calls arrive once per request that gets a
                // response.
                if (receiver != null) {
                    receiver.arrive(nowTicket.url());
                }
                super.onResponseArrived();
            }

            @Override
            public Class targetResponseClass() {
                return nowTicket.responseClass;
            }

            // Returns true when the next node takes the error or there is no receiver; otherwise
            // returns the receiver's answer. A null failRet is replaced by a synthetic response
            // with code FC1702.
            private boolean handleError(NewBaseResponse failRet, IReceiver.OtherCase otherCase) {
                if (!handleNextError(failRet, otherCase)) {
                    if (receiver != null) {
                        if (failRet != null) {
                            return receiver.fall(failRet, otherCase);
                        } else {
                            return receiver.fall(new NewBaseResponse("FC1702", "SDK内部出现错误退出"), otherCase);
                        }
                    }
                }
                return true;
            }
        }, nowTicket.loadMsg, nowTicket.loadingConfig);
    }

    /**
     * Recursive, so the call depth equals the chain length.
     */
    Train move2TailTrain(Train preTrain) {
        if (preTrain.next == null) {
            return preTrain;
        }
        return move2TailTrain(preTrain.next);
    }
}
