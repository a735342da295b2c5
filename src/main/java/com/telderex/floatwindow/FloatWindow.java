/*
 * Shows an app's view in its own window through WindowManager, configured by a Builder whose
 * fields FloatWindowImpl keeps reading for its whole life. The impl keeps one LayoutParams. The
 * first show adds the view, later shows only change its visibility, and dismiss removes it. Every
 * position change goes through relayout, which touches WindowManager only while the view is added.
 * A touch listener set at construction turns a press into either a click or a drag, and a release
 * after a drag in slide mode animates x to the nearer side edge. Moves and animation start and end
 * are reported to the optional ViewStateListener.
 */
package com.telderex.floatwindow;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

/**
 * Floating views over an activity, built with {@link #with(Context)}.
 * Move types: 1 fixed, 2 dragged freely, 3 dragged and then slid to the nearer side edge.
 */
public class FloatWindow {

    public static final int MOVE_FIXED = 1;
    public static final int MOVE_ACTIVE = 2;
    public static final int MOVE_SLIDE = 3;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    /**
     * Defaults are wrap-content size at (0, 0), slide move type with zero margins, and a 300 ms
     * animation with the animator's default interpolator. The impl keeps this builder, so
     * listeners, move type, margins, duration and interpolator are read from it at use time, while
     * size and start position are copied once into the LayoutParams.
     */
    public static class Builder {
        final Context context;
        View view;
        String tag;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int x;
        int y;
        int moveType = MOVE_SLIDE;
        int slideLeftMargin;
        int slideRightMargin;
        long duration = 300;
        TimeInterpolator interpolator;
        View.OnClickListener clickListener;
        ViewStateListener stateListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setX(int x) {
            this.x = x;
            return this;
        }

        public Builder setY(int y) {
            this.y = y;
            return this;
        }

        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }

        public Builder setViewStateListener(ViewStateListener listener) {
            this.stateListener = listener;
            return this;
        }

        /**
         * A view is required because the impl attaches its touch listener to it at construction;
         * the window itself is not added until show.
         */
        public IFloatWindow build() {
            if (view == null) {
                throw new IllegalArgumentException("View has not been set!");
            }
            return new FloatWindowImpl(this);
        }
    }

    static class FloatWindowImpl implements IFloatWindow {
        private final Builder mB;
        private final WindowManager mWindowManager;
        private final WindowManager.LayoutParams mParams;
        private boolean mAdded;
        private boolean mShowing;

        FloatWindowImpl(Builder builder) {
            mB = builder;
            mWindowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
            mParams = new WindowManager.LayoutParams();
            // An Activity context gets an ordinary application window; any other context gets the
            // overlay window type, which the system only allows with the draw-over-other-apps
            // permission.
            mParams.type = builder.context instanceof Activity
                    ? WindowManager.LayoutParams.TYPE_APPLICATION : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            mParams.format = PixelFormat.RGBA_8888;
            // Not focusable, so key input keeps going to the window below; no layout limits lets x
            // and y place the view partly off screen.
            mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            // Top-start gravity makes x and y offsets from the top-left corner in left-to-right
            // layouts, which the drag arithmetic and slideToEdge assume.
            mParams.gravity = android.view.Gravity.START | android.view.Gravity.TOP;
            mParams.width = builder.width;
            mParams.height = builder.height;
            mParams.x = builder.x;
            mParams.y = builder.y;
            // Because onTouch consumes the press, the view's own click handling never runs; clicks
            // arrive only through the builder's click listener.
            builder.view.setOnTouchListener(new DragListener());
        }

        @Override
        public void show() {
            // Adding the same view a second time makes WindowManager throw, so mAdded limits
            // addView to the first show or the first show after dismiss.
            if (!mAdded) {
                mWindowManager.addView(mB.view, mParams);
                mAdded = true;
            }
            mB.view.setVisibility(View.VISIBLE);
            mShowing = true;
            if (mB.stateListener != null) {
                mB.stateListener.onShow();
            }
        }

        @Override
        public void hide() {
            // The window stays added and only the view becomes invisible, so a later show restores
            // it without another addView.
            mB.view.setVisibility(View.INVISIBLE);
            mShowing = false;
            if (mB.stateListener != null) {
                mB.stateListener.onHide();
            }
        }

        @Override
        public void dismiss() {
            if (mAdded) {
                // removeViewImmediate removes the view synchronously, so the same view can be
                // added again at once; mParams keeps the last position for that next show.
                mWindowManager.removeViewImmediate(mB.view);
                mAdded = false;
            }
            mShowing = false;
            if (mB.stateListener != null) {
                mB.stateListener.onDismiss();
            }
        }

        @Override
        public boolean isShowing() {
            // Reflects the last show, hide or dismiss call rather than asking the window.
            return mShowing;
        }

        @Override
        public int getX() {
            return mParams.x;
        }

        @Override
        public int getY() {
            return mParams.y;
        }

        @Override
        public void updateX(int x) {
            // Unlike moveTo, updateX and updateY don't call onPositionUpdate; before show they
            // only change where the first addView places the view.
            mParams.x = x;
            relayout();
        }

        @Override
        public void updateY(int y) {
            mParams.y = y;
            relayout();
        }

        /**
         * Drag and slide positions both pass through here, so the listener sees every intermediate
         * position, not only the final one.
         */
        private void moveTo(int x, int y) {
            mParams.x = x;
            mParams.y = y;
            relayout();
            if (mB.stateListener != null) {
                mB.stateListener.onPositionUpdate(x, y);
            }
        }

        /**
         * Before show or after dismiss there is no window to update, so only mParams changes.
         */
        private void relayout() {
            if (mAdded) {
                mWindowManager.updateViewLayout(mB.view, mParams);
            }
        }

        /**
         * Slides to the nearer of the left and right screen edges.
         */
        private void slideToEdge() {
            int screenWidth = mB.context.getResources().getDisplayMetrics().widthPixels;
            // Before the view is measured getWidth is 0, so the requested width is used instead;
            // WRAP_CONTENT and MATCH_PARENT are negative and count as 0.
            int viewWidth = mB.view.getWidth() > 0 ? mB.view.getWidth() : Math.max(mParams.width, 0);
            int startX = mParams.x;
            // The view's centre picks the side: on a 1080 px screen a 200 px view at x 400 has
            // centre 500 < 540 and slides to slideLeftMargin, while at x 450 its centre 550 sends
            // it to 1080 − 200 − slideRightMargin.
            int endX = startX + viewWidth / 2 < screenWidth / 2
                    ? mB.slideLeftMargin : screenWidth - viewWidth - mB.slideRightMargin;
            ValueAnimator animator = ValueAnimator.ofInt(startX, endX);
            animator.setDuration(mB.duration);
            if (mB.interpolator != null) {
                animator.setInterpolator(mB.interpolator);
            }
            // Each frame changes only x, keeping the y where the drag left the view.
            animator.addUpdateListener(a -> moveTo((int) a.getAnimatedValue(), mParams.y));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (mB.stateListener != null) {
                        mB.stateListener.onMoveAnimEnd();
                    }
                }
            });
            // onMoveAnimStart fires before start(), and onMoveAnimEnd comes from the animator's
            // end callback after the last frame.
            if (mB.stateListener != null) {
                mB.stateListener.onMoveAnimStart();
            }
            animator.start();
        }

        /**
         * Raw screen coordinates are used because the view moves under the finger, so coordinates
         * relative to the view would shift with every moveTo.
         */
        private class DragListener implements View.OnTouchListener {
            private float mDownRawX;
            private float mDownRawY;
            private int mStartX;
            private int mStartY;
            private boolean mDragged;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int touchSlop = ViewConfiguration.get(v.getContext()).getScaledTouchSlop();
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownRawX = event.getRawX();
                        mDownRawY = event.getRawY();
                        // The window position at press time is the base, and each move adds the
                        // total offset from the press rather than a per-event delta, so the (int)
                        // truncation never accumulates.
                        mStartX = mParams.x;
                        mStartY = mParams.y;
                        mDragged = false;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - mDownRawX;
                        float dy = event.getRawY() - mDownRawY;
                        // Until the finger leaves the touch-slop square the gesture is still a
                        // tap; with a slop of 24 px, a move of (10, 15) stays a tap. Once
                        // exceeded, mDragged stays true until the next press, even if the finger
                        // comes back.
                        if (!mDragged && Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) {
                            return true;
                        }
                        mDragged = true;
                        // A fixed window still marks the gesture as dragged, so a long finger move
                        // on it is neither a click nor a slide; it only produces the move-end
                        // callback below.
                        if (mB.moveType != MOVE_FIXED) {
                            moveTo(mStartX + (int) dx, mStartY + (int) dy);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                    // A cancelled gesture ends the same way as a release.
                    case MotionEvent.ACTION_CANCEL:
                        if (!mDragged) {
                            if (mB.clickListener != null) {
                                mB.clickListener.onClick(v);
                            }
                        } else if (mB.moveType == MOVE_SLIDE) {
                            slideToEdge();
                        } else if (mB.stateListener != null) {
                            mB.stateListener.onMoveAnimEnd();
                        }
                        return true;
                    // Other actions, including second-pointer events whose action value carries a
                    // pointer index, are not consumed.
                    default:
                        return false;
                }
            }
        }
    }
}
