package com.belsarex.tv.ui.nativeui;

import kotlin.Unit;

import kotlin.jvm.functions.Function3;

import android.graphics.Canvas;

public final class CanvasFlagAction implements Function3<Object, Float, Float, Unit> {
    public final boolean flag;
    public final BigCtx context;
    public final float x;
    public final float y;
    public final float radius;

    /**
     * The constructor takes context first and flag last. drawSideGlows takes flag first and
     * context after radius, so edits must follow both orders.
     */
    public CanvasFlagAction(BigCtx context, float x, float y, float radius, boolean flag) {
        this.flag = flag;
        this.x = x;
        this.y = y;
        this.radius = radius;
        this.context = context;
    }

    @Override // Function3
    public final Unit invoke(Object obj, Float width, Float height) {
        Canvas canvas = (Canvas) obj;
        return BigStylesKt.drawSideGlows(this.flag, this.x, this.y, this.radius, this.context, canvas, width, height);
    }
}
