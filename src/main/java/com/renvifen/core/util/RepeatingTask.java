package com.renvifen.core.util;

import android.os.Handler;

public abstract class RepeatingTask implements Runnable {

   private int repeatCount;
   private final Handler handler;
   private final int interval;

   /**
    * Create a repeating task with a period of {@code interval} in milliseconds.
    * 
    * @param handler
    * @param interval
    */
   protected RepeatingTask(Handler handler, int interval) {
      this.handler = handler;
      this.interval = interval;
   }

   /**
    * Start the task after a specified delay
    */
   public void start(int delay) {
      handler.postDelayed(this, delay);
   }

   public void cancel() {
      // Also removes the pending self-reschedule, so the task stops repeating.
      handler.removeCallbacks(this);
   }

   /*
    * @see java.lang.Runnable#run()
    */
   @Override
   public void run() {
      // Reposts itself before it runs, so it repeats until cancel(), also a cancel() from
      // execute(). The first run gets repeatCount 0.
      handler.postDelayed(this, getDelay(repeatCount));
      execute(repeatCount);
      repeatCount++;
   }

   protected abstract void execute(int repeatCount);


   /**
    * Override to vary the gap between runs. By default the gap is always interval.
    */
   protected long getDelay(int repeatCount) {
      return interval;
   }

}
