package com.netease.glfacedetect.toast;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.video.utils.DLog;

import java.lang.reflect.Field;

public class GLToast {

    private TextView textView;

    private Toast mToast;
    private Context mContext;

    /**
     * Construct a GLToast with a custom layout showing the given text.
     *
     * @param context The context to use.
     */
    private GLToast(Context context, CharSequence text, int duration) {
        mContext = context;
        View v = LayoutInflater.from(context)
                .inflate(R.layout.toast_gl_facedetect_global_layout, null);
        textView = v.findViewById(R.id.tvToastContent);
        textView.setText(text);

        mToast = new Toast(context);
        mToast.setDuration(duration);
        mToast.setView(v);

        // Nmr 1 fix
        ToastNmr1Fix.fix(mToast);
    }

    /**
     * Set the text to be displayed in this toast.  Replaces the current text with
     * the text associated with the given resource id.
     *
     * @param resId The text resource id.
     */
    public void setText(int resId) {
        textView.setText(mContext.getText(resId));
    }

    /**
     * Set the text to be displayed in this toast.  Replaces the current text with
     * the given text.
     *
     * @param s The text.
     */
    public void setText(String s) {
        textView.setText(s);
    }

    /**
     * Set the time to display this toast.
     *
     * @param duration Time to display the toast.
     */
    public void setDuration(int duration) {
        mToast.setDuration(duration);
    }

    /**
     * Make a GLToast that just contains a text view.
     *
     * @param context  The context to use.
     * @param resId    The resource id of the string resource to use.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link Toast#LENGTH_SHORT} or {@link
     * Toast#LENGTH_LONG}
     */
    public static GLToast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getText(resId), duration);
    }

    /**
     * Make a GLToast that just contains a text view.
     *
     * @param context  The context to use.
     * @param text     The text to show.  Can be formatted text.
     * @param duration How long to display the message.  Either {@link Toast#LENGTH_SHORT} or {@link
     * Toast#LENGTH_LONG}
     */
    public static GLToast makeText(Context context, CharSequence text, int duration) {
        return new GLToast(context, text, duration);
    }

    /**
     * Show the view for the specified duration.
     */
    public void show() {
        if (mToast != null) {
            mToast.show();
        }
    }

    /**
     * Close the view if it's showing, or don't show it if it isn't showing yet.
     * You do not normally have to call this.  Normally view will disappear on its own
     * after the appropriate duration.
     */
    public void cancel() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Set the location at which the notification should appear on the screen.
     */
    public void setGravity(int gravity, int xOffset, int yOffset) {
        if (mToast != null) {
            mToast.setGravity(gravity, xOffset, yOffset);
        }
    }

    /**
     * Replace the view's mContext with the given Context via reflection.
     */
    private static void setContext(View v, Context c) {
        try {
            Field f = View.class.getDeclaredField("mContext");
            f.setAccessible(true);
            f.set(v, c);
        } catch (Throwable e) {
            DLog.e(GLToast.class.getSimpleName(), "setContext", e);
        }
    }
}
