/*
 * Runnable that passes a String and a payload to one of two MainActivity calls. Kind 0 treats the
 * payload as a String for showPosterJson; any other kind treats it as a JSONObject for
 * sendBillingEvent.
 */
package com.belsarex.tv.ui;

import org.json.JSONObject;

public final class StringPayloadTask implements Runnable {
   public final int kind;
   public final MainActivity activity;
   public final String text;
   public final Object payload;

   /**
    * The payload is stored as Object, so a payload type that doesn't match the kind throws
    * ClassCastException in run.
    */
   public StringPayloadTask(MainActivity activity, String text, Object payload, int kind) {
      this.kind = kind;
      this.activity = activity;
      this.text = text;
      this.payload = payload;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         MainActivity.NativeBridge.showPosterJson(this.activity, this.text, (String)this.payload);
         break;
      default:
         MainActivity.sendBillingEvent(this.activity, this.text, (JSONObject)this.payload);
      }

   }
}
