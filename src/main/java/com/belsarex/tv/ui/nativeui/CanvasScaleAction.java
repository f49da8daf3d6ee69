/*
 * Wraps one of two background painters as a Function3 over a canvas, width and height; both
 * painters need a BigCtx and a scale value.
 */
package com.belsarex.tv.ui.nativeui;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import android.graphics.Canvas;

public final class CanvasScaleAction implements Function3<Object, Float, Float, Unit> {
    public final int kind;
    public final BigCtx context;
    /**
     * Captured once and passed unchanged on every draw, between the context and the canvas.
     */
    public final float unit;

    public CanvasScaleAction(BigCtx context, float unit, int kind) {
        this.kind = kind;
        this.context = context;
        this.unit = unit;
    }

    @Override // Function3
    public final Unit invoke(Object obj, Float width, Float height) {
        Canvas canvas = (Canvas) obj;
        switch (this.kind) {
            case 0:
                return BigStylesKt.drawSayacBackground(this.context, this.unit, canvas, width, height);
            // Any kind but 0 draws the neon background.
            default:
                return BigStylesKt.drawNeonBackground(this.context, this.unit, canvas, width, height);
        }
    }
}
