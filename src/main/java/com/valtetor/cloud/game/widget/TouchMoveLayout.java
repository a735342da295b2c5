/*
 * Hosts two draggable children, a floating view and a secondary view, and moves them with a
 * ViewDragHelper that clamps each drag slightly past the edges and snaps the view to the nearer
 * side on release. onInterceptTouchEvent and onTouchEvent feed events into the helper, whose
 * callback records positions in the public coordinate fields and reports capture and release to
 * the listener. computeScroll drives the settle animation and, once it ends, re-lays out both
 * children and may notify the listener again based on a stored preference. The two children must
 * be found in onFinishInflate before any touch or draw reaches this layout.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.blankj.utilcode.util.SizeUtils;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;


import com.valtetor.cloud.game.R;
import com.valtetor.cloud.game.ui.CloudGameActivity;

public class TouchMoveLayout extends FrameLayout {

    public ViewDragHelper dragHelper;
    public View secondaryView;
    /**
     * Used in onViewReleased to decide the snap side; it is zero until the first size change.
     */
    public int halfWidth; // 控件宽度的 1/2
    public View floatView;
    /**
     * Last known position of the secondary view, updated while it moves and set to its snap target
     * on release.
     */
    public int secondaryLeft, secondaryTop;
    public int floatLeft, floatTop;
    public OnDragViewTouchedListener dragListener;
    /**
     * Horizontal position of the last ACTION_DOWN, compared against later moves in
     * onInterceptTouchEvent.
     */
    public float lastTouchX;

    public TouchMoveLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDragHelper();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        halfWidth = w / 2;
    }

    /**
     * init
     */
    public final void initDragHelper() {
        dragHelper = ViewDragHelper.create(this, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View child, int pointerId) {
                // 移动第二个窗口
                if (child == secondaryView && secondaryView.getVisibility() == VISIBLE) {
                    if (dragListener != null) {
                        ((CloudGameActivity.DragViewTouchedListener) dragListener).onDragCaptured(child);
                    }
                    return true;
                }
                // 移动浮窗
                if (child == floatView && floatView.getVisibility() == VISIBLE) {
                    if (dragListener != null) {
                        ((CloudGameActivity.DragViewTouchedListener) dragListener).onDragCaptured(child);
                    }
                    return true;
                }
                return false;
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
                if (changedView == floatView) {
                    floatTop = floatView.getTop();
                    floatLeft = floatView.getLeft();
                } else if (changedView == secondaryView) {
                    secondaryTop = secondaryView.getTop();
                    secondaryLeft = secondaryView.getLeft();
                }
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // 水平，限定区域
                int minLeft = getPaddingLeft() - SizeUtils.dp2px(8.0F);
                int maxRight = getWidth() - child.getWidth() - minLeft + SizeUtils.dp2px(8.0F);
                return Math.min(Math.max(left, minLeft), maxRight);
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                // 垂直，限定区域
                int minTop = getPaddingTop() - SizeUtils.dp2px(8.0F);
                int maxBtm = getHeight() - child.getHeight() - minTop + SizeUtils.dp2px(8.0F);
                return Math.min(Math.max(top, minTop), maxBtm);
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return 1;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return 1;
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                boolean isLeft = false;
                // 移动浮标一半以上在屏幕左侧
                if (releasedChild == floatView) {
                    // The child's centre decides the side; with halfWidth 500, left 300 and width
                    // 200 the centre is 400, so it snaps left.
                    if (releasedChild.getLeft() + releasedChild.getMeasuredWidth() / 2 < halfWidth) {
                        // The floating view snaps 8dp beyond either edge, so part of it stays
                        // off-screen.
                        floatLeft = -SizeUtils.dp2px(8.0F);
                        isLeft = true;
                    } else {
                        floatLeft = getMeasuredWidth() - releasedChild.getMeasuredWidth() + SizeUtils.dp2px(8.0F);
                    }
                    floatTop = floatView.getTop();
                    dragHelper.settleCapturedViewAt(floatLeft, floatTop);
                    if (dragListener != null) {
                        ((CloudGameActivity.DragViewTouchedListener) dragListener).onDragReleased(releasedChild, isLeft);
                    }
                    invalidate();
                } else if (releasedChild == secondaryView) {
                    if (releasedChild.getLeft() + releasedChild.getMeasuredWidth() / 2 < halfWidth) {
                        secondaryLeft = SizeUtils.dp2px(20.0F);
                        isLeft = true;
                    } else {
                        secondaryLeft = getMeasuredWidth() - releasedChild.getMeasuredWidth() - SizeUtils.dp2px(20.0F);
                    }

                    // Vertical margin that centres the view in a 220dp band; at density 2 with
                    // height 200 it is (440-200)/2 = 120, so in a 1000px layout the top is clamped
                    // to 120..680.
                    int iOSHeight = (SizeUtils.dp2px(220.0F) - secondaryView.getMeasuredHeight()) / 2;
                    secondaryTop = Math.min(Math.max(iOSHeight, secondaryView.getTop()), getMeasuredHeight() - iOSHeight - secondaryView.getMeasuredHeight());

                    // Only starts the animation; computeScroll advances it frame by frame.
                    dragHelper.settleCapturedViewAt(secondaryLeft, secondaryTop);
                    if (dragListener != null) {
                        ((CloudGameActivity.DragViewTouchedListener) dragListener).onDragReleased(releasedChild, isLeft);
                    }
                    invalidate();
                }
            }
        });
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Both lookups must succeed, because computeScroll reads these views without null checks.
        floatView = findViewById(R.id.rl_show);
        secondaryView = findViewById(R.id.float_iv_switch);
    }

    // 接收手势事件，处理拖动
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 移动
        dragHelper.processTouchEvent(event);
        boolean res = super.onTouchEvent(event);
        // Claims the event while the captured view is under the pointer, so the rest of the
        // gesture keeps reaching the helper.
        if (dragHelper.isCapturedViewUnder((int) event.getX(), (int) event.getY())) {
            res = true;
        }
        return res;
    }

    // 拦截子view事件，优先处理子view拖拽
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        boolean res = dragHelper.shouldInterceptTouchEvent(event);
        float currentX = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = currentX;
                break;
            case MotionEvent.ACTION_MOVE:
                // Any horizontal move of more than 1px since the down is intercepted, even when no
                // child is captured, which diverts the gesture from the children to onTouchEvent.
                if (Math.abs(currentX - lastTouchX) > 1) {
                    res = true;
                }
                break;
            default:
                break;
        }
        return res;
    }

    @Override
    public void computeScroll() {
        // Runs during each draw; while the settle continues, invalidate schedules the next frame.
        if (dragHelper.continueSettling(true))
            invalidate();
        else {
            int floatLeft = floatView.getLeft();
            int floatTop = floatView.getTop();
            // Re-applies each child's current bounds once settling ends.
            floatView.layout(floatLeft, floatTop, floatLeft + floatView.getWidth(), floatTop + floatView.getHeight());

            int secondaryLeft = secondaryView.getLeft();
            int secondaryTop = secondaryView.getTop();
            secondaryView.layout(secondaryLeft, secondaryTop, secondaryLeft + secondaryView.getWidth(), secondaryTop + secondaryView.getHeight());

            // 悬浮开关打开时，按第二个窗口所在的半边通知监听
            boolean isShowFloat = SPUtils.getInstance().getBoolean("sp_multi_open_game_float_switch", false);
            if (isShowFloat) {
                // This compares against the screen width, not this layout's width, and passes a
                // null view; it runs on every draw where nothing is settling.
                if (secondaryLeft < (ScreenUtils.getScreenWidth() / 2)) {
                    ((CloudGameActivity.DragViewTouchedListener) dragListener).onDragReleased(null, true);
                } else {
                    ((CloudGameActivity.DragViewTouchedListener) dragListener).onDragReleased(null, false);
                }
            }
        }
    }

    public void setOnDragViewTouchedListener(OnDragViewTouchedListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface OnDragViewTouchedListener {
    }
}
