/*
 * Runnable that passes a boolean flag to one of two MainActivity setters. The constructor overload
 * used selects the setter.
 */
package com.belsarex.tv.ui;

public final class ActivityStartTask implements Runnable {
   public final int kind;
   public final MainActivity activity;
   public final boolean flag;

   /**
    * Argument order (activity, flag) selects kind 0, which runs NativeBridge.setStatusNow.
    */
   public ActivityStartTask(MainActivity activity, boolean flag) {
      this.kind = 0;
      this.activity = activity;
      this.flag = flag;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         MainActivity.NativeBridge.setStatusNow(this.activity, this.flag);
         break;
      default:
         MainActivity.setOverlayNow(this.activity, this.flag);
      }

   }

   /**
    * Argument order (flag, activity) selects kind 1, which runs setOverlayNow.
    */
   public ActivityStartTask(boolean flag, MainActivity activity) {
      this.kind = 1;
      this.flag = flag;
      this.activity = activity;
   }
}
