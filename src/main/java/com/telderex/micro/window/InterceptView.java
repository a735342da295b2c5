/*
 * Transparent touch layer laid over the small window that turns touches into window moves. A drag
 * adds the raw finger delta to the window's position and clamps the result to the screen. On
 * release, a short tap opens full screen; otherwise the window slides over 300 ms to the nearer
 * left or right edge. The view also refreshes its screen metrics on configuration changes and
 * passes the change on to the window. setWindow must run before any touch or configuration event,
 * and show() calls it right after attaching.
 */
package com.telderex.micro.window;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;

import com.ralmevex.common.utils.LogUtil;

/**
 * 用于拦截区域事件
 */
public class InterceptView extends View {

    private static final String TAG = "InterceptView";

    private DisplayMetrics mDM;
    /**
     * Raw screen coordinates: the down and up values mark the ends of the gesture for tap
     * detection, the last values track the previous move, and the change values hold the latest
     * per-move delta.
     */
    private float downX, downY, upX, upY, lastX, lastY, changeX, changeY;
    /**
     * Movement below this many pixels on both axes still counts as a tap.
     */
    private int mSlop;
    private boolean isClicked = false;

    private GameFloatWindow mWindow;

    private long downTimeMs;
    /**
     * The current snap animation, or null when idle; its end listener resets the field.
     */
    private ValueAnimator mAnimator;

    public InterceptView(Context context) {
        this(context, null);
    }

    public InterceptView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterceptView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDM = context.getResources().getDisplayMetrics();
        mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public InterceptView(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // A rotation changes the screen size, so the clamping bounds and the slop are refreshed
        // before the window re-places itself.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        LogUtil.d(TAG, "onConfigurationChanged： " + newConfig
                + "\nDisplayMetrics: " + metrics);
        mDM = metrics;
        mSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        mWindow.onConfigChange(newConfig);
    }

    public void setWindow(GameFloatWindow window) {
        mWindow = window;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every action, including down, keeps the rest of the gesture coming to
        // this view.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isClicked = false;
                // cancel() also triggers onAnimationEnd, whose listener clears mAnimator, so a new
                // drag starts from the window's real position without a slide still moving it.
                if (mAnimator != null) {
                    mAnimator.cancel();
                }
                downX = event.getRawX();
                downY = event.getRawY();
                lastX = event.getRawX();
                lastY = event.getRawY();
                downTimeMs = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                // Raw coordinates stay stable while the window moves under the finger, unlike
                // coordinates relative to the view.
                changeX = event.getRawX() - lastX;
                changeY = event.getRawY() - lastY;
                newX = (int) (mWindow.getX() + changeX);
                newY = (int) (mWindow.getY() + changeY);
                // The clamp keeps the whole view on screen; for example, a screen width of 1080
                // and a view width of 425 limit x to the range 0 to 655.
                if (newX < 0) {
                    newX = 0;
                } else if (newX > mDM.widthPixels - getWidth()) {
                    newX = mDM.widthPixels - getWidth();
                }
                if (newY < 0) {
                    newY = 0;
                } else if (newY > mDM.heightPixels - getHeight()) {
                    newY = mDM.heightPixels - getHeight();
                }
                mWindow.updateLocation(newX, newY);
                lastX = event.getRawX();
                lastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                upX = event.getRawX();
                upY = event.getRawY();
                // A tap needs less than the slop on both axes and less than 600 ms; a quick flick
                // that exceeds the slop is treated as a drag.
                isClicked = (Math.abs(upX - downX) < mSlop)
                        && (Math.abs(upY - downY) < mSlop)
                        && ((System.currentTimeMillis() - downTimeMs) < 600);

                final int currentX = mWindow.getX();
                final int currentY = mWindow.getY();
                final int screenH = mDM.heightPixels;
                final int screenW = mDM.widthPixels;

                // The view size is halved with integer division before the add, so x 200 and width
                // 425 give midX 412.
                float midX = (float) (mWindow.getX() + getWidth() / 2);
                float midY = (float) (mWindow.getY() + getHeight() / 2);

                // 贴靠到离中心点较近的左右边缘
                float[] arrs = new float[]{midX, (screenW - midX)};
                // Holds the distances to the left and right edges; findSmall returns the first
                // minimum, so an exact tie docks left. With midX 412 on a 1080-pixel screen, 412 <
                // 668 picks the left edge and endX is 0.
                int position = findSmall(arrs);
                int endX = 0, endY = 0;
                if (position == 0) {
                    endX = 0;
                    endY = mWindow.getY();
                } else if (position == 1) {
                    endX = screenW - getWidth();
                    endY = mWindow.getY();
                }
                if (isClicked) {
                    // A tap first jumps the window to its docked spot, so the stored position is
                    // at an edge, and then hands off to full screen.
                    mWindow.updateLocation(endX, endY);
                    mWindow.toFullscreen();
                } else {
                    if (currentX != endX) {
                        // ofInt without a target object only produces integers; the update
                        // listener moves the window on each frame while keeping its current y.
                        mAnimator = ObjectAnimator.ofInt(currentX, endX);
                        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int animatedX = (int) animation.getAnimatedValue();
                                mWindow.updateLocation(animatedX, mWindow.getY());
                            }
                        });

                    } else if (currentY != endY) {
                        mAnimator = ObjectAnimator.ofInt(currentY, endY);
                        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                int animatedY = (int) animation.getAnimatedValue();
                                mWindow.updateLocation(mWindow.getX(), animatedY);
                            }
                        });
                    }
                    // mAnimator stays null when the window is already docked; any earlier
                    // animation was cancelled on the down event.
                    if (mAnimator != null) {
                        startAnimator();
                    }
                }
                break;
        }
        return true;
    }

    /**
     * A linear scan that returns the index of the smallest value; the strict less-than keeps the
     * earliest index on ties. The array must not be empty.
     */
    private int findSmall(float[] arr) {
        float smallest = arr[0];
        int index = 0;
        for (int i = 1; i < arr.length; i++) {
            if (arr[i] < smallest) {
                smallest = arr[i];
                index = i;
            }
        }
        return index;
    }

    /**
     * Runs a decelerating 300 ms slide; the end listener strips all listeners and nulls the field,
     * so the next release builds a fresh animator.
     */
    private void startAnimator() {
        mAnimator.setInterpolator(new DecelerateInterpolator());
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mAnimator.removeAllUpdateListeners();
                mAnimator.removeAllListeners();
                mAnimator = null;
            }
        });
        mAnimator.setDuration(300).start();
    }
    /**
     * Scratch targets for the move step, meaningful only within a single move event.
     */
    int newX, newY;
}
