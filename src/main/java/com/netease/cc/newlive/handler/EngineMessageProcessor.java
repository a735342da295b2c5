package com.netease.cc.newlive.handler;

import android.os.Message;

import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.RenderRect;
import com.netease.cc.newlive.render.RenderRectMgr;

/**
 * Handles the engine messages the live engine's own switch leaves: the live title (111) and the
 * render rectangles added or updated on the video (210, 212).
 */
public class EngineMessageProcessor implements MessageProcessor {
    private InnerCCEngineListener engine;
    private RenderRectMgr rects;

    public EngineMessageProcessor(InnerCCEngineListener engine, RenderRectMgr rects) {
        this.engine = engine;
        this.rects = rects;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 111:
                engine.setLiveTitle((String) msg.obj);
                return true;
            case 210:
            case 212:
                if (rects != null && msg.obj != null) {
                    rects.addRect((RenderRect) msg.obj, false, false);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void release() {
        engine = null;
        rects = null;
    }
}
