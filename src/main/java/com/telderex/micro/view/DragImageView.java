/*
 * Turns an image into a floating button that follows the finger and, when released, snaps back so
 * at least half of it stays on screen, while still reporting short taps as clicks. A touch-down
 * records where inside the view the finger landed, its screen position and the time. Moves
 * reposition the view only after the finger has left a small radius. The up or cancel event then
 * decides between a click and the end of a drag. The click listener is kept in a field and invoked
 * from onTouchEvent instead of through the standard View click path.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telderex.micro.tools.ApkUtils;

public class DragImageView extends ImageView {
    private static final String TAG = "DragImageView";
    /**
     * Radius in pixels around the touch-down point inside which the gesture still counts as a tap;
     * a move must go beyond it before the view follows.
     */
    private static final float CLICK_MIN_DELTA = 18f;
    /**
     * Finger offset inside the view at touch-down, subtracted from raw screen positions so the
     * grabbed point stays under the finger.
     */
    private float mOffsetEventX;
    private float mOffsetEventY;
    private float mScreenWidth;
    private float mScreenHeight;
    private float mInitRawX;
    private float mInitRawY;
    private OnClickListener mOnClickListener;
    private long mInitTimeMs;

    public DragImageView(Context context) {
        this(context, null);
    }

    public DragImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    public DragImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    private void initialize() {
        // Screen size is read once here and later used as the clamp bounds when a drag ends.
        DisplayMetrics metrics = ApkUtils.getWindowDisplayMetrics(getContext());
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        Log.d(TAG, "mScreenWidth = " + mScreenWidth + ", mScreenHeight = " + mScreenHeight);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void setOnClickListener(OnClickListener onClickListener) {
        // Not passed to super, so the built-in click handling never fires; onTouchEvent calls this
        // listener itself.
        mOnClickListener = onClickListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // getAction is not masked, so multi-pointer actions that carry a pointer index fall
        // through to the default branch.
        int eventAction = event.getAction();

        switch (eventAction) {
            case MotionEvent.ACTION_DOWN:
                mOffsetEventX = event.getX();
                mOffsetEventY = event.getY();
                mInitRawX = event.getRawX();
                mInitRawY = event.getRawY();
                mInitTimeMs = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:
                float moveDistance = distance(event.getRawX(), event.getRawY(), mInitRawX, mInitRawY);
                // The view stays still until the finger is more than CLICK_MIN_DELTA from the down
                // point; after a 30 px move, for example, it tracks the finger on every move
                // event.
                if (moveDistance > CLICK_MIN_DELTA) {
                    setX(event.getRawX() - mOffsetEventX);
                    setY(event.getRawY() - mOffsetEventY);
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float upDistance = distance(event.getRawX(), event.getRawY(), mInitRawX, mInitRawY);
                long delta = System.currentTimeMillis() - mInitTimeMs;

                // A tap needs the release within CLICK_MIN_DELTA of the down point and within 1000
                // ms, and a cancel event meeting both also clicks. Only the end position is
                // measured, so a quick drag away and back near the start still counts as a click.
                if (upDistance <= CLICK_MIN_DELTA && delta <= 1000) {
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(this);
                    }
                } else {
                    // keep at least half of the view inside the screen
                    float x = getX() < -getWidth()/2 ? -getWidth()/2 : getX() > mScreenWidth - getWidth()/2 ? mScreenWidth - getWidth()/2 : getX();
                    float y = getY() < -getHeight()/2 ? -getHeight()/2 : getY() > mScreenHeight - getHeight()/2 ? mScreenHeight - getHeight()/2 : getY();
                    // Each axis is clamped to [-size/2, screen - size/2] using integer halves; a
                    // 100 px wide view on a 1080 px screen has x = -80 moved to -50 and x = 1050
                    // moved to 1030.
                    setX(x);
                    setY(y);
                }

                break;
            default:
                break;
        }
        // Returning true for every action, ACTION_DOWN included, keeps the move and up events of
        // the gesture coming to this view.
        return true;
    }

    private int findSmall(float[] array) {
        float s = array[0];
        int id = 0;
        for (int i = 1; i < array.length; i++) {
            if (array[i] < s) {
                s = array[i];
                id = i;
            }
        }
        return id;
    }

    /**
     * Euclidean distance; points 3 px apart horizontally and 4 px vertically give 5.
     */
    private float distance(float xa, float ya, float xb, float yb) {
        float x = Math.abs(xa - xb);
        float y = Math.abs(ya - yb);
        return (float) Math.sqrt(x * x + y * y);
    }

}
