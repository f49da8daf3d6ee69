/*
 * Defines the native widget contract: bind with a spec, state and unit scale, plus a release that
 * does nothing by default.
 */
package com.belsarex.tv.ui.nativeui;

import com.belsarex.tv.data.model.TvState;
import com.belsarex.tv.data.model.WidgetSpec;

public interface NativeWidget {
    void bind(WidgetSpec spec, TvState state, float unit);

    default void release() {
    }

    public final class DefaultImpls {
        // Default release does nothing.
        public static void release(NativeWidget widget) {
        }
    }
}
