/*
 * Runnable that runs one of two MainActivity actions for a given index. The constructor overload
 * chosen sets the kind.
 */
package com.belsarex.tv.ui;

public final class ActivityActionTask implements Runnable {
   public final int kind;
   public final int index;
   public final MainActivity activity;

   /**
    * Argument order (index, activity) selects kind 1, which runs dropVideoIfCurrent.
    */
   public ActivityActionTask(int index, MainActivity activity) {
      this.kind = 1;
      this.index = index;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         MainActivity.NativeBridge.setBackdropNow(this.index, this.activity);
         break;
      default:
         MainActivity.dropVideoIfCurrent(this.index, this.activity);
      }

   }

   /**
    * Argument order (activity, index) selects kind 0, which runs NativeBridge.setBackdropNow.
    */
   public ActivityActionTask(MainActivity activity, int index) {
      this.kind = 0;
      this.activity = activity;
      this.index = index;
   }
}
