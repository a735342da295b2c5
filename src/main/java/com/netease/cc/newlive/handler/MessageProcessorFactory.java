/*
 * Single entry point for building a MessageProcessor; create always returns a new
 * EngineMessageProcessor built from the engine listener and render rect manager.
 */
package com.netease.cc.newlive.handler;

import com.netease.cc.newlive.ccliveengine.InnerCCEngineListener;
import com.netease.cc.newlive.ccliveengine.LiveItem;
import com.netease.cc.newlive.render.RenderRectMgr;

public class MessageProcessorFactory {
    public static MessageProcessor create(InnerCCEngineListener ccEngine, RenderRectMgr rects, LiveItem liveItem) {
        return new EngineMessageProcessor(ccEngine, rects);
    }
}
