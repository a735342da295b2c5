/*
 * Wraps a native link manager that creates and deletes live tasks. Results arrive through postMsg,
 * which reposts them to a Handler on the constructing thread. handleMessage then maps each code to
 * the single registered VLinkListener: 1001 is create success with the stream arguments, 1010 is
 * deletion, -4002 is create failure with retCode in arg1, and any other code is passed on
 * unchanged. With no listener set, messages are dropped.
 */
package com.netease.cc.newlive.stream;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.netease.cc.newlive.utils.LogUtil;

public class NativeVLink implements Handler.Callback {
    private Handler handler = null;
	public long nativeVlinkMgr = 0;
    private VLinkListener listener = null;

    /**
     * Must be constructed on a Looper thread, because the Handler binds to Looper.myLooper().
     */
    public NativeVLink(Context context) {
        handler = new Handler(Looper.myLooper(), this);
        createNativeInstance(context);
    }

    /**
     * Holds one listener only; each LiveStreamTask.start() replaces the previous one.
     */
    void setListener(VLinkListener listener) {
        this.listener = listener;
    }

	public void postMsg(int msgCode, int width, int height, String jsons){
        LogUtil.LOGI("[NV]", "post " + msgCode);
        handler.obtainMessage(msgCode, width, height, jsons).sendToTarget();
	}

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1001: {
                String way_pushurl = (String) msg.obj;
                if (listener != null) {
                    listener.onLiveCreateSuccess(way_pushurl);
                }
                break;
            }


            case 1010: {
                if (listener != null) {
                    listener.onLiveDeleted(msg.arg1);
                }
                break;
            }


            case -4002: {
                if (listener != null) {
                    listener.onLiveCreateFail(msg.arg1);
                }
                break;
            }

            default:
                if (listener != null) {
                    listener.onPostMessage(msg.what, msg.arg1, msg.arg2, msg.obj);
                }
        }

        return false;
    }

    /**
     * After this, handler is null, so postMsg must no longer be called.
     */
    public void destroy(){
        LogUtil.LOGI("[VLM]", "destroy start");

        destroyNativeHandle();
        handler = null;

        LogUtil.LOGI("[VLM]", "destroy end");
    }

	public native void createVLinkLiveTask(String stream_args, int task_id);//创建任务
    public native void resetGameType(String jsonStreamParams);
	public native void deleteVLinkLiveTask(boolean stop_live);//删除任务
	public native void setLiveTitle(String title);//设置直播间标题
	public native void setMultLiveFlag(int multflag);
    private native void createNativeInstance(Context context);
    private native void destroyNativeHandle();
    
    public native void accessVideoLink();
    public native void exitVideoLink();

    public interface VLinkListener {
        void onLiveCreateSuccess(String pushUrl);
        void onLiveCreateFail(int retCode);
        void onLiveDeleted(int retCode);
        void onPostMessage(int msgCode, int width, int height, Object obj);
    }
}
