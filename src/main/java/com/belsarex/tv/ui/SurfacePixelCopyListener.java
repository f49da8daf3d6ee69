/*
 * Completion listener for a PixelCopy request on a SurfaceView. It forwards the surface, the
 * destination canvas and bitmap, a scale factor and a pending NativeCopyCallable to
 * NativeBridge.copySurfaceFrame. Carrying the NativeCopyCallable keeps the window-copy step paired
 * with this particular surface copy.
 */
package com.belsarex.tv.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.PixelCopy;
import android.view.SurfaceView;

public final class SurfacePixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
   public final SurfaceView surfaceView;
   public final Canvas canvas;
   public final Bitmap bitmap;
   /**
    * Passed through untouched; this class does no scaling itself.
    */
   public final float scale;
   public final NativeCopyCallable copyTask;

   public SurfacePixelCopyListener(SurfaceView surfaceView, Canvas canvas, Bitmap bitmap, float scale, NativeCopyCallable copyTask) {
      this.surfaceView = surfaceView;
      this.canvas = canvas;
      this.bitmap = bitmap;
      this.scale = scale;
      this.copyTask = copyTask;
   }

   @Override
   public final void onPixelCopyFinished(int copyResult) {
      // The result code may be success or a PixelCopy error; both are passed on unfiltered.
      MainActivity.NativeBridge.copySurfaceFrame(this.surfaceView, this.canvas, this.bitmap, this.scale, this.copyTask, copyResult);
   }
}
