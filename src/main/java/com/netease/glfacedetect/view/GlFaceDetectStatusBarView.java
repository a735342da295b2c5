/*
 * Inflates a strip sized to the system status bar height and colors it from a bar_color attribute.
 * The constructor does all the setup. It reads the color resource id first, may swap it for a
 * transparent one on one device model, and only then resolves and applies it. getStatusBarHeight
 * is static, so callers can use it without an instance.
 */
package com.netease.glfacedetect.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.utils.DisplayUtil;

import java.lang.reflect.Field;

public class GlFaceDetectStatusBarView extends LinearLayout {

    private View mStatusBarView;
    private int mStatusBarColor;

    public GlFaceDetectStatusBarView(Context context) {
        this(context, null);
    }

    public GlFaceDetectStatusBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GlFaceDetectStatusBarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs, defStyleAttr);
    }

    private void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Attached to this layout, so the returned view is this view, and the lookup finds the
        // child strip.
        View statusBarView = inflater.inflate(R.layout.statusbar_gl_facedetect_layout, this, true);
        mStatusBarView = statusBarView.findViewById(R.id.status_bar);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.GlFaceDetectStatusBarView, defStyleAttr, 0);
        // A resource id, not a color value; it defaults to the primary color.
        mStatusBarColor = ta.getResourceId(R.styleable.GlFaceDetectStatusBarView_bar_color, R.color.gl_facedetect_colorPrimary);
        // Must run before the color is applied, because it may replace mStatusBarColor.
        fitSpecialModelStatusBar();
        setStatusBarColor(context.getResources().getColor(mStatusBarColor));
        // Below KitKat the strip collapses to zero height.
        mStatusBarView.getLayoutParams().height = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? getStatusBarHeight(context) : 0;
        ta.recycle();
    }

    public void setStatusBarColor(int statusBarColor) {
        mStatusBarView.setBackgroundColor(statusBarColor);
    }

    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        // Reads the internal dimen id by reflection; any failure is printed and leaves the height
        // at 0.
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int statusBarHeightResId = Integer.parseInt(field.get(o).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(statusBarHeightResId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A 0 from either a failure or the resource itself falls back to DisplayUtil.
        if (statusBarHeight == 0) {
            statusBarHeight = DisplayUtil.getStatusBarHeight(context);
        }
        return statusBarHeight;
    }

    private void fitSpecialModelStatusBar() {
        //vivo 状态栏透明
        String model = Build.MODEL;
        if (TextUtils.equals(model, "vivo X6S A")) {
            mStatusBarColor = R.color.gl_facedetect_transparent;
        }
    }
}
