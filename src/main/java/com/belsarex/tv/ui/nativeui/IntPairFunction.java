/*
 * Exposes seven point-shape builders through one Function2 whose two arguments must be boxed
 * Integers, and kind picks the builder. No size is captured, so the two neon slant shapes get
 * their cut as a constant in the call.
 */
package com.belsarex.tv.ui.nativeui;

import kotlin.jvm.functions.Function2;

// Maps a width and height to a shape's points; the shape is chosen by kind.
public final class IntPairFunction implements Function2 {
    public final int kind;

    public IntPairFunction(int kind) {
        this.kind = kind;
    }

    @Override // Function2
    public final Object invoke(Object obj, Object obj2) {
        // Each case unboxes both arguments, so a null or non-Integer argument throws before the
        // builder runs.
        switch (this.kind) {
            case 0:
                return BigArenaView.leftPanelPoints(((Integer) obj).intValue(), ((Integer) obj2).intValue());
            case 1:
                return BigArenaView.rightPanelPoints(((Integer) obj).intValue(), ((Integer) obj2).intValue());
            case 2:
                return BigArenaView.rectPoints(((Integer) obj).intValue(), ((Integer) obj2).intValue());
            case 3:
                return BigStylesKt.matchdayBevelQuad(((Integer) obj).intValue(), ((Integer) obj2).intValue());
            case 4:
                return BigStylesKt.matchdayBannerInsetQuad(((Integer) obj).intValue(), ((Integer) obj2).intValue());
            case 5:
                // The neon card slant gets a fixed 12.0f, while the default neon slant below gets
                // 14.0f.
                return BigStylesKt.neonCardSlantQuad(12.0f, ((Integer) obj).intValue(), ((Integer) obj2).intValue());
            // Kinds 6 and above, and negatives, reach neonSlantQuad.
            default:
                return BigStylesKt.neonSlantQuad(14.0f, ((Integer) obj).intValue(), ((Integer) obj2).intValue());
        }
    }
}
