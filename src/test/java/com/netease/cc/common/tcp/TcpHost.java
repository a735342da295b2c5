package com.netease.cc.common.tcp;

import com.netease.cc.server.Rc4Stream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Stand-in for the live TCP library's native side (libcsimpletcp): a real socket to the given
 * host, frames as a 4-byte little-endian length and the message, RC4 on both directions once the
 * session key is set. Until then each frame is first offered to handleRc4KeyMessage, then handled
 * as any message (the key reply is also the device registration's answer). Status goes
 * back through onStatusChange: 0 connected, 1 disconnected, 2 connect failed. Use with
 * {@code instrumentedPackages = "com.netease.cc.common.tcp"}.
 */
@Implements(TCPNativeInterface.class)
public class TcpHost {
    @RealObject
    TCPNativeInterface real;
    private volatile Socket socket;
    private volatile boolean connected;
    private volatile Rc4Stream in;
    private Rc4Stream out;

    @Implementation
    protected void connect(final String ip, final int port, final int handle) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Socket s = new Socket();
                try {
                    s.connect(new InetSocketAddress(ip, port), 3000);
                } catch (IOException e) {
                    real.onStatusChange(TCPClient.TCP_STATUS_CONNECT_FAIL, 0, handle);
                    return;
                }
                socket = s;
                in = null;
                out = null;
                connected = true;
                real.onStatusChange(TCPClient.TCP_STATUS_CONNECT_SUCCESS, 0, handle);
                readLoop(s, handle);
            }
        }, "csimpletcp").start();
    }

    private void readLoop(Socket s, int handle) {
        try {
            DataInputStream is = new DataInputStream(s.getInputStream());
            while (true) {
                byte[] lenBytes = new byte[4];
                is.readFully(lenBytes);
                if (socket != s) {
                    // a link that was replaced: its late frames must not touch the new link's cipher
                    return;
                }
                if (in != null) {
                    in.apply(lenBytes, 0, 4);
                }
                int len = ByteBuffer.wrap(lenBytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
                byte[] frame = new byte[len];
                is.readFully(frame);
                if (in != null) {
                    in.apply(frame, 0, len);
                    real.handleMessage(frame, len);
                } else {
                    real.handleRc4KeyMessage(frame, len);
                    real.handleMessage(frame, len);
                }
            }
        } catch (IOException e) {
            if (socket == s && connected) {
                connected = false;
                real.onStatusChange(TCPClient.TCP_STATUS_DISCONNECTED, 0, handle);
            }
        }
    }

    @Implementation
    protected void disconnect() {
        Socket s = socket;
        connected = false;
        socket = null;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    @Implementation
    protected synchronized void send(byte[] msg, int msglen) {
        Socket s = socket;
        if (s == null) {
            return;
        }
        byte[] data = ByteBuffer.allocate(4 + msglen).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(msglen).put(msg, 0, msglen).array();
        if (out != null) {
            out.apply(data, 0, data.length);
        }
        try {
            OutputStream os = s.getOutputStream();
            os.write(data);
            os.flush();
        } catch (IOException ignored) {
        }
    }

    @Implementation
    protected boolean isConnected() {
        return connected;
    }

    /** True once the session key is set and the link is ciphered. */
    public boolean hasSessionKey() {
        return in != null;
    }

    @Implementation
    protected synchronized void setRc4Key(byte[] key, int length) {
        in = new Rc4Stream(key, length);
        out = new Rc4Stream(key, length);
    }
}
