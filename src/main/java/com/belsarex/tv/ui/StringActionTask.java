/*
 * Runnable that passes one String into one of seven MainActivity actions selected by kind. Kinds 0
 * to 4 go through NativeBridge: big, breaking and campaign text, traffic JavaScript, and media
 * language. Kind 5 starts an update from the text as a URL.
 */
package com.belsarex.tv.ui;

public final class StringActionTask implements Runnable {
   public final int kind;
   public final MainActivity activity;
   public final String text;

   public StringActionTask(MainActivity activity, String text, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.text = text;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         MainActivity.NativeBridge.showBigNow(this.activity, this.text);
         break;
      case 1:
         MainActivity.NativeBridge.showBreakingNow(this.activity, this.text);
         break;
      case 2:
         MainActivity.NativeBridge.showCampNow(this.activity, this.text);
         break;
      case 3:
         MainActivity.NativeBridge.evalTrafficJs(this.activity, this.text);
         break;
      case 4:
         MainActivity.NativeBridge.setMediaLangNow(this.activity, this.text);
         break;
      case 5:
         MainActivity.startUpdateFromUrl(this.activity, this.text);
         break;
      // Covers kind 6 and any value outside 0 to 5, showing the text as update status.
      default:
         MainActivity.showUpdateStatus(this.activity, this.text);
      }

   }
}
