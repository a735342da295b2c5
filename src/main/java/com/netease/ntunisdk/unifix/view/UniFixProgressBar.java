/*
 * ProgressBar that writes its progress as a whole-number percentage into an optional TextView each
 * time setProgress or setMax runs; setTextView alone does not refresh the text.
 */
package com.netease.ntunisdk.unifix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.netease.ntunisdk.unifix.listener.UFProgressBarListener;

import java.text.NumberFormat;

public class UniFixProgressBar extends ProgressBar {

	/**
	 * Optional; while null, no text is updated.
	 */
	private TextView textView;
	private UFProgressBarListener listener;
	
	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	public UniFixProgressBar(Context context) {
		super(context);
	}

	public UniFixProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public UniFixProgressBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public UniFixProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public synchronized int getMax() {
		return super.getMax();
	}

	@Override
	public synchronized int getMin() {
		return super.getMin();
	}

	/**
	 * Progress over max, scaled to 100 and formatted with no fraction digits in the default
	 * locale: 1 of 3 gives "33%" and 2 of 3 gives "67%"; zero progress or a zero max gives "0%".
	 */
	public synchronized String getPercent() {
		int progress = this.getProgress();
		int maxProgress = this.getMax();
		if (progress != 0 && maxProgress != 0) {
			NumberFormat numberFormat = NumberFormat.getInstance();
			numberFormat.setMaximumFractionDigits(0);
			String progressPercent = numberFormat.format(((float) progress / (float) maxProgress) * 100) + "%";    // 这是0-100的百分比
			return progressPercent;
		} else {
			return "0%";
		}
	}

	@Override
	public synchronized int getProgress() {
		return super.getProgress();
	}

	@Override
	public synchronized void setMax(int max) {
		super.setMax(max);
		if (this.textView != null) {
			this.textView.setText(getPercent());
		}
	}

	@Override
	public synchronized void setMin(int min) {
		super.setMin(min);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		if (this.textView != null) {
			this.textView.setText(getPercent());
		}
	}
	
	public void setOnProgressBarListener(UFProgressBarListener listener) {
		this.listener = listener;
	}
}
