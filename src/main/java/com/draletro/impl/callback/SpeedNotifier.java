/*
 * Runnable that delivers one real-time speed sample, in bytes per millisecond, to each listener's
 * onRTSpeed. The download's handler thread posts one to the main executor every 200 ms, and null
 * entries are skipped.
 */
package com.draletro.impl.callback;

import java.util.Iterator;

public final class SpeedNotifier implements Runnable {
   public final int speed;
   public final DownloaderImpl downloader;

   @Override
   public void run() {
      Iterator<SpeedTester.SpeedTestListener> iterator = this.downloader.listeners.iterator();

      while(iterator.hasNext()) {
         SpeedTester.SpeedTestListener listener = iterator.next();
         if (listener != null) {
            listener.onRTSpeed(this.speed);
         }
      }

   }

   public SpeedNotifier(DownloaderImpl downloader, int speed) {
      this.downloader = downloader;
      this.speed = speed;
   }
}
