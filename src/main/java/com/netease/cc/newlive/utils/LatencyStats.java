/*
 * Measures per-frame latency between markStart and markEnd calls that share a sequence number, and
 * reports average latency, maximum latency and frame rate to the callback about every 15 seconds.
 * Start times wait in a sparse array until a matching markEnd removes them; the window opens at
 * the first matched markEnd.
 */
package com.netease.cc.newlive.utils;

import android.util.LongSparseArray;

public class LatencyStats {
	public interface StatsCallback{
		public void onStats(int avgLatency, int maxLatency, int fps);
	}
	private StatsCallback listener;
	private long windowStartTime = 0;
	private LongSparseArray<Long> startTimes = new LongSparseArray<Long>();
	private int sampleCount = 0;
	private long totalLatency = 0;

	private int frameCount;
	private int fps = 0;
	private int avgLatency = 0;
	private int maxLatency = 0;

	public LatencyStats(StatsCallback cb) {
		listener = cb;
	}

    public void markStart(long sequence){
		frameCount++;
		startTimes.put(sequence, System.currentTimeMillis());
	}

    public void markEnd(long sequence){
		// An unknown or already-ended sequence is ignored.
		Long start = startTimes.get(sequence);
		if(start == null)
			return;

		long now = System.currentTimeMillis();
		if(windowStartTime == 0)
			windowStartTime = now;
		long latency = now - start;
		if(latency > maxLatency)
			maxLatency = (int)latency;
		sampleCount++;
		totalLatency += latency;
		startTimes.remove(sequence);

		// Report the statistics once per 15 second window.
		if(now - windowStartTime > 15000) {
			// Uses a fixed 15 s divisor whatever the window's real length: 460 starts in the
			// window give 460 / 15 = 30 fps.
			fps = frameCount / 15;
			frameCount = 0;
			windowStartTime = now;

			if(sampleCount > 0) {
				avgLatency = (int) (totalLatency / sampleCount);

				listener.onStats(avgLatency, maxLatency, fps);
				maxLatency = 0;
				sampleCount = 0;
				totalLatency = 0;
			}
		}
	}
}
