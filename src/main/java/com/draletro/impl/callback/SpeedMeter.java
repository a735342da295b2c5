/*
 * Windowed speed estimate written by the download loop and read by the 200 ms ticker. Bytes
 * accumulate until a window of at least 200 ms closes, and speed then becomes bytes per
 * millisecond.
 */
package com.draletro.impl.callback;

public final class SpeedMeter {
   public long windowStart;
   public int bytesInWindow;
   public long lastTime;
   public int speed;

   public void update(long currentTime, int readSize) {
      if (this.windowStart == 0L) {
         this.windowStart = currentTime;
      }

      long dt = currentTime - this.windowStart;
      if (dt >= 200L) {
         // For example, 4,096 bytes over 250 ms gives 16; the read that closes a window counts
         // toward the next one.
         this.speed = (int)((long)this.bytesInWindow / dt);
         this.windowStart = currentTime;
         this.bytesInWindow = 0;
      }

      this.bytesInWindow += readSize;
      this.lastTime = currentTime;
   }
}
