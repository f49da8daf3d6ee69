package com.belsarex.tv.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.PixelCopy;
import android.view.SurfaceView;

import kotlin.jvm.functions.Function0;

/**
 * Carries the surface, canvas, target bitmap, scale and timeout task, because PixelCopy reports
 * only a result code to its listener.
 */
public final class SurfacePixelCopyListener implements PixelCopy.OnPixelCopyFinishedListener {
   public final SurfaceView surfaceView;
   public final Canvas canvas;
   public final Bitmap bitmap;
   public final float scale;
   public final Function0 copyTask;

   public SurfacePixelCopyListener(SurfaceView surfaceView, Canvas canvas, Bitmap bitmap, float scale, NativeCopyCallable copyTask) {
      this.surfaceView = surfaceView;
      this.canvas = canvas;
      this.bitmap = bitmap;
      this.scale = scale;
      this.copyTask = copyTask;
   }

   @Override
   public final void onPixelCopyFinished(int copyResult) {
      SurfaceView surfaceView = this.surfaceView;
      Canvas canvas = this.canvas;
      Bitmap bitmap = this.bitmap;
      float scale = this.scale;
      Function0 copyTask = this.copyTask;
      // The cast holds because the constructor accepts only NativeCopyCallable. The result code
      // may be success or a PixelCopy error; both are passed on unfiltered.
      MainActivity.NativeBridge.copySurfaceFrame(surfaceView, canvas, bitmap, scale, (NativeCopyCallable)copyTask, copyResult);
   }
}
