/*
 * Downloads one URL into a fixed-name file in a given directory and reports progress, speed,
 * completion, pause and errors to registered listeners through notifier runnables posted to the
 * main executor. start() creates a HandlerThread whose handler ticks every 200 ms to post the
 * SpeedMeter's speed, then hands the transfer to a pool thread. That worker probes the content
 * length with one GET, then resumes with a byte-range GET from the local file length, writing
 * chunks and updating the meter and progress. Outcome paths stop the ticker, reset counters and
 * clear running; the cancel and timeout flags are read between chunks.
 */
package com.draletro.impl.callback;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.draletro.impl.speedtest.SpeedCallbackAdapter;
import com.draletro.impl.ping.DownloadStatus;
import com.draletro.impl.thread.ThreadPools;
import com.draletro.impl.timer.TimerCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public final class DownloaderImpl implements SpeedTester {
   public final String directory;
   public final String name;
   public final String url;
   public final String filePath;
   /**
    * Handler on a private HandlerThread that drives the 200 ms speed tick; null when no ticker
    * runs, and setting it to null is what stops MessageCallback from scheduling the next tick.
    */
   public Handler handler;
   /**
    * Bytes received in the current ranged request only, not counting the resumed offset; it is an
    * int, so the progress math widens it to long before multiplying.
    */
   public int bytesDownloaded;
   /**
    * Wall-clock start of the ranged transfer in ms, the base for the reported average speed; reset
    * to 0 on the outcome paths.
    */
   public long startTime;
   /**
    * Set from outside through setTimeout; start() clears it, and the worker checks it once before
    * any request and again after each chunk read.
    */
   public boolean timeout;
   /**
    * Set by cancel(); the worker checks it after writing each chunk, posts a pause and deletes the
    * partial file in its finally block.
    */
   public boolean cancelled;
   /**
    * Last reported percentage; it starts at -1 and each new percentage is compared against it so a
    * notification goes out only on a change.
    */
   public int progress;
   public Lock2 lock;
   public final SpeedMeter speedMeter;
   public final MessageCallback callback;
   /**
    * Copy-on-write so notifiers running on the main executor can iterate while listeners are added
    * or removed from other threads.
    */
   public final CopyOnWriteArrayList<SpeedTester.SpeedTestListener> listeners;
   /**
    * Lets only one worker transfer at a time through the compareAndSet at the top of the worker;
    * every path of a worker that got past that guard sets it back to false.
    */
   public final AtomicBoolean running;

   @Override
   public void removeListener(SpeedCallbackAdapter listener) {
      this.listeners.remove(listener);
   }

   @Override
   public void setTimeout(boolean timeout) {
      this.timeout = timeout;
   }

   @Override
   public void addListener(SpeedCallbackAdapter listener) {
      // A listener already in the list is not added again, so it is called once per event.
      if (!this.listeners.contains(listener)) {
         this.listeners.add(listener);
      }
   }

   /**
    * The file name is fixed, so instances saving into the same directory share one path, e.g.
    * savePath "/data/dl" gives "/data/dl/video_source".
    */
   public DownloaderImpl(String url, String savePath) {
      this.name = "video_source";
      this.listeners = new CopyOnWriteArrayList<>();
      this.running = new AtomicBoolean(false);
      this.progress = -1;
      this.url = url;
      this.speedMeter = new SpeedMeter();
      this.callback = new MessageCallback();
      this.directory = savePath;
      this.filePath = savePath + "/" + this.name;
   }

   /**
    * Stops the speed ticker at once by removing the pending tick, quitting the looper and dropping
    * the handler, then resets the counters; the worker notices the flag only after its next chunk
    * is written and then posts the pause.
    */
   @Override
   public void cancel() {
      this.cancelled = true;
      if (this.handler != null) {
         this.handler.removeMessages(1);
         this.handler.getLooper().quit();
         this.handler = null;
      }

      this.startTime = 0L;
      this.bytesDownloaded = 0;
      this.progress = 0;
   }

   @Override
   public void start() {
      this.timeout = false;
      this.cancelled = false;
      // A HandlerThread is made only when no handler exists; the outcome paths quit the looper and
      // null the handler, so a later start() gets a fresh thread.
      if (this.handler == null) {
         HandlerThread thread = new HandlerThread("dl-" + this.name);
         thread.start();
         this.handler = new Handler(thread.getLooper(), this.callback);
      }

      // Starts the speed tick before the worker runs; MessageCallback then reschedules it every
      // 200 ms.
      this.handler.sendEmptyMessage(1);
      ThreadPools.getExecutor().execute(new Runnable() {
         @Override
         public void run() {
            // A second start() while a transfer runs still sends a tick and submits a worker, but
            // that worker returns here without touching the file or the network.
            if (!DownloaderImpl.this.running.compareAndSet(false, true)) {
               return;
            }

            File file = new File(DownloaderImpl.this.directory);
            if (!file.exists()) {
               file.mkdirs();
            }

            // Removes any earlier file, so the existence check further down finds none and
            // downloadedLength stays 0 unless the file reappears in between; the range request
            // then starts at byte 0.
            File existingFile = new File(DownloaderImpl.this.filePath);
            if (existingFile.exists()) {
               existingFile.delete();
            }

            // Clamps the initial -1 to 0 so the first progress notification reports 0%.
            DownloaderImpl.this.progress = Math.max(0, DownloaderImpl.this.progress);
            ThreadPools.getMainExecutor().execute(new ProgressNotifier(DownloaderImpl.this, DownloaderImpl.this.progress));
            // A timeout set before the worker got here ends the run with an error and no network
            // traffic. running is cleared on this path too.
            if (DownloaderImpl.this.timeout) {
               ThreadPools.getMainExecutor().execute(new ErrorNotifier(DownloaderImpl.this, "timeout"));
               if (DownloaderImpl.this.handler != null) {
                  DownloaderImpl.this.handler.removeMessages(1);
                  DownloaderImpl.this.handler.getLooper().quit();
                  DownloaderImpl.this.handler = null;
               }

               DownloaderImpl.this.startTime = 0L;
               DownloaderImpl.this.bytesDownloaded = 0;
               DownloaderImpl.this.progress = 0;
               DownloaderImpl.this.running.set(false);
            } else {
               // Shared DownloadStatus gets 5 here before the length probe, 6 while chunks arrive
               // and 7 after a full successful download.
               DownloadStatus.getInstance().state = 5;
               File file1 = new File(DownloaderImpl.this.filePath);
               long downloadedLength = 0L;
               if (file1.exists()) {
                  long lengthStart = System.currentTimeMillis();
                  FileChannel channel = null;
                  // -1 when the path is not a regular file, -2 when its size cannot be read
                  try {
                     File lengthFile = new File(DownloaderImpl.this.filePath);
                     if (!lengthFile.exists() || !lengthFile.isFile()) {
                        downloadedLength = -1L;
                     } else {
                        channel = new FileInputStream(lengthFile).getChannel();
                        downloadedLength = channel.size();
                     }
                  } catch (IOException e) {
                     downloadedLength = -2L;
                  } finally {
                     if (channel != null) {
                        try {
                           channel.close();
                        } catch (IOException e) {
                           e.printStackTrace();
                        }
                     }
                  }

                  Log.d("FileUtil", "getFileLength take times: " + (System.currentTimeMillis() - lengthStart));
               }

               Log.d("DownloaderImpl", DownloaderImpl.this.name + " has downloadLength: " + downloadedLength);
               long requestStart = System.currentTimeMillis();
               // The first request is a plain GET used only for its length; the body is closed
               // unread. A pool with zero idle connections keeps no socket alive between this and
               // the ranged request.
               OkHttpClient lengthClient = new OkHttpClient.Builder()
                       .connectionPool(new ConnectionPool(0, 1L, TimeUnit.MILLISECONDS))
                       .readTimeout(6000L, TimeUnit.MILLISECONDS)
                       .connectTimeout(6000L, TimeUnit.MILLISECONDS)
                       .build();
               Request lengthRequest = new Request.Builder().get().url(DownloaderImpl.this.url).build();
               long contentLength;
               try {
                  Response lengthResponse = lengthClient.newCall(lengthRequest).execute();
                  if (lengthResponse != null && lengthResponse.isSuccessful()) {
                     Log.d("DownloaderImpl", "getContentLength response take times: " + (System.currentTimeMillis() - requestStart));
                     // OkHttp gives -1 when the length is unknown, which lands in the error branch
                     // below just like a failed request.
                     contentLength = lengthResponse.body().contentLength();
                     lengthResponse.body().close();
                     Log.d("DownloaderImpl", "getContentLength take times: " + (System.currentTimeMillis() - requestStart));
                  } else {
                     if (lengthResponse != null) {
                        lengthResponse.close();
                     }
                     contentLength = -1L;
                  }
               } catch (IOException e) {
                  e.printStackTrace();
                  contentLength = -1L;
               }

               // Three outcomes: an unknown length is an error, a local file already as long as
               // the remote one completes at once with speed 0, and anything else resumes with a
               // range request.
               if (contentLength < 0L) {
                  ThreadPools.getMainExecutor().execute(new ErrorNotifier(DownloaderImpl.this, "http response file length is 0"));
                  if (DownloaderImpl.this.handler != null) {
                     DownloaderImpl.this.handler.removeMessages(1);
                     DownloaderImpl.this.handler.getLooper().quit();
                     DownloaderImpl.this.handler = null;
                  }

                  DownloaderImpl.this.startTime = 0L;
                  DownloaderImpl.this.bytesDownloaded = 0;
                  DownloaderImpl.this.progress = 0;
                  DownloaderImpl.this.running.set(false);
               } else if (contentLength == downloadedLength) {
                  Log.d("DownloaderImpl", DownloaderImpl.this.name + "download == contentLength, it has downloaded over!!!");
                  DownloaderImpl.this.progress = 100;
                  ThreadPools.getMainExecutor().execute(new CompleteNotifier(DownloaderImpl.this, 0));
                  if (DownloaderImpl.this.handler != null) {
                     DownloaderImpl.this.handler.removeMessages(1);
                     DownloaderImpl.this.handler.getLooper().quit();
                     DownloaderImpl.this.handler = null;
                  }

                  DownloaderImpl.this.startTime = 0L;
                  DownloaderImpl.this.bytesDownloaded = 0;
                  DownloaderImpl.this.progress = 0;
                  DownloaderImpl.this.running.set(false);
               } else {
                  // Same short-lived settings as the length probe; a read stalled past 6 s throws
                  // a timeout IOException and ends in the catch block below.
                  OkHttpClient client = new OkHttpClient.Builder()
                          .connectionPool(new ConnectionPool(0, 1L, TimeUnit.MILLISECONDS))
                          .readTimeout(6000L, TimeUnit.MILLISECONDS)
                          .connectTimeout(6000L, TimeUnit.MILLISECONDS)
                          .build();
                  // Asks for bytes from downloadedLength to the end, e.g. "bytes=0-" when nothing
                  // is on disk.
                  Request request = new Request.Builder()
                          .addHeader("RANGE", "bytes=" + downloadedLength + "-")
                          .url(DownloaderImpl.this.url)
                          .build();
                  InputStream st = null;
                  RandomAccessFile ra = null;

                  try {
                     Response response = client.newCall(request).execute();
                     if (response != null) {
                        st = response.body().byteStream();
                        ra = new RandomAccessFile(file1, "rw");
                        // Writing starts at the resumed offset so new bytes follow what is already
                        // on disk.
                        ra.seek(downloadedLength);
                        byte[] buffer = new byte[1024];
                        DownloaderImpl.this.bytesDownloaded = 0;
                        DownloaderImpl.this.startTime = System.currentTimeMillis();

                        while (true) {
                           int read = st.read(buffer);
                           if (read == -1) {
                              // Success only if offset plus bytes received equals the advertised
                              // length; a short stream ends as an error carrying both counts.
                              if (DownloaderImpl.this.bytesDownloaded + downloadedLength == contentLength) {
                                 Log.d("DownloaderImpl", DownloaderImpl.this.name + "download success");
                                 DownloaderImpl.this.progress = 100;
                                 long elapsed = System.currentTimeMillis() - DownloaderImpl.this.startTime;
                                 // Speed is bytes per millisecond over this request, e.g. 500000
                                 // bytes in 2000 ms gives 250; an elapsed time of 0 reports 0
                                 // instead of dividing by zero.
                                 int downloadSpeed = elapsed != 0L ? (int) ((long) DownloaderImpl.this.bytesDownloaded / elapsed) : 0;
                                 ThreadPools.getMainExecutor().execute(new CompleteNotifier(DownloaderImpl.this, downloadSpeed));
                                 if (DownloaderImpl.this.handler != null) {
                                    DownloaderImpl.this.handler.removeMessages(1);
                                    DownloaderImpl.this.handler.getLooper().quit();
                                    DownloaderImpl.this.handler = null;
                                 }

                                 DownloaderImpl.this.startTime = 0L;
                                 DownloaderImpl.this.bytesDownloaded = 0;
                                 DownloaderImpl.this.progress = 0;
                                 DownloaderImpl.this.running.set(false);
                                 DownloadStatus.getInstance().state = 7;
                                 // The TimerCache timer is cancelled only when the download
                                 // finished without a timeout having been flagged.
                                 if (!DownloaderImpl.this.timeout) {
                                    Log.d("DownloaderImpl", "downloadInBackground: removeTimer");
                                    TimerCache.getInstance().cancel();
                                 }
                              } else {
                                 Log.d("DownloaderImpl", DownloaderImpl.this.name + "download length: " + DownloaderImpl.this.bytesDownloaded + ", contentLength: " + contentLength);
                                 String error = "download length: " + DownloaderImpl.this.bytesDownloaded + ", contentLength: " + contentLength;
                                 ThreadPools.getMainExecutor().execute(new ErrorNotifier(DownloaderImpl.this, error));
                                 if (DownloaderImpl.this.handler != null) {
                                    DownloaderImpl.this.handler.removeMessages(1);
                                    DownloaderImpl.this.handler.getLooper().quit();
                                    DownloaderImpl.this.handler = null;
                                 }

                                 DownloaderImpl.this.startTime = 0L;
                                 DownloaderImpl.this.bytesDownloaded = 0;
                                 DownloaderImpl.this.progress = 0;
                                 DownloaderImpl.this.running.set(false);
                              }

                              response.body().close();
                              break;
                           }

                           // A timeout during the transfer is reported as a completion, not an
                           // error, with the average speed so far, e.g. 120000 bytes in 1500 ms
                           // gives 80; running is cleared by the finally block.
                           if (DownloaderImpl.this.timeout) {
                              Log.e("DownloaderImpl", "stop download , cause timeout ");
                              long elapsed = System.currentTimeMillis() - DownloaderImpl.this.startTime;
                              if (elapsed != 0L) {
                                 ThreadPools.getMainExecutor().execute(new CompleteNotifier(DownloaderImpl.this, (int) ((long) DownloaderImpl.this.bytesDownloaded / elapsed)));
                                 if (DownloaderImpl.this.handler != null) {
                                    DownloaderImpl.this.handler.removeMessages(1);
                                    DownloaderImpl.this.handler.getLooper().quit();
                                    DownloaderImpl.this.handler = null;
                                 }

                                 DownloaderImpl.this.startTime = 0L;
                                 DownloaderImpl.this.bytesDownloaded = 0;
                              } else {
                                 ThreadPools.getMainExecutor().execute(new CompleteNotifier(DownloaderImpl.this, 0));
                                 if (DownloaderImpl.this.handler != null) {
                                    DownloaderImpl.this.handler.removeMessages(1);
                                    DownloaderImpl.this.handler.getLooper().quit();
                                    DownloaderImpl.this.handler = null;
                                 }

                                 DownloaderImpl.this.startTime = 0L;
                                 DownloaderImpl.this.bytesDownloaded = 0;
                              }

                              DownloaderImpl.this.progress = 0;
                              break;
                           }

                           DownloadStatus.getInstance().state = 6;
                           DownloaderImpl.this.bytesDownloaded += read;
                           ra.write(buffer, 0, read);
                           long currentTime = System.currentTimeMillis();
                           synchronized (DownloaderImpl.this.lock) {
                           }

                           // The meter gets each chunk size with its arrival time, and the ticker
                           // reads its speed.
                           DownloaderImpl.this.speedMeter.update(currentTime, read);
                           // Cancellation is checked only after the chunk is written, so that
                           // chunk reaches disk before the file is deleted in the finally block.
                           if (DownloaderImpl.this.cancelled) {
                              ThreadPools.getMainExecutor().execute(new PauseNotifier(DownloaderImpl.this));
                              DownloaderImpl.this.running.set(false);
                              break;
                           }

                           // Progress includes the resumed offset and is widened to long before
                           // multiplying, e.g. offset 0 with 250000 of 1000000 bytes gives 25;
                           // only a change in the integer percent posts a notification, so
                           // 1024-byte chunks don't flood the main executor.
                           int newProgress = (int) (((long) DownloaderImpl.this.bytesDownloaded + downloadedLength) * 100L / contentLength);
                           if (newProgress != DownloaderImpl.this.progress) {
                              DownloaderImpl.this.progress = newProgress;
                              Log.d("DownloaderImpl", DownloaderImpl.this.name + "download progress: " + newProgress);
                              ThreadPools.getMainExecutor().execute(new ProgressNotifier(DownloaderImpl.this, newProgress));
                           }
                        }
                     }
                  } catch (IOException e) {
                     // An I/O failure mid-transfer is reported to listeners as an error and the
                     // ticker is stopped.
                     Log.e("DownloaderImpl", DownloaderImpl.this.name + "IOException: " + e.getMessage());
                     e.printStackTrace();
                     ThreadPools.getMainExecutor().execute(new ErrorNotifier(DownloaderImpl.this, "IOException: " + e.getMessage()));
                     if (DownloaderImpl.this.handler != null) {
                        DownloaderImpl.this.handler.removeMessages(1);
                        DownloaderImpl.this.handler.getLooper().quit();
                        DownloaderImpl.this.handler = null;
                     }

                     DownloaderImpl.this.startTime = 0L;
                     DownloaderImpl.this.bytesDownloaded = 0;
                     DownloaderImpl.this.progress = 0;
                  } finally {
                     try {
                        if (st != null) {
                           st.close();
                        }

                        if (ra != null) {
                           ra.close();
                        }

                        // A cancelled transfer leaves no partial file; a timed-out or failed one
                        // keeps its bytes on disk until the next start() deletes them.
                        if (DownloaderImpl.this.cancelled) {
                           file1.delete();
                        }
                     } catch (Exception e) {
                        e.printStackTrace();
                     }

                     // Cleared here for every outcome of the ranged request, including a null
                     // response that skipped the loop.
                     DownloaderImpl.this.running.set(false);
                  }
               }
            }
         }
      });
   }

   /**
    * Runs on the HandlerThread and forms the speed ticker that start() primes and the outcome
    * paths stop.
    */
   private final class MessageCallback implements Handler.Callback {
      @Override
      public boolean handleMessage(Message message) {
         if (message.what == 1) {
            SpeedMeter meter = DownloaderImpl.this.speedMeter;
            long now = System.currentTimeMillis();
            // report zero speed once no data has arrived for more than two seconds
            if (meter.lastTime > 0L && now - meter.lastTime > 2000L) {
               meter.speed = 0;
            }

            // Speed is posted on every tick even when unchanged, so listeners get a value about
            // five times a second.
            ThreadPools.getMainExecutor().execute(new SpeedNotifier(DownloaderImpl.this, DownloaderImpl.this.speedMeter.speed));
            // Reads the field once; the outcome paths null it after quitting the looper, and from
            // then on the tick chain stops.
            Handler current = DownloaderImpl.this.handler;
            if (current != null) {
               current.sendEmptyMessageDelayed(1, 200L);
            }
         }

         // Every message counts as handled, including ones whose what is not 1.
         return true;
      }
   }
}
