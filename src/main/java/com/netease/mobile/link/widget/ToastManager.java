/*
 * Shows queued text messages in an overlay added to an activity's content view, with one manager
 * per activity. getInstance caches instances by the activity's hash in soft references and
 * rebuilds one when it was cleared or failed to set up. showMessage either displays at once or
 * queues while a message is on screen. Each display fades in, posts hideRunnable after the message
 * duration to start the fade-out, and the fade-out's end listener shows the next queued message or
 * hides the overlay and clears animating.
 */
package com.netease.mobile.link.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.netease.mobile.link.R;

import java.lang.ref.SoftReference;
import java.util.LinkedList;

/**
 * 用于增强toast的输出内容
 */

public final class ToastManager {

    private ToastMessage currentToast;
    /**
     * Keyed by Activity.hashCode. A soft reference can be cleared under memory pressure, and the
     * next getInstance then inflates and adds another overlay.
     */
    private static final SparseArray<SoftReference<ToastManager>> toastCache = new SparseArray<>();
    /**
     * First-in first-out: the fade-out listener polls from the head.
     */
    private final LinkedList<ToastMessage> queue = new LinkedList<>();
    /**
     * Set when a message is shown and cleared only after the last queued message fades out. While
     * true, new messages are queued.
     */
    private boolean animating;
    private Handler handler;
    private AlphaAnimation fadeIn;
    private AlphaAnimation fadeOut;
    private View rootView;
    private TextView textView;
    private final Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            rootView.startAnimation(fadeOut);
        }
    };

    /**
     * 消息对象
     */
    static final class ToastMessage implements Parcelable {
        final String message;
        final String extra;
        final int style;
        /**
         * Display time in milliseconds before the fade-out begins.
         */
        int duration = 2000;
        final Parcelable payload;

        public static final Parcelable.Creator<ToastMessage> CREATOR = new Parcelable.Creator<ToastMessage>() {
            public ToastMessage createFromParcel(Parcel in) {
                return new ToastMessage(in);
            }

            public ToastMessage[] newArray(int size) {
                return new ToastMessage[size];
            }
        };

        /**
         * Fields are read in the same order writeToParcel writes them (message, extra, style,
         * payload, duration). Changing one side without the other misreads the parcel.
         */
        public ToastMessage(Parcel in) {
            this.message = in.readString();
            this.extra = in.readString();
            this.style = in.readInt();
            this.payload = in.readParcelable(ToastMessage.class.getClassLoader());
            this.duration = in.readInt();
        }

        /**
         * Plain-text messages have no extra, style 0, no payload and the 2000 ms default.
         */
        public ToastMessage(final String pMessage) {
            message = pMessage;
            extra = null;
            style = 0;
            payload = null;
            duration = 2000;
        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(final Parcel pOut, final int pFlags) {
            pOut.writeString(message);
            pOut.writeString(extra);
            pOut.writeInt(style);
            // A null payload is written as a null marker, and readParcelable returns null for it.
            pOut.writeParcelable(payload, 0);
            pOut.writeInt(duration);
        }

    }

    /**
     * Any exception during setup is swallowed, which can leave rootView null. showMessage then
     * does nothing, and getInstance builds a new manager on its next call.
     */
    private ToastManager(final Activity pContext) {
        final ViewGroup wRoot = pContext.findViewById(android.R.id.content);

        try {
            View wNewChild = inflateLayout(pContext, wRoot);
            if (wNewChild == null) {
                return;
            }
            // -2 is WRAP_CONTENT for both width and height.
            wRoot.addView(wNewChild, new ViewGroup.LayoutParams(-2, -2));
            View wNewRootView = wNewChild;
            if (wNewRootView == null) {
                return;
            }

            if (rootView == null) {
                rootView = wNewRootView.findViewById(R.id.netease_mpay_oversea__toast_root);
            }

            // The overlay stays hidden until the first displayToast.
            rootView.setVisibility(View.GONE);

            textView = (TextView) wNewRootView
                    .findViewById(R.id.mobile_link__toast_text);

            fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeOut = new AlphaAnimation(1.0F, 0.0F);
            // The fade-in gets its 600 ms duration in displayToast; the fade-out is fixed here.
            fadeOut.setDuration(600L);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationEnd(Animation pAnimation) {
                    // Showing the next message from the end listener chains the queue without
                    // extra scheduling.
                    final ToastMessage wMessage = queue.poll();

                    if (wMessage != null) {
                        displayToast(wMessage);
                    } else {
                        currentToast = null;
                        rootView.setVisibility(View.GONE);
                        animating = false;
                    }

                }

                public void onAnimationRepeat(Animation pAnimation) {
                }

                public void onAnimationStart(Animation pAnimation) {
                }

            });

            // A no-argument Handler binds to the calling thread's Looper, so construction must
            // happen on a thread that has one.
            handler = new Handler();
        } catch (Exception e) {
        }
    }

    private View inflateLayout(final Activity pContext, final ViewGroup pRoot) {
        LayoutInflater wInflater;
        View wLayout;
        wInflater = LayoutInflater.from(pContext);
        // With attachToRoot false, the inflated view takes its layout params from the addView call
        // instead.
        wLayout = wInflater.inflate(R.layout.mobile_link__toast, pRoot, false);
        return wLayout;
    }

    public static synchronized ToastManager getInstance(final Activity pContext) {
        SoftReference<ToastManager> wRef = toastCache.get(pContext
                .hashCode());
        ToastManager wToast = null;
        if (wRef != null) {
            wToast = wRef.get();
        }
        // A cleared reference or a failed earlier setup (rootView null) both cause a rebuild and
        // re-cache.
        if (wToast == null || wToast.rootView == null) {
            wToast = new ToastManager(pContext);
            toastCache.put(pContext.hashCode(),
                    new SoftReference<>(wToast));
        }

        return wToast;
    }

    private void displayToast(final ToastMessage pMessage) {
        animating = true;
        rootView.setVisibility(View.VISIBLE);
        currentToast = pMessage;

        textView.setText(pMessage.message);
        if (pMessage.extra != null) {
            // A message with extra text is left-aligned. Messages from showMessage never have one,
            // so they are centred.
            textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            textView.setGravity(Gravity.CENTER);
        }

        fadeIn.setDuration(600L);
        rootView.startAnimation(fadeIn);
        // With the default 2000 ms, the message starts fading out 2000 ms after it appears and is
        // gone about 600 ms later.
        handler.postDelayed(hideRunnable, pMessage.duration);
    }

    /**
     * 发送提示消息，居中显示，正在显示时排队等待
     *
     * @param pMessage 提示消息
     */
    final void showMessage(String pMessage) {
        if (rootView == null) {
            return;
        }
        // The cast requires rootView's parent to use FrameLayout params; a different parent type
        // would throw ClassCastException.
        FrameLayout.LayoutParams wParams = (FrameLayout.LayoutParams) rootView.getLayoutParams();
        wParams.topMargin = 0;
        wParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        rootView.setLayoutParams(wParams);
        final ToastMessage wMessage = new ToastMessage(pMessage);
        // While one message is showing, new ones wait and appear in order as each fade-out ends.
        if (animating) {
            queue.add(wMessage);
        } else {
            displayToast(wMessage);
        }
    }

}
