/*
 * Draws a square view holding a circular gauge: an optional background disc, two overlapping sine
 * waves filled downward and clipped to the circle, and an optional centered percentage. The
 * constructor sets paint defaults, overrides them from XML attributes, and may start a timer.
 * onMeasure fixes the side length and radius that drawing and setProgress rely on. setProgress
 * raises the wave baseline, while a timer task shifts the wave phase on a background thread and
 * asks for redraws with postInvalidate.
 */
package com.telderex.micro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Region;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import com.telderex.micro.R;

import java.util.Timer;
import java.util.TimerTask;

public class YikeWaterPoloView extends View {

    private int len, bgCircleColor, progressTextColor, waterColor;
    private float radius, progressTextSize, move, progress;
    private Paint waterPaint;
    private Path waterPath;
    private Timer mTimer;
    private boolean isAutoMove, isShowProgress, isShowCircle;
    private Paint.FontMetrics fontMetrics;

    public YikeWaterPoloView(Context context) {
        this(context, null);
    }

    public YikeWaterPoloView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initView must run before initAttr because its colors are the fallbacks used when an
     * attribute is absent; initData runs last since it reads isAutoMove from the attributes.
     */
    public YikeWaterPoloView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
        initAttr(context, attrs);
        initData();
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.YikeWaterPoloView);
        waterColor = typedArray.getColor(R.styleable.YikeWaterPoloView_yike_waterColor, waterColor);
        bgCircleColor = typedArray.getColor(R.styleable.YikeWaterPoloView_yike_circleBackgroundColor, bgCircleColor);
        isShowProgress = typedArray.getBoolean(R.styleable.YikeWaterPoloView_yike_showProgress, false);
        progressTextColor = typedArray.getColor(R.styleable.YikeWaterPoloView_yike_progressTextColor, progressTextColor);
        progressTextSize = typedArray.getDimension(R.styleable.YikeWaterPoloView_yike_progressTextSize, progressTextSize);
        isShowCircle = typedArray.getBoolean(R.styleable.YikeWaterPoloView_yike_showCircle, false);
        isAutoMove = typedArray.getBoolean(R.styleable.YikeWaterPoloView_yike_isAutoMove, false);
        typedArray.recycle();
    }


    private void initView(Context context) {
        waterPaint = new Paint();
        waterPaint.setAntiAlias(true);
        waterPaint.setDither(true);
        waterPaint.setTextAlign(Paint.Align.CENTER);
        waterPath = new Path();
        waterColor = Color.parseColor("#804198DD");
        bgCircleColor = Color.parseColor("#80FFFFFF");
        progressTextColor = Color.BLACK;
        fontMetrics = new Paint.FontMetrics();
    }

    private void initData() {
        if (isAutoMove) {
            moveWaterLine();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The view is forced square using the smaller available side, and radius is half of it, so
        // the circle fills the square.
        len = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        radius = len / 2f;
        // Text size is applied here because its clamp depends on radius, which is only known after
        // measuring.
        setTextSize(progressTextSize);
        waterPaint.getFontMetrics(fontMetrics);
        setMeasuredDimension(len, len);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isShowCircle) {
            //画背景圆
            waterPaint.setColor(bgCircleColor);
            canvas.drawCircle(radius, radius, radius, waterPaint);
        }
        //画水位
        drawWaterView(canvas);
        if (isShowProgress) {
            //画百分比
            waterPaint.setColor(progressTextColor);
            // Subtracting half of ascent plus descent centers the glyphs vertically on the
            // circle's center; center alignment already handles x.
            float toY = radius - ((fontMetrics.ascent + fontMetrics.descent) / 2);
            canvas.drawText(progress + "%", radius, toY, waterPaint);
        }
    }

    /**
     * Pixel height of the wave baseline above the bottom edge, set from progress and len in
     * setProgress.
     */
    int up = 0;

    private void drawWaterView(Canvas canvas) {
        canvas.save();
        float toY;
        //设置Y值，将x轴传入对应的sin函数内，然后算出对应sin函数的Y值，由于sin函数值域[-1, 1]
        //所以要将值设定为在屏幕上大一些的区间，为此我们假定某一时刻sin函数值域为[-10, 10]
        //这样，我们只要再给每条线一个偏移量，就能满足需求
        float omega = (float) (Math.PI * 2 / len);
        //画竖线
        waterPath.reset();
        waterPaint.setColor(waterColor);
        //判断安卓版本是否大于28
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            canvas.clipPath(waterPath);
        }

        waterPath.addCircle(len / 2f, len / 2f, radius, Path.Direction.CCW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipPath(waterPath);
        } else {
            // From API 28 clipPath rejects Region.Op.REPLACE, hence the split; before that,
            // REPLACE swaps in the circle as the clip.
            canvas.clipPath(waterPath, Region.Op.REPLACE);
        }
        // Since radius is len/2 this moves the origin to the bottom edge, so upward y values are
        // negative and each line runs from the wave down to len, trimmed by the circle clip.
        canvas.translate(0, len / 2f + radius);
        for (int i = 0; i < len; i++) {
            // With len 200 and progress 50, up is 100, so toY swings between -110 and -90 around
            // the middle of the circle.
            toY = (float) (10 * Math.sin(omega * i + move) - up);
            canvas.drawLine(i, toY, i, len, waterPaint);
        }
        //画第二条竖线，添加偏移量
        for (int i = 0; i < len; i++) {
            // A larger amplitude and a phase offset of 10 radians keep this wave's crests from
            // lining up with the first one.
            toY = (float) (15 * Math.sin(omega * i + move + 10) - up);
            canvas.drawLine(i, toY, i, len, waterPaint);
        }
        canvas.restore();
    }

    /**
     * 水位线一直移动
     */
    public void moveWaterLine() {
        if (mTimer == null) {
            mTimer = new Timer();
        }
        // First tick after 500 ms, then every 1000 ms; each call adds another task to the same
        // timer.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                move += 1;
                // Wraps the phase back to zero once it passes len, keeping the value bounded.
                if (move > len) {
                    move = 0;
                }
                postInvalidate();
            }
        }, 500, 1000);
    }

    /**
     * 取消定时器运动
     */
    public void release() {
        if (mTimer != null) {
            mTimer.cancel();
            // A cancelled Timer cannot schedule again, so clearing it lets moveWaterLine create a
            // fresh one.
            mTimer = null;
        }
    }

    /**
     * 设置文字大小
     * @param size
     */
    public void setTextSize(float size) {
        // Zero or oversized sizes fall back to a quarter of the side: with len 200, any size over
        // 50 becomes 50.
        if (size == 0 || size > radius / 2) {
            size = radius / 2;
        }
        waterPaint.setTextSize(size);
    }

    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 100) {
            progress = 100;
        }
        this.progress = progress;
        // Uses len at call time, and onMeasure does not recompute up, so a call made before
        // measuring leaves up at 0.
        up = (int) ((progress / 100f) * len);
        postInvalidate();
    }

    /**
     * 显示或隐藏百分比
     * @param isShow
     */
    public void openProgressText(boolean isShow) {
        isShowProgress = isShow;
    }

    /**
     * 显示或隐藏圆形背景色
     * @param isShow
     */
    public void setShowCircle(boolean isShow) {
        this.isShowCircle = isShow;
    }
}
