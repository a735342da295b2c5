/*
 * Draws a circular track and a progress arc whose meaning depends on progressStyle. Style 1 draws
 * a fixed-length arc starting at the progress angle, style 2 sweeps progress degrees from the top,
 * and drawText mode draws the style 2 arc with a centered percent label. Size, arc length and
 * paint settings are fixed in onAttachedToWindow from the field values at that moment.
 * startAnimation posts the runnable for the current style to a main-looper Handler; both runnables
 * are built with this bar, and the static accessors expose its progress, speed, handler and sweep
 * runnable. Detaching calls resetProgress, which zeroes progress and drops everything posted.
 */
package com.netease.cc.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import meltefen.CircleProgressRunnable;
import meltefen.CircleProgressUpdater;

import com.netease.ccrecordlivesdk.R;

public class CircleProgressBar extends View
{

	public int progressStrokeWidth           = 4;

	/**
	 * Copied from progressStrokeWidth once at construction; a later change to one doesn't reach
	 * the other.
	 */
	public int circleStrokeWidth = progressStrokeWidth;

	/**
	 * Used as the sweep angle of the style 1 arc; set on attach by setUpBarLength.
	 */
	public float arcLength                   = 0;

	public int lengthRatio                   = 8;                   // 弧长比率

	/**
	 * Degrees: the sweep in style 2 and drawText mode, and the start offset in style 1.
	 */
	public float progress                    = 0;

	/**
	 * Any value other than 1 or 2 draws only the track and posts nothing.
	 */
	public int progressStyle                 = 1;                   // 1:顺时间,2、百分比

	public int sweepSpeed                    = 8;                   // 移动速度

	public float padding                     = 3;                   // 描边padding

	public int circleColor                   = 0xff888888;          // 圆默认颜色

	public int progressColor                 = 0xffff0000;          // 进度条默认颜色

	public int textColor                     = 0xff888888;          // 文字默认颜色
	public int textSize                      = 0;
	/**
	 * Number shown in the label; it is separate from progress.
	 */
	public int progressPercent               = 0;
	public boolean drawText                  = false;
	public Paint circlePaint;

	public Paint progressPaint;

	public Paint textPaint;

	public RectF arcRect;

	/** 运动的handler */
	public Handler handler;

	/** 运动的runnable */
	public Runnable sweepRunnable            = new CircleProgressRunnable(this);

	public Runnable percentRunnable          = new CircleProgressUpdater(this);

	public CircleProgressBar(Context context)
	{
		// No attributes are read here, so every field keeps its default.
		super(context.getApplicationContext());
		initPaints();
	}

	public CircleProgressBar(Context context, AttributeSet attrs)
	{
		super(context.getApplicationContext(), attrs);

		// 读取layout属性
		TypedArray type = context.getApplicationContext().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
		circleColor = type.getColor(R.styleable.CircleProgressBar_progressbarCircleColor, circleColor);
		progressColor = type.getColor(R.styleable.CircleProgressBar_progressbarColor, progressColor);
		textColor = type.getColor(R.styleable.CircleProgressBar_textColor, textColor);
		// Read as a dimension and truncated, e.g. 8.7 becomes 8.
		lengthRatio = (int) type.getDimension(R.styleable.CircleProgressBar_progressbarLengthRatio, lengthRatio);
		padding = type.getDimension(R.styleable.CircleProgressBar_padding, padding);
		textSize = (int) type.getDimension(R.styleable.CircleProgressBar_textSize, textSize);
		drawText = type.getBoolean(R.styleable.CircleProgressBar_drawText, drawText);
		type.recycle();
		initPaints();
	}

	// override method

	@Override
	public void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		// 这里宽，高的分配有点纠结，如果没有按照要求(相等)设置参数，需要做纠正
		if (getLayoutParams().width < 0 || getLayoutParams().height < 0)
		{
			// 具体需要注意：wrap_content是-2，match_parent是-1
			// 负数默认为100像素，如果两个属性都是负数，那么保持一致计算弧
			ViewGroup.LayoutParams params = getLayoutParams();
			// Both sides become 100 px even if only one was negative, so width 200 with a
			// wrap_content height ends up 100 x 100.
			getLayoutParams().height = 100;
			params.width = 100;
		}

		// 计算弧的长度
		setUpBarLength(getLayoutParams().width);

		// Inset by padding on every side, e.g. 3 to 97 for a 100 px view. setPadding after attach
		// changes neither this rectangle nor arcLength until the next attach.
		arcRect = new RectF(padding, padding, getLayoutParams().width - padding, getLayoutParams().height - padding);

		// Colors and stroke widths reach the paints here on attach; setBarColor also updates the
		// progress paint directly.
		circlePaint.setColor(circleColor);
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(circleStrokeWidth);

		progressPaint.setColor(progressColor);
		progressPaint.setAntiAlias(true);
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(progressStrokeWidth);

		textPaint.setColor(textColor);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setTextSize(textSize);
		invalidate();

	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// After reattaching, startAnimation has to be called again.
		resetProgress();
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		if (drawText)
		{
			canvas.drawArc(arcRect, 360, 360, false, circlePaint);
			// Start -90 is 12 o'clock; progress 90 draws a quarter arc to 3 o'clock.
			canvas.drawArc(arcRect, -90, progress, false, progressPaint);
			// 文字的baseline在文本的中间偏下
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			float textHeight = fontMetrics.bottom - fontMetrics.top;
			float descent = (getHeight() - textHeight) / 2 + fontMetrics.bottom;
			// baseLine works out to height/2 - (top+bottom)/2, which centers the text box: height
			// 100, top -20, bottom 5 gives descent 42.5 and baseline 57.5.
			float baseLine = getHeight() - descent;
			canvas.drawText(String.valueOf(progressPercent) + "%", getWidth() / 2, baseLine, textPaint);
		}
		else
		{
			canvas.drawArc(arcRect, 360, 360, false, circlePaint);
			switch (progressStyle)
			{
				case 1:
				{ // 移动的progress
					// Subtracting 90 starts the arc at 12 o'clock for progress 0; growing progress
					// rotates the fixed-length arc clockwise.
					canvas.drawArc(arcRect, progress - 90, arcLength, false, progressPaint);
				}
					break;
				case 2:
				{ // 随进度变化的progress
					canvas.drawArc(arcRect, -90, progress, false, progressPaint);
				}
					break;
				default:
				{

				}
					break;
			}
		}
	}

	// other method

	/**
	 * 设置进度条默认颜色
	 * 
	 * @param color
	 */
	public void setBarColor(int color)
	{
		// Stored as well, so a later attach reapplies this color instead of the old one.
		progressColor = color;
		progressPaint.setColor(color);
		invalidate();
	}

	/**
	 * 设置描边padding
	 * 
	 * @param padding
	 */
	public void setPadding(float padding)
	{
		this.padding = padding;
	}

	/**
	 * 当前进度
	 * 
	 * @return
	 */
	public float getProgress()
	{
		return progress;
	}

	/**
	 * 返回进度条左右的margin值
	 */
	public float getPadding()
	{
		return padding;
	}

	/**
	 * 根据控件宽度和弧长比率计算圆弧长度
	 * 
	 * @param ratio 控件宽度
	 */
	private void setUpBarLength(int ratio)
	{
		// Example: width 100, padding 3 and lengthRatio 8 give π·94/8 ≈ 36.9 degrees.
		arcLength = (float) (Math.PI * (ratio - 2 * padding)) / lengthRatio;
	}

	/**
	 * 初始化画笔
	 */
	public void initPaints()
	{
		// Calling this again replaces the configured paints with default ones until the next
		// attach.
		circlePaint = new Paint();
		progressPaint = new Paint();
		textPaint = new Paint();
	}

	/**
	 * 重置
	 */
	public void resetProgress()
	{
		progress = 0;
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
			handler = null;
		}
	}

	/**
	 * 显示某个进度
	 * 
	 * @param progress
	 */
	public void setProgress(float progress)
	{
		this.progress = progress;
		invalidate();
	}

	/**
	 * 开始动画
	 */
	public void startAnimation()
	{
		if (handler == null)
		{
			// The handler is reused and each call posts once more, so two calls queue the runnable
			// twice.
			handler = new Handler(Looper.getMainLooper());
		}
		switch (progressStyle)
		{
			case 1:
			{
				handler.post(sweepRunnable);
			}
				break;

			case 2:
			{
				handler.post(percentRunnable);
			}
				break;

			default:
			{
			}
				break;
		}
	}

	// the runnables' access to the running arc

	public static float getAngle(CircleProgressBar bar)
	{
		// Angle and current progress are the same field, so both runnables and onDraw share one
		// value.
		return bar.progress;
	}

	public static void setAngle(CircleProgressBar bar, float angle)
	{
		bar.progress = angle;
	}

	public static float getCurProgress(CircleProgressBar bar)
	{
		return bar.progress;
	}

	public static void setCurProgress(CircleProgressBar bar, float progress)
	{
		bar.progress = progress;
	}

	public static int getSpeed(CircleProgressBar bar)
	{
		return bar.sweepSpeed;
	}

	public static Handler getHandler(CircleProgressBar bar)
	{
		return bar.handler;
	}

	public static Runnable getRunnable(CircleProgressBar bar)
	{
		return bar.sweepRunnable;
	}
}
