/*
 * Exposes one of four background painters as a Kotlin Function3 over a canvas, width and height.
 * The painter is fixed by kind at construction, and the captured BigCtx is passed to it ahead of
 * the canvas.
 */
package com.belsarex.tv.ui.nativeui;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import android.graphics.Canvas;

public final class CanvasDrawAction implements Function3<Object, Float, Float, Unit> {
    public final int kind;
    public final BigCtx context;

    public CanvasDrawAction(BigCtx context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override // Function3
    public final Unit invoke(Object obj, Float width, Float height) {
        // The first argument arrives untyped, so anything that is not a Canvas throws
        // ClassCastException here, before any drawing.
        Canvas canvas = (Canvas) obj;
        switch (this.kind) {
            case 0:
                return BigStylesKt.drawStadiumBackground(this.context, canvas, width, height);
            case 1:
                return BigStylesKt.drawMatchdayBackground(this.context, canvas, width, height);
            case 2:
                return BigStylesKt.drawBantBackground(this.context, canvas, width, height);
            // Kinds 3 and above, and negatives, draw the poster background.
            default:
                return BigStylesKt.drawPosterBackground(this.context, canvas, width, height);
        }
    }
}
