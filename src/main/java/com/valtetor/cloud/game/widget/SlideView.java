/*
 * A fixed-size slide-to-unlock track, 188dp by 48dp, on which the user drags a thumb icon from the
 * left end to the right. onSizeChanged builds the track and thumb geometry. onTouchEvent moves
 * thumbBounds, the icon's bounds and thumbRect's right edge together, and onDraw paints the track,
 * a centred hint, the dark thumb backing and the icon from that shared state. On release at the
 * right end the listener's onSuccess is called. On any release or cancel, a 500ms animator slides
 * the thumb back to its 3dp start.
 */
package com.valtetor.cloud.game.widget;

import com.blankj.utilcode.util.SizeUtils;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;


import com.valtetor.cloud.game.ui.CloudGameActivity;

/**
 * 滑动控件
 */
@SuppressLint("ClickableViewAccessibility")
public class SlideView extends View {

    public Paint backgroundPaint;
    public Paint strokePaint;
    public Paint textPaint;
    public Paint thumbPaint;

    public RectF trackRect;
    public RectF thumbRect;

    /**
     * The icon's current position in pixels; touch handling and the animator change only its left
     * edge and derive the right edge from it.
     */
    public Rect thumbBounds;
    public Drawable thumbIcon;
    public float touchStartX;
    public OnUnlockListener unlockListener;
    public ValueAnimator animator;

    public SlideView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    public SlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public final void initPaints() {
        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#CC1A1A22"));
        backgroundPaint.setAntiAlias(true);

        strokePaint = new Paint();
        strokePaint.setColor(Color.parseColor("#33FFFFFF"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(SizeUtils.dp2px(1f));
        strokePaint.setAntiAlias(true);

        textPaint = new Paint();
        textPaint.setColor(Color.parseColor("#66FFFFFF"));
        textPaint.setTextSize(SizeUtils.sp2px(14f));
        textPaint.setAntiAlias(true);

        thumbPaint = new Paint();
        thumbPaint.setColor(Color.parseColor("#1A1A22"));
        thumbPaint.setAntiAlias(true);

        // thumbIcon must not be null, because onSizeChanged and every touch step read its
        // intrinsic size.
        thumbIcon = ResourcesCompat.getDrawable(getResources(), 2131101153, null);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The sizes the parent passes in are ignored, so the view always measures 188dp by 48dp,
        // which is 564 by 144 pixels at a density of 3.
        setMeasuredDimension(SizeUtils.dp2px(188f), SizeUtils.dp2px(48f));
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The track is inset 1dp on every side; at 564 by 144 pixels and density 3 it runs from
        // (3,3) to (561,141), so its width is 558.
        trackRect = new RectF(SizeUtils.dp2px(1f), SizeUtils.dp2px(1f), w - SizeUtils.dp2px(1f),
            h - SizeUtils.dp2px(1f));
        // The Rect takes right and bottom, not width and height, so the thumb starts at 3dp with
        // its right and bottom edges at 3dp plus the icon's intrinsic size.
        thumbBounds = new Rect(SizeUtils.dp2px(3f), SizeUtils.dp2px(3f),
            SizeUtils.dp2px(3f) + thumbIcon.getIntrinsicWidth(),
            SizeUtils.dp2px(3f) + thumbIcon.getIntrinsicHeight());
        thumbIcon.setBounds(thumbBounds);
        // thumbRect starts out equal to thumbBounds, and afterwards only its right edge moves, so
        // the dark backing reaches from the 3dp start to the thumb's right edge.
        thumbRect = new RectF(SizeUtils.dp2px(3f), SizeUtils.dp2px(3f),
            SizeUtils.dp2px(3f) + thumbIcon.getIntrinsicWidth(),
            SizeUtils.dp2px(3f) + thumbIcon.getIntrinsicHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        float x = event.getX();
        float y = event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // A drag can only begin on the thumb; returning false for a down event elsewhere
                // means this view receives no more events from that gesture.
                if (thumbBounds.contains((int)x, (int)y)) {
                    touchStartX = x;
                } else {
                    return false;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (Math.abs(x - touchStartX) <= 0) {
                    // don't move or just click down
                    break;
                }
                // The right limit leaves the icon 2dp short of the track width: with a 558-pixel
                // track and, say, a 126-pixel icon at density 3, left stops at 558 - 6 - 126 =
                // 426.
                if (thumbBounds.left + x - touchStartX + thumbIcon.getIntrinsicWidth() >
                    trackRect.width() - SizeUtils.dp2px(2f)) {
                    // moving outside right boundary
                    thumbBounds.left = (int)(trackRect.width() - SizeUtils.dp2px(2f)
                        - thumbIcon.getIntrinsicWidth());
                } else if (thumbBounds.left + x - touchStartX < SizeUtils.dp2px(3f)) {
                    // moving outside left boundary
                    thumbBounds.left = SizeUtils.dp2px(3f);
                } else {
                    // moving inside
                    int dx = (int) (x - touchStartX);
                    thumbBounds.left += dx;
                    x = touchStartX + dx;
                }
                // All three are updated together so the drawn icon and the backing's right edge
                // match thumbBounds.
                thumbBounds.right = thumbBounds.left + thumbIcon.getIntrinsicWidth();
                thumbIcon.setBounds(thumbBounds);
                thumbRect.right = thumbBounds.right;
                // The position is advanced by the distance applied on each move, so every step adds
                // only the change since the last event and any fractional rest carries over.
                touchStartX = x;
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP: {
                // The threshold is the same right limit the drag clamps to, so only a thumb
                // dragged all the way to the end counts.
                if (thumbBounds.left >= trackRect.width() - SizeUtils.dp2px(2f) - thumbIcon.getIntrinsicWidth()) {
                    // moving to the end
                    if (unlockListener != null) {
                        ((CloudGameActivity.SlideUnlockListener) unlockListener).onSuccess();
                    }
                }
                // Success or not, the thumb animates from wherever it was released back to 3dp.
                getAnimator().setIntValues(thumbBounds.left, SizeUtils.dp2px(3f));
                getAnimator().start();
                break;
            }
            case MotionEvent.ACTION_CANCEL: {
                getAnimator().setIntValues(thumbBounds.left, SizeUtils.dp2px(3f));
                getAnimator().start();
                break;
            }
            default:
                break;
        }
        return true;
    }

    /**
     * The animator is created once, on first use, and then reused by both release and cancel.
     */
    private ValueAnimator getAnimator() {
        if (animator == null) {
            animator = new ValueAnimator();
            animator.setDuration(500);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Each frame sets left from the animated value, then derives right, the icon
                    // bounds and the backing's right edge, the same way a drag step does.
                    thumbBounds.left = (Integer)animation.getAnimatedValue();
                    thumbBounds.right = thumbBounds.left + thumbIcon.getIntrinsicWidth();
                    thumbIcon.setBounds(thumbBounds);
                    thumbRect.right = thumbBounds.right;
                    invalidate();
                }
            });
        }
        return animator;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(trackRect, SizeUtils.dp2px(24f), SizeUtils.dp2px(24f), backgroundPaint);
        canvas.drawRoundRect(trackRect, SizeUtils.dp2px(24f), SizeUtils.dp2px(24f), strokePaint);
        CharSequence chars = getResources().getText(2131363165);
        float textWidth = textPaint.measureText(chars.toString());
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent from the middle lowers
        // the baseline until the glyphs are centred; a 138-pixel-tall track with ascent -40 and
        // descent 10 gives 69 + 15 = 84.
        float baseLine = trackRect.height() * 0.5f - (fontMetrics.ascent + fontMetrics.descent) / 2;
        // The text is centred in the part of the track to the right of a 44dp start area: at
        // density 3, a 558-pixel track and 200-pixel text give (558 - 200 - 132) / 2 + 132 = 245.
        canvas.drawText(chars.toString(),
            (trackRect.width() - textWidth - SizeUtils.dp2px(44f)) / 2 + SizeUtils.dp2px(44f), baseLine,
            textPaint);
        // The backing is drawn before the icon so the icon sits on top of it.
        canvas.drawRoundRect(thumbRect, SizeUtils.dp2px(24f), SizeUtils.dp2px(24f), thumbPaint);
        thumbIcon.draw(canvas);
    }

    /**
     * OnUnlockListener declares no methods, and onTouchEvent casts the stored listener to
     * CloudGameActivity.SlideUnlockListener to call onSuccess, so any listener set here must be of
     * that type.
     */
    public void setOnUnlockListener(OnUnlockListener listener) {
        unlockListener = listener;
    }

    public interface OnUnlockListener {
    }
}
