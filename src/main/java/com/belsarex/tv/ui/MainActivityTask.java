/*
 * Lets MainActivity post any of eighteen UI actions as one Runnable type, with each kind number
 * mapped to a fixed static method. Because the mapping is by number, reordering cases or inserting
 * a kind changes what existing callers run.
 */
package com.belsarex.tv.ui;

/** Runs one of the activity's UI actions, selected by kind. */
public final class MainActivityTask implements Runnable {
   public final int kind;
   public final MainActivity activity;

   public MainActivityTask(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      // Kinds 0 to 12 call into MainActivity.NativeBridge, covering refresh, audio focus, sync,
      // show/hide and websocket steps.
      case 0:
         MainActivity.NativeBridge.refreshNow(this.activity);
         break;
      case 1:
         MainActivity.NativeBridge.initAudioFocus(this.activity);
         break;
      case 2:
         MainActivity.NativeBridge.syncNow(this.activity);
         break;
      case 3:
         MainActivity.NativeBridge.notifyVideoFinished(this.activity);
         break;
      case 4:
         MainActivity.NativeBridge.hideExoNow(this.activity);
         break;
      case 5:
         MainActivity.NativeBridge.reconnectWsNow(this.activity);
         break;
      case 6:
         MainActivity.NativeBridge.hideBigNow(this.activity);
         break;
      case 7:
         MainActivity.NativeBridge.switchEnvNow(this.activity);
         break;
      case 8:
         MainActivity.NativeBridge.completeImage(this.activity);
         break;
      case 9:
         MainActivity.NativeBridge.hideCampNow(this.activity);
         break;
      case 10:
         MainActivity.NativeBridge.hideBreakingNow(this.activity);
         break;
      case 11:
         MainActivity.NativeBridge.attachWsNow(this.activity);
         break;
      case 12:
         MainActivity.NativeBridge.hideGoalNow(this.activity);
         break;
      // Kinds 13 to 16 call MainActivity's own static methods instead of NativeBridge.
      case 13:
         MainActivity.resumeMediaNow(this.activity);
         break;
      case 14:
         MainActivity.hideImageNow(this.activity);
         break;
      case 15:
         MainActivity.reloadPage(this.activity);
         break;
      case 16:
         MainActivity.checkPageReady(this.activity);
         break;
      // The default catches 17 and every unlisted value, so an out-of-range kind runs
      // notifyExoStarted rather than failing.
      default:
         MainActivity.notifyExoStarted(this.activity);
      }

   }
}
