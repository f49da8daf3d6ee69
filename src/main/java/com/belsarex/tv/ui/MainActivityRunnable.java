/*
 * Runnable whose kind picks both the MainActivity call and how target is cast. Kind 0 expects a
 * MediaShownCallback, kind 1 a PendingAction, and any other kind a String for logCaptureDiag.
 */
package com.belsarex.tv.ui;

public final class MainActivityRunnable implements Runnable {
   public final int kind;
   public final Object target;

   public MainActivityRunnable(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         MainActivity.invokeNotifyMediaShown((MediaShownCallback)this.target);
         break;
      case 1:
         MainActivity.runPendingAction((PendingAction)this.target);
         break;
      default:
         MainActivity.NativeBridge.logCaptureDiag((String)this.target);
      }

   }
}
