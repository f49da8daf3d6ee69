/*
 * Deferred window-capture step: it stores everything NativeBridge.copyWindow needs and runs it
 * when invoked. captureGeneration and captureCount are fixed at construction, so the call sees the
 * values from that moment, not later ones. SurfacePixelCopyListener holds one of these and hands
 * it to copySurfaceFrame together with the surface copy result.
 */
package com.belsarex.tv.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import java.util.concurrent.CountDownLatch;

public final class NativeCopyCallable implements Function0 {
   public final int captureGeneration;
   public final int captureCount;
   public final MainActivity activity;
   public final Canvas canvas;
   public final Function1 callback;
   public final Bitmap bitmap;
   public final CountDownLatch latch;

   /**
    * The callback parameter is typed ActivityResultMapper but stored as a Function1.
    */
   public NativeCopyCallable(int captureGeneration, int captureCount, MainActivity activity, Canvas canvas, ActivityResultMapper callback, Bitmap bitmap, CountDownLatch latch) {
      this.captureGeneration = captureGeneration;
      this.captureCount = captureCount;
      this.activity = activity;
      this.canvas = canvas;
      this.callback = callback;
      this.bitmap = bitmap;
      this.latch = latch;
   }

   @Override
   public final Object invoke() {
      return MainActivity.NativeBridge.copyWindow(this.captureGeneration, this.captureCount, this.activity, this.canvas, this.callback, this.bitmap, this.latch);
   }
}
