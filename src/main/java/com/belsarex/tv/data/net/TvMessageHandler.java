/*
 * Function2 adapter that casts the event to String and the payload to JSONObject and returns
 * TvWebSocket.ignoreMessage for them.
 */
package com.belsarex.tv.data.net;

import kotlin.jvm.functions.Function2;

import org.json.JSONObject;

public final class TvMessageHandler implements Function2 {
   @Override
   public final Object invoke(Object event, Object payload) {
      return TvWebSocket.ignoreMessage((String)event, (JSONObject)payload);
   }
}
