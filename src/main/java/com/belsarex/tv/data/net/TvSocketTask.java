/*
 * Wraps one of TvWebSocket's static event callbacks as a Runnable. The kind fixed at construction
 * picks the method: 0 open, 1 close, 2 close-on-closed, 3 retry.
 */
package com.belsarex.tv.data.net;

/** Runs one of the socket's deferred callbacks, selected by kind. */
public final class TvSocketTask implements Runnable {
   public final int kind;
   public final TvWebSocket socket;

   public TvSocketTask(TvWebSocket socket, int kind) {
      this.kind = kind;
      this.socket = socket;
   }

   @Override
   public final void run() {
      switch(this.kind) {
      case 0:
         TvWebSocket.invokeOpenEvt(this.socket);
         break;
      case 1:
         TvWebSocket.invokeCloseEvt(this.socket);
         break;
      case 2:
         TvWebSocket.invokeCloseEvtOnClosed(this.socket);
         break;
      case 3:
         TvWebSocket.invokeRetry(this.socket);
         break;
      // Any kind outside 0 to 3, such as 4 or -1, falls through to the failure close path.
      default:
         TvWebSocket.invokeCloseEvtOnFailure(this.socket);
      }

   }
}
