/*
 * Wraps one of two overlay painters, chosen by kind, as a Function3 over a canvas, width and
 * height.
 */
package com.belsarex.tv.ui.nativeui;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import android.graphics.Canvas;

public final class CanvasKindAction implements Function3<Object, Float, Float, Unit> {
    public final int kind;

    public CanvasKindAction(int kind) {
        this.kind = kind;
    }

    @Override // Function3
    public final Unit invoke(Object obj, Float width, Float height) {
        Canvas canvas = (Canvas) obj;
        switch (this.kind) {
            case 0:
                return BigStylesKt.drawDuelGlow(canvas, width, height);
            // Every kind other than 0 draws the light streak, and no BigCtx is captured, so only
            // the canvas and sizes are passed.
            default:
                return BigStylesKt.drawLightStreak(canvas, width, height);
        }
    }
}
