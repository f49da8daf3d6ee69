/*
 * Zero-argument function returning the result of one of four MainActivity calls picked by kind: 0
 * createPrefs, 1 deviceTokenOf, 2 notifyWsOpen.
 */
package com.belsarex.tv.ui;

import kotlin.jvm.functions.Function0;

public final class MainActivityCallable implements Function0 {
   public final int kind;
   public final MainActivity activity;

   public MainActivityCallable(MainActivity activity, int kind) {
      this.kind = kind;
      this.activity = activity;
   }

   @Override
   public final Object invoke() {
      switch(this.kind) {
      case 0:
         return MainActivity.createPrefs(this.activity);
      case 1:
         return MainActivity.deviceTokenOf(this.activity);
      case 2:
         return MainActivity.notifyWsOpen(this.activity);
      // Every kind other than 0, 1 or 2 runs notifyWsClose.
      default:
         return MainActivity.notifyWsClose(this.activity);
      }
   }
}
