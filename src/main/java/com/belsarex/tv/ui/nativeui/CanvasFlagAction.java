package com.belsarex.tv.ui.nativeui;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import android.graphics.Canvas;

public final class CanvasFlagAction implements Function3<Object, Float, Float, Unit> {
    public final boolean tour;
    public final BigCtx context;
    public final float cy;
    public final float rx;
    public final float ry;

    /**
     * The constructor takes context first and tour last. drawSideGlows takes tour first and
     * context after ry, so edits must follow both orders.
     */
    public CanvasFlagAction(BigCtx context, float cy, float rx, float ry, boolean tour) {
        this.tour = tour;
        this.cy = cy;
        this.rx = rx;
        this.ry = ry;
        this.context = context;
    }

    @Override // Function3
    public final Unit invoke(Object obj, Float width, Float height) {
        Canvas canvas = (Canvas) obj;
        return BigStylesKt.drawSideGlows(this.tour, this.cy, this.rx, this.ry, this.context, canvas, width, height);
    }
}
