/*
 * Function1 that routes a value into one of seven MainActivity handlers according to kind. For
 * kinds 0 to 5, target must be the MainActivity, and value is cast to the type each handler takes.
 * Any other kind treats target as an AtomicReference and stores a Bitmap into it. A mismatched
 * target or value type throws ClassCastException when invoke runs.
 */
package com.belsarex.tv.ui;

import android.graphics.Bitmap;

import com.belsarex.tv.data.model.TvState;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;

import kotlin.jvm.functions.Function1;

public final class ActivityResultMapper implements Function1 {
   public final int kind;
   public final Object target;

   public ActivityResultMapper(int kind, Object target) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final Object invoke(Object value) {
      switch(this.kind) {
      case 0:
         return MainActivity.NativeBridge.forwardReplayedMessage((MainActivity)this.target, (String)value);
      case 1:
         return MainActivity.updateProgress((Integer)value, (MainActivity)this.target);
      case 2:
         return MainActivity.relayUpdateStatus((MainActivity)this.target, (String)value);
      case 3:
         return MainActivity.applyTvState((MainActivity)this.target, (TvState)value);
      case 4:
         return MainActivity.applyServerTime((MainActivity)this.target, (JSONObject)value);
      case 5:
         return MainActivity.forwardWsMessage((MainActivity)this.target, (String)value);
      // Covers kind 6 and every other value outside 0 to 5, negative ones included.
      default:
         return MainActivity.NativeBridge.storeBitmap((AtomicReference)this.target, (Bitmap)value);
      }
   }
}
