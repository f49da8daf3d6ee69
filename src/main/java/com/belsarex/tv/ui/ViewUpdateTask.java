/*
 * Runnable that applies one of two view changes through MainActivity. Kind 0 removes a breaking
 * LinearLayout via NativeBridge, and any other kind resets an ImageView.
 */
package com.belsarex.tv.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public final class ViewUpdateTask implements Runnable {
   public final int kind;
   public final MainActivity activity;
   public final View view;

   /**
    * view is kept as a plain View and cast in run, so it must be a LinearLayout for kind 0 and an
    * ImageView otherwise.
    */
   public ViewUpdateTask(MainActivity activity, View view, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.view = view;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         MainActivity.NativeBridge.removeBreakingView(this.activity, (LinearLayout)this.view);
         break;
      default:
         MainActivity.resetPhotoView(this.activity, (ImageView)this.view);
      }

   }
}
