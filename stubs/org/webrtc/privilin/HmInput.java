// Stand-in for the vendor WebRTC data-channel input device (native WebRTC data channel): keeps what it would send, hands text it gets to its listener.
package org.webrtc.privilin;

import java.util.ArrayList;
import java.util.List;

public class HmInput extends HmDCDevice {

    public interface HmInputListener {
        void onText(String text);
    }

    private HmInputListener mListener;
    private final List<String> mSent = new ArrayList<>();

    public HmInput(String name) {
        super(name);
    }

    public void setHmInputListener(HmInputListener listener) {
        mListener = listener;
    }

    public synchronized void send(String data, boolean reliable) {
        mSent.add(data);
    }

    /** Answers the instance's ping text with a pong. */
    public void pingpongFunction(String text) {
        if (text != null && text.startsWith("ping")) {
            send("pong" + text.substring(4), true);
        }
    }

    public void receive(String text) {
        if (mListener != null) {
            mListener.onText(text);
        }
    }

    public synchronized List<String> getSent() {
        return new ArrayList<>(mSent);
    }
}
