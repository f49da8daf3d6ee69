/*
 * Function0 that returns whatever MainActivity.NativeBridge.alwaysTrue returns.
 */
package com.belsarex.tv.ui;

import kotlin.jvm.functions.Function0;

public final class NativeStateSupplier implements Function0 {
   @Override
   public final Object invoke() {
      return MainActivity.NativeBridge.alwaysTrue();
   }
}
