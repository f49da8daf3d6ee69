/*
 * Runnable that carries an index, the activity and a payload into one of two MainActivity calls.
 * Which call runs depends on the constructor used, and payload is stored as Object and cast back
 * in run.
 */
package com.belsarex.tv.ui;

import kotlin.jvm.functions.Function1;

public final class ActivityLaunchTask implements Runnable {
   public final int kind;
   public final int index;
   public final MainActivity activity;
   public final Object payload;

   /**
    * Kind 1: the payload is a Function1, passed to doneIfCurrent together with the index.
    */
   public ActivityLaunchTask(int index, MainActivity activity, Function1 payload) {
      this.kind = 1;
      this.index = index;
      this.activity = activity;
      this.payload = payload;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         MainActivity.NativeBridge.showTextNow(this.activity, (String)this.payload, this.index);
         break;
      default:
         MainActivity.doneIfCurrent(this.index, this.activity, (Function1)this.payload);
      }

   }

   /**
    * Kind 0: the payload is a String, shown through NativeBridge.showTextNow at the given index.
    */
   public ActivityLaunchTask(MainActivity activity, String payload, int index) {
      this.kind = 0;
      this.activity = activity;
      this.payload = payload;
      this.index = index;
   }
}
