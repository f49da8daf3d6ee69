/*
 * Function1 that casts its argument to String and returns MainActivity.quoteCellName of it.
 */
package com.belsarex.tv.ui;

import kotlin.jvm.functions.Function1;

public final class MainActivityFunction implements Function1 {
   @Override
   public final Object invoke(Object name) {
      return MainActivity.quoteCellName((String)name);
   }
}
