// Stand-in for the changed ijkplayer (tv.privilin.ijk, native libijkplayer/ffmpeg): connects to the stream url's host and reads the stream; the first bytes count as the first frame.
package tv.privilin.ijk.media.player;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays a stream url (http-flv/rtmp): prepareAsync connects to its host and port, start asks for
 * the path and reports rendering once the first bytes arrive; a refused connection is an error.
 */
public class IjkMediaPlayer implements IMediaPlayer {

    public static final int IJK_LOG_DEBUG = 3;
    public static final int IJK_LOG_WARN = 5;
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private static int sLogLevel = IJK_LOG_WARN;

    /**
     * Listeners here always run on the main looper, whereas ijkplayer posts its events to the
     * creating thread's looper when that thread has one.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Object> mOptions = new HashMap<>();
    private Uri mUri;
    private Socket mSocket;
    private volatile boolean isPlaying;
    private volatile long mBytesRead;
    private float mVolume = 1f;
    private OnPreparedListener mOnPreparedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private ijkFrameRenderingStartedCallback mFirstFrameCallback;

    /**
     * Does nothing here, whereas ijkplayer loads its native libraries once through the given
     * loader.
     */
    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_profileBegin(String libName) {
    }

    public static void native_profileEnd() {
    }

    public static void native_setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void native_startStastics(int fpsSeconds, int bytesSecond, int frameCount, int decodeTimeSeconds) {
    }

    public void setUseSurfaceTextureFlag(boolean useSurfaceTexture) {
        mOptions.put("use-surface-texture", useSurfaceTexture);
    }

    public void setFirstFrameRenderedCallback(ijkFrameRenderingStartedCallback callback) {
        mFirstFrameCallback = callback;
    }

    /**
     * Options are only recorded here and never read, whereas ijkplayer passes them to the native
     * player for the next prepare.
     */
    public void setOption(int category, String name, long value) {
        mOptions.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, String value) {
        mOptions.put(category + ":" + name, value);
    }

    @Override
    public void setDataSource(Context context, Uri uri, Map<String, String> headers) throws IOException {
        if (uri == null || uri.getHost() == null) {
            throw new IOException("no stream url");
        }
        mUri = uri;
    }

    @Override
    public void prepareAsync() {
        final Uri uri = mUri;
        new Thread(() -> {
            try {
                Socket socket = new Socket();
                int port = uri.getPort() > 0 ? uri.getPort() : ("rtmp".equals(uri.getScheme()) ? 1935 : 80);
                socket.connect(new InetSocketAddress(uri.getHost(), port), 5000);
                synchronized (IjkMediaPlayer.this) {
                    mSocket = socket;
                }
                mHandler.post(() -> {
                    if (mOnPreparedListener != null) {
                        mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
                    }
                });
            } catch (IOException e) {
                postError(e.getMessage());
            }
        }, "ijk-prepare").start();
    }

    private void postError(String msg) {
        mHandler.post(() -> {
            // the error's handling may release this player, which clears the listener
            OnErrorListener listener = mOnErrorListener;
            if (listener != null) {
                listener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0);
                listener.onErrorMsg(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, 0, msg);
            }
        });
    }

    @Override
    public synchronized void start() {
        if (isPlaying || mSocket == null) {
            return;
        }
        isPlaying = true;
        final Socket socket = mSocket;
        final Uri uri = mUri;
        new Thread(() -> {
            try {
                OutputStream out = socket.getOutputStream();
                String path = uri.getEncodedPath() == null ? "/" : uri.getEncodedPath();
                if (uri.getEncodedQuery() != null) {
                    path += "?" + uri.getEncodedQuery();
                }
                // For every scheme, rtmp included, this stub sends an HTTP GET on a plain socket,
                // whereas ijkplayer opens the url through ffmpeg's protocols.
                out.write(("GET " + path + " HTTP/1.1\r\nHost: " + uri.getHost() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.flush();
                InputStream in = socket.getInputStream();
                byte[] buffer = new byte[4096];
                int n;
                boolean first = true;
                while (isPlaying && (n = in.read(buffer)) > 0) {
                    mBytesRead += n;
                    if (first) {
                        first = false;
                        // The first bytes read count as the first frame here, whereas ijkplayer
                        // reports rendering start only once a decoded frame is drawn.
                        mHandler.post(this::onFirstFrame);
                    }
                }
                if (isPlaying) {
                    mHandler.post(() -> {
                        if (mOnCompletionListener != null) {
                            mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
                        }
                    });
                }
            } catch (IOException e) {
                if (isPlaying) {
                    postError(e.getMessage());
                }
            }
        }, "ijk-play").start();
    }

    private void onFirstFrame() {
        if (mOnVideoSizeChangedListener != null) {
            mOnVideoSizeChangedListener.onVideoSizeChanged(this, getVideoWidth(), getVideoHeight(), 1, 1);
        }
        if (mFirstFrameCallback != null) {
            mFirstFrameCallback.FrameRenderingStarted();
        }
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(this, MEDIA_INFO_VIDEO_RENDERING_START, 0);
        }
    }

    @Override
    public void pause() {
        isPlaying = false;
    }

    @Override
    public synchronized void stop() {
        isPlaying = false;
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
                // closing anyway
            }
            mSocket = null;
        }
    }

    @Override
    public void release() {
        stop();
        mOnPreparedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
        mOnCompletionListener = null;
        mOnVideoSizeChangedListener = null;
    }

    @Override
    public void reset() {
        stop();
        mUri = null;
    }

    @Override
    public boolean isPlaying() {
        return isPlaying;
    }

    public long getBytesRead() {
        return mBytesRead;
    }

    /**
     * Does nothing here, whereas ijkplayer seeks the stream.
     */
    @Override
    public void seekTo(long msec) {
    }

    /**
     * Always 0 here, whereas ijkplayer gives the playback position.
     */
    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    /**
     * Fixed at 1280 by 720 here for any stream, whereas ijkplayer gives the decoded video's size.
     */
    @Override
    public int getVideoWidth() {
        return 1280;
    }

    @Override
    public int getVideoHeight() {
        return 720;
    }

    @Override
    public int getVideoSarNum() {
        return 1;
    }

    @Override
    public int getVideoSarDen() {
        return 1;
    }

    /**
     * The display and the surface are ignored here, so nothing is drawn, whereas ijkplayer renders
     * the video to them.
     */
    @Override
    public void setDisplay(SurfaceHolder sh) {
    }

    @Override
    public void setSurface(Surface surface) {
    }

    @Override
    public void setAudioStreamType(int streamType) {
    }

    @Override
    public void setScreenOnWhilePlaying(boolean screenOn) {
    }

    @Override
    public void setVolume(float left, float right) {
        mVolume = left;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
    }

    @Override
    public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    @Override
    public void setOnTimedTextListener(OnTimedTextListener listener) {
    }
}
