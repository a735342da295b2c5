package com.valtetor.cloud.game.ui;

import android.content.Context;
import android.os.Bundle;

import com.privilin.hmcp.beans.VideoDelayInfo;
import com.privilin.hmcp.enums.MessageType;
import com.privilin.hmcp.enums.WsMessageType;
import com.privilin.hmcp.listeners.HmcpPlayerListener;
import com.privilin.hmcp.listeners.OnSendMessageListener;
import com.privilin.hmcp.listeners.OnSendWsMessageListener;
import com.privilin.hmcp.widgets.HmcpVideoView;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen's video view with what the screen asks of it recorded; messages are taken as sent,
 * and the stream's figures are the ones a test sets.
 */
public class RecordingVideoView extends HmcpVideoView {

    public HmcpPlayerListener listener;
    public Bundle played;
    public boolean startPlayCalled;
    public final List<String> sent = new ArrayList<>();
    public final List<String> instanceMessages = new ArrayList<>();
    public VideoDelayInfo delayInfo;
    /** How many of the next sendMessage calls report failure to their listener. */
    public int failingSends;

    public RecordingVideoView(Context context) {
        super(context, null);
    }

    @Override
    public void setHmcpPlayerListener(HmcpPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void play(Bundle bundle) {
        played = bundle;
    }

    @Override
    public void startPlay() {
        startPlayCalled = true;
    }

    @Override
    public boolean sendMessage(String content, MessageType type, OnSendMessageListener callback) {
        sent.add(content);
        boolean ok = failingSends <= 0;
        if (!ok) {
            failingSends--;
        }
        callback.result(ok, "");
        return ok;
    }

    @Override
    public boolean sendMessageToInstance(String content) {
        instanceMessages.add(content);
        return true;
    }

    @Override
    public boolean sendWsMessage(String content, WsMessageType type, OnSendWsMessageListener callback) {
        sent.add(content);
        callback.sendWsMessageSuccess();
        return true;
    }

    @Override
    public VideoDelayInfo getClockDiffVideoLatencyInfo() {
        return delayInfo;
    }
}
