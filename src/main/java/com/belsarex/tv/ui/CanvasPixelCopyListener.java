/*
 * Receives completion of an Android PixelCopy request. It forwards the result code, the canvas,
 * source bitmap, callback, target bitmap and latch to NativeBridge.finishWindowCopy. The
 * CountDownLatch goes along so the handler can release a thread that waits for the copy.
 */
package com.belsarex.tv.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.PixelCopy;

import kotlin.jvm.functions.Function1;

import java.util.concurrent.CountDownLatch;

public final class CanvasPixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
   public final Canvas canvas;
   public final Bitmap bitmap;
   public final Function1 callback;
   public final Bitmap target;
   public final CountDownLatch latch;

   public CanvasPixelCopyListener(Canvas canvas, Bitmap bitmap, Function1 callback, Bitmap target, CountDownLatch latch) {
      this.canvas = canvas;
      this.bitmap = bitmap;
      this.callback = callback;
      this.target = target;
      this.latch = latch;
   }

   /**
    * Called on the handler thread given to PixelCopy.request. copyResult is PixelCopy.SUCCESS or
    * an error code and is not checked here.
    */
   @Override
   public final void onPixelCopyFinished(int copyResult) {
      MainActivity.NativeBridge.finishWindowCopy(this.canvas, this.bitmap, this.callback, this.target, this.latch, copyResult);
   }
}
