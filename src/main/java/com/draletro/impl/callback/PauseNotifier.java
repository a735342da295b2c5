/*
 * Runnable the download worker posts to the main executor after it sees the cancel flag; it calls
 * onDownloadPause on each listener registered with the downloader when iteration starts.
 */
package com.draletro.impl.callback;

import java.util.Iterator;

/**
 * Posted when a transfer stops after cancel(). Each listener gets onDownloadPause.
 */
public final class PauseNotifier implements Runnable {
   public final DownloaderImpl downloader;

   @Override
   public void run() {
      Iterator<SpeedTester.SpeedTestListener> iterator = this.downloader.listeners.iterator();

      while(iterator.hasNext()) {
         SpeedTester.SpeedTestListener listener = iterator.next();
         listener.onDownloadPause();
      }
   }

   public PauseNotifier(DownloaderImpl downloader) {
      this.downloader = downloader;
   }
}
