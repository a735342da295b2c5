/*
 * Runnable that passes a finished run's average speed to each listener's onDownloadSuccess.
 * DownloaderImpl posts it on completion, when the file is already complete, or on a timeout.
 */
package com.draletro.impl.callback;

import java.util.Iterator;

public final class CompleteNotifier implements Runnable {
   /**
    * Bytes per millisecond as DownloaderImpl computes it; 0 when nothing was transferred.
    */
   public final int averageSpeed;
   public final DownloaderImpl downloader;

   @Override
   public void run() {
      Iterator<SpeedTester.SpeedTestListener> iterator = this.downloader.listeners.iterator();

      while(iterator.hasNext()) {
         SpeedTester.SpeedTestListener listener = iterator.next();
         listener.onDownloadSuccess(this.averageSpeed);
      }
   }

   public CompleteNotifier(DownloaderImpl downloader, int averageSpeed) {
      this.downloader = downloader;
      this.averageSpeed = averageSpeed;
   }
}
