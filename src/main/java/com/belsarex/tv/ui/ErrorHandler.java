/*
 * Failure callback for an image load. It receives a Throwable and reports it through
 * NativeBridge.reportImageFailed, along with the name and detail captured at construction.
 */
package com.belsarex.tv.ui;

import kotlin.jvm.functions.Function1;

public final class ErrorHandler implements Function1 {
   public final String name;
   public final MainActivity activity;
   public final String detail;

   /**
    * Takes (activity, name, detail), while the report call takes (name, activity, detail).
    */
   public ErrorHandler(MainActivity activity, String name, String detail) {
      this.name = name;
      this.activity = activity;
      this.detail = detail;
   }

   @Override
   public final Object invoke(Object error) {
      return MainActivity.NativeBridge.reportImageFailed(this.name, this.activity, this.detail, (Throwable)error);
   }
}
