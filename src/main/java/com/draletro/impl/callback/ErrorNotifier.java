package com.draletro.impl.callback;

import java.util.Iterator;

/**
 * Notifies every listener through onDownloadError. The error text passed in is not stored.
 */
public final class ErrorNotifier implements Runnable {
   public final DownloaderImpl downloader;

   @Override
   public void run() {
      Iterator<SpeedTester.SpeedTestListener> iterator = this.downloader.listeners.iterator();

      while(iterator.hasNext()) {
         SpeedTester.SpeedTestListener listener = iterator.next();
         listener.onDownloadError();
      }

   }

   public ErrorNotifier(DownloaderImpl downloader, String error) {
      this.downloader = downloader;
   }
}
