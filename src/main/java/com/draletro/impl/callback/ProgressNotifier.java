/*
 * Runnable that carries one progress percent from the download worker to the main executor and
 * calls onDownloadProgress on each listener. The worker posts one at the start of a run and then
 * only when the integer percent changes.
 */
package com.draletro.impl.callback;

import java.util.Iterator;

public final class ProgressNotifier implements Runnable {
   public final int progress;
   public final DownloaderImpl downloader;

   @Override
   public void run() {
      Iterator<SpeedTester.SpeedTestListener> iterator = this.downloader.listeners.iterator();

      while(iterator.hasNext()) {
         SpeedTester.SpeedTestListener listener = iterator.next();
         listener.onDownloadProgress(this.progress);
      }

   }

   public ProgressNotifier(DownloaderImpl downloader, int progress) {
      this.downloader = downloader;
      this.progress = progress;
   }
}
